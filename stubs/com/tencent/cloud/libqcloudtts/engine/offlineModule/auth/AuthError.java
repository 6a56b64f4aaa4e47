// Stand-in for the Tencent TTS SDK's AuthError: an offline-licence result, read only as a type.
package com.tencent.cloud.libqcloudtts.engine.offlineModule.auth;

public interface AuthError {
    int getCode();

    String getMessage();
}
