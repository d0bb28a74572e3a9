// Stand-in for React Native's host: builds the context with every package's modules and a UIManagerModule.
package com.facebook.react;

import android.app.Activity;
import android.app.Application;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.uimanager.UIManagerModule;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ReactInstanceManager {
    private final Application mApplication;
    private final List<ReactPackage> mPackages;
    private ReactApplicationContext mReactContext;

    ReactInstanceManager(Application application, List<ReactPackage> packages) {
        mApplication = application;
        mPackages = packages;
    }

    /**
     * This stub builds the context synchronously on the first resume. In React Native the context
     * is built in the background through createReactContextInBackground, and onHostResume only
     * moves the lifecycle state.
     */
    public void onHostResume(Activity activity) {
        if (mReactContext == null) {
            mReactContext = new ReactApplicationContext(mApplication);
            List<ViewManager> viewManagers = new ArrayList<>();
            for (ReactPackage reactPackage : mPackages) {
                mReactContext.addNativeModules(reactPackage.createNativeModules(mReactContext));
                viewManagers.addAll(reactPackage.createViewManagers(mReactContext));
            }
            mReactContext.addNativeModules(Collections.singletonList(new UIManagerModule(mReactContext, viewManagers)));
        }
        mReactContext.setCurrentActivity(activity);
    }

    public ReactContext getCurrentReactContext() {
        return mReactContext;
    }
}
