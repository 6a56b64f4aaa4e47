// Stand-in for React Native's ReadableMap: a map JS hands to native code.
package com.facebook.react.bridge;

import java.util.HashMap;

public interface ReadableMap {
    String getString(String name);

    int getInt(String name);

    HashMap<String, Object> toHashMap();
}
