// Stand-in for FFmpegAndroid's FFmpeg (com.github.hiteshsondhi88.libffmpeg): runs this machine's ffmpeg.
package com.github.hiteshsondhi88.libffmpeg;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * One instance per process. execute() runs "ffmpeg" + the given arguments on a worker thread; each
 * output line goes to onProgress, then onSuccess or onFailure with the whole output, then onFinish.
 * Every callback is posted to the main looper, as the library's AsyncTask delivers them.
 */
public class FFmpeg {
    private static FFmpeg instance;
    private final Handler main = new Handler(Looper.getMainLooper());
    private volatile Process process;

    /**
     * The context is ignored here, whereas FFmpegAndroid keeps it to reach the app's files, where
     * its binary lives.
     */
    public static FFmpeg getInstance(Context context) {
        if (instance == null) instance = new FFmpeg();
        return instance;
    }

    /** Succeeds when an ffmpeg binary is on the PATH. */
    public void loadBinary(final LoadBinaryResponseHandler handler) throws FFmpegNotSupportedException {
        // Looks only on the PATH and never throws, whereas FFmpegAndroid installs its bundled
        // binary and throws FFmpegNotSupportedException on an unsupported CPU.
        final boolean found = findBinary() != null;
        main.post(new Runnable() {
            @Override
            public void run() {
                handler.onStart();
                if (found) handler.onSuccess(); else handler.onFailure();
                handler.onFinish();
            }
        });
    }

    public boolean isFFmpegCommandRunning() {
        return process != null;
    }

    public boolean killRunningProcesses() {
        Process p = process;
        if (p == null) return false;
        p.destroy();
        process = null;
        return true;
    }

    public void execute(String[] cmd, final ExecuteBinaryResponseHandler handler) throws FFmpegCommandAlreadyRunningException {
        if (process != null) throw new FFmpegCommandAlreadyRunningException("FFmpeg command is already running, you are only allowed to run single command at a time");
        final List<String> command = new ArrayList<>();
        String binary = findBinary();
        command.add(binary != null ? binary : "ffmpeg");
        for (String arg : cmd) command.add(arg);
        final Process p;
        try {
            p = new ProcessBuilder(command).redirectErrorStream(true).start();
            p.getOutputStream().close();
        } catch (final Exception e) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    handler.onStart();
                    handler.onFailure(e.toString());
                    handler.onFinish();
                }
            });
            return;
        }
        process = p;
        main.post(new Runnable() {
            @Override
            public void run() {
                handler.onStart();
            }
        });
        new Thread(new Runnable() {
            @Override
            public void run() {
                final StringBuilder output = new StringBuilder();
                int exit = -1;
                try {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(p.getInputStream()));
                    String line;
                    while ((line = reader.readLine()) != null) {
                        output.append(line).append('\n');
                        final String progress = line;
                        main.post(new Runnable() {
                            @Override
                            public void run() {
                                handler.onProgress(progress);
                            }
                        });
                    }
                    exit = p.waitFor();
                } catch (Exception e) {
                    output.append(e.toString());
                }
                final boolean success = exit == 0;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (process == p) process = null;
                        if (success) handler.onSuccess(output.toString()); else handler.onFailure(output.toString());
                        handler.onFinish();
                    }
                });
            }
        }, "ffmpeg").start();
    }

    private static String findBinary() {
        String path = System.getenv("PATH");
        if (path == null) return null;
        for (String dir : path.split(File.pathSeparator)) {
            File f = new File(dir, "ffmpeg");
            if (f.canExecute()) return f.getAbsolutePath();
        }
        return null;
    }
}
