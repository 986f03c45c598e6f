package com.zenvavia.aiwriter.viewmodel

import android.app.Application
import android.arch.lifecycle.AndroidViewModel
import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.Transformations
import com.zenvavia.aiwriter.Logger
import com.zenvavia.aiwriter.api.NoteApi
import com.zenvavia.aiwriter.constants.FileType
import com.zenvavia.aiwriter.model.FileBean
import com.zenvavia.aiwriter.oss.DownloadRequest
import com.zenvavia.aiwriter.oss.OssDownloader
import com.zenvavia.aiwriter.oss.UploadTask
import com.zenvavia.aiwriter.repository.NetworkState
import com.zenvavia.aiwriter.repository.NoteRepository
import com.zenvavia.aiwriter.repository.Status
import com.zenvavia.aiwriter.room.RoomAiWriterDatabase
import com.zenvavia.aiwriter.room.bean.NoteEntity
import com.zenvavia.aiwriter.util.RecorderManager
import com.zenvavia.aiwriter.util.TimeUtils
import com.zenvavia.lib.pen.cache.PenCacheManager
import java.io.File

/**
 * Edits one note. Setters and saves change the passed NoteEntity in place, so anyone holding that
 * instance sees the changes.
 */
class EditNoteViewModel(@get:JvmName("note") val note: NoteEntity, application: Application) : AndroidViewModel(application) {


    companion object {
        fun createSuffix() = "_${TimeUtils.now()}"
        fun defaultNoteName() = TimeUtils.formatDate(TimeUtils.now(), "MM月dd日 HH:mm") + " 笔记"
    }

    var needsSave = false
    var audioRecorded = false
    var dotFileSyncing = false
    var recordFileSyncing = false


    private val repository: NoteRepository = NoteRepository(RoomAiWriterDatabase.getInstance(application), NoteApi.create())
    private val operationTrigger = MutableLiveData<Int>()
    /**
     * map runs only when operationTrigger receives a value, so the !! always finds one. That value
     * is the operation code passed to handleNote: 0 from saveIfNeeded, 2 from deleteNote.
     */
    private val apiResult = Transformations.map(operationTrigger) {
        repository.handleNote(operationTrigger.value!!, note)
    }
    /**
     * switchMap follows the LiveData returned by each handleNote call. Transformations run lazily,
     * so nothing happens until result has an active observer.
     */
    val result = Transformations.switchMap(apiResult) { it }

    val syncStatus = MutableLiveData<NetworkState>()

    // A note whose id starts with "_" was not yet created on the server when this screen opened.
    private val newNote = note.noteId.startsWith("_")

    // The Java-style accessors the editor screen calls.
    fun getNote() = note

    @JvmName("resultData")
    fun getResult() = result

    fun needsSave() = needsSave

    @JvmName("markNeedsSave")
    fun setNeedsSave(value: Boolean) {
        needsSave = value
    }

    @JvmName("markAudioRecorded")
    fun setAudioRecorded(value: Boolean) {
        audioRecorded = value
    }

    fun isDotFileSyncing() = dotFileSyncing

    @JvmName("markDotFileSyncing")
    fun setDotFileSyncing(value: Boolean) {
        dotFileSyncing = value
    }

    @JvmName("markRecordFileSyncing")
    fun setRecordFileSyncing(value: Boolean) {
        recordFileSyncing = value
    }

    fun isNewNote() = newNote

    /** The dot file came from the server, so its strokes must be drawn again. */
    fun needsRedraw() = dotFileSyncing

    /** A download runs, or a triggered save or delete has not yet succeeded. */
    fun isSyncing() = syncStatus.value?.status == Status.RUNNING ||
            (operationTrigger.value != null && result.value?.status != Status.SUCCESS)


    init {
        // A createTime of 0 marks a note that was never stamped. Both times are set together once,
        // so modifyTime is never earlier than createTime.
        if (note.createTime == 0L) {
            note.createTime = TimeUtils.now()
            note.modifyTime = TimeUtils.now()
        }
    }

    /**
     * 录音文件。
     */
    fun startRecording(onAudioRecordingCallback: com.czt.mp3recorder.MP3Recorder.a): File? {
        // The recorder writes into a new file of the current model. A null current model yields
        // null. The return inside apply exits the whole method, so a failed start (an exception
        // or a null recorder) also yields null.
        return PenCacheManager.getInstance().currentModel?.newAudioFile()?.apply {
            try {
                RecorderManager.startRecording(this, onAudioRecordingCallback) ?: return null
            } catch (e: Exception) {
                e.printStackTrace()
                return null
            }
        }
    }

