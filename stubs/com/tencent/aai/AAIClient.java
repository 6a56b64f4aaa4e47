// Stand-in for the Tencent ASR SDK's AAIClient (no speech recogniser can be had here). A recognition
// reads the request's PCM on a worker thread in 40 ms frames until stopAudioRecognize or, with
// silent detection on, until audioFlowSilenceTimeOut ms of quiet frames follow speech; it then
// reports what it heard: how long the speech was, in how much audio. A source that can't start or
// gives no samples ends in onFailure.
package com.tencent.aai;

import android.content.Context;

import com.tencent.aai.audio.data.AudioRecordDataSource;
import com.tencent.aai.auth.LocalCredentialProvider;
import com.tencent.aai.exception.ClientException;
import com.tencent.aai.listener.AudioRecognizeResultListener;
import com.tencent.aai.listener.AudioRecognizeStateListener;
import com.tencent.aai.model.AudioRecognizeConfiguration;
import com.tencent.aai.model.AudioRecognizeRequest;

public class AAIClient {
    private static final int FRAME_MS = 40;
    private static final int FRAME_SAMPLES = AudioRecordDataSource.SAMPLE_RATE * FRAME_MS / 1000;
    /** A frame whose mean absolute amplitude reaches this is speech. */
    private static final int SPEECH_LEVEL = 500;

    private volatile boolean mStopRequested;

    public AAIClient(Context context, int appId, int projectId, String secretId, LocalCredentialProvider credentialProvider) {
    }

    public void startAudioRecognize(AudioRecognizeRequest request, AudioRecognizeResultListener resultListener,
                                    AudioRecognizeStateListener stateListener, AudioRecognizeConfiguration configuration) {
        mStopRequested = false;
        Thread thread = new Thread(() -> recognize(request, resultListener, configuration), "AAIClient");
        thread.setDaemon(true);
        thread.start();
    }

    public void stopAudioRecognize() {
        mStopRequested = true;
    }

    /** Ends a running recognition; the client is not used again. */
    public void release() {
        stopAudioRecognize();
    }

    private void recognize(AudioRecognizeRequest request, AudioRecognizeResultListener listener,
                           AudioRecognizeConfiguration configuration) {
        AudioRecordDataSource source = request.getPcmAudioDataSource();
        int heardMs = 0;
        int speechMs = 0;
        int silenceMs = 0;
        try {
            source.start();
            short[] frame = new short[FRAME_SAMPLES];
            while (!mStopRequested) {
                int read = source.read(frame, FRAME_SAMPLES);
                if (read <= 0) {
                    if (heardMs == 0) throw new ClientException("the microphone gave no audio");
                    break;
                }
                long level = 0;
                for (int i = 0; i < read; i++) level += Math.abs(frame[i]);
                int ms = read * 1000 / AudioRecordDataSource.SAMPLE_RATE;
                heardMs += ms;
                if (level / read >= SPEECH_LEVEL) {
                    speechMs += ms;
                    silenceMs = 0;
                } else if (speechMs > 0) {
                    silenceMs += ms;
                    if (configuration.isSilentDetectTimeOut() && silenceMs >= configuration.getAudioFlowSilenceTimeOut()) break;
                }
            }
        } catch (ClientException e) {
            source.stop();
            listener.onFailure(request, e, null, e.getMessage());
            return;
        }
        source.stop();
        listener.onSuccess(request, "speech " + speechMs + " ms in " + heardMs + " ms of audio");
    }
}
