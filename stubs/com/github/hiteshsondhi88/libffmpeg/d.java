// Stand-in for FFmpegAndroid's ExecuteBinaryResponseHandler (shrunken name d).
package com.github.hiteshsondhi88.libffmpeg;

/** a() = onStart, a(s) = onProgress, b(s) = onFailure, c(s) = onSuccess, d() = onFinish. */
public class d {
    public void a() {
    }

    public void a(String message) {
    }

    public void b(String message) {
    }

    public void c(String message) {
    }

    public void d() {
    }
}
