// Stand-in for the Pangle mediation's MediationNativeManager: what kind a feed ad is.
package com.bytedance.sdk.openadsdk.mediation.manager;

public interface MediationNativeManager {
    boolean isExpress();
}
