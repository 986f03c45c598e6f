// Stand-in for FFmpegAndroid's LoadBinaryResponseHandler.
package com.github.hiteshsondhi88.libffmpeg;

/**
 * Implements no interface here, unlike FFmpegAndroid's FFmpegLoadBinaryResponseHandler.
 */
public class LoadBinaryResponseHandler {
    public void onStart() {
    }

    public void onFailure() {
    }

    public void onSuccess() {
    }

    public void onFinish() {
    }
}
