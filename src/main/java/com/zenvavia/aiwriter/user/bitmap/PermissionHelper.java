/*
 * Static wrappers that check Android runtime permissions and, when needed, start a request for
 * them. Each method returns true at once when everything asked for is already granted. It returns
 * false after starting a request, and the user's answer arrives later. The two single-permission
 * methods route that answer through AndPermission's onGranted and onDenied actions. The batch
 * method routes it to the Activity's onRequestPermissionsResult under the given request code.
 */
package com.zenvavia.aiwriter.user.bitmap;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;

import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;

import java.util.ArrayList;
import java.util.List;

/**
 * 权限申请助手：封装系统权限的检查和申请
 */
public class PermissionHelper {

    /**
     * 申请存储写权限
     */
    public static boolean requestStoragePermission(Context context, Action<List<String>> onGranted,
                                                   Action<List<String>> onDenied) {
        // Granted already, so no dialog is shown and neither onGranted nor onDenied is ever
        // invoked. The caller must act on the true return value itself.
        if (AndPermission.hasPermissions(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            return true;
        }
        // 需要申请权限
        AndPermission.with(context)
                .runtime()
                .permission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .onGranted(onGranted)
                .onDenied(onDenied)
                .start();
        // False does not mean denied. It means the request is in flight and one of the two actions
        // will fire later.
        return false;
    }

    /**
     * 申请读取手机状态权限
     */
    public static boolean requestPhonePermission(Context context, Action<List<String>> onGranted,
                                                 Action<List<String>> onDenied) {
        if (AndPermission.hasPermissions(context, Manifest.permission.READ_PHONE_STATE)) {
            return true;
        }
        // 需要申请权限
        AndPermission.with(context)
                .runtime()
                .permission(Manifest.permission.READ_PHONE_STATE)
                .onGranted(onGranted)
                .onDenied(onDenied)
                .start();
        // As with storage, false only means a request was started; the outcome comes through
        // onGranted or onDenied.
        return false;
    }

    /**
     * 批量申请多个系统权限
     */
    public static boolean requestPermissions(Context context, int requestCode, String[] permissions) {
        // Only permissions that are still missing are requested. For example, with three
        // permissions of which one is ungranted, a request goes out for just that one and false is
        // returned.
        List<String> deniedPermissions = new ArrayList<>();

        for (String permission : permissions) {
            int result = ActivityCompat.checkSelfPermission(context, permission);
            if (result != PackageManager.PERMISSION_GRANTED) {
                // 收集未授予的权限
                deniedPermissions.add(permission);
            }
        }

        // The context is cast to Activity here, so it must be an Activity whenever anything is
        // missing. An empty permissions array skips this branch and returns true.
        if (!deniedPermissions.isEmpty()) {
            // 有未授予的权限，发起批量申请
            ActivityCompat.requestPermissions((Activity) context,
                    deniedPermissions.toArray(new String[deniedPermissions.size()]),
                    requestCode);
            return false;
        }
        return true;
    }

}
