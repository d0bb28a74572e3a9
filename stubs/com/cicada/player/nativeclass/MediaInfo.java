// Stand-in for Alibaba CicadaPlayer's MediaInfo (native renderer, not served).
package com.cicada.player.nativeclass;

import java.util.List;

public class MediaInfo {
    private final List<TrackInfo> mTrackInfos;

    public MediaInfo(List<TrackInfo> trackInfos) {
        mTrackInfos = trackInfos;
    }

    public List<TrackInfo> getTrackInfos() { return mTrackInfos; }
}
