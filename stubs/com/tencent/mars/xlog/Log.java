// Stand-in for Tencent Mars' xlog Log (native, not on Maven Central): formats to android.util.Log.
package com.tencent.mars.xlog;

public class Log {

    public static void d(String tag, String format, Object... args) {
        android.util.Log.d(tag, String.format(format, args));
    }
}
