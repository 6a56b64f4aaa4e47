/*
 * Checks that booting wires the app together: the test application is MainApplication, the ad SDK
 * reports a successful init, and starting MainActivity sets both static activity fields and the
 * React context's current activity to that same instance.
 */
package com.torvero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.bytedance.sdk.openadsdk.TTAdSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void appBootsAsAndroidBootsIt() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MainApplication);
        // True only because MainApplication.onCreate has already run AdManagerHolder.init.
        assertTrue(TTAdSdk.isInitSuccess());
        MainActivity activity = TestApp.startMainActivity().get();
        assertSame(activity, MainActivity.instance);
        assertSame(activity, MainActivity.mainActivity);
        assertSame(activity, TestApp.host().getReactContext().getCurrentActivity());
        assertEquals("QttsEngine", TestApp.host().getNativeModule("QttsEngine").getName());
    }
}
