/*
 * Drives one run through the app's modules in a fixed order: speech synthesis, recognition, the
 * reward ad, the two feed views, the full-screen video screen, WeChat pay, and then WeChat login
 * and sharing. Every call goes through step, which runs the call, waits on a condition and then
 * prints the JS events recorded since the previous step. ask wraps step with a fresh promise and
 * prints how that promise settled. WeChat's answers are played by passing hand-built responses to
 * TestApp.answerFromWeChat, and printSentToWeChat prints what the app started toward WeChat.
 */
package com.torvero;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import com.facebook.react.ReactNativeHost;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactContext;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.torvero.dsp.DSPAdActivity;
import com.torvero.wxapi.WXEntryActivity;
import com.torvero.wxapi.WXPayEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import paybackend.PayBackendServer;

/**
 * The app's start: boots it as Android does, plays the React Native host and WeChat, and calls each
 * job once as the app's JavaScript would, printing each call, its promise's answer and the events
 * JS received. Run: mvn -q test -Dtest=StartExample -Dtext="..." (see README).
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
    /**
     * Set in start from TestApp.host(); step reads the JS calls from this host's React context, so
     * it must be set before the first step.
     */
    private ReactNativeHost host;
    /**
     * Index of the first recorded JS call not yet printed. It is kept across steps so each call is
     * printed once: with 3 printed and 2 new, the loop prints indices 3 and 4 and leaves this at
     * 5.
     */
    private int printedCalls;

    /**
     * Runs the call, then hands until to TestApp.waitFor, then prints only the calls added since
     * the last step. Steps that pass () -> true have nothing extra to wait for.
     */
    private void step(String call, Runnable js, BooleanSupplier until) {
        System.out.println("\n> " + call);
        js.run();
        TestApp.waitFor(until);
        List<ReactContext.JSCall> calls = host.getReactContext().getJSCalls();
        for (; printedCalls < calls.size(); printedCalls++) System.out.println("  JS <- " + calls.get(printedCalls));
    }

    /**
     * Each call gets its own JsPromise, and the step waits on that promise's settled flag, so one
     * call's answer is never read for another.
     */
    private void ask(String call, Consumer<Promise> js) {
        TestApp.JsPromise promise = new TestApp.JsPromise();
        step(call, () -> js.accept(promise), () -> promise.settled);
        // A null code means the promise was resolved; otherwise the rejection's code and message
        // are printed.
        System.out.println("  promise: " + (promise.code == null ? "resolved " + promise.value : "rejected " + promise.code + " " + promise.message));
    }

    /**
     * Advances the main looper's clock by this many seconds, running the tasks that fall due in
     * that span, so timed ad and video work runs without real waiting.
     */
    private static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static void printSentToWeChat() {
        // getNextStartedActivity also removes the intent from the queue, so each started activity
        // is printed once.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null) return;
        // A share goes out as a chooser that carries the real intent under EXTRA_INTENT, and a
        // direct WeChat call carries none. That is why a null here selects the WeChat line, which
        // shows the component and the "_wxapi_command_type" extra, defaulting to 0.
        Intent shared = intent.getParcelableExtra(Intent.EXTRA_INTENT);
        System.out.println(shared == null
                ? "  WeChat <- " + intent.getComponent() + " command " + intent.getIntExtra("_wxapi_command_type", 0)
                : "  chooser <- " + shared.getAction() + " to " + shared.getPackage() + " " + shared.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void start() throws Exception {
        // Falls back to a short Chinese greeting when -Dtext is not given; the same text is used
        // for synthesis and for shareText.
        String text = System.getProperty("text", "你好，世界");
        PayBackendServer backend = new PayBackendServer(0, "YOUR_WECHAT_APP_ID", "1900000109", "merchant-key");
        // The property is set to what backend.start() returns before MainActivity is started
        // below.
        System.setProperty("torvero.payBackend", backend.start());
        TestApp.installWeChat(0x2800073A);
        MainActivity activity = TestApp.startMainActivity().get();
        host = TestApp.host();

        QttsEngine tts = host.getNativeModule("QttsEngine");
        step("QttsEngine.setup()", tts::setup, () -> true);
        // Waits until two onTTSPlayState events have been recorded for this first synthesis.
        step("QttsEngine.synthesisAndPlay(\"" + text + "\", \"req-1\")", () -> tts.synthesisAndPlay(text, "req-1"),
                () -> TestApp.events("onTTSPlayState").size() == 2);
        step("QttsEngine.updateOnlineSetting(101002, \"happy\", 100, 2.0, 5.0), synthesisAndPlay, then stopPlay()", () -> {
            tts.updateOnlineSetting(101002, "happy", 100, 2.0, 5.0);
            tts.synthesisAndPlay(text, "req-2");
            // The count of 3 means the second synthesis has sent one play-state event, so stopPlay
            // is called only after it has begun reporting.
            TestApp.waitFor(() -> TestApp.events("onTTSPlayState").size() == 3);
            tts.stopPlay();
        }, () -> true);

        QVoiceRecognizer recognizer = host.getNativeModule("QVoiceRecognizer");
        // A one-element array, so the anonymous source below can advance a counter that the
        // lambda-style capture rules would not let it reassign.
        int[] sample = new int[1];
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                for (int i = 0; i < size; i++, sample[0]++) {
                    // The first 16 * 1500 = 24000 samples are a sine of amplitude 3000, which is
                    // the 1.5 s the step's label names at 16 samples per millisecond. Every sample
                    // after that is 0, giving the silence that follows.
                    data[offset + i] = sample[0] < 16 * 1500 ? (short) (3000 * Math.sin(sample[0] / 5.0)) : 0;
                }
                // Reports every requested sample as read, so the recorder never sees a short read.
                return size;
            }
        });
        ask("QVoiceRecognizer.setup(); startRecognize() on 1.5 s of speech, then silence", promise -> {
            recognizer.setup();
            recognizer.startRecognize(promise);
        });

        RewardVideo rewardVideo = host.getNativeModule("RewardVideo");
        ask("RewardVideo.loadAds(\"device-1\")", promise -> rewardVideo.loadAds("device-1", promise));
        // One simulated minute on the main looper for the loaded ad to play out.
        step("(the ad plays on MainActivity)", () -> idle(60), () -> true);

        step("mount <FeedAdView> (tag 101)", () -> {
            host.mountView("FeedAdView", 101, activity, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            idle(1);
        }, () -> true);
        step("mount <DSPView> (tag 102), one video plays", () -> {
            host.mountView("DSPView", 102, activity, ViewGroup.LayoutParams.MATCH_PARENT, 600);
            idle(20);
        }, () -> true);
        step("open DSPAdActivity, 90 s of videos", () -> {
            // setup() takes the screen through create, start and resume; the 90 idle seconds then
            // let its timers run.
            Robolectric.buildActivity(DSPAdActivity.class).setup();
            idle(90);
        }, () -> true);
        System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());

        WeChatPayModule pay = host.getNativeModule("WeChatPayModule");
        ask("WeChatPayModule.requestWXPay({productDesc: \"VIP month\", total: 1800, ...})", promise -> pay.requestWXPay(
                JavaOnlyMap.of("productDesc", "VIP month", "total", 1800, "deviceId", "device-1", "token", "user-token", "openid", "openid-1"), promise));
        // Uses peek rather than get so the intent stays queued for printSentToWeChat to take.
        TestApp.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        printSentToWeChat();
        PayResp payResp = new PayResp();
        // -2 is the cancelled code that WXPayEntryActivity stores for getWXPayResult to read.
        payResp.errCode = -2;
        TestApp.answerFromWeChat(WXPayEntryActivity.class, payResp);
        ask("(WeChat answers: cancelled) WeChatPayModule.getWXPayResult()", pay::getWXPayResult);
        // The backend is stopped once the payment calls are done; the calls after this point do
        // not use it.
        backend.stop();

        WechatBridge bridge = host.getNativeModule("WechatBridge");
        ask("WechatBridge.loginWithWechat()", bridge::loginWithWechat);
        printSentToWeChat();
        SendAuth.Resp authResp = new SendAuth.Resp();
        authResp.code = "auth-code-1";
        TestApp.answerFromWeChat(WXEntryActivity.class, authResp);
        ask("(WeChat answers: logged in) WechatBridge.getWXBindResult()", bridge::getWXBindResult);
        ask("WechatBridge.isWechatInstalled()", bridge::isWechatInstalled);
        ask("WechatBridge.shareText(\"" + text + "\", 0)", promise -> bridge.shareText(text, 0, promise));
        printSentToWeChat();
        // Writes three bytes to a real file in the cache dir, so shareImage is given a path that
        // exists.
        File image = new File(activity.getCacheDir(), "poster.png");
        Files.write(image.toPath(), new byte[]{1, 2, 3});
        ask("WechatBridge.shareImage(\"" + image + "\", 1)", promise -> bridge.shareImage(image.getPath(), 1, promise));
        printSentToWeChat();
        step("WechatBridge.openCustomerService()", bridge::openCustomerService, () -> true);
        // Only queries that mention openCustomerServiceChat are printed, out of all those recorded
        // for the WeChat provider.
        for (String query : TestApp.WeChatProvider.queries) {
            if (query.contains("openCustomerServiceChat")) System.out.println("  WeChat <- " + query);
        }
    }
}
