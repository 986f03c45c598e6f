/*
 * Records a view as video by taking a snapshot on every timer tick and passing the frames through
 * a disk cache to the encoder. run posts each capture to the UI thread. saveFrame scales the
 * bitmap on a pool thread, stores it in ImageCache and queues its key. ImageConsumer takes keys in
 * queue order, reloads each bitmap and encodes it. pendingFrames is shared by all three stages, so
 * stopRecord can wait until nothing is in flight before it shuts down the consumer, the recorder
 * and the cache. The constructor starts the recording and the consumer, so the view must already
 * have its size.
 */
package com.zenvavia.aiwriter.media;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;

import com.zenvavia.aiwriter.activity.NewWeikeActivity;

import java.text.DecimalFormat;
import java.util.TimerTask;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class CaptureTimerTask extends TimerTask {
    private View view;
    private boolean paused;
    /**
     * Number of the next frame, starting at 1; it names the frames and drives the time label.
     */
    int frameCount = 1;
    private volatile boolean stopping = false;
    /**
     * Five digits with leading zeros, so frame 42 becomes "00042".
     */
    DecimalFormat frameFormatter = new DecimalFormat("00000");
    private Activity activity = null;
    private ImageConsumer consumer = new ImageConsumer();
    private StopCallback stopCallback = null;
    /**
     * The capacity equals the frame cap in run, so put always finds room.
     */
    ArrayBlockingQueue<String> frameQueue = new ArrayBlockingQueue<>(99999);
    /**
     * The consumer holds one of the four threads for its whole life, which leaves three for saving
     * frames.
     */
    ExecutorService saveExecutor = Executors.newFixedThreadPool(4);
    ImageCache imageCache;
    /**
     * Frames taken by run() and not yet encoded or dropped; stopRecord waits until none is left.
     */
    private final AtomicInteger pendingFrames = new AtomicInteger();

    public CaptureTimerTask(Activity activity, View view, String filePath) {
        // If the recorder fails to start, the consumer later skips every frame, because
        // encodeFrame checks isRecording.
        FFmpegRecorderUtils.startRecording(filePath, view.getWidth(), view.getHeight());
        stopping = false;
        this.view = view;
        this.activity = activity;
        // 1073741824 bytes is 1 GiB of disk for frames that are waiting to be encoded.
        imageCache = new ImageCache(activity, "ImageCache", 1073741824);
        saveExecutor.execute(consumer);
        Log.d("CaptureTimerTask","CaptureTimerTask filePath = "+filePath);
    }

    @Override
    public void run() {
        if (paused)
            return;
        // Capture stops at 99999, the largest number the five-digit format can hold.
        if (frameCount > 99999) {
            Log.e("CaptureTimerTask","count max is 99999. do not cupture images any more. return!");
            return;
        }
        final String countText = frameFormatter.format(frameCount);
        pendingFrames.incrementAndGet();
        // A view must be drawn on the UI thread, so only the snapshot runs there; the scaling and
        // the disk write go to the pool.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                long start = System.currentTimeMillis();
                Bitmap bitmap = null;
                bitmap = FFmpegRecorderUtils.captureView(view);
                saveFrame(countText, bitmap);
                ((NewWeikeActivity) activity).updateTimeLabel(frameCount / FFmpegRecorderUtils.frameRate * 1000);
                Log.d("CaptureTimerTask","runOnUiThread sCount = "+countText + " generateBitmap time2 =" + (System.currentTimeMillis() - start));
            }
        });
        frameCount++;
    }

    private void saveFrame(String name, Bitmap frame) {
        saveExecutor.execute(new Runnable() {
            @Override
            public void run() {
                long start = System.currentTimeMillis();
                // The key is the padded frame number plus the time saving began, such as "00012-"
                // followed by the milliseconds.
                String frameKey = name + "-" + start;
                boolean queued = false;
                try {
                    Bitmap scaleBitmap = FFmpegRecorderUtils.scaleBitmap(frame, 960);
                    if (scaleBitmap!=null) {
                        // put writes the scaled bitmap to disk and recycles it, so only the key
                        // travels through the queue.
                        imageCache.put(frameKey, scaleBitmap);
                        frameQueue.put(frameKey);
                        queued = true;
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } finally {
                    // A frame that never reaches the queue is no longer awaited by stopRecord.
                    if (!queued) pendingFrames.decrementAndGet();
                }

                Log.d("CaptureTimerTask","当前线程"+Thread.currentThread().getName() + " time =" + (System.currentTimeMillis() - start));
            }
        });
    }

    public void pause() {
        // The audio thread also reads this flag and passes no microphone samples while it is set.
        paused = true;
        FFmpegRecorderUtils.paused = paused;
    }

    public void resume() {
        paused = false;
        FFmpegRecorderUtils.paused = paused;
    }

    public interface StopCallback {
        void onStopped();
    }

    /**
     * Waits, polling every 50 ms, until every frame taken has been saved and encoded (or dropped),
     * including those still waiting for the UI thread or the pool. Then it interrupts the idle
     * consumer, stops the recorder, calls back and closes the cache, in that order.
     */
    public void stopRecord(StopCallback cb) {
        stopCallback = cb;
        stopping = true;
        // The wait runs on its own thread, so stopRecord returns at once and completion is
        // reported only through cb.
        Executors.newSingleThreadExecutor().execute(new Runnable() {
            @Override
            public void run() {
                while (pendingFrames.get() > 0) {
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                Log.d("CaptureTimerTask","stopRecord buffer.isEmpty()");
                // With no frames pending, the consumer is blocked on an empty queue, so
                // interrupting it loses no frame.
                consumer.stop();
                FFmpegRecorderUtils.stopRecording();

                stopCallback.onStopped();
                // The cache is deleted last, after nothing reads from it any more.
                imageCache.close();
            }
        });
    }

    /**
     * There is a single consumer, so frames are encoded one at a time, in the order their keys
     * were queued.
     */
    class ImageConsumer implements Runnable {
        private Thread consumerThread;

        @Override
        public void run() {
            // Stored so that stop can interrupt the blocking take from another thread.
            consumerThread = Thread.currentThread();
            try {
                while (true) {
                    Bitmap bitmap = null;
                    long start = System.currentTimeMillis();
                    String frameKey = frameQueue.take();
                    bitmap = imageCache.get(frameKey);
                    if (bitmap != null && !bitmap.isRecycled()) {
                        encodeFrame(bitmap);
                        Log.d("CaptureTimerTask","Consumer buffer size "+frameQueue.size()+" key = " + frameKey + " Consumer time =" + (System.currentTimeMillis() - start));
                    }
                    // The frame counts as done even when its bitmap could not be reloaded, so a
                    // missing cache entry cannot make stopRecord wait forever.
                    pendingFrames.decrementAndGet();
                }
            } catch (InterruptedException e) {
                Log.e("CaptureTimerTask","Consumer InterruptedException" + e.getMessage());
            }

        }

        void encodeFrame(Bitmap bitmap) {
            if (FFmpegRecorderUtils.isRecording()) {
                FFmpegRecorderUtils.encodeFrame(bitmap);
            }
        }

        public void stop() {
            consumerThread.interrupt();
        }
    }
}
