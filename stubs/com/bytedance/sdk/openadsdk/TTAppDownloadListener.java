// Stand-in for the Pangle ad SDK's TTAppDownloadListener: the app cleans it, never sets one.
package com.bytedance.sdk.openadsdk;

public interface TTAppDownloadListener {
}
