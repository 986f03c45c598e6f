/*
 * Keeps a single, lazily opened Camera in a static field. Both methods lock on the class, so
 * concurrent callers never open two cameras or use one while it is being released.
 */
package com.zenvavia.aiwriter.camera;

import android.hardware.Camera;

/**
 * The one open back camera, shared by the preview and the screen that takes the photo. It is
 * opened on first use and released when the preview surface goes away.
 */
public class CameraHolder {
    private static Camera camera;

    public static synchronized Camera getCamera() {
        if (camera == null) {
            camera = Camera.open();
        }
        return camera;
    }

    public static synchronized void release() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            // Clearing the field lets the next getCamera open a fresh camera.
            camera = null;
        }
    }
}