    fun addRecordingFile(): File? {
        val file = RecorderManager.stopRecording()
        if (file != null) {
            // The entry goes into the note's own list, which the first recording sets on the note.
            // The cast requires that list to be an ArrayList.
            val list = (note.recordFiles ?: ArrayList<FileBean>().also { note.recordFiles = it }) as ArrayList<FileBean>
            val fb = FileBean().apply {
                name = file.name
                fileUrl = file.path
                modifyTime = TimeUtils.now()
                isNew = true
            }
            list.add(fb)

            // The index list.size-1 ties the task to the entry just appended.
            val task = UploadTask(note.noteId, FileType.AUDIO_FILE, list.size-1).apply {
                remotePath = file.name
                remoteUrl = file.path
                totalBytes = TimeUtils.now()
            }
            // Stored by note id so getTasksById can find the pending upload later.
            RoomAiWriterDatabase.getInstance(getApplication()).uploadTaskDao().insert(task)
            return file
        }
        return null
    }

    /**
     * 同步文件到本地
     */
    fun downloadMissingFiles(): Boolean {
        val files = ArrayList<DownloadRequest>()
        val folder = PenCacheManager.getInstance().getModelFolder(note.noteId)
        // mkdir creates only the last folder level, so the parent folder must already exist.
        if (!folder.exists()) {
            folder.mkdir()
        }
        val dot = note.dotFiles
        if (dot != null) {
            val dotFileName = dot.name
            val dotFile = File(folder, dotFileName)
            // Only missing files are requested. A file that is present is never checked or
            // downloaded again.
            if (!dotFile.exists()) {
                dotFileSyncing = true
                files.add(DownloadRequest(dot.fileUrl, dotFile.path))
            }
        }
        val records = note.recordFiles
        if (records != null) {
            records.forEach {
                val fileName = it.name
                val record = File(folder, fileName)
                if (!record.exists()) {
                    files.add(DownloadRequest(it.fileUrl, record.path))
                }
            }
        }
        // Nothing is missing. Success is reported at once, and false tells the caller no download
        // started.
        if (files.isEmpty()) {
            syncStatus.postValue(NetworkState(Status.SUCCESS))
            return false
        } else {
            // Setting value needs the main thread. The callback uses postValue because it may run
            // on another thread.
            syncStatus.value = NetworkState(Status.RUNNING, "正在同步...")
            OssDownloader.download(files) { resultData, progress, finished ->
                Logger.error("download", "$progress.........$resultData")
                // progress is a fraction of 1. For example, 0.375 becomes "37%" because toInt
                // truncates.
                val percent = (progress * 100).toInt().toString() + "%"
                syncStatus.postValue(NetworkState(Status.RUNNING, percent))
                if (finished) {
                    // A finished download counts as success only when progress is exactly 1.0.
                    // Anything lower is reported as failed.
                    if (progress == 1.0F) {
                        Logger.info("download", "download complete.")
                        syncStatus.postValue(NetworkState(Status.SUCCESS))
                    } else {
                        Logger.error("download", "download failed.")
                        syncStatus.postValue(NetworkState(Status.FAILED))
                    }
                }
            }
            return true
        }
    }

    /**
     * 添加上传任务。
     * @param uploadTask
     */
    fun queueUpload(uploadTask: UploadTask) {
        repository.addUploadTask(uploadTask)
    }

    /**
     * 保存笔记到数据库。
     */
    fun saveNote() {
        // Both null and empty names fall back to the time-based default.
        if (note.noteName.isNullOrEmpty()) note.noteName =
                defaultNoteName()
        note.modifyTime = TimeUtils.now()
        repository.saveNote(note)
    }

    /**
     * 如果需要创建笔记，则保存并触发创建。
     */
    fun saveIfNeeded(): Boolean {
        if (needsSave) {
            saveNote()
            // The note is saved first, then code 0 starts the repository operation, so handleNote
            // gets the stored version.
            operationTrigger.value = 0
            return true
        }
        return false
    }

    fun deleteNote() {
        operationTrigger.value = 2
    }
}
