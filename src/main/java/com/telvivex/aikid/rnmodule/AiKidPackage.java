/*
 * Registers the app's native pieces with React Native: three modules, each built with the given
 * ReactApplicationContext, and one media-player view manager.
 */
package com.telvivex.aikid.rnmodule;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import com.telvivex.aikid.rnmodule.aliyunMediaPlayer.ReactMediaPlayerManager;
import com.telvivex.aikid.rnmodule.aliyunMediaPlayer.ReactMediaPlayerModule;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * 向 React Native 注册本应用的 native 模块和播放器视图。
 */
public class AiKidPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // Arrays.asList and singletonList both return lists that cannot grow, so a caller must
        // copy one before adding to it.
        return Arrays.<NativeModule>asList(
                new ShellExecModule(reactContext),
                new UtilModule(reactContext),
                new ReactMediaPlayerModule(reactContext));
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.<ViewManager>singletonList(new ReactMediaPlayerManager());
    }
}
