/*
 * Contributes no native modules and a single view manager, FeedAdViewManager, so adding this
 * package makes the FeedAdView component available.
 */
package com.torvero.feed;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class FeedReactPackage implements ReactPackage {
    @Override
    public List createNativeModules(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }

    @Override
    public List createViewManagers(ReactApplicationContext reactContext) {
        return Arrays.asList(
                new FeedAdViewManager()
        );
    }
}
