// Stand-in for React Native's uimanager: creates and updates native views for JavaScript.
package com.facebook.react.uimanager;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReadableMap;

import java.util.List;

public class UIManagerModule extends ReactContextBaseJavaModule {
    private final List<ViewManager> mViewManagers;
    private final NativeViewHierarchyManager mNativeViewHierarchyManager = new NativeViewHierarchyManager();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public UIManagerModule(ReactApplicationContext reactContext, List<ViewManager> viewManagers) {
        super(reactContext);
        mViewManagers = viewManagers;
    }

    @Override
    public String getName() {
        return "UIManager";
    }

    public ViewManager resolveViewManager(String className) {
        for (ViewManager viewManager : mViewManagers) {
            if (viewManager.getName().equals(className)) {
                return viewManager;
            }
        }
        // This stub throws IllegalArgumentException, where React Native throws
        // IllegalViewOperationException.
        throw new IllegalArgumentException("No ViewManager found for class " + className);
    }

    public void createView(int tag, String className, int rootViewTag, ReadableMap props) {
        ReactApplicationContext reactContext = getReactApplicationContext();
        Activity activity = getCurrentActivity();
        View view = resolveViewManager(className).createView(
                new ThemedReactContext(reactContext, activity != null ? activity : reactContext));
        view.setId(tag);
        mNativeViewHierarchyManager.mTagsToViews.put(tag, view);
        updateView(tag, className, props);
    }

    public void updateView(int tag, String className, ReadableMap props) {
        if (props != null) {
            resolveViewManager(className).updateProperties(mNativeViewHierarchyManager.resolveView(tag), props);
        }
    }

    /**
     * This stub posts blocks straight to the main looper. React Native runs them after the pending
     * batch of view operations is applied.
     */
    public void addUIBlock(final UIBlock block) {
        mMainHandler.post(() -> block.execute(mNativeViewHierarchyManager));
    }
}
