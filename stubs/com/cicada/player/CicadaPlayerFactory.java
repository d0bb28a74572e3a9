// Stand-in for Alibaba CicadaPlayer's factory (native renderer, not served).
package com.cicada.player;

import android.content.Context;

public class CicadaPlayerFactory {
    public static CicadaPlayer createCicadaPlayer(Context context) {
        return new CicadaPlayer() {
        };
    }
}
