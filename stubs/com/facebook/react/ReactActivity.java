// Stand-in for React Native's host: the activity that resumes the bridge and routes permission results.
package com.facebook.react;

import android.app.Activity;

import com.facebook.react.modules.core.PermissionAwareActivity;
import com.facebook.react.modules.core.PermissionListener;

/**
 * Unlike React Native's, no JS app or root view starts here.
 */
public class ReactActivity extends Activity implements PermissionAwareActivity {
    private PermissionListener mPermissionListener;

    // The name the JS app registers under (this stand-in runs no JS).
    protected String getMainComponentName() {
        return null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        ((ReactApplication) getApplication()).getReactNativeHost().getReactInstanceManager().onHostResume(this);
    }

    @Override
    public void requestPermissions(String[] permissions, int requestCode, PermissionListener listener) {
        mPermissionListener = listener;
        requestPermissions(permissions, requestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (mPermissionListener != null
                && mPermissionListener.onRequestPermissionsResult(requestCode, permissions, grantResults)) {
            mPermissionListener = null;
        }
    }
}
