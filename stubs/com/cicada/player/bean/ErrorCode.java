// Stand-in for Alibaba CicadaPlayer's ErrorCode (native renderer, not served); the value is the stand-in's own.
package com.cicada.player.bean;

public enum ErrorCode {
    ERROR_LOADING(1);  // src unreadable or no HLS playlist

    private final int mValue;

    ErrorCode(int value) {
        mValue = value;
    }

    public int getValue() { return mValue; }
}
