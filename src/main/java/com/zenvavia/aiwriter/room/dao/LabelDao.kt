/*
 * Room DAO over the labels table: reads all rows, one row by id or by exact content, and writes
 * with insert, update and delete. Both insert forms replace a row whose primary key already
 * exists.
 */
package com.zenvavia.aiwriter.room.dao

import android.arch.persistence.room.Dao
import android.arch.persistence.room.Delete
import android.arch.persistence.room.Insert
import android.arch.persistence.room.OnConflictStrategy
import android.arch.persistence.room.Query
import android.arch.persistence.room.Update
import com.zenvavia.aiwriter.room.bean.LabelEntity

@Dao
interface LabelDao {
    @Query("SELECT * FROM labels")
    fun getLabels(): MutableList<LabelEntity>
    @Query("SELECT * FROM labels where id = :id")
    fun getLabel(id: String): LabelEntity
    /**
     * Matches the whole content string exactly, with no pattern matching.
     */
    @Query("SELECT * FROM labels where content = :content")
    fun getLabelByContent(content: String): LabelEntity
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(label: LabelEntity)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(labels: MutableList<LabelEntity>)

    @Update(onConflict = OnConflictStrategy.REPLACE)
    fun update(label: LabelEntity)

    @Query("delete from labels")
    fun deleteAll()

    @Delete
    fun delete(label: LabelEntity)
}
