/*
 * Keeps weike records in the local Room database in step with the remote WeikeApi, and reports
 * each remote operation through a LiveData of NetworkState tagged 0 for a submit and 2 for a
 * delete. A weike whose classId begins with an underscore exists only locally. Submitting it
 * creates it remotely, swaps the local id for the server's id in the database and the pen cache,
 * and moves its upload tasks to the new id. Any other weike is edited in place remotely. After
 * either path, pending upload tasks are sent through UploadManager, and the LiveData receives a
 * failure or the final result.
 */
package com.zenvavia.aiwriter.repository

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import com.zenvavia.aiwriter.Logger
import com.zenvavia.aiwriter.api.WeikeApi
import com.zenvavia.aiwriter.api.subscribeWithCallbacks
import com.zenvavia.aiwriter.oss.UploadManager
import com.zenvavia.aiwriter.oss.UploadTask
import com.zenvavia.aiwriter.room.RoomAiWriterDatabase
import com.zenvavia.aiwriter.room.bean.WeikeEntity
import com.zenvavia.aiwriter.util.TimeUtils
import com.zenvavia.lib.pen.cache.PenCacheManager
import com.tencent.stat.StatService

class WeikeRepository(val db: RoomAiWriterDatabase, private val editWeikeApi: WeikeApi) {

    /**
     * Only local storage is touched here: a local-only weike is inserted as a new row and a
     * server-backed one updates its existing row.
     */
    fun save(weike: WeikeEntity) {
        if (isLocalWeike(weike)) {
            db.weikeDao().insert(weike)
        } else {
            db.weikeDao().update(weike)
        }
    }

    /**
     * A leading underscore marks a weike not yet created on the server, so "_1" counts as local
     * and "42" as remote.
     */
    private fun isLocalWeike(weike: WeikeEntity) = weike.classId.startsWith("_")

    fun submit(weike: WeikeEntity): LiveData<NetworkState> {
        return if (isLocalWeike(weike)) {
            createRemote(weike)
        } else {
            editRemote(weike)
        }
    }

    fun delete(weike: WeikeEntity): LiveData<NetworkState> {
        val liveData = MutableLiveData<NetworkState>()
        if(isLocalWeike(weike)){
            db.weikeDao().delete(weike)
            PenCacheManager.getInstance().removeModel(weike.classId, true)
            // A local-only weike has nothing on the server, so the success state is set before the
            // LiveData is even returned.
            liveData.value = NetworkState(2, Status.SUCCESS)
            return liveData
        }

        // The row and cached pages are removed only after the server reports success, so a failed
        // or erroring call leaves the weike intact.
        editWeikeApi.editNoteEmpty(weike).subscribeWithCallbacks({
            if (it.isSuccess) {
                db.weikeDao().delete(weike)
                PenCacheManager.getInstance().removeModel(weike.classId, true)
                liveData.value = NetworkState(2, Status.SUCCESS)
            } else {
                liveData.value = NetworkState(2, Status.FAILED, "errorCode:${it.errorCode}")
            }

        }, {
            liveData.value = NetworkState(2, Status.FAILED, it.message)
        })

        return liveData
    }

    private fun createRemote(entity: WeikeEntity): LiveData<NetworkState> {
        StatService.trackCustomKVEvent(null, "createNote", null)
        val liveData = MutableLiveData<NetworkState>()

        editWeikeApi.uploadNewWeike(entity).subscribeWithCallbacks({ uploadResult ->
            if (uploadResult.isSuccess && uploadResult.result != null) {
                val localClassId = entity.classId
                // The row is deleted and reinserted because its key changes from the local id to
                // the server's. The old id is kept in localClassId to move the cached pages and
                // upload tasks.
                db.weikeDao().delete(entity)
                entity.classId = uploadResult.result!!.classId.toString()
                db.weikeDao().insert(entity)

                // Tasks are migrated and uploaded only after the pages are copied and the model
                // for the new id is loaded. A failed copy ends the submit with a failure, while
                // the row already carries the server id.
                PenCacheManager.getInstance().copyPages(localClassId, entity.classId) {
                    if (it) {
                        PenCacheManager.getInstance().getModel(entity.classId) {
                            migrateUploadTasks(localClassId, entity.classId)
                            uploadPendingTasks(entity, liveData)
                        }
                    } else {
                        liveData.value = NetworkState(0, Status.FAILED, "move cache failed")
                    }
                }

            } else {
                liveData.value = NetworkState(0, Status.FAILED, "errorCode:${uploadResult.errorCode}")
            }

        }, {
            liveData.value = NetworkState(0, Status.FAILED, it.message)
        })


        return liveData
    }

