// Stand-in for the Pangle ad SDK's TTFeedAd: a loaded feed ad.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.view.View;

import com.bytedance.sdk.openadsdk.mediation.ad.MediationExpressRenderListener;
import com.bytedance.sdk.openadsdk.mediation.manager.MediationNativeManager;

import java.util.Map;

public interface TTFeedAd {
    void setDislikeCallback(Activity activity, TTAdDislike.DislikeInteractionCallback callback);

    MediationNativeManager getMediationManager();

    Map<String, Object> getMediaExtraInfo();

    void setExpressRenderListener(MediationExpressRenderListener listener);

    View getAdView();

    void render();

    void setDownloadListener(TTAppDownloadListener listener);

    void destroy();
}
