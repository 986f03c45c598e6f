/*
 * Reports whether the device currently has a usable network connection. It asks the system
 * ConnectivityManager through the application instance, so callers need no Context of their own.
 */
package com.zenvavia.aiwriter.user.bitmap;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.zenvavia.aiwriter.AIWriteApplication;

/**
 * 网络状态检测工具：判断当前设备是否有网络连接
 */
public class NetworkHelper {

    /**
     * 判断当前网络是否可用
     */
    public static boolean isNetworkAvailable() {
        Context app = AIWriteApplication.Companion.getInstance();
        ConnectivityManager conn = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = conn.getActiveNetworkInfo();
        // A device with no active network gives a null NetworkInfo, which is reported as false. An
        // active network that is not currently available is also reported as false.
        return activeNetworkInfo != null && activeNetworkInfo.isAvailable();
    }
}
