/*
 * Surface view whose holder callbacks tie the CameraHolder camera to the screen. Creating the
 * surface opens the camera if needed, attaches the display, starts the preview and focuses;
 * destroying the surface releases the camera. A shake listener calls focus again, and
 * startShakeDetection and stopShakeDetection switch that detector on and off.
 */
package com.zenvavia.aiwriter.camera;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * Shows the camera preview. focus() focuses the lens (the frame itself is taken by the screen
 * through a one-shot preview callback); the shake detector focuses again once the phone has moved
 * and settled.
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
    private static final String TAG = "CameraPreview";
    private final ShakeDetector shakeDetector;

    public CameraPreview(Context context) {
        this(context, null);
    }

    public CameraPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
        // The detector is obtained through getInstance, and its listener refocuses this preview on
        // each shake.
        shakeDetector = ShakeDetector.getInstance(context);
        shakeDetector.setListener(new ShakeDetector.ShakeListener() {
            @Override
            public void onShake() {
                focus();
            }
        });
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            Camera camera = CameraHolder.getCamera();
            // The display must be attached before startPreview, and autofocus needs a running
            // preview, so these three steps keep this order.
            camera.setPreviewDisplay(holder);
            camera.startPreview();
            focus();
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "camera preview failed: " + e);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The camera is released together with its surface, and the next surfaceCreated opens it
        // again through getCamera.
        CameraHolder.release();
    }

    /** Focuses the lens on the page. */
    public void focus() {
        try {
            // A null callback means the focus result is ignored.
            CameraHolder.getCamera().autoFocus(null);
        } catch (RuntimeException e) {
            Log.e(TAG, "autoFocus failed: " + e);
        }
    }

    public void startPreview() {
        CameraHolder.getCamera().startPreview();
    }

    public void startShakeDetection() {
        shakeDetector.start();
    }

    public void stopShakeDetection() {
        shakeDetector.stop();
    }
}
