/*
 * Builds the app's working directories under the external cache dir and runs three ffmpeg jobs
 * through the shared FFmpeg wrapper: cutting a clip, adding an MP3 track to a video, and joining
 * the videos listed in a concat file. Each job first kills any command still running on the shared
 * instance, then starts its own. Each reports through its callback: onFailure maps to the failed
 * method and onSuccess to the done method, and a null callback is allowed. The directory getters
 * create their folder on demand and return its path, so callers can write into it at once.
 */
package com.zenvavia.aiwriter.media;

import android.content.Context;
import android.util.Log;

import java.io.File;

public class RecordVideoHelper {
    public static String getExternalCacheDirPath(Context context){
        return context.getExternalCacheDir().toString();
    }

    /**
     * Each curTime gets its own subfolder under imgs. Unlike the other getters, this path has no
     * trailing slash.
     */
    public static String getImageDir(Context context,String curTime) {
        String dir = getExternalCacheDirPath(context)+"/imgs/"+curTime;
        File file = new File(dir);
        // mkdirs also creates any missing parent folders, such as imgs itself on first use.
        if (!file.exists()) {
            file.mkdirs();
        }
        return dir;
    }

    public static String getVideoTmpDir(Context context){
        // The returned path ends in a slash, so callers append only a file name.
        String dir = getExternalCacheDirPath(context)+"/videos_tmp/";
        File file = new File(dir);
        if (!file.exists()) {
            file.mkdirs();
        }
        return dir;
    }

    public static String getMp3TmpDir(Context context){
        String dir = getExternalCacheDirPath(context)+"/videos_mp3_tmp/";
        File file = new File(dir);
        if (!file.exists()) {
            file.mkdirs();
        }
        return dir;
    }

    public static String getFinalVideoDir(Context context){
        String dir = getExternalCacheDirPath(context)+"/videos_final/";
        File file = new File(dir);
        if (!file.exists()) {
            file.mkdirs();
        }
        return dir;
    }

