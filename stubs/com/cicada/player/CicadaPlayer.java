// Stand-in for Alibaba CicadaPlayer (native renderer, not served): plays no picture or sound, keeps a player's state.
package com.cicada.player;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.SurfaceHolder;

import com.cicada.player.bean.ErrorCode;
import com.cicada.player.bean.ErrorInfo;
import com.cicada.player.bean.InfoBean;
import com.cicada.player.bean.InfoCode;
import com.cicada.player.nativeclass.MediaInfo;
import com.cicada.player.nativeclass.PlayerConfig;
import com.cicada.player.nativeclass.TrackInfo;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class CicadaPlayer {
    public interface OnCompletionListener { void onCompletion(); }
    public interface OnErrorListener { void onError(ErrorInfo errorInfo); }
    public interface OnPreparedListener { void onPrepared(); }
    public interface OnLoadingStatusListener {
        void onLoadingBegin();
        void onLoadingProgress(int percent, float netSpeed);
        void onLoadingEnd();
    }
    public interface OnStateChangedListener { void onStateChanged(int newState); }
    public interface OnInfoListener { void onInfo(InfoBean infoBean); }
    public interface OnSeekCompleteListener { void onSeekComplete(); }
    public enum ScaleMode { SCALE_ASPECT_FIT }
    public enum SeekMode { Accurate, Inaccurate }

    // states: 0 idle, 1 initialized, 2 prepared, 3 started, 4 paused, 5 stopped, 6 completion, 7 error
    private int mState;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mTick = this::tick;
    private PlayerConfig mConfig = new PlayerConfig();
    private String mSrc;
    private boolean mAutoPlay;
    private int mBandWidth, mTrack, mGeneration;
    private float mSpeed = 1;
    private MediaInfo mMediaInfo;
    private long mDuration, mPosition, mAnchor;  // ms; mPosition at uptime mAnchor
    private OnCompletionListener mOnCompletion;
    private OnErrorListener mOnError;
    private OnPreparedListener mOnPrepared;
    private OnLoadingStatusListener mOnLoading;
    private OnStateChangedListener mOnStateChanged;
    private OnInfoListener mOnInfo;
    private OnSeekCompleteListener mOnSeekComplete;

    public void setOnCompletionListener(OnCompletionListener l) { mOnCompletion = l; }
    public void setOnErrorListener(OnErrorListener l) { mOnError = l; }
    public void setOnPreparedListener(OnPreparedListener l) { mOnPrepared = l; }
    public void setOnLoadingStatusListener(OnLoadingStatusListener l) { mOnLoading = l; }
    public void setOnStateChangedListener(OnStateChangedListener l) { mOnStateChanged = l; }
    public void setOnInfoListener(OnInfoListener l) { mOnInfo = l; }
    public void setOnSeekCompleteListener(OnSeekCompleteListener l) { mOnSeekComplete = l; }

    // no picture, no sound
    public void setScaleMode(ScaleMode mode) {}
    public void setDisplay(SurfaceHolder holder) {}
    public void redraw() {}
    public void setMute(boolean mute) {}

    public PlayerConfig getConfig() { return mConfig; }
    public void setConfig(PlayerConfig config) { mConfig = config; }
    public void setAutoPlay(boolean autoPlay) { mAutoPlay = autoPlay; }
    public void setDefaultBandWidth(int bandWidth) { mBandWidth = bandWidth; }
    public MediaInfo getMediaInfo() { return mMediaInfo; }
    public long getDuration() { return mDuration; }

    public void setDataSource(String src) {
        mSrc = src.startsWith("/") ? "file:" + src : src;
        setState(1);
    }

    // after the props set with src (headers ...), reads it on a thread
    public void prepare() {
        int g = ++mGeneration;
        mHandler.post(() -> {
            mOnLoading.onLoadingBegin();
            new Thread(() -> {
                Runnable r;
                try {
                    r = load();
                } catch (Exception e) {
                    r = () -> {
                        setState(7);
                        mOnError.onError(new ErrorInfo(ErrorCode.ERROR_LOADING, e.toString()));
                    };
                }
                Runnable done = r;
                mHandler.post(() -> {
                    if (g == mGeneration) {
                        mOnLoading.onLoadingEnd();
                        done.run();
                    }
                });
            }).start();
        });
    }

    // each #EXT-X-STREAM-INF is a video track; the one nearest defaultBandWidth plays
    private Runnable load() throws IOException {
        List<TrackInfo> tracks = new ArrayList<>();
        String[] lines = read(mSrc);
        String inf = null, uri = null;
        int track = 0;
        for (String line : lines) {
            if (line.startsWith("#EXT-X-STREAM-INF:")) {
                inf = line;
            } else if (inf != null && !line.startsWith("#")) {
                int bw = attr(inf, "[:,]BANDWIDTH=(\\d+)");
                if (uri == null || Math.abs(bw - mBandWidth) < Math.abs(tracks.get(track).getVideoBitrate() - mBandWidth)) {
                    track = tracks.size();
                    uri = line;
                }
                tracks.add(new TrackInfo(tracks.size(), bw, attr(inf, "RESOLUTION=(\\d+)"), attr(inf, "RESOLUTION=\\d+x(\\d+)")));
                inf = null;
            }
        }
        if (uri != null) {
            lines = read(new URL(new URL(mSrc), uri).toString());
        }
        double seconds = 0;
        for (String line : lines) {
            if (line.startsWith("#EXTINF:")) {
                seconds += Double.parseDouble(line.substring(8).split(",")[0]);
            }
        }
        long duration = (long) (seconds * 1000);
        int current = track;
        return () -> {
            mMediaInfo = new MediaInfo(tracks);
            mTrack = current;
            mDuration = duration;
            mPosition = 0;
            setState(2);
            mOnPrepared.onPrepared();
            if (mAutoPlay) {
                start();
            }
        };
    }

    private static int attr(String line, String regex) {
        Matcher m = Pattern.compile(regex).matcher(line);
        return m.find() ? Integer.parseInt(m.group(1)) : 0;
    }

    private String[] read(String url) throws IOException {
        URLConnection c = new URL(url).openConnection();
        c.setConnectTimeout(mConfig.mNetworkTimeout);
        c.setReadTimeout(mConfig.mNetworkTimeout);
        for (String h : mConfig.getCustomHeaders()) {
            String[] kv = h.split(":", 2);
            c.setRequestProperty(kv[0].trim(), kv[1].trim());
        }
        try (InputStream in = c.getInputStream()) {
            String[] lines = new String(in.readAllBytes(), "UTF-8").trim().split("\\s*\\R\\s*");
            // This stub only loads HLS playlists, so any other source ends in ERROR_LOADING.
            // CicadaPlayer, unlike the stub, also plays plain media files such as MP4.
            if (!lines[0].equals("#EXTM3U")) {
                throw new IllegalArgumentException("not an HLS playlist: " + url);
            }
            return lines;
        }
    }

    public void start() {
        if (mState == 2 || mState == 4 || mState == 6) {
            if (mPosition >= mDuration) {
                mPosition = 0;
            }
            setState(3);
        }
    }

    public void pause() {
        if (mState == 3) {
            setState(4);
        }
    }

    public void release() {
        mGeneration++;
        mHandler.removeCallbacksAndMessages(null);
        mState = 0;
        mMediaInfo = null;
    }

    /**
     * This stub ignores the mode, so every seek lands exactly on the clamped position. In
     * CicadaPlayer, an inaccurate seek can land on a nearby keyframe.
     */
    public void seekTo(long position, SeekMode mode) {
        if (mMediaInfo != null) {
            anchor();
            mPosition = Math.max(0, Math.min(position, mDuration));
            mHandler.post(mOnSeekComplete::onSeekComplete);
        }
    }

    /**
     * Selecting a track here only records its index. CicadaPlayer switches the stream it is
     * playing.
     */
    public void selectTrack(int index) {
        if (mMediaInfo != null && index >= 0 && index < mMediaInfo.getTrackInfos().size()) {
            mTrack = index;
        }
    }

    /**
     * This stub ignores the type and returns the selected stream-inf track for any type asked.
     * CicadaPlayer answers for the track type requested.
     */
    public TrackInfo currentTrack(TrackInfo.Type type) {
        return mMediaInfo == null || mMediaInfo.getTrackInfos().isEmpty() ? null : mMediaInfo.getTrackInfos().get(mTrack);
    }

    public void setSpeed(float speed) {
        anchor();
        mSpeed = speed;
    }

    private long position() {
        return mState != 3 ? mPosition : Math.min(mDuration, mPosition + (long) ((SystemClock.uptimeMillis() - mAnchor) * mSpeed));
    }

    private void anchor() {
        mPosition = position();
        mAnchor = SystemClock.uptimeMillis();
    }

    private void setState(int state) {
        anchor();
        mHandler.removeCallbacks(mTick);
        if (state == 3) {
            mHandler.post(mTick);
        }
        if (state != mState) {
            mState = state;
            mOnStateChanged.onStateChanged(state);
        }
    }

    private void tick() {
        long p = position();
        mOnInfo.onInfo(new InfoBean(InfoCode.CurrentPosition, p));
        if (p >= mDuration) {
            setState(6);
            mOnCompletion.onCompletion();
        } else {
            mHandler.postDelayed(mTick, (long) Math.min(500, (mDuration - p) / mSpeed));
        }
    }
}
