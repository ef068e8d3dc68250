// Stand-in for the wave-view library's file helper, called by the app under the
// minified name com.shuyu.waveview.b: deletes a recording file by path.
package com.shuyu.waveview;

import java.io.File;

public class b {

    /** Deletes the file at {@code path} if the path is non-empty and the file exists. */
    public static void a(String path) {
        if (path == null || path.isEmpty()) {
            return;
        }
        File file = new File(path);
        if (file.exists()) {
            file.delete();
        }
    }
}
