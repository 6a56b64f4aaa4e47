/*
 * Wraps the WeChat OpenSDK for React Native: login, install check, customer service chat, text
 * sharing, and a one-shot bind result read from SharedPreferences. A single IWXAPI created and
 * registered in the constructor serves every method that calls the SDK, and it is built with
 * MainActivity.instance, so that field must be set before this module is constructed. Image
 * sharing does not go through the SDK; it sends an Android share intent with a FileProvider URI
 * targeted at the WeChat package. Most methods settle their promise once a request is dispatched,
 * not when WeChat finishes it.
 */
package com.torvero;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelbiz.WXOpenCustomerServiceChat;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;

public class WechatBridge extends ReactContextBaseJavaModule {
    /**
     * Created once per module instance and reused by every SDK call below.
     */
    private IWXAPI api;

    public WechatBridge(ReactApplicationContext reactContext) {
        super(reactContext);
        api = WXAPIFactory.createWXAPI(MainActivity.instance, "YOUR_WECHAT_APP_ID", true);
        api.registerApp("YOUR_WECHAT_APP_ID");
    }

    @ReactMethod
    public void addListener(String eventName) {
        // Keep: Required for RN built in Event Emitter Calls.
    }

    @Override
    public String getName() {
        return "WechatBridge";
    }



    @ReactMethod
    public void getWXBindResult(Promise promise) {
        SharedPreferences prefs =
                getReactApplicationContext()
                        .getSharedPreferences("wxbind", Context.MODE_PRIVATE);

        // Reading removes the stored value, so each bind result reaches JS once and later calls
        // resolve null.
        String result = prefs.getString("wxbind_result", null);

        if (result != null) {
            // 防止二次读取
            prefs.edit().remove("wxbind_result").apply();
        }

        promise.resolve(result); // 无结果时为 null
    }

    @ReactMethod
    public void loginWithWechat(Promise promise) {
        // Resolving only means WeChat accepted the request; the authorization itself returns
        // outside this method. The state is a fixed string.
        final SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "wechat_sdk_demo";

        if (!api.sendReq(req)) {
            promise.reject("WeChatError", "Failed to send WeChat login request");
            return;
        }

        promise.resolve("login request sent successfully");

        Log.d("WXEntryActivity", "login request sent successfully ");
    }

    @ReactMethod
    public void isWechatInstalled(Promise promise) {
        // Resolves a boolean.
        promise.resolve(api.isWXAppInstalled());
    }

    @ReactMethod
    public void openCustomerService() {
        // When the installed WeChat does not support customer service chat, nothing happens and JS
        // gets no signal, since the method has no promise.
        if (api.getWXAppSupportAPI() >= Build.SUPPORT_OPEN_CUSTOMER_SERVICE_CHAT) {
            WXOpenCustomerServiceChat.Req req = new WXOpenCustomerServiceChat.Req();

            req.corpId = "YOUR_CORP_ID"; // CorpID
            req.url = "https://work.weixin.qq.com/kfid/YOUR_KF_ID";

            api.sendReq(req);
        }
    }

    @ReactMethod
    public void removeListeners(Integer count) {
        // Keep: Required for RN built in Event Emitter Calls.
    }

    @ReactMethod
    public void shareText(String text, int scene, Promise promise) {
        // Checked first, so an absent app rejects before any request is built.
        if (!api.isWXAppInstalled()) {
            promise.reject("wechat_not_installed", "WeChat is not installed");
            return;
        }

        WXTextObject textObject = new WXTextObject();
        textObject.text = text;

        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = textObject;
        // The same text fills both the text object and the message description.
        msg.description = text;

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds tags the request, so two shares in the same millisecond
        // would carry the same tag.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        req.scene = scene; // 0=好友, 1=朋友圈

        boolean sent = api.sendReq(req);

        if (sent) {
            promise.resolve("Share request sent successfully");
        } else {
            promise.reject("share_failed", "Share request failed");
        }
    }

    /**
     * Must match the authority of the FileProvider declared for this app, or getUriForFile throws.
     */
    private static final String PROVIDER_AUTHORITY = "com.torvero.fileprovider";

    @ReactMethod
    public void shareImage(String imagePath, int scene, Promise promise) {
        try {

            // Проверить файл
            File file = new File(imagePath);
            // A missing file rejects before any URI is built.
            if (!file.exists()) {
                promise.reject("file_not_found", "Image file not found");
                return;
            }

            // Получить URI через FileProvider
            Uri imageUri = FileProvider.getUriForFile(
                    getReactApplicationContext(),
                    PROVIDER_AUTHORITY,
                    file
            );

            // Настроить intent для WeChat
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, imageUri);
            // Lets the receiving app read the content URI without broader storage access.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            // Установить WeChat package и scene
            switch (scene) {
                // Only the chat and Moments scene constants are accepted; both target the WeChat
                // package, and any other value rejects before an intent is started.
                case SendMessageToWX.Req.WXSceneSession: // Сессия (чат)
                    intent.setPackage("com.tencent.mm");
                    break;
                case SendMessageToWX.Req.WXSceneTimeline: // Моменты
                    intent.setPackage("com.tencent.mm");
                    intent.putExtra("Kdescription", "分享到朋友圈的描述");
                    break;
                default:
                    promise.reject("invalid_scene", "Invalid scene value");
                    return;
            }

            // Запустить share intent
            Intent chooser = Intent.createChooser(intent, "Share Image");
            // NEW_TASK is needed because the chooser is started from the application context
            // rather than an Activity.
            chooser.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getReactApplicationContext().startActivity(chooser);

            // Resolves once the chooser is launched, not after the user actually shares.
            promise.resolve("Image shared successfully");

        } catch (Exception e) {
            // Catches every failure, including the IllegalArgumentException FileProvider throws
            // for a file outside its configured paths, and rejects with its message.
            Log.e("ShareModule", "Error sharing image", e);
            promise.reject("share_failed", "Error sharing image: " + e.getMessage());
        }
    }
}
