package com.telrovik.editing.diy;

import android.app.Application;
import android.os.Environment;

import com.telrovik.editing.diy.support.FileUtils;
import com.telrovik.editing.diy.support.HttpConfig;

import java.io.File;

/**
 * The application: holds the app context and names the recordings folder, in shared storage where
 * MediaStore indexes it, that the recorder writes and Home lists.
 */
public class App extends Application {
    private static App context;

    public static App getContext() {
        return context;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        HttpConfig.initHttp(this);
    }

    public String getAudioPath() {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), "DiyRecord").getAbsolutePath();
    }

    public String getRecordDir() {
        FileUtils.createDirectory(getAudioPath());
        return getAudioPath();
    }
}