    /**
     * Children are deleted before their folder because File.delete removes only empty directories.
     * A path that does not exist is left alone.
     */
    public static void deleteRecursively(String path) {
        File file = new File(path);
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            for (int i = 0; i < files.length; i++) {
                deleteRecursively(files[i].getAbsolutePath());
            }
            file.delete();
        } else if (file.exists()) {
            file.delete();
        }

    }

    public static interface CutVideoCallback {
        void onCutVideoDone();
        void onCutVideoFailed(String message);
    }

    /**
     * begin and duration go to ffmpeg unchanged, so they use its time syntax, such as plain
     * seconds or hh:mm:ss.
     */
    public static void cutVideo(Context context,String begin, String duration, final String srcPath, final String destPath, final CutVideoCallback callback) {
        Log.i("RecordVideoHelper","begin = " + begin +" duration = "+duration+" srcPath = "+srcPath+" destPath= "+destPath);

        final com.github.hiteshsondhi88.libffmpeg.FFmpeg ffmpeg = com.github.hiteshsondhi88.libffmpeg.FFmpeg.getInstance(context);
        // getInstance returns one shared wrapper that runs one command at a time and throws if
        // asked to start another, so any running command is killed first.
        if (ffmpeg.isFFmpegCommandRunning()) {
            ffmpeg.killRunningProcesses();
        }
        try {
            // With -ss before -i, the input is seeked and output timestamps start at zero, so -to
            // ends the clip after duration: begin 5 and duration 10 take seconds 5 to 15. -c copy
            // copies the streams without re-encoding.
            String cmd[] = {"-ss", begin, "-i", srcPath, "-to", duration, "-c", "copy", destPath};
            // execute starts the command and returns; the result arrives later through this
            // handler, where onFinish follows either onSuccess or onFailure.
            ffmpeg.execute(cmd, new com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler() {
                @Override
                public void onStart() {
                    Log.i("RecordVideoHelper","FFmpeg cutVideo execute ");
                }

                @Override
                public void onProgress(String message) {
                    Log.i("RecordVideoHelper","FFmpeg cutVideo execute onProgress message = "+message);
                }

                @Override
                public void onFailure(String message) {
                    Log.i("RecordVideoHelper","FFmpeg cutVideo execute onFailure message = "+message);
                    if(callback != null){
                        // The caller receives ffmpeg's own output as the failure message.
                        callback.onCutVideoFailed(message);
                    }
                }

                @Override
                public void onSuccess(String message) {
                    Log.i("RecordVideoHelper","FFmpeg cutVideo execute onSuccess message = "+message);
                    if(callback != null){
                        callback.onCutVideoDone();
                    }
                }

                @Override
                public void onFinish() {
                    Log.i("RecordVideoHelper","FFmpeg cutVideo execute onFinish");
                }
            });
        } catch (com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException e) {
            Log.i("RecordVideoHelper","FFmpeg cutVideo FFmpegCommandAlreadyRunningException e = "+e.toString());
            ffmpeg.killRunningProcesses();
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(0);
        }
    }
    public static interface MergeMp3Callback {
        void onMergeMp3Done(String filePath);
        void onMergeMp3Failed(String message);
    }
    public static void mergeMp3ToMp4(Context context, String fileName, String videoPath, String mp3Path, final MergeMp3Callback callback) {
        // The output goes into the mp3 temp dir as fileName plus ".mp4", and this path is what
        // onMergeMp3Done receives.
        final String outPath = getMp3TmpDir(context)+"/" +fileName+".mp4";
        com.github.hiteshsondhi88.libffmpeg.FFmpeg ffmpeg = com.github.hiteshsondhi88.libffmpeg.FFmpeg.getInstance(context);
        if (ffmpeg.isFFmpegCommandRunning()) {
            ffmpeg.killRunningProcesses();
        }
        try {
            // With no -map or codec options, ffmpeg's default selection takes at most one video
            // stream and one audio stream across both inputs and re-encodes them with the default
            // codecs for MP4.
            String cmd[] = {"-i", videoPath, "-i",mp3Path , outPath};
            ffmpeg.execute(cmd, new com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler() {
                @Override
                public void onStart() {
                    Log.i("RecordVideoHelper","FFmpeg mergeMp3ToMp4 execute ");
                }

                @Override
                public void onProgress(String message) {
                    Log.i("RecordVideoHelper","FFmpeg mergeMp3ToMp4 execute onProgress message = "+message);
                }

                @Override
                public void onFailure(String message) {
                    Log.i("RecordVideoHelper","FFmpeg mergeMp3ToMp4 execute onFailure message = "+message);
                    if(callback != null){
                        callback.onMergeMp3Failed(message);
                    }
                }

                @Override
                public void onSuccess(String message) {
                    Log.i("RecordVideoHelper","FFmpeg mergeMp3ToMp4 execute onSuccess message = "+message);
                    if(callback != null){
                        // outPath is captured above, so the callback receives the same path the
                        // command wrote to.
                        callback.onMergeMp3Done(outPath);
                    }
                }

                @Override
                public void onFinish() {
                    Log.i("RecordVideoHelper","FFmpeg mergeMp3ToMp4 execute onFinish");
                }
            });
        } catch (com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException e) {
            Log.i("RecordVideoHelper","FFmpeg mergeMp3ToMp4 FFmpegCommandAlreadyRunningException e = "+e.toString());
            ffmpeg.killRunningProcesses();
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(0);
        }
    }

    public static interface MergeVideoCallback {
        void onMergeVideoDone();
        void onMergeVideoFailed(String message);
    }
    /**
     * listPath is the path of an ffmpeg concat list file, not the list contents.
     */
    public static void mergeVideo(Context context,final String listPath, final String destPath, final MergeVideoCallback callback) {
        Log.i("RecordVideoHelper","mingyu------------------txt = " + listPath +" destPath= "+destPath);

        final com.github.hiteshsondhi88.libffmpeg.FFmpeg ffmpeg = com.github.hiteshsondhi88.libffmpeg.FFmpeg.getInstance(context);
        if (ffmpeg.isFFmpegCommandRunning()) {
            ffmpeg.killRunningProcesses();
        }
        try {
            // The concat demuxer reads the part paths from the list file, and -safe 0 lets it
            // accept absolute paths there. -c copy joins the parts without re-encoding, which
            // needs the same codecs and parameters in every part.
            final String cmd[] = {"-f", "concat", "-safe", "0", "-i", listPath, "-c", "copy", destPath};
            Log.i("RecordVideoHelper","mingyu------------------------------FFmpeg mergeVideo start ");
            ffmpeg.execute(cmd, new com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler() {
                @Override
                public void onStart() {
                    Log.i("RecordVideoHelper","mingyu------------------------------FFmpeg mergeVideo execute ");
                }

                @Override
                public void onProgress(String message) {
                    Log.i("RecordVideoHelper","mingyu------------------------------FFmpeg mergeVideo execute onProgress message = "+message);
                }

                @Override
                public void onFailure(String message) {
                    Log.i("RecordVideoHelper","mingyu------------------------------FFmpeg mergeVideo execute onFailure message = "+message);
                    if(callback != null){
                        // The caller receives ffmpeg's own output as the failure message; no
                        // partial output is cleaned up here.
                        callback.onMergeVideoFailed(message);
                    }
                }

                @Override
                public void onSuccess(String message) {
                    Log.i("RecordVideoHelper","mingyu------------------------------FFmpeg mergeVideo execute onSuccess message = "+message);
                    if(callback != null){
                        callback.onMergeVideoDone();
                    }
                }

                @Override
                public void onFinish() {
                    Log.i("RecordVideoHelper","mingyu------------------------------FFmpeg mergeVideo execute onFinish");
                }
            });
        } catch (com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException e) {
            Log.i("RecordVideoHelper","mingyu------------------------------FFmpeg mergeVideo FFmpegCommandAlreadyRunningException e = "+e.toString());
            ffmpeg.killRunningProcesses();
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(0);
        }
    }
}
