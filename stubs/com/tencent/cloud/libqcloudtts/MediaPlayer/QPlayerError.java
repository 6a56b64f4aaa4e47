// Stand-in for the Tencent TTS SDK's QPlayerError: what the player refused.
package com.tencent.cloud.libqcloudtts.MediaPlayer;

public class QPlayerError {
    public static final int EMPTY_AUDIO = -201;

    private final int mCode;
    private final String mMessage;

    QPlayerError(int code, String message) {
        mCode = code;
        mMessage = message;
    }

    public int getmCode() {
        return mCode;
    }

    public String getmMessage() {
        return mMessage;
    }
}
