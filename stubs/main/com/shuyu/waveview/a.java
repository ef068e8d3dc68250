// Stand-in for the wave-view library's audio player, called by the app under the
// minified name com.shuyu.waveview.a: it only needs the constructor and a(),
// which stops and releases the player, if one was made.
package com.shuyu.waveview;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;

public class a {

    private final Context context;
    private final Handler handler;
    /** Created only when something is played; null until then and after a(). */
    private MediaPlayer player;

    public a(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    /** Stops and releases the player, if any. Sends no message. */
    public void a() {
        MediaPlayer p = player;
        player = null;
        if (p == null) {
            return;
        }
        try {
            if (p.isPlaying()) {
                p.stop();
            }
        } catch (IllegalStateException ignored) {
            // not in a state where it can be stopped; releasing is enough
        }
        p.release();
    }
}
