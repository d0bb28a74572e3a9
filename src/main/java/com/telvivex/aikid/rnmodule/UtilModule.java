/*
 * Exposes device, app and window helpers to JavaScript under the module name SystemUtil. Most
 * methods are blocking synchronous bridge methods, so JavaScript receives the value directly,
 * while permission, settings and navigation-bar calls report through a Promise, a Callback or
 * nothing. Two identifiers persist in SharedPreferences: getAppId creates an install id once and
 * caches it in the static appId, and getAppDeviceId derives a device id once from the first usable
 * of serial, android_id, IMEI and Wi-Fi MAC, falling back to that cached appId. The navigation-bar
 * methods post work to the main looper and depend on initUtil having stored the window's decor
 * view.
 */
package com.telvivex.aikid.rnmodule;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.DisplayMetrics;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.PermissionAwareActivity;
import com.facebook.react.modules.core.PermissionListener;
import com.telvivex.aikid.MainActivity;
import com.telvivex.aikid.MainApplication;
import com.telvivex.aikid.SplashImageManager;
import com.telvivex.aikid.common.notch.NotchHelper;

import vendor.channel.reader.helper.ChannelHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Random;

public class UtilModule extends ReactContextBaseJavaModule {

    /**
     * Set only by initUtil and dereferenced on the main thread by the navigation-bar methods, so
     * it must be set before either is called.
     */
    private static View decorView;

