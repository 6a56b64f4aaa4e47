// Stand-in for the Pangle ad SDK's entry point (com.bytedance.sdk.openadsdk, not served by any
// registry reached here). Ads are a service: AdStandIn plays it on this device.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdSdk {
    private static TTAdManager sAdManager = new AdStandIn.Manager();
    private static TTAdConfig sConfig;

    /** Initialises with the app's config; it succeeds when the config names an app id. */
    public static boolean init(Context context, TTAdConfig config) {
        sConfig = config;
        return isInitSuccess();
    }

    public static boolean isInitSuccess() {
        return sConfig != null && sConfig.getAppId() != null && !sConfig.getAppId().isEmpty();
    }

    public static TTAdManager getAdManager() {
        return sAdManager;
    }
}
