// Stand-in for the Tencent TTS SDK's TtsController (no speech service can be had here). It
// synthesises on a worker thread 16 kHz mono 16-bit PCM: a tone per character, its pitch from the
// character and the voice type, its length from the speed, its amplitude from the volume, and with
// EnableSubtitle each character's begin and end time as the service's Subtitles JSON.
package com.tencent.cloud.libqcloudtts;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TtsController {
    public static final int SAMPLE_RATE = 16000;
    /** The engineType reported for online synthesis. */
    public static final int ENGINE_ONLINE = 0;
    private static final int CHAR_MS = 250;
    private static final TtsController INSTANCE = new TtsController();

    private final ExecutorService mWorker = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "TtsController");
        thread.setDaemon(true);
        return thread;
    });
    private final Map<String, Object> mOnlineParams = new HashMap<>();
    private volatile int mGeneration;
    private TtsResultListener mListener;
    private float mSpeed;
    private float mVolume;
    private int mVoiceType;

    public static TtsController getInstance() {
        return INSTANCE;
    }

    public void setSecretId(String secretId) {
    }

    public void setSecretKey(String secretKey) {
    }

    public void setOnlineProjectId(long projectId) {
    }

    public synchronized void setOnlineVoiceSpeed(float speed) {
        mSpeed = speed;
    }

    public synchronized void setOnlineVoiceVolume(float volume) {
        mVolume = volume;
    }

    public synchronized void setOnlineVoiceType(int voiceType) {
        mVoiceType = voiceType;
    }

    public void setOnlineVoiceLanguage(int language) {
    }

    public void setConnectTimeout(int millis) {
    }

    public void setReadTimeout(int millis) {
    }

    public void setCheckNetworkIntervalTime(int seconds) {
    }

    public synchronized void setOnlineParam(String key, Object value) {
        mOnlineParams.put(key, value);
    }

    public void setOnlineEmotionCategory(String category) {
    }

    public void setOnlineEmotionIntensity(int intensity) {
    }

    public synchronized void init(Context context, TtsMode mode, TtsResultListener listener) {
        mListener = listener;
    }

    /** Returns an error at once, or null and delivers the audio to the listener later. */
    public synchronized TtsError synthesize(String text, String requestId) {
        if (mListener == null) return new TtsError(TtsError.NOT_INITIALISED, "TtsController is not initialised");
        if (text == null || text.isEmpty()) return new TtsError(TtsError.EMPTY_TEXT, "text is empty");
        TtsResultListener listener = mListener;
        int generation = mGeneration;
        float speed = mSpeed;
        float volume = mVolume;
        int voiceType = mVoiceType;
        boolean subtitles = Boolean.TRUE.equals(mOnlineParams.get("EnableSubtitle"));
        mWorker.execute(() -> {
            // speed -2..6 maps to 0.5x..2.5x, volume -10..10 to silence..double
            int charSamples = (int) (SAMPLE_RATE * CHAR_MS / 1000 / Math.max(0.5f, 1 + speed / 4));
            double amplitude = Math.max(0, Math.min(2, 1 + volume / 10)) * 8000;
            byte[] audio = new byte[text.length() * charSamples * 2];
            JSONArray subtitleList = new JSONArray();
            for (int c = 0; c < text.length(); c++) {
                double hz = 180 + (text.charAt(c) % 40) * 10 + (voiceType % 10) * 15;
                for (int s = 0; s < charSamples; s++) {
                    int i = (c * charSamples + s) * 2;
                    short sample = (short) (amplitude * Math.sin(2 * Math.PI * hz * s / SAMPLE_RATE));
                    audio[i] = (byte) sample;
                    audio[i + 1] = (byte) (sample >> 8);
                }
                try {
                    subtitleList.put(new JSONObject()
                            .put("Text", text.substring(c, c + 1))
                            .put("BeginTime", c * charSamples * 1000L / SAMPLE_RATE)
                            .put("EndTime", (c + 1) * charSamples * 1000L / SAMPLE_RATE)
                            .put("BeginIndex", c)
                            .put("EndIndex", c + 1));
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
            String subtitleJson = subtitles ? "{\"Response\":{\"Subtitles\":" + subtitleList + "}}" : null;
            if (generation == mGeneration) {
                listener.onSynthesizeData(audio, requestId, text, ENGINE_ONLINE, "session-" + requestId, subtitleJson);
            }
        });
        return null;
    }

    /** Drops every synthesis not yet delivered. */
    public void cancel() {
        mGeneration++;
    }
}
