// Stand-in for React Native's ReactContext. JS is not here: every call native code makes to a JS
// module (emit, receiveEvent) is logged and kept in order in getJSCalls(), where the start and the
// tests read it. It tracks the current activity and the lifecycle listeners.
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.util.Log;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArraySet;

public class ReactContext extends ContextWrapper {
    /** One call to JS: the module's method and its arguments. */
    public static final class JSCall {
        public final String method;
        public final Object[] args;

        JSCall(String method, Object[] args) {
            this.method = method;
            this.args = args;
        }

        /** The event's name: emit(name, data) or receiveEvent(viewTag, name, data). */
        public String eventName() {
            return (String) args[args.length - 2];
        }

        public WritableMap data() {
            return (WritableMap) args[args.length - 1];
        }

        @Override
        public String toString() {
            return method + Arrays.toString(args);
        }
    }

    private final List<JSCall> mJSCalls = Collections.synchronizedList(new ArrayList<>());
    private final CopyOnWriteArraySet<LifecycleEventListener> mLifecycleListeners = new CopyOnWriteArraySet<>();
    private Activity mCurrentActivity;

    public ReactContext(Context base) {
        super(base);
    }

    @SuppressWarnings("unchecked")
    public <T> T getJSModule(Class<T> jsInterface) {
        return (T) Proxy.newProxyInstance(jsInterface.getClassLoader(), new Class<?>[]{jsInterface}, (proxy, method, args) -> {
            JSCall call = new JSCall(method.getName(), args);
            Log.i("ReactNativeJS", jsInterface.getSimpleName() + "." + call);
            getJSCalls().add(call);
            return null;
        });
    }

    public List<JSCall> getJSCalls() {
        return mJSCalls;
    }

    public Activity getCurrentActivity() {
        return mCurrentActivity;
    }

    public void addLifecycleEventListener(LifecycleEventListener listener) {
        mLifecycleListeners.add(listener);
    }

    public void removeLifecycleEventListener(LifecycleEventListener listener) {
        mLifecycleListeners.remove(listener);
    }

    public void onHostResume(Activity activity) {
        mCurrentActivity = activity;
        for (LifecycleEventListener listener : mLifecycleListeners) listener.onHostResume();
    }

    public void onHostPause() {
        for (LifecycleEventListener listener : mLifecycleListeners) listener.onHostPause();
    }

    public void onHostDestroy() {
        for (LifecycleEventListener listener : mLifecycleListeners) listener.onHostDestroy();
        mCurrentActivity = null;
    }
}
