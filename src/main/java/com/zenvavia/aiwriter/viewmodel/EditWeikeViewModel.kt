/*
 * Holds one weike being edited and drives its saving, deletion and audio recordings. saveIfNeeded
 * and deleteWeike set an operation code on operationTrigger; map turns that code into a
 * repository.operate call, and switchMap flattens the LiveData returned by that call into result.
 * saveIfNeeded writes the weike through the repository before it sets code 0. addRecordingFile
 * appends each stopped recording to the weike's recordFiles and queues it as an upload task.
 */
package com.zenvavia.aiwriter.viewmodel

import android.app.Application
import android.arch.lifecycle.AndroidViewModel
import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.Transformations
import com.zenvavia.aiwriter.api.WeikeApi
import com.zenvavia.aiwriter.constants.FileType
import com.zenvavia.aiwriter.model.FileBean
import com.zenvavia.aiwriter.oss.UploadTask
import com.zenvavia.aiwriter.repository.NetworkState
import com.zenvavia.aiwriter.repository.WeikeRepository
import com.zenvavia.aiwriter.room.RoomAiWriterDatabase
import com.zenvavia.aiwriter.room.bean.WeikeEntity
import com.zenvavia.aiwriter.util.RecorderManager
import com.zenvavia.aiwriter.util.TimeUtils
import java.io.File

class EditWeikeViewModel(val weike: WeikeEntity, application: Application) : AndroidViewModel(application) {

    companion object {
        fun createSuffix() = "_${TimeUtils.now()}"
    }

    /**
     * Only when this is true do saveIfNeeded save and trigger; nothing in this class sets it, so
     * the caller must.
     */
    var needsSave = false
    var audioRecorded = false
    var syncing = false
        private set
    var recordFileSyncing = false


    private val repository: WeikeRepository = WeikeRepository(RoomAiWriterDatabase.getInstance(application), WeikeApi.create())
    private val operationTrigger = MutableLiveData<Int>()
    private val apiResult = Transformations.map(operationTrigger) {
        // The trigger value is the operation code for operate, set only by saveIfNeeded (0)
        // and deleteWeike (2).
        repository.operate(operationTrigger.value!!, weike)
    }
    // Transformations run only while observed, so the view model observes its own result for the
    // operations to run.
    private val result = Transformations.switchMap(apiResult) { it }.apply { observeForever {} }

    private val syncStatus = MutableLiveData<NetworkState>()

    fun saveWeike() {
        repository.save(weike)
    }

    /**
     * 如果需要创建微课，则保存并触发创建。
     */
    fun saveIfNeeded(): Boolean {
        if (needsSave) {
            saveWeike()
            // Setting value rather than posting it requires the main thread, and because result is
            // observed forever, operate runs right away.
            operationTrigger.value = 0
            return true
        }
        return false
    }

    fun deleteWeike() {
        // Takes the same path as a save, with code 2 and the same weike.
        operationTrigger.value = 2
    }

    fun addRecordingFile(): File? {
        val file = RecorderManager.stopRecording()
        if (file != null) {
            // The entry is appended to the weike's own list, which the first recording creates.
            val list = (weike.recordFiles ?: ArrayList<FileBean>().also { weike.recordFiles = it }) as ArrayList<FileBean>
            val fb = FileBean().apply {
                name = file.name
                fileUrl = file.path
                modifyTime = TimeUtils.now()
                isNew = true
            }
            list.add(fb)

            // The index is the new entry's position: with two recordings already listed, the list
            // grows to three and the task gets 2. The task is keyed by weike.classId.
            val task = UploadTask(weike.classId, FileType.AUDIO_FILE, list.size-1).apply {
                remotePath = file.name
                remoteUrl = file.path
                totalBytes = TimeUtils.now()
            }
            queueUpload(task)
            return file
        }
        return null
    }

    /**
     * 添加上传任务。
     * @param uploadTask
     */
    fun queueUpload(uploadTask: UploadTask) {
        repository.addUploadTask(uploadTask)
    }
}
