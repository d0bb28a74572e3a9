// Stand-in for React Native's bridge: the context holding the native modules, the current activity
// and the JS side; each call on a JS module is recorded so the JS side (an example, a test) reads it back.
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps modules, the current activity and the log of JS calls on one host context, so a
 * ThemedReactContext shares its application context's state; unlike React Native, JS module calls
 * are only recorded, never run in JavaScript.
 */
public class ReactContext extends ContextWrapper {
    private final ReactContext mHost;
    private final Map<Class<?>, NativeModule> mNativeModules = new LinkedHashMap<>();
    private final List<Object[]> mJSCalls = Collections.synchronizedList(new ArrayList<>());
    private Activity mCurrentActivity;

    protected ReactContext(Context base, ReactContext host) {
        super(base);
        mHost = host == null ? this : host;
    }

    public void addNativeModules(List<? extends NativeModule> modules) {
        for (NativeModule module : modules) {
            mHost.mNativeModules.put(module.getClass(), module);
        }
    }

    public void setCurrentActivity(Activity activity) {
        mHost.mCurrentActivity = activity;
    }

    public Activity getCurrentActivity() {
        return mHost.mCurrentActivity;
    }

    public <T extends NativeModule> T getNativeModule(Class<T> moduleClass) {
        return moduleClass.cast(mHost.mNativeModules.get(moduleClass));
    }

    public NativeModule getNativeModule(String moduleName) {
        for (NativeModule module : mHost.mNativeModules.values()) {
            if (module.getName().equals(moduleName)) {
                return module;
            }
        }
        return null;
    }

    public <T extends JavaScriptModule> T getJSModule(Class<T> jsInterface) {
        return jsInterface.cast(Proxy.newProxyInstance(jsInterface.getClassLoader(), new Class<?>[]{jsInterface},
                (proxy, method, args) -> {
                    List<Object> call = new ArrayList<>();
                    call.add(method.getName());
                    if (args != null) {
                        Collections.addAll(call, args);
                    }
                    mHost.mJSCalls.add(call.toArray());
                    return null;
                }));
    }

    public List<Object[]> getJSCalls() {
        return mHost.mJSCalls;
    }
}
