package com.telrovik.editing.diy;

import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;

import org.robolectric.shadows.ShadowEnvironment;

/**
 * The app as Robolectric hosts it, set up as a device is: one shared storage volume (which
 * Environment.isExternalStorageManager reads) and the all-files app-op at its default, so that
 * only a granted MANAGE_EXTERNAL_STORAGE lets the app manage storage.
 */
public class TestApp extends App {
    @Override
    public void onCreate() {
        ShadowEnvironment.addExternalDir("emulated");
        shadowOf(getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                getApplicationInfo().uid, getPackageName(), AppOpsManager.MODE_DEFAULT);
        super.onCreate();
    }
}
