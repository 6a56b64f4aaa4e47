/*
 * Registers DSPViewManager with React Native and contributes no native modules, so adding this
 * package to the app makes the DSPView component available.
 */
package com.torvero.dsp;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class DSPReactPackage implements ReactPackage {
    @Override
    public List createNativeModules(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }

    @Override
    public List createViewManagers(ReactApplicationContext reactContext) {
        return Arrays.asList(
                new DSPViewManager()
        );
    }
}
