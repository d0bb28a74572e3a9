// Stand-in for React Native's uimanager: work on native views, run on the main thread.
package com.facebook.react.uimanager;

public interface UIBlock {
    void execute(NativeViewHierarchyManager nativeViewHierarchyManager);
}
