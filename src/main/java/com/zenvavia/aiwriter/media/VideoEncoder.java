/*
 * Writes a concat list file beside the output, runs FFmpeg's concat demuxer on it with stream
 * copy, then deletes the list. run turns FFmpeg's callback API into a blocking call by waiting on
 * a latch.
 */
package com.zenvavia.aiwriter.media;

import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * Joins page videos, in the given order, into one MP4 through FFmpeg. encode() blocks until FFmpeg
 * has finished, so it runs on a worker thread (FFmpeg reports on the main looper).
 */
public class VideoEncoder {

    private final List<String> pages;
    private final String output;

    public VideoEncoder(List<String> pages, String output) {
        this.pages = pages;
        this.output = output;
    }

    /** Returns true when the joined video was written. */
    public boolean encode() {
        File out = new File(output);
        out.getParentFile().mkdirs();
        // For output /x/all.mp4 the list is /x/all.mp4.txt, and it is deleted after FFmpeg
        // returns.
        File list = new File(out.getParentFile(), out.getName() + ".txt");
        try (Writer writer = new FileWriter(list)) {
            for (String page : pages) {
                // A quote inside a path closes the quoted string, adds an escaped quote and
                // reopens it, so it's.mp4 becomes 'it'\''s.mp4'.
                writer.write("file '" + page.replace("'", "'\\''") + "'\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        // -safe 0 lets the list hold absolute paths, -c copy joins the pages without re-encoding,
        // and -y overwrites an existing output.
        boolean ok = run(new String[]{"-y", "-f", "concat", "-safe", "0", "-i", list.getAbsolutePath(),
                "-c", "copy", output});
        list.delete();
        // An FFmpeg success alone is not enough; the output file must also be non-empty.
        return ok && out.length() > 0;
    }

    /** Runs one FFmpeg command and waits for it; true when it succeeded. */
    static boolean run(String[] cmd) {
        final CountDownLatch done = new CountDownLatch(1);
        // A single-element array lets the anonymous handler set the flag, and countDown happening
        // before await returns makes that write visible here.
        final boolean[] success = new boolean[1];
        try {
            FFmpeg.getInstance(null).execute(cmd, new ExecuteBinaryResponseHandler() {
                @Override
                public void onSuccess(String message) {
                    success[0] = true;
                }

                @Override
                public void onFinish() {
                    done.countDown();
                }
            });
            done.await();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return success[0];
    }
}
