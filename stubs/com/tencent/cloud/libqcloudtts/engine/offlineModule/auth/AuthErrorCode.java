// Stand-in for the Tencent TTS SDK's AuthErrorCode: offline-licence results, read only as a type
// (the stand-in synthesises online and never reports an offline licence).
package com.tencent.cloud.libqcloudtts.engine.offlineModule.auth;

public enum AuthErrorCode {
    OFFLINE_AUTH_SUCCESS(0);

    private final int mCode;

    AuthErrorCode(int code) {
        mCode = code;
    }

    public int getCode() {
        return mCode;
    }
}
