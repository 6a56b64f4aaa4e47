// Stand-in for the Tencent TTS SDK's TtsError: a failed synthesis.
package com.tencent.cloud.libqcloudtts;

public class TtsError {
    public static final int NOT_INITIALISED = -101;
    public static final int EMPTY_TEXT = -102;

    private final int mCode;
    private final String mMessage;

    TtsError(int code, String message) {
        mCode = code;
        mMessage = message;
    }

    public int getCode() {
        return mCode;
    }

    public String getMessage() {
        return mMessage;
    }

    /** The service's own error; the stand-in has no service, so none. */
    public ServiceError getServiceError() {
        return null;
    }

    public Throwable getThrowable() {
        return null;
    }

    public interface ServiceError {
        String getCode();

        String getMessage();

        String getResponse();
    }
}
