// Stand-in for Alibaba CicadaPlayer's InfoCode (native renderer, not served).
package com.cicada.player.bean;

public enum InfoCode {
    CurrentPosition
}
