// Stands for Tencent MTA analytics (com.tencent.stat) StatCrashReporter, under the shrunken names the app calls; it reports nothing.
package com.tencent.stat;

import android.content.Context;

public class StatCrashReporter {
    private static final StatCrashReporter INSTANCE = new StatCrashReporter();

    public static StatCrashReporter getStatCrashReporter(Context context) {
        return INSTANCE;
    }

    /** setJavaCrashHandlerStatus */
    public void a(boolean enabled) {
    }

    /** setJniNativeCrashStatus */
    public void b(boolean enabled) {
    }

    /** addCrashCallback */
    public void a(StatCrashCallbacks callback) {
    }
}
