/*
 * Creates DSPViewContainer views for the React Native component named DSPView and exports its
 * onReward direct event. It calls release() on each view when React Native drops it, and keeps the
 * context of the most recently created view in a static field for other code to read.
 */
package com.torvero.dsp;

import androidx.annotation.NonNull;

import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;

import java.util.Collections;
import java.util.Map;

public class DSPViewManager extends SimpleViewManager<DSPViewContainer> {
    /**
     * Reassigned by every createViewInstance, so it holds the latest view's context rather than
     * one per view; being static, all manager instances share it.
     */
    private static ReactContext reactContext;

    /**
     * The React context of the views this manager created, or null before any.
     */
    public static ReactContext getReactContext() {
        return reactContext;
    }

    @Override
    @NonNull
    protected DSPViewContainer createViewInstance(@NonNull ThemedReactContext reactContext) {
        DSPViewManager.reactContext = reactContext;
        return new DSPViewContainer(reactContext);
    }

    @Override
    @NonNull
    public String getName() {
        return "DSPView";
    }

    /**
     * Both listener methods are empty and keep no count, so calls to them have no effect.
     */
    @ReactMethod()
    public void removeListeners(Integer count) {
    }

    @ReactMethod()
    public void addListener(String eventName) {
    }

    @Override
    public Map<String, Object> getExportedCustomDirectEventTypeConstants() {
        return Collections.singletonMap(
            "onReward",
            Collections.singletonMap("registrationName", "onReward")
        );
    }

    @Override
    public void onDropViewInstance(@NonNull DSPViewContainer view) {
        super.onDropViewInstance(view);
        // release() runs only after the base class has finished dropping the view.
        view.release();
    }
}