    /**
     * Empty until getAppId runs in this process; getAppDeviceId reads it for its last fallback.
     */
    private static String appId = "";
    public UtilModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "SystemUtil";
    }
    public static void initUtil(View decorationView) {
        decorView = decorationView;
    }

    @ReactMethod(isBlockingSynchronousMethod = true)
    public String getIMEI() {
        // Returns an empty string when there is no telephony service, the phone-state permission
        // is missing, the id is null or the call throws.
        String deviceId = "";
        Context context = MainApplication.getContext();
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null && ContextCompat.checkSelfPermission(context, "android.permission.READ_PHONE_STATE") == PackageManager.PERMISSION_GRANTED) {
            try {
                String imei = tm.getDeviceId();
                if (imei != null) {
                    deviceId = imei;
                }
            } catch (Exception e) {
            }
        }
        return deviceId;
    }

    @ReactMethod(isBlockingSynchronousMethod = true)
    public String getOSVersion() {
        return Build.VERSION.RELEASE;
    }

    @ReactMethod(isBlockingSynchronousMethod = true)
    public String getPackageId() {
        Context context = MainApplication.getContext();
        return context.getPackageName();
    }

    @ReactMethod(isBlockingSynchronousMethod = true)
    public String getAppName() {
        Context context = MainApplication.getContext();
        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo;
        try {
            packageInfo = packageManager.getPackageInfo(context.getPackageName(),0);
            // Resolves the application label resource to text; NameNotFoundException yields null
            // to JavaScript.
            int labelRes = packageInfo.applicationInfo.labelRes;
            return context.getResources().getString(labelRes);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    @ReactMethod(isBlockingSynchronousMethod = true)
    public String getAppVersion() {
        Context context = MainApplication.getContext();
        PackageManager packageManager = context.getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }
    @ReactMethod(isBlockingSynchronousMethod = true)
    public int getVersionCode() {
        // Returns a fixed number rather than reading the package info as getAppVersion does.
        return 1024646;
    }
    @ReactMethod(isBlockingSynchronousMethod = true)
    public String getVersionChannel() {return ChannelHelper.getChannel(getReactApplicationContext());}

    @ReactMethod(isBlockingSynchronousMethod = true)
    public String getDeviceModel() {
        return Build.MODEL;
    }

    @ReactMethod(isBlockingSynchronousMethod = true)
    public String getDeviceProduct() {
        // Returns the brand field, not Build.PRODUCT.
        return Build.BRAND;
    }

    @ReactMethod(isBlockingSynchronousMethod = true)
    public String getAppId() {
        Context context = MainApplication.getContext();
        // PREF_INSTALL_ID names both the preferences file and the key inside it.
        SharedPreferences config = context.getSharedPreferences(PREF_INSTALL_ID,
                Context.MODE_PRIVATE);
        String installation = config.getString(PREF_INSTALL_ID, null);
        if(installation == null) {
            Time time = new Time();
            time.setToNow();
            // Builds the id as an RFC 2445 local timestamp of the form yyyyMMddTHHmmss, an
            // underscore and a random int from 0 up to Integer.MAX_VALUE - 1.
            installation = time.format2445() + "_" + new Random().nextInt(Integer.MAX_VALUE);
            SharedPreferences.Editor editor = config.edit();
            editor.putString(PREF_INSTALL_ID, installation);
            // commit writes synchronously, so the id is stored before it is returned and every
            // later call reads the same value.
            editor.commit();
        }
        // Refreshing the static cache here is what lets the I_ fallback in getAppDeviceId carry
        // this id.
        appId = installation;
        return appId;
    }

    @ReactMethod(isBlockingSynchronousMethod = true)
    public WritableMap getScreenPhysicalPixels() {
        Context context = MainApplication.getContext();
        DisplayMetrics outMetrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // getRealMetrics gives the full display size, including areas taken by system bars, rather
        // than the app window size.
        wm.getDefaultDisplay().getRealMetrics(outMetrics);

        WritableMap writableMap = Arguments.createMap();
        writableMap.putInt("width", outMetrics.widthPixels);
        writableMap.putInt("height", outMetrics.heightPixels);
        return writableMap;
    }

    @ReactMethod(isBlockingSynchronousMethod = true)
    public String getAppDeviceId() {
        Context context = MainApplication.getContext();
        SharedPreferences config = context.getSharedPreferences(PREF_DEVICE_ID,
                Context.MODE_PRIVATE);
        // Once stored, the id is returned as is, so the derivation below runs only while nothing
        // is stored.
        String deviceId = config.getString(PREF_DEVICE_ID, null);
        if (deviceId != null) {
            return deviceId;
        }

        if (deviceId == null) {
            String serial = null;
            try {
                // Reads Build.SERIAL by reflection; throwing for an unusable serial sends it into
                // the same catch as a reflection failure, so both end in the android_id branch.
                serial =  Build.class.getField("SERIAL").get(null).toString();
                if (!TextUtils.isEmpty(serial) && !"unknown".equals(serial) && !isBadSerial(serial)) {
                    deviceId = "S_" + serial;
                } else {
                    throw new Exception("unknown serial id");
                }
            } catch (Exception e) {
                // 序列号不可用时，改用android_id作为设备标识码
                serial = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                // android_id is accepted only when non-empty, different from EMULATOR_ANDROID_ID,
                // not made only of zeros and dashes, and exactly 16 characters long.
                if (!TextUtils.isEmpty(serial) && !EMULATOR_ANDROID_ID.equals(serial) /* bad android_id */
                        && !isBadDeviceId(serial) && serial.length() == 16) {
                    deviceId = "A_" + serial;
                }
            }
        }

        if (deviceId == null) {
            // 其他方式获取到的设备标识码都不可用时，获取移动设备的IMEI作为设备标示码
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null && ContextCompat.checkSelfPermission(context, "android.permission.READ_PHONE_STATE") == PackageManager.PERMISSION_GRANTED) {
                try {
                    String imei = tm.getDeviceId();
                    // Long.parseLong rejects an all-zero IMEI; a non-numeric or too long value
                    // throws NumberFormatException, which is swallowed and leaves the id null.
                    if (null != imei && 0 != Long.parseLong(imei)) {
                        deviceId = "X_" + getConfusedString(imei);
                    }
                } catch (Exception e) {
                }
            }
        }

        if (deviceId == null) {
            WifiManager macWifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = macWifiManager.getConnectionInfo();
            if (wifiInfo != null) {
                // Colons are removed and the text is passed through getConfusedString, which keeps
                // its length.
                String mac = String.valueOf(wifiInfo.getMacAddress()).replace(":", "");
                mac = getConfusedString(mac);
                if (!mac.isEmpty()) {
                    deviceId = "X_" + mac;
                }
            }
        }

        if (deviceId == null) {
            // Depends on getAppId having run earlier in this process; otherwise appId is still
            // empty and the stored id is just I_.
            deviceId = "I_" + appId;
        }

        // Every branch reaches this commit, so the next call returns at the early exit above.
        SharedPreferences.Editor editor = config.edit();
        editor.putString(PREF_DEVICE_ID, deviceId);
        editor.commit();
        return deviceId;
    }

    @ReactMethod(isBlockingSynchronousMethod = true)
    public String getCpuName() {
        try {
            // Scans /proc/cpuinfo for the first line whose trimmed key is Hardware, splitting on a
            // colon plus whitespace into at most two parts, so a line like "Hardware : X" yields
            // X.
            BufferedReader reader = new BufferedReader(new FileReader("/proc/cpuinfo"));
            String line = reader.readLine();
            while (line != null) {
                String[] keyValue = line.split(":\\s+", 2);
                if (keyValue.length > 1 && keyValue[0].trim().equals("Hardware")) {
                    return keyValue[1];
                }
                line = reader.readLine();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Reached when the file has no Hardware line or cannot be read.
        return Build.HARDWARE;
    }

    @ReactMethod(isBlockingSynchronousMethod = true)
    public boolean getIsTabletDevice() {
        Context context = MainApplication.getContext();
        // Masks out the size bits of screenLayout, so LARGE and XLARGE count as tablets while
        // NORMAL and SMALL do not.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static boolean externalMemoryAvailable() {
        // Only MEDIA_MOUNTED counts; read-only or removed storage returns false.
        return Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
    }

    /**
     * 获取外部存储的可用容量和总容量,单位：兆(1000*1000字节),返回值示例："256"
     */
    @ReactMethod(isBlockingSynchronousMethod = true)
    public WritableMap getMemoryInfo() {

        WritableMap memoryMap = Arguments.createMap();
        if (externalMemoryAvailable()) {
            // sd卡
            File path = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(path.getPath());
            long blockSize = stat.getBlockSizeLong();
            long availableBlocks = stat.getAvailableBlocksLong();
            long totalBlocks = stat.getBlockCountLong();
            // Multiplies before dividing so small block sizes keep precision; for example
            // 1,000,000 available blocks of 4096 bytes give 4096000000 / 1000 / 1000 = 4096,
            // returned as the string 4096.
            long blankSpace = availableBlocks * blockSize / 1000 /1000;
            long allSpace = totalBlocks * blockSize / 1000 / 1000;
            memoryMap.putString("availMemory", blankSpace +"");
            memoryMap.putString("totalMemory", allSpace + "");
        } else {
            // Without mounted storage both values are the string 0.
            memoryMap.putString("availMemory", "0");
            memoryMap.putString("totalMemory", "0");
        }
        return memoryMap;
    }

    /**
     * Substrings matched against the lowercased serial.
     */
    private static final String[] BAD_SERIAL_PATTERNS = new String[] { "1234567", "abcdef", "dead00beef" };

    @SuppressLint("DefaultLocale")
    private static boolean isBadSerial(String serial) {
        boolean bad = false;
        if (!TextUtils.isEmpty(serial)) {
            serial = serial.toLowerCase();
            for (String p : BAD_SERIAL_PATTERNS) {
                if (serial.contains(p)) {
                    bad = true;
                    break;
                }
            }
        } else {
            bad = true;
        }
        return bad;
    }

    @ReactMethod(isBlockingSynchronousMethod = true)
    public int getNumberOfCPUCores() {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
            // 旧系统一律按单核处理
            return 1;
        }
        int cores = 0;
        try {
            // Counts the cpuN entries of the sysfs cpu directory; listFiles returns null when the
            // directory cannot be listed, and the NullPointerException that follows leaves 0,
            // which is thus also the result when the count is unknown.
            cores = new File("/sys/devices/system/cpu/").listFiles(CPU_FILTER).length;
        } catch (SecurityException e) {
        } catch (NullPointerException e) {
        }
        return cores;
    }

    /**
     * Accepts names that are cpu followed only by digits, such as cpu0 or cpu12, and rejects
     * cpufreq or cpuidle; a bare cpu would also pass because the digit loop never runs.
     */
    private static final FileFilter CPU_FILTER = new FileFilter() {
        @Override
        public boolean accept(File pathname) {
            String name = pathname.getName();
            if (name.startsWith("cpu")) {
                for (int i = 3; i < name.length(); i++) {
                    if (name.charAt(i) < '0' || name.charAt(i) > '9') {
                        return false;
                    }
                }
                return true;
            }
            return false;
        }
    };

    /**
     * Bad when empty or when nothing but zeros, dashes and spaces remain, so 0000-0000 is
     * rejected.
     */
    private static boolean isBadDeviceId(String deviceId) {
        return TextUtils.isEmpty(deviceId)
                || TextUtils.isEmpty(deviceId.replace('0', ' ').replace('-', ' ').trim());
    }

    /**
     * Each name is used both as a SharedPreferences file name and as the key within it.
     */
    private static final String PREF_INSTALL_ID = "aiKid";
    private static final String PREF_DEVICE_ID = "deviceId";
    private static final String EMULATOR_ANDROID_ID = "9774d56d682e549c";

    /**
     * Substitutes each character found in allowedString with the character at the same index in
     * confusedString and copies any other character, so the output has the input's length and
     * upper- and lowercase hex letters map independently.
     */
    private static String getConfusedString(String unconfused) {
        final String allowedString = "0123456789abcdefABCDEF";
        final String confusedString = "372EC0D69AfF841d5bBaec";
        String confusedResult = "";
        for (int i = 0; i < unconfused.length(); i++) {
            int index = allowedString.indexOf(unconfused.charAt(i));
            if (-1 == index) {
                confusedResult += unconfused.charAt(i);
            } else {
                confusedResult += confusedString.charAt(index);
            }
        }
        return confusedResult;
    }

    @ReactMethod
    public void exitApp() {
        // Ends the process at once, without activity lifecycle callbacks.
        System.exit(0);
    }

    @ReactMethod
    public void checkPermission(String permission , final Promise promise) {
        Activity activity = getCurrentActivity();
        if (null == activity) {
            promise.reject("E_ACTIVITY_DOES_NOT_EXIST", "Activity doesn't exist");
            return;
        }
        ((PermissionAwareActivity) activity).requestPermissions(new String[]{permission}, 1, new PermissionListener() {
            @Override
            public boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
                WritableMap writableMap = Arguments.createMap();
                // With request code 1 the result maps each permission name to its grant result, 0
                // for granted and -1 for denied; any other code yields only a requestCode entry.
                if (requestCode == 1) {
                    for (int i = 0; i < permissions.length; i++) {
                        writableMap.putInt(permissions[i], grantResults[i]);
                    }
                } else {
                    writableMap.putInt("requestCode", requestCode);
                }
                promise.resolve(writableMap);
                return true;
            }
        });
    }

    @ReactMethod
    public void openSetting(Callback callback) {
        Activity activity = getCurrentActivity();
        if (null == activity) {
            // JavaScript receives false without an activity, true once the settings screen starts,
            // or the exception message when starting fails.
            callback.invoke(false);
            return;
        }
        try {
            activity.startActivity(new Intent("android.settings.MANAGE_APPLICATIONS_SETTINGS"));
            callback.invoke(true);
        } catch (Exception e) {
            callback.invoke(e.getMessage());
        }
    }

    @ReactMethod(isBlockingSynchronousMethod = true)
    public boolean checkAliPayInstalled() {
        Context context = MainApplication.getContext();
        Uri uri = Uri.parse("alipays://platformapi/startApp");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // True when some installed activity resolves the alipays scheme URI.
        ComponentName componentName = intent.resolveActivity(context.getPackageManager());
        return componentName != null;
    }

    @ReactMethod
    public void setIsSettingMediaVolume(boolean isSettingMediaVolume){
        MainActivity.isSettingMediaVolume = isSettingMediaVolume;
    }

    @ReactMethod
    public void hideVolumeView(boolean isHidden) {
        MainActivity.isVolumeViewHidden = isHidden;
    }

    @ReactMethod
    public void showNavigationBar() {
        // System UI flags must be set on the UI thread, so the change is posted to the main
        // looper.
        Handler handler = new Handler(Looper.getMainLooper());
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // Sets LAYOUT_FULLSCREEN alone, which clears the hide-navigation and immersive
                // flags that hideNavigationBar sets.
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            }
        };
        handler.post(runnable);
    }

    @ReactMethod
    public void hideNavigationBar() {
        Handler handler = new Handler(Looper.getMainLooper());
        // Runs on the main looper after a 1 ms delay.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                DisplayCutout cutout = null;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    // getRootWindowInsets is null while the view is not attached, and then the
                    // no-cutout branch is taken.
                    WindowInsets insets = decorView.getRootWindowInsets();
                    if (null != insets) {
                        cutout = insets.getDisplayCutout();
                    }
                }

                // With a cutout on Android P or later the status bar is also hidden and the layout
                // extends under it; otherwise only the navigation bar is hidden, in sticky
                // immersive mode.
                if (cutout != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    decorView.setSystemUiVisibility(
                            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    );
                } else {
                    decorView.setSystemUiVisibility(
                            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                }
            }
        }, 1);
    }

    @ReactMethod(isBlockingSynchronousMethod = true)
    public Bitmap getLaunchImageUrl() {
        return SplashImageManager.getInstance().getLaunchImage();
    }

    @ReactMethod(isBlockingSynchronousMethod = true)
    public int getNotchWidth() {
        return NotchHelper.getInstance().getNotchWidth();
    }

    @ReactMethod(isBlockingSynchronousMethod = true)
    public boolean hasNotchInScreen() {
        return NotchHelper.getInstance().hasNotch();
    }

    @ReactMethod(isBlockingSynchronousMethod = true)
    public String getCodePushKey() {
        // Returns a fixed string compiled into the class.
        return "YOUR_CODE_PUSH_DEPLOYMENT_KEY";
    }
}
