/*
 * Wraps the OSS client from OssDownloader in one asynchronous upload path and one asynchronous
 * download path. The SDK reports on its own threads, and every result is posted through a static
 * main-looper Handler. An upload with params also asks the bucket to call the app server, and
 * savedClassId turns the server's answer into the success value; without params the success value
 * is a public URL of the object. A download streams the object body into a local file and reports
 * progress only when the whole percent changes.
 */
package com.zenvavia.aiwriter.storage;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.model.GetObjectRequest;
import com.alibaba.sdk.android.oss.model.GetObjectResult;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zenvavia.aiwriter.api.RetrofitFactory;
import com.zenvavia.aiwriter.oss.OssDownloader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Moves course videos and covers between the device and the OSS bucket. Keys are laid out as
 * "weike/videos/<file>" and "weike/images/<file>". Every callback runs on the main thread.
 */
public class OssTransferHelper {
    private static final String TAG = "OssTransferHelper";
    public static final String BUCKET = "aiwrite";
    private static final String VIDEO_KEY_PREFIX = "weike";
    /** The server route the bucket calls after an upload that carries course params. */
    private static final String SAVE_ROUTE = "uploadWeike";
    /**
     * The handler is created at class load with the main looper, so it works from whichever SDK
     * thread posts to it.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public interface UploadCallback {
        void onProgress(int progress);

        /**
         * Gets the object's URL; for an upload with params, the class id of the course the server
         * saved from them.
         */
        void onSuccess(String result);

