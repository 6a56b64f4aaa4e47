/*
 * The fragment field is both the feed's handle and the guard against adding it twice. Attaching
 * creates and commits it only while the field is null. release removes it and clears the field, so
 * a later attach builds a new one. The fragment is placed into the container whose id is this
 * view's own id.
 */
package com.torvero.dsp;

import android.app.Activity;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.bytedance.sdk.dp.DPSdk;
import com.bytedance.sdk.dp.DPWidgetDrawParams;
import com.bytedance.sdk.dp.IDPDrawListener;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.events.RCTEventEmitter;

import java.util.Map;

/**
 * Shows the short-video feed inside a React view, as DSPAdActivity does full screen: the feed's
 * fragment goes into this view once it is attached, and every finished video sends "onReward"
 * with the video's data to this view's JS handler.
 */
public class DSPViewContainer extends FrameLayout {
    private final ThemedReactContext reactContext;
    /**
     * Null until the first attach under a FragmentActivity, and again after release.
     */
    private Fragment fragment;

    public DSPViewContainer(ThemedReactContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        Activity activity = reactContext.getCurrentActivity();
        // Leaves the view empty when a fragment already exists, which also covers a re-attach
        // without release, or when the current activity is not a FragmentActivity, which includes
        // a null activity.
        if (fragment != null || !(activity instanceof FragmentActivity)) return;
        DPWidgetDrawParams drawParams = DPWidgetDrawParams.obtain()
                .hideClose(true, null)
                .listener(new IDPDrawListener() {
                    @Override
                    public void onDPVideoCompletion(Map<String, Object> data) {
                        WritableMap event = Arguments.createMap();
                        for (Map.Entry<String, Object> entry : data.entrySet()) {
                            // Each value goes through String.valueOf, so numbers reach JS as
                            // strings and a null value as "null". ShortVideoTest reads group_id as
                            // "1".
                            event.putString(entry.getKey(), String.valueOf(entry.getValue()));
                        }
                        // The event is addressed by getId(); ShortVideoTest sees it arrive with
                        // the tag 11 it mounted the view under.
                        reactContext.getJSModule(RCTEventEmitter.class).receiveEvent(getId(), "onReward", event);
                    }
                });
        // commitNowAllowingStateLoss puts the fragment in place before this method returns, and it
        // does not throw if the activity has already saved its state.
        fragment = DPSdk.factory().createDraw(drawParams).getFragment();
        ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction()
                .add(getId(), fragment)
                .commitNowAllowingStateLoss();
    }

    /** Removes the feed's fragment and drops it. */
    public void release() {
        // Only a fragment still added to a manager is removed; one that was never added or is
        // already gone is just dropped.
        if (fragment != null && fragment.isAdded()) {
            fragment.getParentFragmentManager().beginTransaction()
                    .remove(fragment)
                    .commitNowAllowingStateLoss();
        }
        fragment = null;
    }
}
