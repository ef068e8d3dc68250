/*
 * g() collects names; h() asks the system once for the missing runtime ones under a fresh registry
 * key, then answers the callback; d() and l() are used on their own.
 */
package f.e.a;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the runtime-permission helper (not served). Permissions already granted are
 * answered at once; runtime ones still missing are asked from the system first. The special
 * MANAGE_EXTERNAL_STORAGE can't be asked in a dialog: it is granted on its settings page, which
 * l() opens with request code 1025.
 */
public final class j_2 {
    private static int requests;
    private final FragmentActivity activity;
    private final List<String> permissions = new ArrayList<>();

    private j_2(FragmentActivity activity) {
        this.activity = activity;
    }

    public static j_2 m(FragmentActivity activity) {
        return new j_2(activity);
    }

    public static j_2 n(Fragment fragment) {
        return new j_2(fragment.requireActivity());
    }

    public j_2 g(String permission) {
        permissions.add(permission);
        return this;
    }

    public void h(d_2 callback) {
        List<String> runtime = new ArrayList<>();
        for (String permission : permissions) {
            if (!d(activity, permission) && !Manifest.permission.MANAGE_EXTERNAL_STORAGE.equals(permission)) {
                runtime.add(permission);
            }
        }
        if (runtime.isEmpty()) {
            answer(callback);
            return;
        }
        ActivityResultLauncher<String[]>[] launcher = new ActivityResultLauncher[1];
        launcher[0] = activity.getActivityResultRegistry().register("j_2#" + requests++,
                new ActivityResultContracts.RequestMultiplePermissions(), result -> {
                    launcher[0].unregister();
                    answer(callback);
                });
        launcher[0].launch(runtime.toArray(new String[0]));
    }

    private void answer(d_2 callback) {
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            (d(activity, permission) ? granted : denied).add(permission);
        }
        if (!granted.isEmpty()) {
            callback.a(granted, denied.isEmpty());
        }
        if (!denied.isEmpty()) {
            // This stub always passes false for never, whereas the real helper passes true once a
            // permission has been denied for good.
            callback.b(denied, false);
        }
    }

    public static boolean d(Context context, String permission) {
        if (Manifest.permission.MANAGE_EXTERNAL_STORAGE.equals(permission)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                return Environment.isExternalStorageManager();
            }
            permission = Manifest.permission.READ_EXTERNAL_STORAGE;
        }
        return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static void l(Activity activity, String permission) {
        Uri uri = Uri.parse("package:" + activity.getPackageName());
        Intent intent = Manifest.permission.MANAGE_EXTERNAL_STORAGE.equals(permission)
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                ? new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, uri)
                : new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri);
        activity.startActivityForResult(intent, 1025);
    }
}
