// Stand-in for the Tencent ASR SDK's ClientConfiguration: network timeouts of the recognition
// service, which the stand-in doesn't reach.
package com.tencent.aai.config;

public class ClientConfiguration {
    public static void setAudioRecognizeConnectTimeout(int millis) {
    }

    public static void setAudioRecognizeWriteTimeout(int millis) {
    }
}
