// Stand-in for the Pangle mediation's MediationAdSlot: options for mediated networks, which the
// stand-in ad service doesn't have, so it keeps nothing.
package com.bytedance.sdk.openadsdk.mediation.ad;

public class MediationAdSlot {
    public static class Builder {
        public Builder setExtraObject(String key, Object value) {
            return this;
        }

        public MediationAdSlot build() {
            return new MediationAdSlot();
        }
    }
}
