/*
 * Checks that starting MainActivity builds a React context bound to that activity. That context
 * must register the ShellExec, SystemUtil and MediaPlayerManager modules under those names, and
 * resolve the RCTMediaPlayer view manager, all coming through AiKidPackage.
 */
package com.telvivex.aikid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import com.facebook.react.bridge.ReactContext;
import com.facebook.react.uimanager.UIManagerModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startBringsUpModulesThroughThePackage() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ReactContext reactContext = ((MainApplication) activity.getApplication())
                .getReactNativeHost().getReactInstanceManager().getCurrentReactContext();
        // setup() resumes the activity, and the ReactActivity host's onResume hands it to the
        // instance manager.
        assertSame(activity, reactContext.getCurrentActivity());
        for (String name : new String[]{"ShellExec", "SystemUtil", "MediaPlayerManager"}) {
            assertEquals(name, reactContext.getNativeModule(name).getName());
        }
        assertNotNull(reactContext.getNativeModule(UIManagerModule.class).resolveViewManager("RCTMediaPlayer"));
    }
}
