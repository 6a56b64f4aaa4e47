/*
 * Registers five native modules, each built on the same React application context, and no view
 * managers; MainApplication lists it first among its packages.
 */
package com.torvero;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The app's native modules: speech, ads and WeChat.
 */
public class TorveroPackage implements ReactPackage {
    @Override
    public List createNativeModules(ReactApplicationContext reactContext) {
        return Arrays.asList(
                new QttsEngine(reactContext),
                new QVoiceRecognizer(reactContext),
                new RewardVideo(reactContext),
                new WechatBridge(reactContext),
                new WeChatPayModule(reactContext)
        );
    }

    @Override
    public List createViewManagers(ReactApplicationContext reactContext) {
        // The views come from the feed and DSP packages instead, so this package contributes none.
        return Collections.emptyList();
    }
}
