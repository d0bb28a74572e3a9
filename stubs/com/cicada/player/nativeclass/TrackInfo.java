// Stand-in for Alibaba CicadaPlayer's TrackInfo (native renderer, not served): an HLS variant.
package com.cicada.player.nativeclass;

public class TrackInfo {
    public enum Type { TYPE_VIDEO }

    private final int mIndex, mVideoBitrate, mVideoWidth, mVideoHeight;

    public TrackInfo(int index, int videoBitrate, int videoWidth, int videoHeight) {
        mIndex = index;
        mVideoBitrate = videoBitrate;
        mVideoWidth = videoWidth;
        mVideoHeight = videoHeight;
    }

    public int getIndex() { return mIndex; }
    public int getVideoBitrate() { return mVideoBitrate; }
    public int getVideoWidth() { return mVideoWidth; }
    public int getVideoHeight() { return mVideoHeight; }
}
