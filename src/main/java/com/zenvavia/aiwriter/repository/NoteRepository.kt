/*
 * Keeps notes in the local Room database and syncs them with the server through NoteApi, reporting
 * each outcome as a NetworkState in a LiveData. A save writes the row first, then either creates
 * the note remotely for a local id or updates it. Creation moves the row, its recognition, its
 * cached pen pages and its pending upload tasks from the local id to the server id before
 * uploading. Both sync paths end in uploadTasks, which sends the note's queued tasks and posts one
 * final state. Deletion removes the row and the pen cache model, after a server delete unless the
 * note is local.
 */
package com.zenvavia.aiwriter.repository

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import com.zenvavia.aiwriter.Logger
import com.zenvavia.aiwriter.api.NoteApi
import com.zenvavia.aiwriter.api.subscribeWithCallbacks
import com.zenvavia.aiwriter.model.EditNoteResult
import com.zenvavia.aiwriter.oss.UploadManager
import com.zenvavia.aiwriter.oss.UploadTask
import com.zenvavia.aiwriter.room.RoomAiWriterDatabase
import com.zenvavia.aiwriter.room.bean.NoteEntity
import com.zenvavia.aiwriter.util.TimeUtils
import com.zenvavia.lib.pen.cache.PenCacheManager
import com.tencent.stat.StatService

class NoteRepository(val db: RoomAiWriterDatabase, private val editNoteApi: NoteApi) {


    // Notes not yet created on the server carry an id starting with "_"
    private fun isLocalNote(note: NoteEntity) = note.noteId.startsWith("_")

    /**
     * Upserts by noteId: if any row with that id exists it is updated, otherwise the note is
     * inserted.
     */
    fun saveNote(note: NoteEntity) {
        if (db.noteDao().getNote(note.noteId).isNotEmpty()) {
            db.noteDao().update(note)
        } else {
            db.noteDao().insert(note)
        }
    }

    /**
     * The local save happens before the network call, so the note is kept even when sync fails;
     * the returned LiveData receives the outcome later.
     */
    fun saveAndSync(note: NoteEntity): LiveData<NetworkState> {
        saveNote(note)

        return if (isLocalNote(note)) {
            createNote(note)
        } else {
            updateNote(note)
        }
    }

    /**
     * Unlike saveAndSync, this neither saves locally first nor returns a sync state, and does
     * nothing for notes that already have a server id.
     */
    fun createIfLocal(note: NoteEntity) {
        if (isLocalNote(note)) {
            createNote(note)
        }
    }

    fun deleteNote(note: NoteEntity): LiveData<NetworkState> {
        val returnLiveData = MutableLiveData<NetworkState>()

        // A local note has no server copy, so it is removed at once and SUCCESS is set before
        // returning; the first argument 2 is the same code handleNote uses for delete, while the
        // save paths use 0.
        if (isLocalNote(note)) {
            db.noteDao().delete(note)
            PenCacheManager.getInstance().removeModel(note.noteId, true)
            returnLiveData.value = NetworkState(2, Status.SUCCESS)
        } else {
            editNoteApi.deleteNote(note).subscribeWithCallbacks(
                {
                    if (it.isSuccess()) {
                        // Local data is removed only after the server confirms, so on an error
                        // code or a request error the row and the pen cache stay.
                        db.noteDao().delete(note)
                        PenCacheManager.getInstance().removeModel(note.noteId, true)
                        returnLiveData.value = NetworkState(2, Status.SUCCESS)
                    } else {
                        returnLiveData.value = NetworkState(2, Status.FAILED, "errorCode:" + it.errorCode)
                    }

                },
                {
                    returnLiveData.value = NetworkState(2, Status.FAILED, it.message)
                }
            )
        }
        return returnLiveData
    }

    fun getLastNote(): NoteEntity? {
        val noteList = db.noteDao().getLastNote()
        // The DAO returns a list; its first element is taken, and an empty list gives null.
        return if (noteList.isNotEmpty()) {
            noteList[0]
        } else {
            null
        }
    }

