/*
 * Static helpers that check one storage permission and, when it is missing, start the system
 * request with a fixed request code.
 */
package com.zenvavia.aiwriter.permission;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * Storage permission checks: each returns whether the permission is held and, when it is not,
 * asks the user for it.
 */
public class PermissionHelper {
    /**
     * Distinct codes let the activity's onRequestPermissionsResult tell read answers from write
     * answers.
     */
    public static final int REQUEST_READ_STORAGE = 101;
    public static final int REQUEST_WRITE_STORAGE = 102;

    public static boolean checkReadPermission(Activity activity) {
        return check(activity, Manifest.permission.READ_EXTERNAL_STORAGE, REQUEST_READ_STORAGE);
    }

    public static boolean checkWritePermission(Activity activity) {
        return check(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE, REQUEST_WRITE_STORAGE);
    }

    private static boolean check(Activity activity, String permission, int requestCode) {
        if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
        // false means the answer is still pending; the user's choice arrives later through
        // onRequestPermissionsResult.
        return false;
    }
}
