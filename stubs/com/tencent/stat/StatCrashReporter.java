// Stands for Tencent MTA analytics (com.tencent.stat) StatCrashReporter; it reports nothing.
package com.tencent.stat;

import android.content.Context;

public class StatCrashReporter {
    private static final StatCrashReporter INSTANCE = new StatCrashReporter();

    public static StatCrashReporter getStatCrashReporter(Context context) {
        return INSTANCE;
    }

    public void setJavaCrashHandlerStatus(boolean enabled) {
    }

    public void setJniNativeCrashStatus(boolean enabled) {
    }

    /**
     * The callback is dropped, so onJavaCrash never runs.
     */
    public void addCrashCallback(StatCrashCallbacks callback) {
    }
}
