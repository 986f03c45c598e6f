/*
 * Room DAO over upload_task rows grouped by noteId. Tasks are read, deleted or reassigned per
 * note, and both inserts replace a task whose primary key already exists.
 */
package com.zenvavia.aiwriter.room.dao

import android.arch.persistence.room.Dao
import android.arch.persistence.room.Delete
import android.arch.persistence.room.Insert
import android.arch.persistence.room.OnConflictStrategy
import android.arch.persistence.room.Query
import android.arch.persistence.room.Update
import com.zenvavia.aiwriter.oss.UploadTask

@Dao
interface UploadTaskDao {
    @Query("SELECT * FROM upload_task where noteId = :id")
    fun getTasksById(id: String): MutableList<UploadTask>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(task: UploadTask)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(tasks: MutableList<UploadTask>)

    @Update(onConflict = OnConflictStrategy.REPLACE)
    fun update(task: UploadTask)

    @Delete
    fun delete(task: UploadTask)

    @Query("DELETE FROM upload_task where noteId = :id")
    fun deleteById(id: String)

    @Query("delete from upload_task")
    fun deleteAll()

    /**
     * Moves every task of oldNoteId to newNoteId, so the queued uploads stay with a note whose id
     * changes.
     */
    @Query("UPDATE upload_task SET noteId = :newNoteId where noteId = :oldNoteId")
    fun updateNoteId(oldNoteId: String, newNoteId: String)

    /**
     * Oldest first by timestamp. fileType is compared as an Int, so a code no row uses returns an
     * empty list.
     */
    @Query("SELECT * FROM upload_task where noteId = :noteId AND fileType = :fileType ORDER BY timestamp ASC" )
    fun getCacheFilesByType(noteId: String, fileType: Int): MutableList<UploadTask>
}
