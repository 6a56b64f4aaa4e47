/*
 * Mounts FeedAdView through the React host and checks what reaches JS. The checks cover the
 * reported height, dislike and release, a reload on width change, and each error with its action
 * and code. The error cases swap in a test ad manager whose loads return hand-made TTFeedAd
 * objects, and restore the previous manager after each mount.
 */
package com.torvero;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.mediation.ad.MediationExpressRenderListener;
import com.bytedance.sdk.openadsdk.mediation.manager.MediationNativeManager;
import com.facebook.react.bridge.ReactContext;
import com.torvero.feed.FeedAdContainer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import ads.AdManagerHolder;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xxhdpi")
public class FeedAdViewTest {
    private MainActivity activity;

    @Before
    public void start() {
        activity = TestApp.startMainActivity().get();
    }

    private FeedAdContainer mount(int tag) {
        FeedAdContainer view = (FeedAdContainer) TestApp.host().mountView("FeedAdView", tag, activity,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Runs the posted load and render work so the events exist before the caller reads them.
        shadowOf(Looper.getMainLooper()).idle();
        return view;
    }

    @Test
    public void adLoadsRendersAndReportsItsHeight() {
        FeedAdContainer view = mount(7);
        ReactContext.JSCall success = TestApp.events("onAdSuccess").get(0);
        assertEquals(7, success.args[0]);
        int heightPx = success.data().getInt("heightPx");
        // Expected height: width in dp times 9/16, rounded, then back to px. For a width of 1080
        // px: 1080 / 3 = 360, times 9/16 = 202.5, rounded to 203, times 3 = 609 px.
        assertEquals(Math.round(Math.round(view.getWidth() / 3f * 9 / 16) * 3f), heightPx);
        // heightDp arrives as a double, equal to heightPx / 3.0 at this density.
        assertEquals(heightPx / 3.0, (double) success.data().toHashMap().get("heightDp"), 0.001);
        assertEquals(1, view.getChildCount());
    }

    @Test
    public void dislikeClosesAndReleases() {
        FeedAdContainer view = mount(8);
        ((ViewGroup) view.getChildAt(0)).getChildAt(1).performClick();
        assertEquals(8, TestApp.events("onCloseAd").get(0).args[0]);
        assertEquals(0, view.getChildCount());
    }

    @Test
    public void widthChangeReloadsAndDetachReleases() {
        FeedAdContainer view = mount(9);
        // 600 px is 200 dp here, so the reload expects round(112.5) = 113 dp, or 339 px.
        view.getLayoutParams().width = 600;
        view.requestLayout();
        shadowOf(Looper.getMainLooper()).idle();
        List<ReactContext.JSCall> successes = TestApp.events("onAdSuccess");
        assertEquals(2, successes.size());
        assertEquals(Math.round(Math.round(200 * 9 / 16f) * 3f), successes.get(1).data().getInt("heightPx"));
        ((ViewGroup) view.getParent()).removeView(view);
        assertEquals(0, view.getChildCount());
    }

    /**
     * A minimal ad: express is what getMediationManager reports, and render hands the stored
     * render listener to the given consumer, so each case decides how rendering ends.
     */
    private static TTFeedAd ownAd(boolean express, Consumer<MediationExpressRenderListener> render) {
        return new TTFeedAd() {
            private MediationExpressRenderListener listener;

            @Override
            public void setDislikeCallback(Activity activity, TTAdDislike.DislikeInteractionCallback callback) {
            }

            @Override
            public MediationNativeManager getMediationManager() {
                return () -> express;
            }

            @Override
            public Map<String, Object> getMediaExtraInfo() {
                return null;
            }

            @Override
            public void setExpressRenderListener(MediationExpressRenderListener given) {
                listener = given;
            }

            @Override
            public View getAdView() {
                return null;
            }

            @Override
            public void render() {
                render.accept(listener);
            }

            @Override
            public void setDownloadListener(TTAppDownloadListener downloadListener) {
            }

            @Override
            public void destroy() {
            }
        };
    }

    /** Mounts a view whose loads answer these ads, and returns the error JS got. */
    private ReactContext.JSCall errorWith(List<TTFeedAd> ads, int tag) throws ReflectiveOperationException {
        // swapAdManager returns the manager it replaced, and that manager is put back right after
        // the mount so later loads use it again.
        TTAdManager previous = TestApp.swapAdManager(TestApp.adManager(new TTAdNative() {
            @Override
            public void loadRewardVideoAd(AdSlot slot, RewardVideoAdListener listener) {
            }

            @Override
            public void loadFeedAd(AdSlot slot, FeedAdListener listener) {
                // Answers each feed load at once with the case's list of ads.
                listener.onFeedAdLoad(ads);
            }
        }));
        FeedAdContainer view = mount(tag);
        TestApp.swapAdManager(previous);
        List<ReactContext.JSCall> errors = TestApp.events("onAdError");
        // Takes the last onAdError, because errors pile up across the cases of one test.
        ReactContext.JSCall error = errors.get(errors.size() - 1);
        assertEquals(tag, error.args[0]);
        assertEquals(0, view.getChildCount());
        return error;
    }

    @Test
    public void errorsReachJsWithTheirCodes() throws ReflectiveOperationException {
        View someView = new View(activity);
        // Each row gives the ads a load returns, then the expected action, then the expected code.
        // The render_fail row expects the 107 passed to onRenderFail to reach JS unchanged.
        Object[][] cases = {
                {Collections.emptyList(), "load_empty", -1},
                {Collections.singletonList(ownAd(false, l -> { })), "not_express", -2},
                {Collections.singletonList(ownAd(true, l -> l.onRenderSuccess(someView, 0f, 100f, true))), "render_invalid_size", -3},
                {Collections.singletonList(ownAd(true, l -> { throw new IllegalStateException("no render"); })), "render_throw", -4},
                {Collections.singletonList(ownAd(true, l -> l.onRenderFail(someView, "bad template", 107))), "render_fail", 107},
        };
        for (int i = 0; i < cases.length; i++) {
            @SuppressWarnings("unchecked")
            ReactContext.JSCall error = errorWith((List<TTFeedAd>) cases[i][0], 20 + i);
            assertEquals(cases[i][1], error.data().getString("action"));
            assertEquals(cases[i][2], error.data().getInt("code"));
        }
        // Re-initialises the SDK with an empty config, so the next real load fails as load_error.
        TTAdSdk.init(RuntimeEnvironment.getApplication(), new TTAdConfig.Builder().build());
        mount(30);
        // The index cases.length picks the error that follows the five from the cases.
        assertEquals("load_error", TestApp.events("onAdError").get(cases.length).data().getString("action"));
        // Restores the app's normal SDK setup for the tests that follow.
        AdManagerHolder.init(RuntimeEnvironment.getApplication());
    }
}
