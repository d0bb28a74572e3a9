// Stand-in for React Native's uimanager: the native views by their React tags.
package com.facebook.react.uimanager;

import android.view.View;

import java.util.HashMap;
import java.util.Map;

public class NativeViewHierarchyManager {
    final Map<Integer, View> mTagsToViews = new HashMap<>();

    public View resolveView(int tag) {
        return mTagsToViews.get(tag);
    }
}
