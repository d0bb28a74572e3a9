// Stand-in for React Native's bridge: the application-wide ReactContext.
package com.facebook.react.bridge;

import android.content.Context;

public class ReactApplicationContext extends ReactContext {
    public ReactApplicationContext(Context context) {
        super(context.getApplicationContext(), null);
    }
}
