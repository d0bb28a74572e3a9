/*
 * Sends player events from native code to the JavaScript component through RCTEventEmitter,
 * addressed by the view id that MediaPlayerView passes in from setId; each send method fixes one
 * event name.
 */
package com.telvivex.aikid.rnmodule.aliyunMediaPlayer;

import android.view.View;

import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.RCTEventEmitter;

class PlayerEventEmitter {

    /**
     * ReactMediaPlayerManager registers exactly these names, so each name used in a send method
     * must appear here to reach JS.
     */
    static final String[] EVENT_NAMES = {
            "onPlayerStatusChanged",
            "onPlayerEvent",
            "onError",
            "onProgress",
            "onSeekComplete"
    };

    private final RCTEventEmitter eventEmitter;
    /**
     * Stays View.NO_ID until setViewId is called.
     */
    private int viewId = View.NO_ID;

    PlayerEventEmitter(ReactContext reactContext) {
        eventEmitter = reactContext.getJSModule(RCTEventEmitter.class);
    }

    private void sendEvent(String name, WritableMap event) {
        eventEmitter.receiveEvent(viewId, name, event);
    }

    void setViewId(int viewId) {
        this.viewId = viewId;
    }
    void sendError(WritableMap event) {
        sendEvent("onError", event);
    }

    void sendPlayerEvent(WritableMap event) {
        sendEvent("onPlayerEvent", event);
    }

    void sendPlayerStatusChanged(WritableMap event) { sendEvent("onPlayerStatusChanged", event);}

    void sendProgress(WritableMap event) { sendEvent("onProgress", event); }

    void sendSeekComplete(WritableMap event) { sendEvent("onSeekComplete", event);}

}
