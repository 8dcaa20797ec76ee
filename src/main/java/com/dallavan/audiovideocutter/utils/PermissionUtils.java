package com.dallavan.audiovideocutter.utils;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * Runtime permission requests. The activity hands the answer back through
 * {@link #onRequestPermissionsResult(int, int[])}.
 */
public class PermissionUtils {
    /**
     * Only one request is remembered at a time; a new one replaces the earlier callback.
     */
    private static int pendingRequestCode;
    private static PermissionCallback pendingCallback;

    public interface PermissionCallback {
        void onPermissionGranted(int requestCode);
    }

    /**
     * Returns true when every permission is already granted (the callback also hears it when
     * notifyIfGranted is set); otherwise asks for them, and the callback hears of the grant.
     */
    public static boolean checkPermissions(int requestCode, Activity activity, PermissionCallback callback, boolean notifyIfGranted, String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                pendingRequestCode = requestCode;
                pendingCallback = callback;
                // Asks for the whole list, including permissions already granted.
                ActivityCompat.requestPermissions(activity, permissions, requestCode);
                return false;
            }
        }
        if (notifyIfGranted) {
            callback.onPermissionGranted(requestCode);
        }
        return true;
    }

    /** Delivers the answer to the callback that asked, when everything was granted. */
    public static void onRequestPermissionsResult(int requestCode, int[] grantResults) {
        if (pendingCallback == null || requestCode != pendingRequestCode) {
            return;
        }
        PermissionCallback callback = pendingCallback;
        // The callback is cleared before the results are read, so a denial drops it for good.
        pendingCallback = null;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return;
            }
        }
        // An empty result, as from a cancelled request, grants nothing.
        if (grantResults.length > 0) {
            callback.onPermissionGranted(requestCode);
        }
    }
}
