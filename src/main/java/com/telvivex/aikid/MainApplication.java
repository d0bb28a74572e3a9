/*
 * Builds the React Native host with AiKidPackage as its only package and developer support off,
 * and exposes the application as a static context. At startup it gives the long-link layer
 * NetworkManager for its callbacks, plus the host and port from resources.
 */
package com.telvivex.aikid;

import android.app.Application;
import android.content.Context;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.tencent.mars.stn.StnLogic;
import com.telvivex.aikid.common.network.NetworkManager;
import com.telvivex.aikid.rnmodule.AiKidPackage;

import java.util.Collections;
import java.util.List;

public class MainApplication extends Application implements ReactApplication {

    /**
     * Set in onCreate; getContext returns null until that has run.
     */
    private static Context mContext;

    private final ReactNativeHost mReactNativeHost = new ReactNativeHost(this) {
        @Override
        public boolean getUseDeveloperSupport() {
            return false;
        }

        @Override
        protected List<ReactPackage> getPackages() {
            return Collections.<ReactPackage>singletonList(new AiKidPackage());
        }
    };

    public static Context getContext() {
        return mContext;
    }

    @Override
    public ReactNativeHost getReactNativeHost() {
        return mReactNativeHost;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = this;
        // 长连接：回调交给 NetworkManager，服务器地址来自资源配置
        StnLogic.setCallBack(NetworkManager.getInstance());
        // The port goes in as a one-element array holding the single port from the integer
        // resource.
        StnLogic.setLonglinkSvrAddr(getString(R.string.long_link_host),
                new int[]{getResources().getInteger(R.integer.long_link_port)});
    }
}
