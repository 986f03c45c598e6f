// Stand-in for FFmpegAndroid's ExecuteBinaryResponseHandler.
package com.github.hiteshsondhi88.libffmpeg;

/**
 * Implements no interface here, unlike FFmpegAndroid's FFmpegExecuteResponseHandler.
 */
public class ExecuteBinaryResponseHandler {
    public void onStart() {
    }

    public void onProgress(String message) {
    }

    public void onFailure(String message) {
    }

    public void onSuccess(String message) {
    }

    public void onFinish() {
    }
}
