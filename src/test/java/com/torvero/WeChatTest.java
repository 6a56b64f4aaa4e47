/*
 * Tests WeChatPayModule and WechatBridge against the WeChat faked by TestApp. The app's calls show
 * up as Intents started toward com.tencent.mm, read through their command-type extra, and as
 * queries to the fake provider; WeChat's answers are delivered to the entry activities. Pay tests
 * point the system property torvero.payBackend at a local HTTP server before the main activity
 * starts. After each test, both servers are stopped and the default uncaught-exception handler is
 * put back.
 */
package com.torvero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.facebook.react.bridge.JavaOnlyMap;
import com.sun.net.httpserver.HttpServer;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.torvero.wxapi.WXEntryActivity;
import com.torvero.wxapi.WXPayEntryActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import paybackend.PayBackendServer;

@RunWith(RobolectricTestRunner.class)
public class WeChatTest {
    private PayBackendServer backend;
    private HttpServer orders;
    /**
     * Captured when the test object is built, so the handler a test installs can be undone
     * afterwards.
     */
    private final Thread.UncaughtExceptionHandler crashHandler = Thread.getDefaultUncaughtExceptionHandler();

    @After
    public void stopBackend() {
        if (backend != null) backend.stop();
        if (orders != null) orders.stop(0);
        Thread.setDefaultUncaughtExceptionHandler(crashHandler);
    }

    private static ShadowApplication app() {
        return shadowOf(RuntimeEnvironment.getApplication());
    }

    /** The next Intent the app sent to WeChat, and the command it carries. */
    private static int nextCommandToWeChat() {
        // Waits rather than reading at once, so an Intent started off the test thread is still
        // caught.
        TestApp.waitFor(() -> app().peekNextStartedActivity() != null);
        Intent intent = app().getNextStartedActivity();
        assertEquals("com.tencent.mm", intent.getComponent().getPackageName());
        // Returns 0 when the Intent carries no command type.
        return intent.getIntExtra("_wxapi_command_type", 0);
    }

    private static List<String> customerServiceRequests() {
        List<String> requests = new ArrayList<>();
        for (String query : TestApp.WeChatProvider.queries) {
            // Only queries to the openCustomerServiceChat path count; any other provider query is
            // ignored.
            if (query.startsWith("content://com.tencent.mm.sdk.comm.provider/openCustomerServiceChat")) requests.add(query);
        }
        return requests;
    }

    private static JavaOnlyMap order(String token) {
        // total is 1800 and productDesc is "VIP month". The first pay test finds both copied into
        // WeChatPayModule's static fields.
        return JavaOnlyMap.of("productDesc", "VIP month", "total", 1800, "deviceId", "device-1", "token", token, "openid", "openid-1");
    }

    @Test
    public void payCreatesTheOrderAndHandsItToWeChat() throws Exception {
        TestApp.installWeChat(0x28000A00);
        backend = new PayBackendServer(0, "YOUR_WECHAT_APP_ID", "1900000109", "merchant-key");
        // start() returns the address that is handed to the module through the property.
        System.setProperty("torvero.payBackend", backend.start());
        TestApp.startMainActivity();
        WeChatPayModule pay = TestApp.host().getNativeModule("WeChatPayModule");
        // A valid order resolves true and records the amount and product name, and then the pay
        // Intent goes to WeChat.
        assertEquals(true, TestApp.JsPromise.call(p -> pay.requestWXPay(order("user-token"), p)).await().value);
        assertEquals(Integer.valueOf(1800), WeChatPayModule.amount);
        assertEquals("VIP month", WeChatPayModule.productName);
        assertEquals(ConstantsAPI.COMMAND_PAY_BY_WX, nextCommandToWeChat());

        // With no token, the module rejects with code "response".
        assertEquals("response", TestApp.JsPromise.call(p -> pay.requestWXPay(order(null), p)).await().code);

        backend.stop();
        // With the backend stopped, the request fails and is rejected with "onFailure".
        assertEquals("onFailure", TestApp.JsPromise.call(p -> pay.requestWXPay(order("user-token"), p)).await().code);
    }

