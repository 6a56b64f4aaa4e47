// Stand-in for the Tencent ASR SDK's AudioRecognizeConfiguration: when a recognition ends by itself.
package com.tencent.aai.model;

public class AudioRecognizeConfiguration {
    private boolean mSilentDetectTimeOut;
    private int mAudioFlowSilenceTimeOut = 5000;

    public boolean isSilentDetectTimeOut() {
        return mSilentDetectTimeOut;
    }

    public int getAudioFlowSilenceTimeOut() {
        return mAudioFlowSilenceTimeOut;
    }

    public static class Builder {
        private final AudioRecognizeConfiguration mConfiguration = new AudioRecognizeConfiguration();

        public Builder setSilentDetectTimeOut(boolean silentDetectTimeOut) {
            mConfiguration.mSilentDetectTimeOut = silentDetectTimeOut;
            return this;
        }

        public Builder audioFlowSilenceTimeOut(int millis) {
            mConfiguration.mAudioFlowSilenceTimeOut = millis;
            return this;
        }

        /**
         * The millis value is dropped in this stub, whereas the SDK's builder keeps it as the
         * interval between volume callbacks.
         */
        public Builder minVolumeCallbackTime(int millis) {
            return this;
        }

        public AudioRecognizeConfiguration build() {
            return mConfiguration;
        }
    }
}
