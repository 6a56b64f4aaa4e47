// Stand-in for the Tencent TTS SDK's TtsMode (com.tencent.cloud.libqcloudtts, not served by any
// registry reached here). The stand-in synthesises online only.
package com.tencent.cloud.libqcloudtts;

public enum TtsMode {
    ONLINE
}
