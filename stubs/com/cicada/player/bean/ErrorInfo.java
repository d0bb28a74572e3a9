// Stand-in for Alibaba CicadaPlayer's ErrorInfo (native renderer, not served).
package com.cicada.player.bean;

public class ErrorInfo {
    private final ErrorCode mCode;
    private final String mMsg;

    public ErrorInfo(ErrorCode code, String msg) {
        mCode = code;
        mMsg = msg;
    }

    public ErrorCode getCode() { return mCode; }
    public String getMsg() { return mMsg; }
}
