/*
 * Starts MainActivity under Robolectric and takes the React context the host built. It then calls
 * SystemUtil getters and a ShellExec long-link request as JS would, printing each result. Both
 * request callbacks count down one latch, so the method waits for whichever answer comes first, or
 * ten seconds, before the long link is torn down.
 */
package com.telvivex.aikid;

import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.ReactContext;
import com.telvivex.aikid.rnmodule.ShellExecModule;
import com.telvivex.aikid.rnmodule.UtilModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * 示例（不是测试）：在 Robolectric 里启动 App，像 JS 那样调用几个 native 方法并打印结果。
 * 先启动长连接回显服务器：socat TCP-LISTEN:8090,reuseaddr,fork EXEC:cat
 * 运行：mvn -q test -Dtest=AiKidExample
 */
@RunWith(RobolectricTestRunner.class)
public class AiKidExample {

    @Test
    public void run() throws InterruptedException {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ReactContext reactContext = ((MainApplication) activity.getApplication())
                .getReactNativeHost().getReactInstanceManager().getCurrentReactContext();

        UtilModule util = (UtilModule) reactContext.getNativeModule("SystemUtil");
        System.out.println("SystemUtil.getAppName -> " + util.getAppName());
        System.out.println("SystemUtil.getAppVersion -> " + util.getAppVersion());
        System.out.println("SystemUtil.getVersionChannel -> " + util.getVersionChannel());
        System.out.println("SystemUtil.getScreenPhysicalPixels -> " + util.getScreenPhysicalPixels());
        System.out.println("SystemUtil.getAppDeviceId -> " + util.getAppDeviceId());

        ShellExecModule shellExec = (ShellExecModule) reactContext.getNativeModule("ShellExec");
        shellExec.makeSureLongLinkConnected();
        final CountDownLatch done = new CountDownLatch(1);
        // The body goes as a JS array of numbers, each a byte value.
        shellExec.request(JavaOnlyMap.of("method", "POST", "body", JavaOnlyArray.of(104, 105, 33)),
                args -> {
                    System.out.println("ShellExec.request success -> " + Arrays.toString(args));
                    done.countDown();
                },
                args -> {
                    System.out.println("ShellExec.request fail -> " + Arrays.toString(args));
                    done.countDown();
                });
        // The await result is ignored, so a request with no answer within ten seconds still
        // reaches destroyMars.
        done.await(10, TimeUnit.SECONDS);
        shellExec.destroyMars();
    }
}