    private fun createNote(note: NoteEntity): LiveData<NetworkState> {
        StatService.trackCustomKVEvent(null, "createNote", null)

        val returnLiveData = MutableLiveData<NetworkState>()

        editNoteApi.createNote(note).subscribeWithCallbacks(
            { it ->
                if (it.isSuccess()) {
                    val oldNoteId = note.noteId
                    val result: EditNoteResult? = it.getResult()

                    // A successful response that carries no result is reported as a failure by the
                    // run block below.
                    result?.let {
                        // The delete runs while the note still carries the local id; the note is
                        // then inserted again under the server id instead of updated.
                        db.noteDao().run {
                            delete(note)
                        }

                        note.noteId = result.noteId
                        db.noteDao().insert(note)
                        // A recognition kept under the local id goes with the note to its new id.
                        db.recognizeDao().getRecognizeByNoteId(oldNoteId)?.let { recognition ->
                            db.recognizeDao().delete(recognition)
                            recognition.noteId = note.noteId
                            db.recognizeDao().insert(recognition)
                        }

                        // The pen pages are copied to the new id before anything else; only when
                        // the copy succeeds are upload tasks moved and sent, otherwise the sync
                        // fails with the local row already replaced.
                        PenCacheManager.getInstance().copyPages(oldNoteId, note.noteId) { success ->
                            if (success) {
                                // The loaded model is not used; this callback only orders the task
                                // move and the upload after loading.
                                PenCacheManager.getInstance().getModel(note.noteId) { model ->
                                    moveUploadTasks(oldNoteId, note.noteId)
                                    uploadTasks(note, returnLiveData)
                                }

                            } else {
                                returnLiveData.value = NetworkState(0, Status.FAILED, "move cache failed")
                            }
                        }


                    } ?: run {
                        returnLiveData.value = NetworkState(0, Status.FAILED, "errorCode:" + it.errorCode)
                    }

                } else {
                    returnLiveData.value = NetworkState(0, Status.FAILED, "errorCode:" + it.errorCode)
                }

            },
            {
                returnLiveData.value = NetworkState(0, Status.FAILED, it.message)
            }
        )

        return returnLiveData
    }

    /**
     * The note already has a server id, so a successful update is followed only by sending its
     * pending uploads.
     */
    private fun updateNote(note: NoteEntity): LiveData<NetworkState> {
        val returnLiveData = MutableLiveData<NetworkState>()

        editNoteApi.updateNote(note).subscribeWithCallbacks(
            {
                if (it.isSuccess()) {
                    uploadTasks(note, returnLiveData)
                } else {
                    returnLiveData.value = NetworkState(0, Status.FAILED, "errorCode:" + it.errorCode)
                }
            },
            {
                returnLiveData.value = NetworkState(0, Status.FAILED, it.message)

            }
        )
        return returnLiveData
    }


    /**
     * Operation 0 saves and syncs and 2 deletes; any other value returns an empty LiveData that
     * never receives a state.
     */
    fun handleNote(operation: Int, note: NoteEntity): LiveData<NetworkState> {
        return when (operation) {
            0 -> saveAndSync(note)
            2 -> deleteNote(note)
            else -> MutableLiveData()
        }

    }

    /**
     * States are posted with postValue here because upload callbacks arrive on the upload thread.
     * With no current pen model or no queued tasks for this note, the sync counts as successful at
     * once.
     */
    private fun uploadTasks(entity: NoteEntity, resultLiveData: MutableLiveData<NetworkState>) {

        val currentTime = TimeUtils.instance.now()

        if (PenCacheManager.getInstance().getCurrentModel() == null) {
            resultLiveData.postValue(NetworkState(0, Status.SUCCESS))
            return
        }

        val taskList = db.uploadTaskDao().getTasksById(entity.noteId)

        if (taskList.isEmpty()) {
            resultLiveData.postValue(NetworkState(0, Status.SUCCESS))
            return
        }

        // Each task's totalBytes is set to the time this sync began.
        taskList.forEach {
            it.totalBytes = currentTime
        }
        // The upload callbacks run one after another on the upload thread.
        var unfinished = taskList.size
        var failed = false
        UploadManager.getInstance().upload(taskList) { task, resultData, progress, isComplete ->

            Logger.error("upload", "$progress.........$resultData")

            // Only uploaded tasks are deleted; a failed task stays for the next sync. Progress must
            // be exactly 1f to count as success, and one state is posted once every task has
            // completed, failed if any of them failed.
            if (isComplete) {
                if (progress == 1f) {
                    db.uploadTaskDao().delete(task)
                } else {
                    failed = true
                }
                // With three tasks, unfinished goes 2, 1, 0, so only the third completion passes
                // this check and posts, whatever order they finish in.
                if (--unfinished > 0) return@upload

                if (!failed) {
                    resultLiveData.postValue(NetworkState(0, Status.SUCCESS))
                } else {
                    resultLiveData.postValue(NetworkState(0, Status.FAILED, "upload failed"))
                }
            }

        }
    }


    /**
     * Each task is rebuilt under the new id rather than edited, keeping file type, index, session
     * and totalBytes. The old id in the remote path is replaced with the new one, and the URL is
     * derived from that new path; the new task is inserted before the old one is deleted.
     */
    private fun moveUploadTasks(oldId: String, newId: String) {
        db.uploadTaskDao().getTasksById(oldId).forEach {
            val newTask = UploadTask(newId, it.fileType, it.index)
            newTask.noteId = newId
            newTask.sessionId = it.sessionId

            newTask.remotePath = PenCacheManager.getInstance().replaceKeyInName(it.remotePath, oldId, newId)
            newTask.remoteUrl = PenCacheManager.getInstance().getFilePath(newTask.remotePath, newId)
            newTask.totalBytes = it.totalBytes
            db.uploadTaskDao().insert(newTask)
            db.uploadTaskDao().delete(it)
        }
    }



    /**
     * Stored tasks are found by uploadTasks through their note id on the note's next successful
     * sync.
     */
    fun addUploadTask(uploadTask: UploadTask) {
        db.uploadTaskDao().insert(uploadTask)
    }

    companion object {

    }
}
