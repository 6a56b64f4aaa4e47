// Stand-in for React Native's ReactPackage (com.facebook.react:react-android runs only with its JNI
// libraries): the two lists a package hands to the host.
package com.facebook.react;

import com.facebook.react.bridge.ReactApplicationContext;

import java.util.List;

public interface ReactPackage {
    List createNativeModules(ReactApplicationContext reactContext);

    List createViewManagers(ReactApplicationContext reactContext);
}