        void onError();
    }

    public static String getVideoKeyPrefix() {
        return VIDEO_KEY_PREFIX;
    }

    public static String buildVideoKey(String fileName) {
        // For example, buildVideoKey("a.mp4") gives "weike/videos/a.mp4".
        return VIDEO_KEY_PREFIX + "/videos/" + fileName;
    }

    /** The last path segment of a URL or key. */
    public static String extractFileName(String url) {
        // For example, "weike/videos/a.mp4" gives "a.mp4". With no slash, lastIndexOf gives -1 and
        // the whole text comes back; a trailing slash gives an empty name.
        return url.substring(url.lastIndexOf('/') + 1);
    }

    /**
     * Puts the local file under key. params ("x:name" -> value) go with it as upload-callback
     * variables: the bucket then sends them, less the "x:", to the server's course-save route and
     * hands back its answer.
     */
    public static void uploadVideo(final String key, String localPath, final HashMap<String, String> params, final UploadCallback callback) {
        PutObjectRequest request = new PutObjectRequest(BUCKET, key, localPath);
        if (params != null) {
            // Each param adds name=${var} with the var name kept whole, so {"x:title": "A"} yields
            // "object=${object}&title=${x:title}". A name without a colon is used in full on both
            // sides.
            StringBuilder body = new StringBuilder("object=${object}");
            for (String name : params.keySet()) {
                body.append('&').append(name.substring(name.indexOf(':') + 1)).append("=${").append(name).append('}');
            }
            Map<String, String> callbackParam = new HashMap<>();
            // The bucket posts to the server's base URL plus the save route, form-encoded to match
            // the body built above.
            callbackParam.put("callbackUrl", RetrofitFactory.BASE_URL + SAVE_ROUTE);
            callbackParam.put("callbackBody", body.toString());
            callbackParam.put("callbackBodyType", "application/x-www-form-urlencoded");
            request.setCallbackParam(callbackParam);
            request.setCallbackVars(params);
        }
        request.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
                // The product is computed in long before the cast, so large files do not overflow:
                // 512 of 2048 bytes gives 25. A total of zero or less reports 0.
                final int progress = totalSize > 0 ? (int) (currentSize * 100 / totalSize) : 0;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onProgress(progress);
                    }
                });
            }
        });
        OssDownloader.client().asyncPutObject(request, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                // The answer is chosen on the SDK thread. A plain upload needs no server reply,
                // while an upload with params counts as a success only if the server's body yields
                // a classId.
                final String answer = params == null
                        ? OssDownloader.client().presignPublicObjectURL(BUCKET, key)
                        : savedClassId(result.getServerCallbackReturnBody());
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A null answer, from a rejected or unreadable server body, turns a
                        // completed upload into onError.
                        if (answer != null) callback.onSuccess(answer);
                        else callback.onError();
                    }
                });
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                // Either exception may be null, and the log shows the client exception when
                // present, otherwise the service one.
                Log.e(TAG, "upload of " + key + " failed: " + (clientException != null ? clientException : serviceException));
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError();
                    }
                });
            }
        });
    }

    /** The classId in the server's answer {errorCode: 0, result: {classId}}, or null. */
    private static String savedClassId(String answer) {
        try {
            JsonObject entity = JsonParser.parseString(answer).getAsJsonObject();
            // A non-zero errorCode returns null without logging. A missing field, non-object JSON
            // or unparsable text throws a RuntimeException inside the try and is logged instead.
            if (entity.get("errorCode").getAsInt() != 0) return null;
            JsonElement classId = entity.getAsJsonObject("result").get("classId");
            // getAsString also accepts a numeric classId, so 17 comes back as "17".
            return classId.getAsString();
        } catch (RuntimeException e) {
            Log.e(TAG, "server answer not understood: " + answer);
            return null;
        }
    }

    public interface DownloadCallback {
        void onSuccess(String localFilePath);

        void onProgress(int progress);

        void onError();
    }

    /**
     * Gets the object under key from the bucket into the local file destPath (its folder is made
     * when missing), reporting progress in percent.
     */
    public static void downloadVideo(final String key, final String destPath, final DownloadCallback callback) {
        GetObjectRequest request = new GetObjectRequest(BUCKET, key);
        OssDownloader.client().asyncGetObject(request, new OSSCompletedCallback<GetObjectRequest, GetObjectResult>() {
            @Override
            public void onSuccess(GetObjectRequest request, GetObjectResult result) {
                // This runs on the SDK callback thread, so the whole file copy stays off the main
                // thread.
                File dest = new File(destPath);
                long total = result.getContentLength();
                long done = 0;
                // lastProgress starts at -1 so the first chunk always posts, even at 0 percent.
                // After that a post happens only when the whole percent changes, at most 101
                // times.
                int lastProgress = -1;
                try {
                    // The mkdirs result is not checked; if the folder cannot be made, opening the
                    // FileOutputStream throws IOException and takes the error path.
                    dest.getParentFile().mkdirs();
                    // Both streams are closed before onSuccess is posted, so the file is complete
                    // when the caller receives the path.
                    try (InputStream in = result.getObjectContent(); OutputStream out = new FileOutputStream(dest)) {
                        byte[] buffer = new byte[8192];
                        for (int n; (n = in.read(buffer)) > 0; ) {
                            out.write(buffer, 0, n);
                            done += n;
                            // The product stays in long: 4096 of 16384 bytes gives 25. An unknown
                            // or zero length keeps progress at 0.
                            final int progress = total > 0 ? (int) (done * 100 / total) : 0;
                            if (progress != lastProgress) {
                                lastProgress = progress;
                                mainHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        callback.onProgress(progress);
                                    }
                                });
                            }
                        }
                    }
                } catch (IOException e) {
                    Log.e(TAG, "download of " + key + " failed: " + e);
                    // Deleting the partial file means a failed download leaves no file at
                    // destPath.
                    dest.delete();
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError();
                        }
                    });
                    // Returning here skips the success post, so exactly one of onError or
                    // onSuccess is delivered.
                    return;
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess(destPath);
                    }
                });
            }

            @Override
            public void onFailure(GetObjectRequest request, ClientException clientException, ServiceException serviceException) {
                Log.e(TAG, "download of " + key + " failed: " + (clientException != null ? clientException : serviceException));
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError();
                    }
                });
            }
        });
    }
}