    @Test
    public void aNumericTimeStampPaysAndABrokenOrderIsRejectedWithoutACrash() throws Exception {
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        // Collects exceptions that escape any thread, so a crash on a worker fails the last
        // assertion instead of going unseen.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        String[] answer = new String[1];
        // A plain server on a free loopback port. Its reply is whatever answer[0] holds when the
        // request arrives, so the test can change the reply between calls.
        orders = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        orders.createContext("/", exchange -> {
            byte[] body = answer[0].getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        orders.start();
        System.setProperty("torvero.payBackend", "http://127.0.0.1:" + orders.getAddress().getPort());
        TestApp.installWeChat(0x28000A00);
        TestApp.startMainActivity();
        WeChatPayModule pay = TestApp.host().getNativeModule("WeChatPayModule");

        // timeStamp is a JSON number here, not a string, and the order must still go through.
        answer[0] = "{appId: 'YOUR_WECHAT_APP_ID', mchId: '1900000109', prepayId: 'wx1', nonceStr: 'n1', timeStamp: 1700000000, paySign: 's1'}";
        assertEquals(true, TestApp.JsPromise.call(p -> pay.requestWXPay(order("user-token"), p)).await().value);
        assertEquals(ConstantsAPI.COMMAND_PAY_BY_WX, nextCommandToWeChat());
        // One answer is not JSON at all, and the other lacks prepayId, nonceStr, timeStamp and
        // paySign. Both must be rejected with "errMsg".
        for (String broken : new String[]{"order created", "{appId: 'YOUR_WECHAT_APP_ID', mchId: '1900000109'}"}) {
            answer[0] = broken;
            assertEquals("errMsg", TestApp.JsPromise.call(p -> pay.requestWXPay(order("user-token"), p)).await().code);
        }
        Thread.sleep(300);
        // The sleep lets late work finish. After it, no further Intent may have reached WeChat and
        // no thread may have crashed.
        assertNull(app().getNextStartedActivity());
        assertEquals(List.of(), crashes);
    }

    @Test
    public void payResultIsReadOnce() {
        TestApp.startMainActivity();
        PayResp resp = new PayResp();
        resp.errCode = -2;
        // The pay entry activity passes errCode -2 on and then finishes itself.
        assertTrue(TestApp.answerFromWeChat(WXPayEntryActivity.class, resp).isFinishing());
        WeChatPayModule pay = TestApp.host().getNativeModule("WeChatPayModule");
        assertEquals("-2", TestApp.JsPromise.call(pay::getWXPayResult).value);
        // The result comes as a string on the first read, and that read clears it, so the second
        // read resolves null.
        assertNull(TestApp.JsPromise.call(pay::getWXPayResult).value);
    }

    @Test
    public void loginSendsTheRequestAndTheCodeIsReadOnce() throws Exception {
        TestApp.installWeChat(0x28000A00);
        TestApp.startMainActivity();
        WechatBridge bridge = TestApp.host().getNativeModule("WechatBridge");
        assertEquals("login request sent successfully", TestApp.JsPromise.call(bridge::loginWithWechat).value);
        assertEquals(ConstantsAPI.COMMAND_SENDAUTH, nextCommandToWeChat());
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = "auth-code-1";
        TestApp.answerFromWeChat(WXEntryActivity.class, resp);
        // The same read-once rule holds for the login code delivered to WXEntryActivity.
        assertEquals("auth-code-1", TestApp.JsPromise.call(bridge::getWXBindResult).value);
        assertNull(TestApp.JsPromise.call(bridge::getWXBindResult).value);
    }

    @Test
    public void withWeChatItSharesTextAndOpensCustomerService() throws Exception {
        TestApp.installWeChat(0x2800073A);
        TestApp.startMainActivity();
        WechatBridge bridge = TestApp.host().getNativeModule("WechatBridge");
        assertEquals(true, TestApp.JsPromise.call(bridge::isWechatInstalled).value);
        // Scenes 0 and 1 are both accepted, and each one sends its own message command.
        for (int scene = 0; scene <= 1; scene++) {
            int sharedScene = scene;
            assertEquals("Share request sent successfully", TestApp.JsPromise.call(p -> bridge.shareText("hello", sharedScene, p)).value);
            assertEquals(ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX, nextCommandToWeChat());
        }
        bridge.openCustomerService();
        // At API level 0x2800073A, the customer-service request goes through the provider and
        // carries the corp id placeholder.
        assertTrue(customerServiceRequests().get(0).contains("YOUR_CORP_ID"));
    }

    @Test
    public void withoutWeChatNothingIsSent() {
        TestApp.startMainActivity();
        WechatBridge bridge = TestApp.host().getNativeModule("WechatBridge");
        assertEquals(false, TestApp.JsPromise.call(bridge::isWechatInstalled).value);
        // Without WeChat, each call fails with its own code: "WeChatError" for login and
        // "wechat_not_installed" for sharing.
        assertEquals("WeChatError", TestApp.JsPromise.call(bridge::loginWithWechat).code);
        assertEquals("wechat_not_installed", TestApp.JsPromise.call(p -> bridge.shareText("hello", 0, p)).code);
        bridge.openCustomerService();
        // openCustomerService returns no promise, so the check is that no Intent was started.
        assertNull(app().getNextStartedActivity());
    }

    @Test
    public void oldWeChatGetsNoCustomerServiceRequest() throws Exception {
        TestApp.installWeChat(0x28000739);
        TestApp.startMainActivity();
        WechatBridge bridge = TestApp.host().getNativeModule("WechatBridge");
        bridge.openCustomerService();
        // 0x28000739, one step below the level in the test above, gets no customer-service query.
        assertEquals(0, customerServiceRequests().size());
    }

    @Test
    public void shareImageOffersTheFileToWeChat() throws IOException {
        TestApp.startMainActivity();
        WechatBridge bridge = TestApp.host().getNativeModule("WechatBridge");
        // WeChat is not installed in this test, yet image sharing still works, because it goes
        // through the system chooser.
        File image = new File(RuntimeEnvironment.getApplication().getCacheDir(), "poster.png");
        Files.write(image.toPath(), new byte[]{1, 2, 3});
        assertEquals("Image shared successfully", TestApp.JsPromise.call(p -> bridge.shareImage(image.getPath(), 1, p)).value);
        Intent chooser = app().getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("com.tencent.mm", send.getPackage());
        // The file in the cache folder is offered through the app's FileProvider authority, and
        // read permission is granted to the receiver.
        assertEquals(Uri.parse("content://com.torvero.fileprovider/cache/poster.png"), send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        // A missing file and scene 2 are both refused, each with its own code.
        assertEquals("file_not_found", TestApp.JsPromise.call(p -> bridge.shareImage(image.getPath() + ".gone", 0, p)).code);
        assertEquals("invalid_scene", TestApp.JsPromise.call(p -> bridge.shareImage(image.getPath(), 2, p)).code);
    }
}
