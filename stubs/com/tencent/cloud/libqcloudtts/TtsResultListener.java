// Stand-in for the Tencent TTS SDK's TtsResultListener: results of TtsController.synthesize.
package com.tencent.cloud.libqcloudtts;

import com.tencent.cloud.libqcloudtts.engine.offlineModule.auth.QCloudOfflineAuthInfo;

public interface TtsResultListener {
    void onError(TtsError error, String requestId, String text);

    void onOfflineAuthInfo(QCloudOfflineAuthInfo info);

    void onSynthesizeData(byte[] audio, String requestId, String text, int engineType);

    void onSynthesizeData(byte[] audio, String requestId, String text, int engineType, String sessionId);

    void onSynthesizeData(byte[] audio, String requestId, String text, int engineType, String sessionId, String subtitles);
}
