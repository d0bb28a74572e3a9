// Stand-in for Alibaba CicadaPlayer's InfoBean (native renderer, not served).
package com.cicada.player.bean;

public class InfoBean {
    private final InfoCode mCode;
    private final long mExtraValue;

    public InfoBean(InfoCode code, long extraValue) {
        mCode = code;
        mExtraValue = extraValue;
    }

    public InfoCode getCode() { return mCode; }
    public long getExtraValue() { return mExtraValue; }
}
