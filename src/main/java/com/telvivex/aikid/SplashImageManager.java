/*
 * Keeps one shared instance whose getLaunchImage decodes the bundled launch image into a new
 * Bitmap on every call, through the application context's resources.
 */
package com.telvivex.aikid;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * 启动图管理。
 */
public class SplashImageManager {

    private static final SplashImageManager sInstance = new SplashImageManager();

    public static SplashImageManager getInstance() {
        return sInstance;
    }

    // 启动图：res/drawable/launch_image.png
    public Bitmap getLaunchImage() {
        return BitmapFactory.decodeResource(MainApplication.getContext().getResources(), R.drawable.launch_image);
    }
}
