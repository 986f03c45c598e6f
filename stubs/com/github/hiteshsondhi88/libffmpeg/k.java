// Stand-in for FFmpegAndroid's LoadBinaryResponseHandler (shrunken name k).
package com.github.hiteshsondhi88.libffmpeg;

/** a() = onStart, b() = onFailure, c() = onSuccess, d() = onFinish. */
public class k {
    public void a() {
    }

    public void b() {
    }

    public void c() {
    }

    public void d() {
    }
}
