// Stands for Tencent MTA analytics (com.tencent.stat) StatConfig, under the shrunken names the app calls; analytics do nothing here.
package com.tencent.stat;

public class StatConfig {
    /** setDebugEnable */
    public static void a(boolean debug) {
    }

    /** setStatSendStrategy */
    public static void a(StatReportStrategy strategy) {
    }

    /** setSendPeriodMinutes */
    public static void a(int minutes) {
    }
}
