/*
 * Registers MediaPlayerView with React Native under the name RCTMediaPlayer. It creates one view
 * per component instance, exports the player's event names as direct events, and routes each
 * listed prop to the matching MediaPlayerView setter. Imperative commands such as seek and destroy
 * are not props here and go through ReactMediaPlayerModule instead.
 */
package com.telvivex.aikid.rnmodule.aliyunMediaPlayer;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewGroupManager;
import com.facebook.react.uimanager.annotations.ReactProp;

import java.util.Map;

public class ReactMediaPlayerManager extends ViewGroupManager<MediaPlayerView> {
    private static final String REACT_CLASS = "RCTMediaPlayer";

    //player props
    private static final String PROP_PAUSED = "paused";
    private static final String PROP_SRC = "src";
    private static final String PROP_AUTO_PLAY = "autoPlay";
    private static final String PROP_DEFAULTBANDWIDTH = "defaultBandwidth";
    private static final String PROP_RATE = "rate";
    private static final String PROP_HEADERS = "headers";
    private static final String PROP_MUTE = "mute";

    @Override
    protected MediaPlayerView createViewInstance(ThemedReactContext themedReactContext) {
        return new MediaPlayerView(themedReactContext);
    }

    /**
     * 用于支持 onPlayerStatusChanged onSeekComplete onError等事件
     */
    @Override
    public Map<String, Object> getExportedCustomDirectEventTypeConstants() {
        // Each event maps to a registrationName of the same name, so JS receives onError as an
        // onError prop, onProgress as onProgress, and so on.
        MapBuilder.Builder<String, Object> builder = MapBuilder.builder();
        for (String event : PlayerEventEmitter.EVENT_NAMES) {
            builder.put(event, MapBuilder.of("registrationName", event));
        }
        return builder.build();
    }

    @Override
    public String getName() {
        return REACT_CLASS;
    }

    //设置播放器属性
    @ReactProp(name = PROP_AUTO_PLAY)
    public void setAutoPlay(MediaPlayerView view, boolean autoPlay) {
        view.setAutoPlay(autoPlay);
    }

    /**
     * An int prop removed in JS arrives as 0, which MediaPlayerView treats as no change.
     */
    @ReactProp(name = PROP_DEFAULTBANDWIDTH)
    public void setDefaultBandWidth(MediaPlayerView view, int defaultBandwidth) {
        view.setDefaultBandWidth(defaultBandwidth);
    }

    @ReactProp(name = PROP_HEADERS)
    public void setHeaders(MediaPlayerView view, ReadableArray headers) {
        view.setHeaders(headers);
    }

    @ReactProp(name = PROP_MUTE)
    public void setMute(MediaPlayerView view, boolean mute) {
        view.setMute(mute);
    }

    @ReactProp(name = PROP_PAUSED)
    public void setPaused(MediaPlayerView view, boolean paused) {
        view.setPaused(paused);
    }

    @ReactProp(name = PROP_RATE)
    public void setRate(MediaPlayerView view, float rate) {
        view.setRate(rate);
    }

    /**
     * Every new path re-prepares the player through setDataSource and prepare.
     */
    @ReactProp(name = PROP_SRC)
    public void setSrc(MediaPlayerView view, String path) {
        view.setSrc(path);
    }
}
