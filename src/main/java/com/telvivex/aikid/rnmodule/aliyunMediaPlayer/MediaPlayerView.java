/*
 * Wraps a CicadaPlayer in a FrameLayout so React Native can show video. The constructor creates
 * the player and a full-size SurfaceView, and the view's holder callback hands the surface to the
 * player as it is created, resized and destroyed. Player callbacks become WritableMaps passed to
 * PlayerEventEmitter, which needs the id that setId supplies before events reach the right
 * component. Setters and playback methods, called by the view manager for props and by the module
 * for commands, all forward to the single player instance, which release ends.
 */
package com.telvivex.aikid.rnmodule.aliyunMediaPlayer;

import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.cicada.player.CicadaPlayer;
import com.cicada.player.CicadaPlayerFactory;
import com.cicada.player.bean.InfoCode;
import com.cicada.player.nativeclass.MediaInfo;
import com.cicada.player.nativeclass.PlayerConfig;
import com.cicada.player.nativeclass.TrackInfo;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.ThemedReactContext;

import java.util.List;

public class MediaPlayerView extends FrameLayout {
    private CicadaPlayer player;
    private PlayerEventEmitter eventEmitter;
    private SurfaceView surfaceView;

    public MediaPlayerView(ThemedReactContext context) {
        super(context);
        this.eventEmitter = new PlayerEventEmitter(context);
        // One player per view; every later method uses this instance until release() ends it.
        this.player = CicadaPlayerFactory.createCicadaPlayer(context);
        player.setScaleMode(CicadaPlayer.ScaleMode.SCALE_ASPECT_FIT);
        this.surfaceView = new SurfaceView(getContext().getApplicationContext());

        addView(surfaceView,new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
        // Removing the surface view, as the z-order setters do, fires surfaceDestroyed, and
        // re-adding it fires surfaceCreated, so the player is detached from and reattached to its
        // display around each change.
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder surfaceHolder) {
                player.setDisplay(surfaceHolder);
            }

            @Override
            public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int w, int h) {
                player.redraw();
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
                player.setDisplay(null);
            }
        });
        // Listeners are set once here; the state, loading and info listeners read duration and
        // media info from the player at callback time.
        setupPlayerListeners();

    }

    public void setupPlayerListeners() {
        player.setOnCompletionListener(() -> {
        });
        player.setOnErrorListener(errorInfo -> {
            WritableMap event = Arguments.createMap();
            // The error code enum's numeric value is sent as a double under "code", next to the
            // player's message text.
            event.putDouble("code",errorInfo.getCode().getValue());
            event.putString("message", errorInfo.getMsg());
            eventEmitter.sendError(event);
        });
        player.setOnPreparedListener(() -> {
        });
        player.setOnLoadingStatusListener(new CicadaPlayer.OnLoadingStatusListener() {
            @Override
            public void onLoadingBegin() {
                WritableMap event = Arguments.createMap();
                // Loading start and end share the onPlayerEvent name and differ only by eventType,
                // 4 here and 5 in onLoadingEnd.
                event.putInt("eventType", 4);
                // Duration is sent in whole seconds, or 0 while no media info is loaded; the int
                // cast applies before the division, so 125400 becomes 125.
                event.putInt("duration", player.getMediaInfo()!=null?(int)player.getDuration()/1000:0);
                eventEmitter.sendPlayerEvent(event);
            }

            @Override
            public void onLoadingProgress(int percent, float netSpeed) {
            }

            @Override
            public void onLoadingEnd() {
                WritableMap event = Arguments.createMap();
                event.putInt("eventType", 5);
                event.putInt("duration", player.getMediaInfo()!=null?(int)player.getDuration()/1000:0);
                eventEmitter.sendPlayerEvent(event);
            }
        });
        player.setOnStateChangedListener( newStatus -> {
            // Every state change sends status, duration in seconds and a trackInfo array; with no
            // media info the array is empty and duration is 0.
            MediaInfo mediaInfo = player.getMediaInfo();
            WritableMap event = Arguments.createMap();
            event.putInt("status", newStatus);
            WritableArray trackInfos = Arguments.createArray();
            if (mediaInfo != null) {
                event.putInt("duration", (int)player.getDuration()/1000);
                //遍历所有track信息
                List<TrackInfo> tracks = mediaInfo.getTrackInfos();
                // Every track is listed whatever its type, each with the video width, height and
                // bitrate read from it.
                for (int i = 0; i < tracks.size(); i++) {
                    TrackInfo trackInfo = tracks.get(i);
                    WritableMap info = Arguments.createMap();
                    info.putInt("trackIndex", trackInfo.getIndex());
                    info.putInt("videoWidth", trackInfo.getVideoWidth());
                    info.putInt("videoHeight", trackInfo.getVideoHeight());
                    info.putInt("trackBitrate", trackInfo.getVideoBitrate());
                    trackInfos.pushMap(info);
                }
                // currentTrack is added only when the player reports a selected video track, so JS
                // must allow for it being absent.
                TrackInfo playTrack = player.currentTrack(TrackInfo.Type.TYPE_VIDEO);
                if(playTrack != null) {
                    WritableMap currentTrack = Arguments.createMap();
                    currentTrack.putInt("trackIndex", playTrack.getIndex());
                    currentTrack.putInt("videoWidth", playTrack.getVideoWidth());
                    currentTrack.putInt("videoHeight", playTrack.getVideoHeight());
                    currentTrack.putInt("trackBitrate", playTrack.getVideoBitrate());
                    event.putMap("currentTrack",currentTrack);
                }
            }
            else {
                event.putInt("duration",0);
            }
            event.putArray("trackInfo", trackInfos);
            eventEmitter.sendPlayerStatusChanged(event);
        });
        player.setOnInfoListener(infoBean -> {
            // Only current-position info is forwarded; every other info code is dropped.
            if (infoBean.getCode() == InfoCode.CurrentPosition) {
                WritableMap map = Arguments.createMap();
                map.putDouble("currentTime",infoBean.getExtraValue());
                // seekableDuration is the raw getDuration value, not divided by 1000 as duration
                // is in the other events.
                map.putInt("seekableDuration",player.getMediaInfo()!=null?(int)player.getDuration():0);
                eventEmitter.sendProgress(map);
            }
        });
        player.setOnSeekCompleteListener(new CicadaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete() {
                WritableMap event = Arguments.createMap();
                // The seek-complete event carries no fields.
                eventEmitter.sendSeekComplete(event);
            }
        });
    }
    /**
     * The index is passed straight to the player, so it should be one the player reports, such as
     * a trackIndex from onPlayerStatusChanged.
     */
    public void selectTrack(int index, boolean auto) {
        //选择某一清晰度或音轨或字幕轨,可用于无缝切换
        player.selectTrack(index);
    }
    /**
     * 快进到指定时间点播放
     */
    public void seekTo(long position, boolean seekRule) {
        // true selects the accurate seek mode and false the inaccurate one; position is handed on
        // unchanged.
        player.seekTo(position, seekRule ? CicadaPlayer.SeekMode.Accurate : CicadaPlayer.SeekMode.Inaccurate);
    }
    /**
     * 暂停播放
     */
    public void pause() {
        player.pause();
    }
    /**
     * 释放播放器
     */
    public void release() {
        // Frees the player and removes the surface view; nothing here creates a new player, so the
        // view cannot play again afterwards.
        player.release();
        removeAllViews();
    }
    public void start() {
        player.start();
    }
    /**
     * 设置画面是否在播放器Surface上方显示
     */
    public void setZOrderMediaOverlay(boolean isMediaOverlay) {
        // SurfaceView z-order is applied when the view is attached to a window, hence the detach
        // and re-add; re-adding without layout params gets FrameLayout's default, which fills the
        // parent. Any exception is printed and ignored.
        try {
            removeView(surfaceView);
            surfaceView.setZOrderMediaOverlay(isMediaOverlay);
            addView(surfaceView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 设置画面是否在所有视图最上层
     */
    public void setZOrderOnTop(boolean isZOrderOnTop) {
        try {
            removeView(surfaceView);
            surfaceView.setZOrderOnTop(isZOrderOnTop);
            addView(surfaceView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置画面在播放器Surface上方显示，并取消在所有视图最上层显示。
     */
    public void setZOrderOnTopAndMediaOverlay() {
        try {
            // Overlay on and on-top off puts the video above other media surfaces but not above
            // the rest of the window, in a single re-attach.
            removeView(surfaceView);
            surfaceView.setZOrderMediaOverlay(true);
            surfaceView.setZOrderOnTop(false);
            addView(surfaceView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setAutoPlay(boolean autoPlay) {
        player.setAutoPlay(autoPlay);
    }
    public void setDefaultBandWidth(int  bandWidth) {
        // 0 is skipped, so an unset or cleared prop, which arrives as 0, leaves the player's
        // bandwidth as it was.
        if (bandWidth != 0) {
            player.setDefaultBandWidth(bandWidth);
        }
    }

    public void setHeaders(ReadableArray headers) {
        PlayerConfig config = player.getConfig();
        // An empty array changes nothing, leaving earlier headers and network settings in place; a
        // non-empty one copies each entry as a header string and also sets 10 retries, a 60000
        // timeout and a max buffer duration of 0 before writing the config back.
        if (headers.size() > 0) {
            String[] customHeaders = new String[headers.size()];
            for (int i = 0; i < headers.size(); i++) {
                customHeaders[i] = headers.getString(i);
            }
            config.setCustomHeaders(customHeaders);
            config.mNetworkRetryCount = 10;
            config.mNetworkTimeout = 60 * 1000;
            config.mMaxBufferDuration = 0;
            player.setConfig(config);
        }
    }
    @Override
    public void setId(int id) {
        super.setId(id);
        // React sets the view id to its tag, and the emitter uses it to address every event to
        // this view; events sent before this call carry View.NO_ID.
        this.eventEmitter.setViewId(id); //回调事件ID注册
    }

    public void setMute(boolean mute) {
        player.setMute(mute);
    }

    public void setPaused(boolean paused) {
        // paused=false calls start, so setting the prop to false begins playback even when
        // autoPlay is off.
        if (paused) {
            player.pause();
        }
        else {
            player.start();
        }
    }

    public void setRate(float rate) {
        player.setSpeed(rate);
    }

    public void setSrc(String src) {
        // Each new src replaces the data source and prepares it at once; whether playback then
        // begins depends on autoPlay and the paused prop.
        player.setDataSource(src);
        player.prepare();
    }

}
