/*
 * Registers FeedAdContainer as the native view "FeedAdView" and exports its three direct events,
 * so the JS props onCloseAd, onAdError and onAdSuccess receive what the container emits.
 */
package com.torvero.feed;

import androidx.annotation.NonNull;

import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewGroupManager;

import java.util.Map;

public class FeedAdViewManager extends ViewGroupManager<FeedAdContainer> {

    @Override
    @NonNull
    protected FeedAdContainer createViewInstance(ThemedReactContext reactContext) {
        return new FeedAdContainer(reactContext);
    }

    @Override
    @NonNull
    public String getName() {
        return "FeedAdView";
    }

    @Override
    public boolean needsCustomLayoutForChildren() {
        // Returning true stops React Native's layout from positioning this view's children,
        // leaving the ad child to FeedAdContainer's own measure and layout.
        return true;
    }

    @Override
    public Map<String, Object> getExportedCustomDirectEventTypeConstants() {
        return MapBuilder.of(
                "onCloseAd", MapBuilder.of("registrationName", "onCloseAd"),
                "onAdError", MapBuilder.of("registrationName", "onAdError"),
                "onAdSuccess", MapBuilder.of("registrationName", "onAdSuccess")
        );
    }
}
