// Stand-in for the short-video SDK's DPSdk (com.bytedance.sdk.dp, not served by any registry
// reached here): its factory of widgets.
package com.bytedance.sdk.dp;

public class DPSdk {
    public static IDPWidgetFactory factory() {
        return params -> () -> new DPDrawFragment(params);
    }
}
