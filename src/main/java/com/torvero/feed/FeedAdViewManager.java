package com.torvero.feed;

import androidx.annotation.NonNull;

import maps.MapFactory;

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

    /**
     * Returning true keeps React Native from positioning children, so FeedAdContainer's own
     * measure and layout size the ad view.
     */
    @Override
    public boolean needsCustomLayoutForChildren() {
        return true;
    }

    @Override
    public Map<String, Object> getExportedCustomDirectEventTypeConstants() {
        // These names must match the strings FeedAdContainer passes to receiveEvent, or JS
        // handlers never fire.
        return MapFactory.threeEntries(
                "onCloseAd", MapFactory.singleEntry("registrationName", "onCloseAd"),
                "onAdError", MapFactory.singleEntry("registrationName", "onAdError"),
                "onAdSuccess", MapFactory.singleEntry("registrationName", "onAdSuccess")
        );
    }
}
