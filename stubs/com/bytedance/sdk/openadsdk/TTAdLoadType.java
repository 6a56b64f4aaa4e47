// Stand-in for the Pangle ad SDK's TTAdLoadType: what a load is for.
package com.bytedance.sdk.openadsdk;

public enum TTAdLoadType {
    LOAD
}
