// Stand-in for the Tencent TTS SDK's QCloudOfflineAuthInfo: an offline licence, read only as a type
// (the stand-in synthesises online and never reports one).
package com.tencent.cloud.libqcloudtts.engine.offlineModule.auth;

public interface QCloudOfflineAuthInfo {
    AuthError getError();

    String getExpireTime();

    String getDeviceId();

    String getResponse();

    String getVoiceAuthList();
}
