/*
 * Drives the RewardVideo module as JS would. A real load should resolve, show the ad and send
 * RewardSuccess and AdClosed. A load under an SDK configured without an app id should reject with
 * code "4000". Rewards that are invalid or of another type should send nothing. loadOwnAd swaps in
 * a test manager that answers with a hand-made ad and captures the interaction listener the module
 * installs.
 */
package com.torvero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.facebook.react.bridge.WritableMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import ads.AdManagerHolder;

@RunWith(RobolectricTestRunner.class)
public class RewardVideoTest {
    private RewardVideo rewardVideo;

    @Before
    public void start() {
        TestApp.startMainActivity();
        rewardVideo = TestApp.host().getNativeModule("RewardVideo");
    }

    @Test
    public void loadedAdIsShownAndRewards() {
        TestApp.JsPromise promise = new TestApp.JsPromise();
        rewardVideo.loadAds("device-1", promise);
        // A successful load resolves with an empty string.
        assertEquals("", promise.await().value);
        // One simulated minute lets the ad play and its reward and close callbacks run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        WritableMap reward = TestApp.events("RewardSuccess").get(0).data();
        assertEquals("YOUR_AD_CODE_ID reward", reward.getString("rewardName"));
        // Checks only that rewardAmount parses as an int; parseInt throws and fails the test
        // otherwise.
        Integer.parseInt(reward.getString("rewardAmount"));
        assertEquals("true", TestApp.events("AdClosed").get(0).data().getString("hasReword"));
    }

    @Test
    public void failedLoadRejectsWithTheCode() {
        // An empty config makes the load fail; the module must pass the code "4000" through to the
        // rejection.
        TTAdSdk.init(RuntimeEnvironment.getApplication(), new TTAdConfig.Builder().build());
        TestApp.JsPromise promise = new TestApp.JsPromise();
        rewardVideo.loadAds("device-1", promise);
        assertEquals("4000", promise.await().code);
        AdManagerHolder.init(RuntimeEnvironment.getApplication());
    }

    /** Loads an ad of the test's making, checks it is shown on MainActivity, returns the listener RewardVideo gave it. */
    private TTRewardVideoAd.RewardAdInteractionListener loadOwnAd() throws ReflectiveOperationException {
        // Arrays let the anonymous ad record what the module gives it.
        TTRewardVideoAd.RewardAdInteractionListener[] listener = new TTRewardVideoAd.RewardAdInteractionListener[1];
        Activity[] shownOn = new Activity[1];
        TTRewardVideoAd ad = new TTRewardVideoAd() {
            @Override
            public void setRewardAdInteractionListener(RewardAdInteractionListener given) {
                listener[0] = given;
            }

            @Override
            public void showRewardVideoAd(Activity activity) {
                shownOn[0] = activity;
            }
        };
        TTAdManager previous = TestApp.swapAdManager(TestApp.adManager(new TTAdNative() {
            @Override
            public void loadRewardVideoAd(AdSlot slot, RewardVideoAdListener adListener) {
                // Reports both loaded and cached at once, so the show happens inside loadAds.
                adListener.onRewardVideoAdLoad(ad);
                adListener.onRewardVideoCached(ad);
            }

            @Override
            public void loadFeedAd(AdSlot slot, FeedAdListener adListener) {
            }
        }));
        rewardVideo.loadAds("device-1", new TestApp.JsPromise());
        TestApp.swapAdManager(previous);
        // The ad must be shown on MainActivity.instance and not on some other activity.
        assertSame(MainActivity.instance, shownOn[0]);
        return listener[0];
    }

    @Test
    public void invalidOrOtherRewardsSendNothing() throws ReflectiveOperationException {
        TTRewardVideoAd.RewardAdInteractionListener invalid = loadOwnAd();
        // verify is false here, so this reward is invalid.
        invalid.onRewardArrived(false, 0, new Bundle());
        invalid.onAdClose();
        TTRewardVideoAd.RewardAdInteractionListener otherType = loadOwnAd();
        // A verified reward with type 1 and an empty bundle, which must also send nothing.
        otherType.onRewardArrived(true, 1, new Bundle());
        otherType.onAdClose();
        // Neither ad may have sent a reward or a close event to JS.
        assertEquals(0, TestApp.events("RewardSuccess").size());
        assertEquals(0, TestApp.events("AdClosed").size());
    }
}
