// Stand-in for React Native's bridge: a native module that knows its ReactApplicationContext.
package com.facebook.react.bridge;

import android.app.Activity;

public abstract class ReactContextBaseJavaModule implements NativeModule {
    private final ReactApplicationContext mReactApplicationContext;

    public ReactContextBaseJavaModule(ReactApplicationContext reactContext) {
        mReactApplicationContext = reactContext;
    }

    protected final ReactApplicationContext getReactApplicationContext() {
        return mReactApplicationContext;
    }

    protected final Activity getCurrentActivity() {
        return mReactApplicationContext.getCurrentActivity();
    }
}
