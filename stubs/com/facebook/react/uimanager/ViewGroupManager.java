// Stand-in for React Native's uimanager: a ViewManager of views holding children.
package com.facebook.react.uimanager;

import android.view.ViewGroup;

public abstract class ViewGroupManager<T extends ViewGroup> extends ViewManager<T> {
}
