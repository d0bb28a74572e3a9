/*
 * Checks what SystemUtil reports about the app, device, storage and display against values set
 * through Robolectric shadows. It also checks what the module's calls do to the activity:
 * permission requests, the settings screen, volume keys and navigation bar flags. Calls that need
 * an activity are also run on a module built over a bare ReactApplicationContext, which has no
 * current activity.
 */
package com.telvivex.aikid.rnmodule;

import static android.view.KeyEvent.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.*;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.view.*;

import com.facebook.react.ReactApplication;
import com.facebook.react.bridge.*;
import com.telvivex.aikid.MainActivity;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class UtilModuleTest {
    private MainActivity mActivity;
    private UtilModule mUtil;
    private Object[] mGot;

    @Before
    public void setUp() {
        mActivity = Robolectric.buildActivity(MainActivity.class).setup().get();
        mUtil = (UtilModule) ((ReactApplication) mActivity.getApplication()).getReactNativeHost()
                .getReactInstanceManager().getCurrentReactContext().getNativeModule("SystemUtil");
    }

    @Test
    public void appIdentity() {
        assertEquals("com.telvivex.aikid", mUtil.getPackageId());
        assertEquals("AiKid", mUtil.getAppName());
        assertEquals("1.0.0", mUtil.getAppVersion());
        assertEquals(1024646, mUtil.getVersionCode());
        assertEquals("official", mUtil.getVersionChannel());
        assertEquals("YOUR_CODE_PUSH_DEPLOYMENT_KEY", mUtil.getCodePushKey());
    }

    // Robolectric: SERIAL unknown, no ANDROID_ID, so IMEI with the permission, else MAC 02:00:00:00:00:00
    @Test
    public void deviceIdentity() {
        assertEquals(mUtil.getAppId(), mUtil.getAppId());
        var app = mActivity.getApplication();
        shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId("123456789012345");
        // The IMEI set on the shadow comes back as an empty string until READ_PHONE_STATE is
        // granted.
        assertEquals("", mUtil.getIMEI());
        // Derived without the permission and saved in the deviceId shared preferences.
        assertEquals("X_323333333333", mUtil.getAppDeviceId());
        shadowOf(app).grantPermissions("android.permission.READ_PHONE_STATE");
        assertEquals("123456789012345", mUtil.getIMEI());
        // 已存下的不变
        assertEquals("X_323333333333", mUtil.getAppDeviceId());
        // Clearing the saved id makes the next call derive it again, now with the IMEI readable,
        // which gives a different value.
        app.getSharedPreferences("deviceId", 0).edit().clear().commit();
        assertEquals("X_72EC0D69A372EC0", mUtil.getAppDeviceId());
    }

    @Test
    public void deviceFacts() {
        for (String fact : new String[]{mUtil.getOSVersion(), mUtil.getDeviceModel(), mUtil.getDeviceProduct(), mUtil.getCpuName()}) {
            assertFalse(fact.isEmpty());
        }
        assertTrue(mUtil.getNumberOfCPUCores() > 0);
        assertFalse(mUtil.getIsTabletDevice());
        var px = mUtil.getScreenPhysicalPixels();
        assertTrue(px.getInt("width") > 0 && px.getInt("height") > 0);
    }

    @Test
    public void memoryInfo() {
        // Before external storage is mounted and given stats, the total reads "0".
        assertEquals("0", mUtil.getMemoryInfo().getString("totalMemory"));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The stats are 1000 total, 500 free and 250 available blocks. availMemory is a quarter of
        // totalMemory, so it follows the 250 available blocks, not the 500 free ones.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 500, 250);
        var memory = mUtil.getMemoryInfo();
        assertEquals("1", memory.getString("availMemory"));
        assertEquals("4", memory.getString("totalMemory"));
    }

    @Test
    public void notch() {
        assertFalse(mUtil.hasNotchInScreen());
        assertEquals(0, mUtil.getNotchWidth());
        // The left rect is 40 wide; the top rect is 200 wide (100 to 300) and 80 tall. The notch
        // width reported is 200, the top rect's width.
        shadowOf(ShadowDisplay.getDefaultDisplay()).setDisplayCutout(new DisplayCutout(Insets.NONE,
                new Rect(0, 100, 40, 200), new Rect(100, 0, 300, 80), null, null));
        assertTrue(mUtil.hasNotchInScreen());
        assertEquals(200, mUtil.getNotchWidth());
    }

    @Test
    public void aliPay() {
        assertFalse(mUtil.checkAliPayInstalled());
        // A resolvable handler for the alipays view intent is what turns the check true.
        shadowOf(mActivity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW,
                Uri.parse("alipays://platformapi/startApp")), ShadowResolveInfo.newResolveInfo("Alipay", "com.eg.android.AlipayGphone"));
        assertTrue(mUtil.checkAliPayInstalled());
    }

    /**
     * Records a resolve as one value, or a reject as code then message.
     */
    private final Promise mPromise = new Promise() {
        public void resolve(Object value) {
            mGot = new Object[]{value};
        }

        public void reject(String code, String message) {
            mGot = new Object[]{code, message};
        }
    };

    @Test
    public void checkPermission() {
        mUtil.checkPermission("android.permission.CAMERA", mPromise);
        // 像系统一样交回结果
        var request = shadowOf(mActivity).getLastRequestedPermission();
        // Nothing answers a permission request under Robolectric, so the test delivers the result
        // to the activity itself. The activity routes it to the listener the module registered; -1
        // is a denial and comes back keyed by the permission name.
        mActivity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{-1});
        assertEquals(-1, ((ReadableMap) mGot[0]).getInt("android.permission.CAMERA"));
        // 没有 activity 时 promise 被拒
        new UtilModule(new ReactApplicationContext(mActivity)).checkPermission("android.permission.CAMERA", mPromise);
        assertEquals("E_ACTIVITY_DOES_NOT_EXIST", mGot[0]);
    }

    @Test
    public void openSetting() {
        mUtil.openSetting(args -> mGot = args);
        // Gives true once the app-management settings screen was started; a module with no current
        // activity gives false.
        assertEquals(true, mGot[0]);
        assertEquals("android.settings.MANAGE_APPLICATIONS_SETTINGS",
                shadowOf(mActivity).getNextStartedActivity().getAction());
        new UtilModule(new ReactApplicationContext(mActivity)).openSetting(args -> mGot = args);
        assertEquals(false, mGot[0]);
    }

    private boolean press(int key) {
        // Goes straight to MainActivity.onKeyDown, where the static flags decide; the return tells
        // whether the key was consumed.
        return mActivity.onKeyDown(key, new KeyEvent(ACTION_DOWN, key));
    }

    // ShadowAudioManager drops flags: FLAG_SHOW_UI is not seen
    @Test
    public void volumeKeys() {
        var am = mActivity.getSystemService(AudioManager.class);
        am.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        mUtil.setIsSettingMediaVolume(true);
        mUtil.hideVolumeView(true);
        // Up raises music from 5 to 6 with the panel hidden, and down with the panel shown lowers
        // it back. Both keys are consumed.
        assertTrue(press(KEYCODE_VOLUME_UP));
        assertEquals(6, am.getStreamVolume(AudioManager.STREAM_MUSIC));
        mUtil.hideVolumeView(false);
        assertTrue(press(KEYCODE_VOLUME_DOWN));
        assertEquals(5, am.getStreamVolume(AudioManager.STREAM_MUSIC));
        mUtil.setIsSettingMediaVolume(false);
        // With the flag off, the key goes to the default handling, which returns false here and
        // leaves the volume at 5.
        assertFalse(press(KEYCODE_VOLUME_UP));
        assertEquals(5, am.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void navigationBar() {
        var decor = mActivity.getWindow().getDecorView();
        mUtil.hideNavigationBar();
        // The flags change on the main looper, so its queued task is run before they are read.
        ShadowLooper.idleMainLooper(1);
        assertEquals(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY,
                decor.getSystemUiVisibility());
        mUtil.showNavigationBar();
        ShadowLooper.idleMainLooper();
        // Showing leaves only layout-fullscreen set, with both hide flags cleared.
        assertEquals(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN, decor.getSystemUiVisibility());
    }

    @Test
    public void launchImage() {
        var image = mUtil.getLaunchImageUrl();
        assertEquals(72, image.getWidth());
        assertEquals(128, image.getHeight());
    }
}
