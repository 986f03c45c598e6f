// Stands for Tencent MTA analytics (com.tencent.stat) StatConfig; analytics do nothing here.
package com.tencent.stat;

public class StatConfig {
    public static void setDebugEnable(boolean debug) {
    }

    public static void setStatSendStrategy(StatReportStrategy strategy) {
    }

    public static void setSendPeriodMinutes(int minutes) {
    }
}
