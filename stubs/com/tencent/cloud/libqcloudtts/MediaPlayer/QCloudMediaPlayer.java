// Stand-in for the Tencent TTS SDK's QCloudMediaPlayer (the speaker is a device not here): it plays
// its queue in order on its own thread, each item for as long as its 16 kHz 16-bit PCM lasts.
// onTTSPlayStart when it starts from idle, onTTSPlayNext and onTTSPlayProgress per item,
// onTTSPlayWait when the queue runs dry, onTTSPlayStop on StopPlay.
package com.tencent.cloud.libqcloudtts.MediaPlayer;

import java.util.ArrayDeque;
import java.util.Queue;

public class QCloudMediaPlayer {
    private static final int BYTES_PER_MS = 32;

    private static final class Item {
        final byte[] audio;
        final String text;
        final String requestId;

        Item(byte[] audio, String text, String requestId) {
            this.audio = audio;
            this.text = text;
            this.requestId = requestId;
        }
    }

    private final QCloudPlayerCallback mCallback;
    private final Queue<Item> mQueue = new ArrayDeque<>();
    private Thread mThread;

    public QCloudMediaPlayer(QCloudPlayerCallback callback) {
        mCallback = callback;
    }

    public synchronized QPlayerError enqueue(byte[] audio, String text, String requestId, String subtitles) {
        if (audio == null || audio.length == 0) return new QPlayerError(QPlayerError.EMPTY_AUDIO, "audio is empty");
        mQueue.add(new Item(audio, text, requestId));
        if (mThread == null) {
            mThread = new Thread(this::play, "QCloudMediaPlayer");
            mThread.setDaemon(true);
            mThread.start();
        }
        return null;
    }

    public void StopPlay() {
        Thread thread;
        synchronized (this) {
            mQueue.clear();
            thread = mThread;
            mThread = null;
        }
        if (thread != null) thread.interrupt();
        mCallback.onTTSPlayStop();
    }

    private void play() {
        mCallback.onTTSPlayStart();
        try {
            while (true) {
                Item item;
                synchronized (this) {
                    if (mThread != Thread.currentThread()) return;
                    item = mQueue.poll();
                    if (item == null) mThread = null;
                }
                if (item == null) {
                    mCallback.onTTSPlayWait();
                    return;
                }
                mCallback.onTTSPlayNext(item.text, item.requestId);
                Thread.sleep(item.audio.length / BYTES_PER_MS);
                mCallback.onTTSPlayProgress(item.requestId, item.text.length());
            }
        } catch (InterruptedException stopped) {
            // StopPlay cleared the queue and reported the stop.
        }
    }
}
