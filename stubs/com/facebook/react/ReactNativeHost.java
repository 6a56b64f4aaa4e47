// Stand-in for React Native's ReactNativeHost, playing the host's part: it builds one
// ReactApplicationContext, creates the native modules and view managers of the app's packages
// (each found by its getName()), and mounts views in an activity as React would.
package com.facebook.react;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class ReactNativeHost {
    private final Application mApplication;
    private ReactApplicationContext mReactContext;
    private final Map<String, ReactContextBaseJavaModule> mModules = new HashMap<>();
    private final Map<String, ViewManager> mViewManagers = new HashMap<>();

    protected ReactNativeHost(Application application) {
        mApplication = application;
    }

    protected abstract List<ReactPackage> getPackages();

    public synchronized ReactApplicationContext getReactContext() {
        if (mReactContext == null) {
            mReactContext = new ReactApplicationContext(mApplication);
            for (ReactPackage reactPackage : getPackages()) {
                for (Object module : reactPackage.createNativeModules(mReactContext)) {
                    mModules.put(((ReactContextBaseJavaModule) module).getName(), (ReactContextBaseJavaModule) module);
                }
                for (Object manager : reactPackage.createViewManagers(mReactContext)) {
                    mViewManagers.put(((ViewManager) manager).getName(), (ViewManager) manager);
                }
            }
        }
        return mReactContext;
    }

    @SuppressWarnings("unchecked")
    public <T extends ReactContextBaseJavaModule> T getNativeModule(String name) {
        getReactContext();
        return (T) mModules.get(name);
    }

    public ViewManager getViewManager(String name) {
        getReactContext();
        return mViewManagers.get(name);
    }

    /** Creates the view of the named manager with the React tag as its id and adds it to the activity's content. */
    public View mountView(String managerName, int tag, Activity activity, int width, int height) {
        View view = getViewManager(managerName).createView(tag, new ThemedReactContext(getReactContext(), activity));
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(view, new ViewGroup.LayoutParams(width, height));
        return view;
    }
}
