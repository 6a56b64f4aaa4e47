/*
 * Drives the QVoiceRecognizer native module under Robolectric with a scripted microphone installed
 * through ShadowAudioRecord. Each test starts the main activity, takes the module from the React
 * host, feeds audio, and checks both the promise given to startRecognize and the
 * "realTimeRecognizer" events sent to JS. The source is cleared after each test, so the next test
 * starts with no microphone.
 */
package com.torvero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.facebook.react.bridge.WritableMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;

import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class SpeechRecognitionTest {
    private QVoiceRecognizer recognizer;

    @Before
    public void start() {
        TestApp.startMainActivity();
        recognizer = TestApp.host().getNativeModule("QVoiceRecognizer");
    }

    @After
    public void microphoneOff() {
        ShadowAudioRecord.clearSource();
    }

    /** The microphone hears a tone for speechMs, then silence. */
    private static void microphone(int speechMs) {
        // The counter lives outside readInShortArray, so it keeps counting across reads and the
        // tone ends at the same sample however the recognizer splits its reads.
        AtomicInteger played = new AtomicInteger();
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                for (int i = 0; i < size; i++) {
                    // Uses 16 samples per millisecond: microphone(1200) gives 19200 samples of a
                    // 3000-amplitude sine and then zeros. The sine's phase restarts at each read
                    // because it follows i.
                    data[offset + i] = played.getAndIncrement() < speechMs * 16 ? (short) (3000 * Math.sin(i / 5.0)) : 0;
                }
                return size;
            }
        });
    }

    private WritableMap awaitResult() {
        // Waits for exactly one event, so a second event arriving before the check would make the
        // wait time out.
        TestApp.waitFor(() -> TestApp.events("realTimeRecognizer").size() == 1);
        return TestApp.events("realTimeRecognizer").get(0).data();
    }

    @Test
    public void nothingBeforeSetup() throws InterruptedException {
        microphone(1000);
        // Without setup the promise is already rejected with code "errMsg" when the call returns.
        // The 300 ms sleep gives any stray worker time to post an event.
        assertEquals("errMsg", TestApp.JsPromise.call(recognizer::startRecognize).code);
        Thread.sleep(300);
        assertEquals(0, TestApp.events("realTimeRecognizer").size());
    }

    @Test
    public void speechThenSilenceEndsWithWhatWasHeard() {
        microphone(1200);
        recognizer.setup();
        TestApp.JsPromise promise = TestApp.JsPromise.call(recognizer::startRecognize);
        String result = awaitResult().getString("result");
        assertTrue(result, result.startsWith("speech 1200 ms in 4"));
        assertEquals(result, promise.await().value);
    }

    @Test
    public void stopEndsARunningRecognition() throws InterruptedException {
        // With silence only, nothing ends the recognition on its own within the 200 ms wait, so it
        // is stopRecognize that produces the result event.
        microphone(0);
        recognizer.setup();
        recognizer.startRecognize(new TestApp.JsPromise());
        Thread.sleep(200);
        assertEquals(0, TestApp.events("realTimeRecognizer").size());
        recognizer.stopRecognize();
        assertTrue(awaitResult().getString("result").startsWith("speech 0 ms"));
    }

    @Test
    public void aMicrophoneWithoutSamplesFails() {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                // Every read yields zero samples, which the recognizer must report both as an
                // "errMsg" event and as a promise rejected with that code.
                return 0;
            }
        });
        recognizer.setup();
        TestApp.JsPromise promise = TestApp.JsPromise.call(recognizer::startRecognize);
        assertNotNull(awaitResult().getString("errMsg"));
        assertEquals("errMsg", promise.await().code);
    }
}
