// Stand-in for the Tencent XG push SDK's XGPushConfig: push is not available here, so it does nothing.
package com.tencent.android.tpush;

import android.content.Context;

public class XGPushConfig {
    public static void enableDebug(Context context, boolean debug) {
    }
}
