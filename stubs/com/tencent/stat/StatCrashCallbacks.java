// Stands for Tencent MTA analytics (com.tencent.stat) StatCrashCallbacks.
package com.tencent.stat;

public interface StatCrashCallbacks {
    void onJavaCrash(Thread thread, Throwable throwable);
}
