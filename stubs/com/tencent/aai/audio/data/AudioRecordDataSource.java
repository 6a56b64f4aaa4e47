// Stand-in for the Tencent ASR SDK's AudioRecordDataSource: 16 kHz mono 16-bit PCM from the
// microphone through Android's AudioRecord, opened only when a recognition starts.
package com.tencent.aai.audio.data;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.tencent.aai.exception.ClientException;

public class AudioRecordDataSource {
    public static final int SAMPLE_RATE = 16000;
    private AudioRecord mRecord;

    public AudioRecordDataSource(boolean saveAudioRecordFiles) {
    }

    public void start() throws ClientException {
        int bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        mRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT, Math.max(bufferSize, SAMPLE_RATE));
        if (mRecord.getState() != AudioRecord.STATE_INITIALIZED) {
            stop();
            throw new ClientException("the microphone can't be opened");
        }
        mRecord.startRecording();
    }

    /** Reads up to length samples; a count of 0 or less means the source gave nothing. */
    public int read(short[] samples, int length) {
        return mRecord.read(samples, 0, length);
    }

    public void stop() {
        if (mRecord != null) {
            mRecord.release();
            mRecord = null;
        }
    }
}
