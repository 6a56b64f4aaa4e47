// Stand-in for the short-video SDK's IDPDrawListener: what the feed tells the app.
package com.bytedance.sdk.dp;

import java.util.Map;

public abstract class IDPDrawListener {
    /** A video played to its end; data describes it (group_id, title, duration in seconds). */
    public void onDPVideoCompletion(Map<String, Object> data) {
    }
}
