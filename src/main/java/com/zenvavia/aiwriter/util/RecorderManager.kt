/*
 * Keeps at most one MP3 recorder and its output file as shared state. startRecording replaces both
 * through createRecorder. stopRecording acts on the stored recorder and returns the stored file,
 * and getState reports on that same recorder.
 */
package com.zenvavia.aiwriter.util

import android.content.Context
import com.czt.mp3recorder.MP3Recorder
import com.czt.mp3recorder.f
import java.io.File
import java.io.IOException

object RecorderManager {
    private var recorder: MP3Recorder? = null
    private var outputFile: File? = null

    fun init(context: Context, debug: Boolean) {
        f.a(context, debug)
    }

    private fun createRecorder(file: File): MP3Recorder? {
        outputFile = file
        recorder = MP3Recorder()
        recorder?.a(file.path)?.a(60 * 120)
        return recorder
    }

    /**
     * 开始录音
     *
     * @param outputFile 录音文件
     */
    fun startRecording(outputFile: File, callback: MP3Recorder.a): MP3Recorder? {
        createRecorder(outputFile)
        try {
            // If either call throws IOException, the method returns null, but the new recorder and
            // file stay stored for stopRecording and getState.
            recorder?.a(callback)
            recorder?.a()
        } catch (e: IOException) {
            e.printStackTrace()
            return null
        }
        return recorder
    }

    /**
     * 停止录音.
     */
    fun stopRecording(): File? {
        try {
            recorder?.b(3)
        } catch (e: IOException) {
            e.printStackTrace()
            return null
        }
        return outputFile
    }

    /**
     * Returns -1 when no recording has ever been started.
     */
    fun getState(): Int = recorder?.e() ?: -1
}
