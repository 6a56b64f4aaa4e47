/*
 * Tests QttsEngine under Robolectric by reading back three things: the names of its
 * "onTTSPlayState" events, its log under the "TtsDemo" tag, and, with isPlay false, the audio
 * files it leaves in the JVM temp folder. Each test starts the main activity, takes the engine
 * from the React host and calls setup before any synthesis.
 */
package com.torvero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.facebook.react.bridge.ReactContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class SpeechSynthesisTest {
    private QttsEngine tts;

    @Before
    public void start() {
        TestApp.startMainActivity();
        tts = TestApp.host().getNativeModule("QttsEngine");
    }

    private List<String> playStates() {
        List<String> names = new ArrayList<>();
        // Keeps the names in arrival order. events() copies the record, so this list is a snapshot
        // taken at the moment of the call.
        for (ReactContext.JSCall call : TestApp.events("onTTSPlayState")) names.add(call.data().getString("name"));
        return names;
    }

    /** Subtitles come as the service's list, which QttsEngine's parse rejects: the audio plays all the same. */
    @Test
    public void speaksTextThenWaits() {
        tts.setup();
        tts.synthesisAndPlay("你好，世界", "req-1");
        TestApp.waitFor(() -> playStates().contains("onTTSPlayWait"));
        assertEquals(Arrays.asList("onTTSPlayStart", "onTTSPlayWait"), playStates());
    }

    @Test
    public void emptyTextIsRefusedWithoutEvents() throws InterruptedException {
        tts.setup();
        tts.synthesisAndPlay("", "req-2");
        // Empty text is refused at once, so the first log under the tag is already there when
        // synthesisAndPlay returns.
        assertEquals("合成发生错误:text is empty", ShadowLog.getLogsForTag("TtsDemo").get(0).msg);
        // The sleep leaves time for a late event, which would make the count nonzero.
        Thread.sleep(300);
        assertEquals(0, playStates().size());
    }

    @Test
    public void stopPlayDuringPlaybackStops() {
        tts.setup();
        tts.synthesisAndPlay("一段很长很长很长很长很长的文字", "req-3");
        TestApp.waitFor(() -> playStates().contains("onTTSPlayStart"));
        tts.stopPlay();
        // Stop must come straight after start, with no onTTSPlayWait between them.
        assertEquals(Arrays.asList("onTTSPlayStart", "onTTSPlayStop"), playStates());
    }

    private File savedAudio(Set<File> before) {
        File[] found = new File[1];
        TestApp.waitFor(() -> {
            for (File file : new File(System.getProperty("java.io.tmpdir")).listFiles()) {
                // A new file is one whose name starts with "temp" and that is absent from before.
                // If several are new, the last one listed wins.
                if (file.getName().startsWith("temp") && !before.contains(file)) found[0] = file;
            }
            // Waits until the file has bytes, not merely until it exists, so a file that is
            // created but still empty is not taken.
            return found[0] != null && found[0].length() > 0;
        });
        // Adding the file to before makes the next call skip it and find the second synthesis's
        // file instead.
        before.add(found[0]);
        return found[0];
    }

    /** isPlay false: the audio is saved to a temp file named by the engine type (online: .mp3). */
    @Test
    public void onlineSettingsApplyAtSetupAndAfter() {
        tts.isPlay = false;
        Set<File> seen = new HashSet<>(Arrays.asList(new File(System.getProperty("java.io.tmpdir")).listFiles()));
        // Set before setup to check that setup applies these settings; the second update checks
        // that a change made after setup applies too.
        tts.updateOnlineSetting(101001, "happy", 100, 2.0, 0.0);
        tts.setup();
        tts.synthesisAndPlay("你好", "fast");
        File fast = savedAudio(seen);
        tts.updateOnlineSetting(101001, "happy", 100, 0.0, 0.0);
        tts.synthesisAndPlay("你好", "normal");
        File normal = savedAudio(seen);
        assertTrue(fast.getName().endsWith(".mp3"));
        // Only the fourth argument changed, 2.0 against 0.0. The first file must be under 70% of
        // the second: 69 KB against 100 KB passes, while 70 KB fails.
        assertTrue(fast.length() < normal.length() * 0.7);
    }
}
