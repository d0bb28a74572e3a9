// Stand-in for Alibaba CicadaPlayer's PlayerConfig (native renderer, not served).
package com.cicada.player.nativeclass;

public class PlayerConfig {
    public int mNetworkRetryCount, mNetworkTimeout = 15000, mMaxBufferDuration;
    private String[] mCustomHeaders = {};

    // "Name: value"
    public void setCustomHeaders(String[] headers) {
        mCustomHeaders = headers;
    }

    public String[] getCustomHeaders() {
        return mCustomHeaders;
    }
}
