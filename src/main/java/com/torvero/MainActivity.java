package com.torvero;

import android.os.Bundle;

import com.facebook.react.ReactActivity;

public class MainActivity extends ReactActivity {
    /**
     * The running activity, read by the native modules: instance shows ads and builds the WeChat
     * API, mainActivity is the TTS context and shows its toasts.
     */
    public static MainActivity instance;
    public static MainActivity mainActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        mainActivity = this;
    }
}
