/*
 * Room DAO over the weikes table, keyed by weikeId and grouped by classId. Reads return one
 * class's rows, all rows, the newest row or a paged source, ordered by createTime descending
 * except for getAllWeikes and getWeike.
 */
package com.zenvavia.aiwriter.room.dao

import android.arch.paging.DataSource
import android.arch.persistence.room.Dao
import android.arch.persistence.room.Delete
import android.arch.persistence.room.Insert
import android.arch.persistence.room.OnConflictStrategy
import android.arch.persistence.room.Query
import android.arch.persistence.room.Update
import com.zenvavia.aiwriter.room.bean.WeikeEntity

@Dao
interface WeikeDao {
    @Query("SELECT * FROM weikes where classId = :classId ORDER BY createTime DESC")
    fun getWeikes(classId: String): MutableList<WeikeEntity>
    /**
     * At most one row: the newest weike across every class, or an empty list.
     */
    @Query("SELECT * FROM weikes ORDER BY createTime DESC LIMIT 1")
    fun getLastWeike(): MutableList<WeikeEntity>
    @Query("SELECT * FROM weikes ORDER BY createTime DESC")
    fun getWeikesAsDataSource(): DataSource.Factory<Int, WeikeEntity>
    @Query("SELECT * FROM weikes")
    fun getAllWeikes(): MutableList<WeikeEntity>
    @Query("SELECT * FROM weikes where weikeId = :id")
    fun getWeike(id: String): WeikeEntity

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(weike: WeikeEntity)

    @Delete
    fun delete(weike: WeikeEntity)

    /**
     * Removes only the rows of one class, those whose classId equals id.
     */
    @Query("DELETE FROM weikes where classId = :id")
    fun deleteAll(id: String)

    @Query("DELETE FROM weikes where weikeId = :id")
    fun delete(id: String)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(weikes: MutableList<WeikeEntity>)

    @Update(onConflict = OnConflictStrategy.REPLACE)
    fun update(weike: WeikeEntity)
}
