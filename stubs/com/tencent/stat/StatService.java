// Stands for Tencent MTA analytics (com.tencent.stat) StatService; events go nowhere.
package com.tencent.stat;

import android.app.Application;
import android.content.Context;

import java.util.Properties;

public class StatService {
    /** registerActivityLifecycleCallbacks */
    public static void a(Application application) {
    }

    /** trackCustomKVEvent */
    public static void a(Context context, String event, Properties properties) {
    }

    /** trackCustomBeginKVEvent */
    public static void b(Context context, String event, Properties properties) {
    }

    /** trackCustomEndKVEvent */
    public static void c(Context context, String event, Properties properties) {
    }
}
