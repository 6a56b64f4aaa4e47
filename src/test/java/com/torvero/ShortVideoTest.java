/*
 * Covers the short-video feed in its two forms. DSPView is mounted through the host, shows the
 * feed's fragment and reports finished videos. DSPAdActivity tracks the day's watch time in the
 * "user_prefs" preferences and pays be_coins when a tier is crossed. openScreen first mounts a
 * DSPView, so DSPViewManager has a React context for WatchVideo, and stamps today's date so the
 * stored totals are not reset.
 */
package com.torvero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.facebook.react.bridge.ReactContext;
import com.torvero.dsp.DSPAdActivity;
import com.torvero.dsp.DSPViewContainer;
import com.torvero.dsp.DSPViewManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class ShortVideoTest {
    private MainActivity activity;

    @Before
    public void start() {
        activity = TestApp.startMainActivity().get();
    }

    private static void idleFor(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void dspViewShowsTheFeedAndRewardsFinishedVideos() {
        DSPViewContainer view = (DSPViewContainer) TestApp.host().mountView("DSPView", 11, activity,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Runs the attach work so the feed fragment is committed before the lookups below.
        shadowOf(Looper.getMainLooper()).idle();
        // The fragment is found under id 11, the tag the view was mounted with.
        Fragment feed = activity.getSupportFragmentManager().findFragmentById(11);
        assertSame(view, feed.getView().getParent());
        // Twenty simulated seconds are enough here for one video to finish and send onReward.
        idleFor(20);
        ReactContext.JSCall reward = TestApp.events("onReward").get(0);
        assertEquals(11, reward.args[0]);
        assertEquals("1", reward.data().getString("group_id"));
        // Dropping the view must remove its fragment, leaving the activity with none.
        TestApp.host().getViewManager("DSPView").onDropViewInstance(view);
        assertEquals(0, activity.getSupportFragmentManager().getFragments().size());
    }

    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("user_prefs", Context.MODE_PRIVATE);
    }

    /** Opens the screen with this much watched today, and a DSPView mounted to hear WatchVideo. */
    private ActivityController<DSPAdActivity> openScreen(int watchedSeconds, int lastRewardedTime) {
        TestApp.host().mountView("DSPView", 12, activity, 100, 100);
        // Today's date in the same yyyy-MM-dd form, so opening the screen keeps these totals
        // instead of resetting them.
        prefs().edit()
                .putString("last_watch_date", new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date()))
                .putInt("total_watch_time", watchedSeconds)
                .putInt("last_rewarded_time", lastRewardedTime)
                .commit();
        return Robolectric.buildActivity(DSPAdActivity.class).setup();
    }

    @Test
    public void screenShowsTheFeedAndPaysTheCrossedTier() {
        // Watching from 170 to 190 seconds crosses a tier that pays 5 coins.
        DSPAdActivity screen = openScreen(170, 0).get();
        assertTrue(screen.getSupportFragmentManager().findFragmentById(R.id.fragment_container).isResumed());
        idleFor(20);
        assertEquals(190, prefs().getInt("total_watch_time", 0));
        assertEquals(5, prefs().getInt("be_coins", 0));
        // The manager's React context must be the host's own, so WatchVideo lands in the list
        // TestApp.events reads.
        assertSame(DSPViewManager.getReactContext().getJSCalls(), TestApp.host().getReactContext().getJSCalls());
        assertEquals("5", TestApp.events("WatchVideo").get(0).data().getString("rewardAmount"));
        assertTrue(ShadowToast.getTextOfLatestToast().contains("5"));
        // Thirty more seconds (220 in all) must pay nothing further.
        idleFor(30);
        assertEquals(5, prefs().getInt("be_coins", 0));
    }

    @Test
    public void pastTwentyMinutesPaysPerFullTenMinutes() {
        // Starting at 1190 s, twenty seconds cross 1200, the twenty-minute mark. That pays 2 coins
        // and moves last_rewarded_time to 1200.
        openScreen(1190, 0);
        idleFor(20);
        assertEquals(2, prefs().getInt("be_coins", 0));
        assertEquals(1200, prefs().getInt("last_rewarded_time", 0));
        // At 1240 s no further full ten minutes have passed since 1200, so the coins stay at 2.
        idleFor(30);
        assertEquals(2, prefs().getInt("be_coins", 0));
        assertEquals(1240, prefs().getInt("total_watch_time", 0));
    }

    @Test
    public void aNewDayResetsTheTotalAndTheRewardMark() {
        // An old date must zero both the total and the reward mark when the screen opens.
        prefs().edit().putString("last_watch_date", "2000-01-01").putInt("total_watch_time", 3700).putInt("last_rewarded_time", 3600).commit();
        Robolectric.buildActivity(DSPAdActivity.class).setup();
        // -1 as the default, so a missing key fails the check instead of passing as 0.
        assertEquals(0, prefs().getInt("total_watch_time", -1));
        assertEquals(0, prefs().getInt("last_rewarded_time", -1));
    }

    @Test
    public void pauseAndCloseSaveTheTime() {
        ActivityController<DSPAdActivity> screen = openScreen(0, 0);
        idleFor(10);
        // Pausing must save the 10 seconds watched so far.
        screen.pause();
        assertEquals(10, prefs().getInt("total_watch_time", 0));
        screen.resume();
        idleFor(5);
        ViewGroup feed = (ViewGroup) screen.get().getSupportFragmentManager().findFragmentById(R.id.fragment_container).getView();
        // The feed view's second child is clicked as the close control; it must save 15 s and
        // finish the screen.
        feed.getChildAt(1).performClick();
        assertEquals(15, prefs().getInt("total_watch_time", 0));
        assertTrue(screen.get().isFinishing());
    }
}
