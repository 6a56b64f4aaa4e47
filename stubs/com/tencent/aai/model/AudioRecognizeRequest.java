// Stand-in for the Tencent ASR SDK's AudioRecognizeRequest: where the audio comes from. The
// service's options (engine, filters, number conversion, VAD) are taken and not used.
package com.tencent.aai.model;

import com.tencent.aai.audio.data.AudioRecordDataSource;

public class AudioRecognizeRequest {
    private final AudioRecordDataSource mDataSource;

    private AudioRecognizeRequest(AudioRecordDataSource dataSource) {
        mDataSource = dataSource;
    }

    public AudioRecordDataSource getPcmAudioDataSource() {
        return mDataSource;
    }

    public static class Builder {
        private AudioRecordDataSource mDataSource;

        public Builder pcmAudioDataSource(AudioRecordDataSource dataSource) {
            mDataSource = dataSource;
            return this;
        }

        /**
         * The engine, filter, number-conversion and VAD setters here keep nothing, whereas the
         * SDK's builder carries each value to the recognition service with the request.
         */
        public Builder setEngineModelType(String engineModelType) {
            return this;
        }

        public Builder setFilterDirty(int filterDirty) {
            return this;
        }

        public Builder setFilterModal(int filterModal) {
            return this;
        }

        public Builder setFilterPunc(int filterPunc) {
            return this;
        }

        public Builder setConvert_num_mode(int convertNumMode) {
            return this;
        }

        public Builder setNeedvad(int needVad) {
            return this;
        }

        public AudioRecognizeRequest build() {
            return new AudioRecognizeRequest(mDataSource);
        }
    }
}
