/*
 * Measures the default display's cutout. cutout() yields null below Android 10, getNotchWidth
 * returns the widest bounding-rect width, and hasNotch is true when that width is positive.
 */
package com.telvivex.aikid.common.notch;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.WindowManager;

import com.telvivex.aikid.MainApplication;

/**
 * 刘海屏信息，取自默认屏幕的 DisplayCutout (API 29+)。
 */
public class NotchHelper {

    private static final NotchHelper sInstance = new NotchHelper();

    public static NotchHelper getInstance() {
        return sInstance;
    }

    private DisplayCutout cutout() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return null;
        }
        WindowManager wm = (WindowManager) MainApplication.getContext().getSystemService(Context.WINDOW_SERVICE);
        return wm.getDefaultDisplay().getCutout();
    }

    public boolean hasNotch() {
        return getNotchWidth() > 0;
    }

    // 最宽的刘海宽度(px)，没有刘海时为 0
    public int getNotchWidth() {
        DisplayCutout cutout = cutout();
        int width = 0;
        if (cutout != null) {
            // Each rect is one cutout, so widths 80 and 120 give 120. An empty list, or a null
            // cutout, leaves the width at 0.
            for (Rect rect : cutout.getBoundingRects()) {
                width = Math.max(width, rect.width());
            }
        }
        return width;
    }
}
