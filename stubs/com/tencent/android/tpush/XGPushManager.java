// Stand-in for the Tencent XG push SDK's XGPushManager: push is not available here, so registering does nothing.
package com.tencent.android.tpush;

import android.content.Context;

public class XGPushManager {
    public static void registerPush(Context context, XGIOperateCallback callback) {
    }

    public static void registerPush(Context context, String account) {
    }

    /**
     * Empty here; XG tags the device.
     */
    public static void setTag(Context context, String tag) {
    }
}