    private fun editRemote(weike: WeikeEntity): LiveData<NetworkState> {
        val liveData = MutableLiveData<NetworkState>()
        // An existing weike keeps its id, so no cache or task migration is needed before its
        // pending uploads are sent.
        editWeikeApi.uploadWeikeWithClass(weike).subscribeWithCallbacks({
            if (it.isSuccess) {
                uploadPendingTasks(weike, liveData)
            } else {
                liveData.value = NetworkState(0, Status.FAILED, "errorCode:${it.errorCode}")
            }


        }, {
            liveData.value = NetworkState(0, Status.FAILED, it.message)
        })

        return liveData
    }

    // 0 submits the weike, 2 deletes it; any other value yields an empty LiveData
    fun operate(operation: Int, weike: WeikeEntity): LiveData<NetworkState> {
        val liveData = MutableLiveData<NetworkState>()

        when (operation) {
            2 -> {
                return delete(weike)
            }

            0 -> return submit(weike)
        }
        return liveData
    }

    /**
     * Each task under the old id is rebuilt under the new id, with its remote path rewritten to
     * the new key and its URL derived from that path. The old row is deleted only after the new
     * one is inserted.
     */
    private fun migrateUploadTasks(oldClassId: String, newClassId: String) {
        val tasks = db.uploadTaskDao().getTasksById(oldClassId)

        for (task in tasks) {
            val newTask = UploadTask(newClassId, task.fileType, task.index)
            newTask.errorMessage = newClassId
            newTask.sessionId = task.sessionId

            newTask.remotePath = PenCacheManager.getInstance().replaceKeyInName(task.remotePath, oldClassId, newClassId)

            newTask.remoteUrl = PenCacheManager.getInstance().getFilePath(newTask.remotePath, newClassId)
            newTask.totalBytes = task.totalBytes
            db.uploadTaskDao().insert(newTask)
            db.uploadTaskDao().delete(task)
        }
    }

    private fun uploadPendingTasks(entity: WeikeEntity, liveData: MutableLiveData<NetworkState>) {
        val finishedTimeMs = TimeUtils.now()
        // postValue is used because this runs from network and cache callbacks. With no current
        // pen model, success is posted without uploading anything.
        if (PenCacheManager.getInstance().currentModel == null) {
            liveData.postValue(NetworkState(0, Status.SUCCESS))
            return
        }

        val pendingTasks = db.uploadTaskDao().getTasksById(entity.classId)
        if (pendingTasks.isEmpty()) {
            liveData.postValue(NetworkState(0, Status.SUCCESS))
            return
        }
        for (task in pendingTasks) {
            task.totalBytes = finishedTimeMs
        }
        // The upload callbacks run one after another on the upload thread.
        var unfinished = pendingTasks.size
        var failed = false

        UploadManager.getInstance().upload(pendingTasks) { task, resultData, progress, end ->

            Logger.error("upload", progress.toString() + "........." + resultData)

            // Only a task that succeeded is deleted; a failed one stays for the next submit. The
            // result is posted once every task has finished, failed if any of them failed.
            if (end) {
                if (progress == 1f) {
                    db.uploadTaskDao().delete(task)
                } else {
                    failed = true
                }
                // With three tasks, the first two ends return here, and only the third reaches the
                // posting code.
                if (--unfinished > 0) return@upload

                if (!failed) {
                    liveData.postValue(NetworkState(0, Status.SUCCESS))
                } else {
                    liveData.postValue(NetworkState(0, Status.FAILED, "upload failed"))
                }
            }
        }
    }

    /**
     * The task is only stored. It is sent when a later submit of its weike reaches
     * uploadPendingTasks.
     */
    fun addUploadTask(uploadTask: UploadTask) {
        db.uploadTaskDao().insert(uploadTask)
    }

    companion object
}
