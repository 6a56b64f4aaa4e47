// Stand-in for the short-video SDK's DPWidgetDrawParams: how the draw (full-screen feed) widget
// looks and whom it tells.
package com.bytedance.sdk.dp;

import android.view.View;

public class DPWidgetDrawParams {
    int mTitleTopMargin;
    boolean mHideClose;
    View.OnClickListener mCloseListener;
    IDPDrawListener mListener;
    String mCustomCategory = "";

    public static DPWidgetDrawParams obtain() {
        return new DPWidgetDrawParams();
    }

    public DPWidgetDrawParams titleTopMargin(int dp) {
        mTitleTopMargin = dp;
        return this;
    }

    public DPWidgetDrawParams hideClose(boolean hide, View.OnClickListener closeListener) {
        mHideClose = hide;
        mCloseListener = closeListener;
        return this;
    }

    public DPWidgetDrawParams listener(IDPDrawListener listener) {
        mListener = listener;
        return this;
    }

    public DPWidgetDrawParams customCategory(String category) {
        mCustomCategory = category;
        return this;
    }

    /**
     * This stub ignores style, and ignores type in drawContentType; the SDK's params keep both.
     */
    public DPWidgetDrawParams progressBarStyle(int style) {
        return this;
    }

    public DPWidgetDrawParams drawContentType(int type) {
        return this;
    }
}
