// Stands for Tencent MTA analytics (com.tencent.stat) StatCrashCallbacks, shrunken name d.
package com.tencent.stat;

public interface d {
    /** onJavaCrash */
    void a(Thread thread, Throwable throwable);
}
