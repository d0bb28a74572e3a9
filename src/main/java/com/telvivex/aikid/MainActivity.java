/*
 * Hosts the React Native screen named AiKid and hands the window's decor view to UtilModule once
 * the window exists. While JS has switched media-volume mode on, it also lets the volume keys
 * drive the music stream.
 */
package com.telvivex.aikid;

import android.media.AudioManager;
import android.os.Bundle;
import android.view.KeyEvent;

import com.facebook.react.ReactActivity;
import com.telvivex.aikid.rnmodule.UtilModule;

public class MainActivity extends ReactActivity {

    // 由 JS 通过 SystemUtil 设置：音量键是否调节媒体音量、是否隐藏系统音量面板
    public static boolean isSettingMediaVolume = false;
    public static boolean isVolumeViewHidden = false;

    @Override
    protected String getMainComponentName() {
        return "AiKid";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UtilModule.initUtil(getWindow().getDecorView());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the two volume keys, and only while the flag is on, adjust STREAM_MUSIC. Returning
        // true consumes the key, so the default volume handling never runs. Flag 0 adjusts without
        // showing the system panel; any other key, or the flag off, goes to the default handling.
        if (isSettingMediaVolume
                && (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)) {
            AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
            audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                    keyCode == KeyEvent.KEYCODE_VOLUME_UP ? AudioManager.ADJUST_RAISE : AudioManager.ADJUST_LOWER,
                    isVolumeViewHidden ? 0 : AudioManager.FLAG_SHOW_UI);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
