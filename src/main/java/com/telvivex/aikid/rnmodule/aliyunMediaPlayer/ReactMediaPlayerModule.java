/*
 * Exposes imperative player commands to JavaScript as the native module MediaPlayerManager. Each
 * method takes a React view tag, queues a UIBlock on UIManagerModule, and in that block resolves
 * the tag to its MediaPlayerView and calls the matching method, so the call reaches the view on
 * the UI thread after pending view operations. Failures such as an unknown tag or a view of
 * another type are caught and printed, so JS gets no error and no result back.
 */
package com.telvivex.aikid.rnmodule.aliyunMediaPlayer;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.uimanager.NativeViewHierarchyManager;
import com.facebook.react.uimanager.UIBlock;
import com.facebook.react.uimanager.UIManagerModule;

public class ReactMediaPlayerModule extends ReactContextBaseJavaModule {
    /**
     * Static, so the context of the most recently constructed module is the one every instance
     * uses.
     */
    private static ReactApplicationContext mReactContext;

    public ReactMediaPlayerModule(ReactApplicationContext reactContext) {
        super(reactContext);
        mReactContext = reactContext;
    }

    @Override
    public String getName() {
        return "MediaPlayerManager";
    }

    /**
     * 启动播放器
     */
    @ReactMethod
    public void start(final int tag) {
        // The block runs later on the UI thread, not during this call, so the method returns
        // before start takes effect.
        mReactContext.getNativeModule(UIManagerModule.class).addUIBlock(new UIBlock() {
            @Override
            public void execute(NativeViewHierarchyManager nativeViewHierarchyManager) {
                try {
                    final MediaPlayerView playerView = (MediaPlayerView) nativeViewHierarchyManager.resolveView(tag);
                    playerView.start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 暂停播放器
     */
    @ReactMethod
    public void pause(final int tag) {
        mReactContext.getNativeModule(UIManagerModule.class).addUIBlock(new UIBlock() {
            @Override
            public void execute(NativeViewHierarchyManager nativeViewHierarchyManager) {
                try {
                    final MediaPlayerView playerView = (MediaPlayerView) nativeViewHierarchyManager.resolveView(tag);
                    playerView.pause();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 销毁播放器
     */
    @ReactMethod
    public void destroy(final int tag) {
        mReactContext.getNativeModule(UIManagerModule.class).addUIBlock(new UIBlock() {
            @Override
            public void execute(NativeViewHierarchyManager nativeViewHierarchyManager) {
                try {
                    final MediaPlayerView playerView = (MediaPlayerView) nativeViewHierarchyManager.resolveView(tag);
                    // release frees the player and removes the surface view, while the view itself
                    // stays registered under its tag.
                    playerView.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 静音设置
     */
    @ReactMethod
    public void setMute(final boolean mute, final int tag) {
        // Argument order is mute then tag, unlike the z-order methods, which take the tag first.
        mReactContext.getNativeModule(UIManagerModule.class).addUIBlock(new UIBlock() {
            @Override
            public void execute(NativeViewHierarchyManager nativeViewHierarchyManager) {
                try {
                    final MediaPlayerView playerView = (MediaPlayerView) nativeViewHierarchyManager.resolveView(tag);
                    playerView.setMute(mute);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 多音轨无缝切换，也可用于多清晰度无缝切换
     */
    @ReactMethod
    public void selectTrack(final int index, final boolean enable, final int tag) {
        // The tag comes last here, after index and enable; index goes to the player unchanged.
        mReactContext.getNativeModule(UIManagerModule.class).addUIBlock(new UIBlock() {
            @Override
            public void execute(NativeViewHierarchyManager nativeViewHierarchyManager) {
                try {
                    final MediaPlayerView playerView = (MediaPlayerView) nativeViewHierarchyManager.resolveView(tag);
                    playerView.selectTrack(index, enable);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 设置快进/快退到指定时间点
     */
    @ReactMethod
    public void seekToTime(final int position, final boolean isAccurate, final int tag) {
        // position arrives as a JS int and widens to long for seekTo; isAccurate picks the
        // accurate or inaccurate seek mode.
        mReactContext.getNativeModule(UIManagerModule.class).addUIBlock(new UIBlock() {
            @Override
            public void execute(NativeViewHierarchyManager nativeViewHierarchyManager) {
                try {
                    final MediaPlayerView playerView = (MediaPlayerView) nativeViewHierarchyManager.resolveView(tag);
                    playerView.seekTo(position, isAccurate);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Unlike the commands above, the tag comes first here.
     */
    @ReactMethod
    public void setZOrderMediaOverlay(final int tag, final boolean isMediaOverlay) {
        mReactContext.getNativeModule(UIManagerModule.class).addUIBlock(new UIBlock() {
            @Override
            public void execute(NativeViewHierarchyManager nativeViewHierarchyManager) {
                try {
                    final MediaPlayerView playerView = (MediaPlayerView) nativeViewHierarchyManager.resolveView(tag);
                    // The view detaches and re-adds its surface, so the player briefly loses and
                    // then regains its display.
                    playerView.setZOrderMediaOverlay(isMediaOverlay);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
    @ReactMethod
    public void setZOrderOnTop(final int tag, final boolean isZOrderOnTop) {
        mReactContext.getNativeModule(UIManagerModule.class).addUIBlock(new UIBlock() {
            @Override
            public void execute(NativeViewHierarchyManager nativeViewHierarchyManager) {
                try {
                    final MediaPlayerView playerView = (MediaPlayerView) nativeViewHierarchyManager.resolveView(tag);
                    playerView.setZOrderOnTop(isZOrderOnTop);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
    /**
     * Takes only the tag; overlay on and on-top off are set in one re-attach instead of the two
     * that separate calls would need.
     */
    @ReactMethod
    public void setZOrderOnTopAndMediaOverlay(final int tag) {
        mReactContext.getNativeModule(UIManagerModule.class).addUIBlock(new UIBlock() {
            @Override
            public void execute(NativeViewHierarchyManager nativeViewHierarchyManager) {
                try {
                    final MediaPlayerView playerView = (MediaPlayerView) nativeViewHierarchyManager.resolveView(tag);
                    playerView.setZOrderOnTopAndMediaOverlay();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

}
