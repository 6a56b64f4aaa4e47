// Stand-in for React Native's ViewGroupManager: a manager of views that hold children.
package com.facebook.react.uimanager;

import android.view.ViewGroup;

public abstract class ViewGroupManager<T extends ViewGroup> extends ViewManager<T> {
    public boolean needsCustomLayoutForChildren() {
        return false;
    }
}
