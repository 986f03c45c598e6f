/*
 * Room DAO over the notes table with plain reads, a paged source and writes that replace rows on
 * key conflict. Rows are deleted either by entity, matched on primary key, or by noteId.
 */
package com.zenvavia.aiwriter.room.dao

import android.arch.paging.DataSource
import android.arch.persistence.room.Dao
import android.arch.persistence.room.Delete
import android.arch.persistence.room.Insert
import android.arch.persistence.room.OnConflictStrategy
import android.arch.persistence.room.Query
import android.arch.persistence.room.Update
import com.zenvavia.aiwriter.room.bean.NoteEntity

@Dao
interface NoteDao {
    @Query("SELECT * FROM notes")
    fun getNotes(): MutableList<NoteEntity>
    /**
     * Returns a list of at most one note, the most recently modified, and an empty list when the
     * table is empty.
     */
    @Query("SELECT * FROM notes ORDER BY modifyTime DESC LIMIT 1")
    fun getLastNote(): MutableList<NoteEntity>
    /**
     * Newest first; Room invalidates the paged source when notes changes, so the pages reload.
     */
    @Query("SELECT * FROM notes ORDER BY modifyTime DESC")
    fun getNotesAsDataSource(): DataSource.Factory<Int, NoteEntity>
    @Query("SELECT * FROM notes where noteId = :id")
    fun getNote(id: String): MutableList<NoteEntity>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(note: NoteEntity)

    @Delete
    fun delete(note: NoteEntity)

    @Query("DELETE FROM notes where noteId = :id")
    fun delete(id: String)

    @Query("delete from notes")
    fun deleteAll()

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(notes: MutableList<NoteEntity>)

    @Update(onConflict = OnConflictStrategy.REPLACE)
    fun update(note: NoteEntity)
}
