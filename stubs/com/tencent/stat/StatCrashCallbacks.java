// Stands for Tencent MTA analytics (com.tencent.stat) StatCrashCallbacks.
package com.tencent.stat;

public interface StatCrashCallbacks {
    /** onJavaCrash */
    void a(Thread thread, Throwable throwable);
}
