// Stand-in for the Tencent TTS SDK's QCloudPlayerCallback: the player's state changes.
package com.tencent.cloud.libqcloudtts.MediaPlayer;

public interface QCloudPlayerCallback {
    void onTTSPlayStart();

    void onTTSPlayProgress(String requestId, int progress);

    void onTTSPlayPause();

    void onTTSPlayResume();

    void onTTSPlayStop();

    void onTTSPlayError(QPlayerError error);

    void onTTSPlayNext(String text, String requestId);

    void onTTSPlayWait();
}
