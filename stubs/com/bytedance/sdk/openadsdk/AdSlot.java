// Stand-in for the Pangle ad SDK's AdSlot: what a load asks for.
package com.bytedance.sdk.openadsdk;

import com.bytedance.sdk.openadsdk.mediation.ad.MediationAdSlot;

public class AdSlot {
    private String mCodeId;
    private int mAdCount = 1;
    private float mExpressViewAcceptedWidth;

    public String getCodeId() {
        return mCodeId;
    }

    public int getAdCount() {
        return mAdCount;
    }

    public float getExpressViewAcceptedWidth() {
        return mExpressViewAcceptedWidth;
    }

    public static class Builder {
        private final AdSlot mSlot = new AdSlot();

        public Builder setCodeId(String codeId) {
            mSlot.mCodeId = codeId;
            return this;
        }

        public Builder setAdLoadType(TTAdLoadType loadType) {
            return this;
        }

        public Builder setImageAcceptedSize(int widthPx, int heightPx) {
            return this;
        }

        /**
         * This stub drops heightDp, unlike the SDK's AdSlot, which keeps it for
         * getExpressViewAcceptedHeight.
         */
        public Builder setExpressViewAcceptedSize(float widthDp, float heightDp) {
            mSlot.mExpressViewAcceptedWidth = widthDp;
            return this;
        }

        public Builder setAdCount(int count) {
            mSlot.mAdCount = count;
            return this;
        }

        public Builder setMediationAdSlot(MediationAdSlot mediationAdSlot) {
            return this;
        }

        public AdSlot build() {
            return mSlot;
        }
    }
}
