/*
 * Singleton that queues each upload task as its own job on one worker thread. Each job builds a
 * PutObjectRequest from the app's bucket and a key chosen by file type, then reports progress and
 * the final result through the callback.
 */
package com.zenvavia.aiwriter.oss

import com.alibaba.sdk.android.oss.callback.OSSProgressCallback
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.zenvavia.aiwriter.AppPrefs
import com.zenvavia.aiwriter.Logger
import com.zenvavia.aiwriter.constants.FileType
import java.util.concurrent.Executors

/**
 * Uploads note files to the object store with the app's OSS client, one at a time on a worker
 * thread. A task's remoteUrl is the local file and its remotePath the file name; the object key is
 * the OSS prefix of the task's file type followed by that name.
 */
class UploadManager private constructor() {
    companion object {
        @JvmField
        val instance = UploadManager()

        @JvmStatic
        fun getInstance() = instance
    }

    /**
     * A single thread runs tasks in the order they were queued, across all upload calls.
     */
    private val executor = Executors.newSingleThreadExecutor()

    /**
     * Uploads one task now, without storing it; the outcome is only logged.
     */
    fun queueUpload(task: UploadTask) {
        // Progress updates are ignored here, and only the final outcome is logged.
        upload(listOf(task)) { t, result, progress, complete ->
            if (complete) Logger.info("upload", "${t.remotePath}: $progress $result")
        }
    }

    /**
     * Uploads each task; the callback gets (task, result or error, progress 0..1, complete) on the
     * worker thread, and a complete task with progress 1 succeeded.
     */
    fun upload(tasks: List<UploadTask>, callback: (UploadTask, Any?, Float, Boolean) -> Unit) {
        tasks.forEach { task ->
            executor.execute {
                val request = PutObjectRequest(AppPrefs.getOssBucket(), objectKey(task), task.remoteUrl)
                // Progress is skipped while total is 0, avoiding a division by zero; 512 of 2048
                // bytes reports 0.25.
                request.progressCallback = OSSProgressCallback<PutObjectRequest> { _, current, total ->
                    if (total > 0) callback(task, null, current.toFloat() / total, false)
                }
                try {
                    val result = OssDownloader.client().putObject(request)
                    callback(task, result, 1f, true)
                } catch (e: Exception) {
                    Logger.error("upload", "${task.remotePath}: $e")
                    // A failure still reports complete, but with progress 0, so callers can tell
                    // it apart from a success.
                    callback(task, e, 0f, true)
                }
            }
        }
    }

    private fun objectKey(task: UploadTask): String {
        val prefix = when (task.fileType) {
            FileType.DOT_FILE -> AppPrefs.getOssDotFilePrefix()
            FileType.AUDIO_FILE -> AppPrefs.getOssAudioFilePrefix()
            FileType.IMG_FILE -> AppPrefs.getOssImgFilePrefix()
            else -> ""
        }
        return prefix + task.remotePath
    }
}
