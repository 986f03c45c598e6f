/*
 * Holds one process-wide recording session: an FFmpeg recorder that writes H.264 video into an MP4
 * file, plus a thread that streams microphone audio into the same recorder. startRecording builds
 * the recorder and the audio thread and starts both. Frames arrive later through encodeFrame, and
 * stopRecording ends the audio thread before it stops and releases the recorder. All state is
 * static, so only one recording runs at a time. The recording, capturing and paused flags are
 * shared between the caller, the audio thread and the frame writers.
 */
package com.zenvavia.aiwriter.media;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;
import android.view.View;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ShortBuffer;

public class FFmpegRecorderUtils {
    private static org.bytedeco.javacv.FFmpegFrameRecorder recorder;
    private static boolean recording;
    static org.bytedeco.javacv.AndroidFrameConverter frameConverter;
    public static int frameRate = 5;
    /**
     * 1000 / 5 = 200 ms. It is computed once when the class loads, so a later change to frameRate
     * does not update it.
     */
    public static long frameIntervalMs = 1000 / frameRate;

    public static boolean isRecording() {
        return recording;
    }

    private static AudioRecord audioRecord;
    private static AudioRecordThread audioThread;
    /**
     * Volatile because stopRecording clears it from another thread to end the audio loop.
     */
    static volatile boolean capturing = true;

    private static Thread thread;
    private static int sampleRate = 44100;

    static long recordStartTime = 0;

    private static int videoFps = 30;
    private static int thumbWidth = 960;
    private static int videoHeight = 640;
    private static org.bytedeco.javacv.Frame frame = null;

    public static boolean paused = false;

    /**
     * Runs for the whole session: it opens the microphone, pushes each buffer to the recorder
     * while recording is set, and releases the microphone once capturing is cleared.
     */
    static class AudioRecordThread implements Runnable {
        @Override
        public void run() {
            Log.d("FFmpegRecorderUtils", "mingyu------------------------------------isPause = "+paused);
            // 设置优先级
            android.os.Process
                    .setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
            // 获取最小缓冲区
            int bufferSize = AudioRecord.getMinBufferSize(sampleRate,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);

            // 初始化录音对象
            audioRecord = new android.media.AudioRecord(
                    MediaRecorder.AudioSource.MIC, sampleRate,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT,
                    bufferSize);

            // 创建buffer
            ShortBuffer audioData = ShortBuffer.allocate(bufferSize);
            // 开始录音
            Log.d("FFmpegRecorderUtils", "audioRecord.startRecording()");
            audioRecord.startRecording();

            int bufferReadResult;
            // 循环录制
            while (capturing) {
                // While paused, nothing is read from the microphone, so paused time adds no audio
                // to the file.
                if(paused)
                {
                    continue;
                }
                bufferReadResult = audioRecord.read(audioData.array(), 0,
                        audioData.capacity());
                // The limit makes recordSamples take only the samples this read returned, not the
                // whole buffer.
                audioData.limit(bufferReadResult);
                if (bufferReadResult > 0) {
                    Log.v("FFmpegRecorderUtils", "bufferReadResult: " + bufferReadResult);
                    // Samples read before the recorder has started, or after it has stopped, are
                    // dropped.
                    if (recording) {
                        try {
                            recorder.recordSamples(audioData);
                        } catch (
                                org.bytedeco.javacv.FrameRecorder.Exception e) {
                            Log.v("FFmpegRecorderUtils", e.getMessage());
                            e.printStackTrace();
                        }
                    }
                }
            }

            Log.v("FFmpegRecorderUtils", "AudioThread Finished, release audioRecord");

            // 录制结束
            if (audioRecord != null) {
                audioRecord.stop();
                audioRecord.release();
                audioRecord = null;
                Log.v("FFmpegRecorderUtils", "audioRecord released");
            }
        }
    }

