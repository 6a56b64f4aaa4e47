/*
 * Builds the app's React Native host with three packages (TorveroPackage, the feed package and the
 * DSP package) and initialises the ad SDK when the application is created.
 */
package com.torvero;

import android.app.Application;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.torvero.dsp.DSPReactPackage;
import com.torvero.feed.FeedReactPackage;

import java.util.Arrays;
import java.util.List;

import ads.AdManagerHolder;

public class MainApplication extends Application implements ReactApplication {

    /**
     * Created with the application and returned by getReactNativeHost on every call, so all
     * callers share one host.
     */
    private final ReactNativeHost mReactNativeHost = new ReactNativeHost(this) {
        @Override
        protected List<ReactPackage> getPackages() {
            return Arrays.asList(
                    new TorveroPackage(),
                    new FeedReactPackage(),
                    new DSPReactPackage()
            );
        }
    };

    @Override
    public ReactNativeHost getReactNativeHost() {
        return mReactNativeHost;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs after super.onCreate. AppStartTest checks TTAdSdk.isInitSuccess() right after boot,
        // which relies on this call.
        AdManagerHolder.init(this);
    }
}
