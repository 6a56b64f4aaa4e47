/*
 * Gives the Robolectric tests shared helpers: starting MainActivity as Android would, reaching the
 * ReactNativeHost and the JS calls its context recorded, and polling a condition while running the
 * main looper. Other helpers fake WeChat, as an installed and correctly signed package with a
 * content provider, and deliver its responses to the app's entry activities. The rest swap the ad
 * manager behind TTAdSdk and capture what a native method settles a promise with.
 * WeChatProvider.queries and TTAdSdk's manager are static, so they outlive a test unless reset.
 */
package com.torvero;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactContext;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

/** The app started as Android starts it, the host's record of JS calls, and WeChat played on the device. */
public final class TestApp {
    private TestApp() {
    }

    public static ActivityController<MainActivity> startMainActivity() {
        // setup() takes the activity through create, start and resume and makes it visible, so
        // whatever MainActivity builds in those callbacks is in place before the test goes on.
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    public static ReactNativeHost host() {
        // The application must be a ReactApplication, or the cast throws.
        return ((ReactApplication) RuntimeEnvironment.getApplication()).getReactNativeHost();
    }

    /** Every event JS received under this name, in order. */
    public static List<ReactContext.JSCall> events(String name) {
        List<ReactContext.JSCall> found = new ArrayList<>();
        // Iterates over a copy of the record, so calls added by other threads during the loop do
        // not disturb it; those calls show up on the next call to events.
        for (ReactContext.JSCall call : new ArrayList<>(host().getReactContext().getJSCalls())) {
            if (name.equals(call.eventName())) found.add(call);
        }
        return found;
    }

    /** Runs the main looper, and lets other threads work, until the condition holds. */
    public static void waitFor(BooleanSupplier condition) {
        // Runs at most 1000 rounds, each advancing the paused main looper by 10 ms and sleeping 10
        // ms so worker threads can run, which gives about ten seconds before giving up.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            // idleFor moves the looper clock, and that is what runs delayed posts such as
            // postDelayed callbacks; without it they would never fire.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // Checks once more after the last round, so a condition met during the final sleep still
        // passes.
        if (!condition.getAsBoolean()) throw new AssertionError("timed out");
    }

    /** Installs WeChat, signed as the SDK checks, reporting this open-SDK API level. */
    public static void installWeChat(int supportApi) throws ReflectiveOperationException {
        // Reads the signature the SDK compares against from its private static field, so the faked
        // package passes the SDK's signature check.
        Field signature = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        signature.setAccessible(true);
        PackageInfo info = new PackageInfo();
        info.packageName = "com.tencent.mm";
        info.signatures = new Signature[]{new Signature((String) signature.get(null))};
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = "com.tencent.mm";
        info.applicationInfo.metaData = new Bundle();
        // The SDK reads the API level that WeChat supports from this metadata. Tests pass
        // different levels to get different behaviour.
        info.applicationInfo.metaData.putInt("com.tencent.mm.BuildInfo.OPEN_SDK_VERSION", supportApi);
        info.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", "com.tencent.mm.plugin.wallet_index.ui.OrderHandlerUI");
        Context context = RuntimeEnvironment.getApplication();
        shadowOf(context.getPackageManager()).installPackage(info);
        // The list is static, so it is emptied before each install.
        WeChatProvider.queries.clear();
        // Registers the provider under WeChat's authority, so the SDK's queries to that authority
        // land in WeChatProvider.
        Robolectric.setupContentProvider(WeChatProvider.class, "com.tencent.mm.sdk.comm.provider");
    }

    /** WeChat's provider, through which the SDK hands some requests: it keeps what it was asked. */
    public static final class WeChatProvider extends ContentProvider {
        public static final List<String> queries = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Records the URI and the selection arguments as one string, then returns no cursor.
            queries.add(uri + " " + Arrays.toString(selectionArgs));
            return null;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    /** WeChat answering the app: resp goes to the entry activity as WeChat sends it, and that activity runs. */
    public static <T extends Activity> T answerFromWeChat(Class<T> entryActivity, BaseResp resp) {
        // A context that reports WeChat's package name, so the message sent looks as if it came
        // from WeChat.
        Context weChat = new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public String getPackageName() {
                return "com.tencent.mm";
            }
        };
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = "com.torvero";
        args.targetClassName = entryActivity.getName();
        args.content = "weixin://sendresp?appid=YOUR_WECHAT_APP_ID";
        args.bundle = new Bundle();
        // The response is written into the bundle, and the entry activity reads it back from the
        // Intent.
        resp.toBundle(args.bundle);
        args.bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.send(weChat, args);
        // send started the entry activity. This line takes that Intent off the shadow's queue, so
        // later checks for started activities do not see it.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(entryActivity, intent).setup().get();
    }

    /** Puts an ad manager of the test's making behind TTAdSdk; returns the one it replaced. */
    public static TTAdManager swapAdManager(TTAdManager manager) throws ReflectiveOperationException {
        Field field = TTAdSdk.class.getDeclaredField("sAdManager");
        field.setAccessible(true);
        // Keeps the old value so the caller can put it back, since sAdManager is static and would
        // otherwise carry into later tests.
        TTAdManager previous = (TTAdManager) field.get(null);
        field.set(null, manager);
        return previous;
    }

    /** An ad manager whose ad natives answer loads as the test says. */
    public static TTAdManager adManager(TTAdNative adNative) {
        return new TTAdManager() {
            @Override
            public TTAdNative createAdNative(Context context) {
                return adNative;
            }

            @Override
            public String getSDKVersion() {
                return "test";
            }
        };
    }

    /** A JS promise: what it was resolved or rejected with. */
    public static final class JsPromise implements Promise {
        /**
         * These fields are volatile because a native method may settle the promise on another
         * thread while await polls on the test thread. settled is written after value, code and
         * message, so once it reads true those fields are visible.
         */
        public volatile boolean settled;
        public volatile Object value;
        public volatile String code;
        public volatile String message;

        @Override
        public void resolve(Object value) {
            this.value = value;
            settled = true;
        }

        @Override
        public void reject(String code, String message) {
            this.code = code;
            this.message = message;
            settled = true;
        }

        /** Calls a native method as JS does, with a new promise. */
        public static JsPromise call(Consumer<Promise> method) {
            JsPromise promise = new JsPromise();
            // The method runs on the calling thread, and the promise may be settled on return or
            // may settle later.
            method.accept(promise);
            return promise;
        }

        public JsPromise await() {
            // Fails with "timed out" if nothing settles within waitFor's limit. It returns this,
            // so a field can be read in the same expression.
            waitFor(() -> settled);
            return this;
        }
    }
}
