// Stand-in for Tencent Mars' Mars (native, not on Maven Central): switches the stand-in long link on and off.
package com.tencent.mars;

import com.tencent.mars.stn.StnLogic;

public class Mars {

    private static volatile boolean sRunning;

    public static void onCreate(boolean foreground) {
        sRunning = true;
    }

    // 关闭长连接，取消所有未完成的任务
    public static void onDestroy() {
        sRunning = false;
        StnLogic.reset();
    }

    public static boolean isRunning() {
        return sRunning;
    }
}