    private static void initRecorder(String mp4FFmpegUrl, int imageWidth, int imageHeight) {

        Log.w("FFmpegRecorderUtils", "init recorder");

        Log.i("FFmpegRecorderUtils", "ffmpeg_url: " + mp4FFmpegUrl);
        // The recorder is built at a fixed 1200 x 640 with one audio channel, and writes an MP4
        // file with H.264 video at frameRate frames per second.
        recorder = new org.bytedeco.javacv.FFmpegFrameRecorder(mp4FFmpegUrl, 1200, 640, 1);
        recorder.setFormat("mp4");
        recorder.setVideoCodec(org.bytedeco.ffmpeg.global.avcodec.AV_CODEC_ID_H264);
        recorder.setFrameRate(frameRate);
        // The microphone's rate: without it the recorder opens no audio stream and recordSamples fails.
        recorder.setSampleRate(sampleRate);
        frameConverter = new org.bytedeco.javacv.AndroidFrameConverter();

        Log.i("FFmpegRecorderUtils", "recorder initialize success");

        // The thread is only created here; startRecording starts it after the recorder has opened.
        audioThread = new AudioRecordThread();
        thread = new Thread(audioThread);
        capturing = true;
    }

    public static void startRecording(String filePath, int imageWidth, int imageHeight) {

        // A second start during a recording is ignored and leaves the running session untouched.
        if (recording)
            return;

        initRecorder(filePath, imageWidth, imageHeight);

        try {
            // If start throws, recording stays false and the audio thread is never started.
            recorder.start();

            recordStartTime = System.currentTimeMillis();
            recording = true;
            thread.start();
        } catch (org.bytedeco.javacv.FrameRecorder.Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized static void stopRecording() {
        // A second stop without a new start finds no audio thread and has nothing to stop.
        if (thread == null) {
            return;
        }
        capturing = false;
        try {
            // Waiting for the audio thread ensures that no recordSamples call is still running
            // when the recorder is stopped and released below. Joining a thread that never started
            // returns at once.
            thread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        audioThread = null;
        thread = null;

        // After a failed start there is no open recorder to stop.
        if (!recording) {
            return;
        }

        recording = false;
        Log.v("FFmpegRecorderUtils", "Finishing recording, calling stop and release on recorder");
        try {
            // stop finishes the MP4 file, and release then frees the recorder's native resources.
            recorder.stop();
            recorder.release();
        } catch (org.bytedeco.javacv.FrameRecorder.Exception e) {
            e.printStackTrace();
        }
        // Cleared so that frames reaching writeFrame later are skipped by its null check.
        recorder = null;
    }

    /**
     * Static and synchronized like stopRecording, so a frame is never written while the recorder
     * is being stopped.
     */
    private synchronized static void writeFrame(Bitmap bitmap) throws org.bytedeco.javacv.FrameRecorder.Exception {
        if (bitmap == null) {
            return;
        }
        File file = new File(android.os.Environment.getExternalStorageDirectory(), "yulan.png");
        {
            try {
                BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                bos.flush();
                bos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        final org.bytedeco.javacv.Frame convertedFrame = frameConverter.convert(bitmap);
        if (recorder != null) {
            recorder.record(convertedFrame);
        }
    }

    public static Bitmap captureView(View view) {
        // The view must be laid out, because a zero width or height makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }



    /**
     * Takes ownership of the bitmap: it is recycled afterwards even when writing fails, so callers
     * must not use it again.
     */
    public static void encodeFrame(Bitmap bitmap) {
        long start = System.currentTimeMillis();
        Log.d("FFmpegRecorderUtils","当前线程" + Thread.currentThread().getName());
        try {
            writeFrame(bitmap);
        } catch (org.bytedeco.javacv.FrameRecorder.Exception e) {
            e.printStackTrace();
        } finally {
            if (bitmap != null && !bitmap.isRecycled()) bitmap.recycle();
        }
        Log.d("FFmpegRecorderUtils","当前线程" + Thread.currentThread().getName() + " time =" + (System.currentTimeMillis() - start));

    }

    public static Bitmap scaleBitmap(Bitmap src, int w) {
        int width = src.getWidth();
        int height = src.getHeight();

        // The same factor on both axes keeps the aspect ratio: a 1920 x 1080 source with w = 960
        // gets 0.5 and becomes 960 x 540.
        float scaleWidth = ((float) w) /( float)width;
        float scaleHeight = scaleWidth;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        // Passing true makes Android smooth the scaled pixels with bilinear filtering.
        return Bitmap.createBitmap(src, 0, 0, width, height, matrix, true);
    }
}
