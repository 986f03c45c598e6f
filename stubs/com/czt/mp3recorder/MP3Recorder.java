// Stands for com.czt.mp3recorder's MP3Recorder (not served; its members under the shrunken names as called): records the microphone through android.media.AudioRecord and encodes MP3 with the served jump3r LAME port.
package com.czt.mp3recorder;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

import de.sciss.jump3r.lowlevel.LameEncoder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class MP3Recorder {
    /** Recorder callbacks, delivered on the main thread. */
    public interface a {
        void a();

        void b();

        void c();

        /** Recording started. */
        void d();

        /** Recording stopped, with the state it stopped in. */
        void a(int state);

        /** Progress: milliseconds recorded and the volume of the last buffer (0..100). */
        void a(double duration, double volume);
    }

    public static final int STATE_IDLE = 0;
    public static final int STATE_RECORDING = 2;

    private static final int SAMPLE_RATE = 44100;
    private final Handler main = new Handler(Looper.getMainLooper());
    private String path;
    private int maxSeconds = Integer.MAX_VALUE;
    private a listener;
    private volatile int state = STATE_IDLE;
    private volatile int stopState;
    private Thread thread;

    /** Output file path. */
    public MP3Recorder a(String path) {
        this.path = path;
        return this;
    }

    /** Longest recording in seconds; recording stops by itself after it. */
    public MP3Recorder a(int maxSeconds) {
        this.maxSeconds = maxSeconds;
        return this;
    }

    public void a(a listener) {
        this.listener = listener;
    }

    /** Starts recording into the path on a worker thread. */
    public void a() throws IOException {
        if (state == STATE_RECORDING) return;
        File out = new File(path);
        final FileOutputStream os = new FileOutputStream(out);
        int minBuffer = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        final int bufferSize = Math.max(minBuffer, SAMPLE_RATE / 10 * 2);
        final AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
        if (record.getState() != AudioRecord.STATE_INITIALIZED) {
            os.close();
            throw new IOException("microphone not available");
        }
        final LameEncoder encoder = new LameEncoder(new javax.sound.sampled.AudioFormat(SAMPLE_RATE, 16, 1, true, false),
                64, LameEncoder.CHANNEL_MODE_MONO, LameEncoder.QUALITY_MIDDLE, false);
        record.startRecording();
        state = STATE_RECORDING;
        stopState = STATE_IDLE;
        post(() -> listener.d());
        thread = new Thread(() -> encode(record, encoder, os, bufferSize), "mp3recorder");
        thread.start();
    }

    private void encode(AudioRecord record, LameEncoder encoder, FileOutputStream os, int bufferSize) {
        short[] pcm = new short[bufferSize / 2];
        byte[] bytes = new byte[bufferSize];
        byte[] mp3 = new byte[encoder.getMP3BufferSize() * 2 + bufferSize];
        long samples = 0;
        long started = System.currentTimeMillis();
        try {
            while (state == STATE_RECORDING) {
                int n = record.read(pcm, 0, pcm.length);
                if (n <= 0) break;
                long sum = 0;
                for (int i = 0; i < n; i++) {
                    bytes[2 * i] = (byte) pcm[i];
                    bytes[2 * i + 1] = (byte) (pcm[i] >> 8);
                    sum += (long) pcm[i] * pcm[i];
                }
                int len = encoder.encodeBuffer(bytes, 0, n * 2, mp3);
                if (len > 0) os.write(mp3, 0, len);
                samples += n;
                final double duration = samples * 1000.0 / SAMPLE_RATE;
                final double volume = Math.min(100.0, Math.sqrt(sum / (double) n) * 100.0 / Short.MAX_VALUE);
                post(() -> listener.a(duration, volume));
                if (duration >= maxSeconds * 1000.0) {
                    stopState = 3;
                    state = 3;
                }
                // A microphone delivers samples in real time; wait when the source is faster.
                long ahead = (long) duration - (System.currentTimeMillis() - started);
                if (ahead > 0) Thread.sleep(ahead);
            }
            int len = encoder.encodeFinish(mp3);
            if (len > 0) os.write(mp3, 0, len);
        } catch (IOException | InterruptedException ex) {
            ex.printStackTrace();
        } finally {
            encoder.close();
            record.stop();
            record.release();
            try {
                os.close();
            } catch (IOException ignored) {
            }
        }
        final int endState = stopState;
        post(() -> listener.a(endState));
    }

    /** Stops recording; the file is complete when this returns. The recorder then reports the given state. */
    public void b(int state) throws IOException {
        if (this.state != STATE_RECORDING) return;
        stopState = state;
        this.state = state;
        try {
            thread.join();
        } catch (InterruptedException ex) {
            throw new IOException(ex);
        }
    }

    /** 2 while recording. */
    public int e() {
        return state;
    }

    private void post(Runnable r) {
        if (listener != null) main.post(r);
    }
}
