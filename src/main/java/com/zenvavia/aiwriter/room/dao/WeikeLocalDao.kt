/*
 * Room DAO with the same shape as the weikes DAO but over the separate weikes_local table, so rows
 * here and in weikes are stored and deleted independently. Writes replace rows on a primary key
 * conflict, and entity deletes match on that key.
 */
package com.zenvavia.aiwriter.room.dao

import android.arch.paging.DataSource
import android.arch.persistence.room.Dao
import android.arch.persistence.room.Delete
import android.arch.persistence.room.Insert
import android.arch.persistence.room.OnConflictStrategy
import android.arch.persistence.room.Query
import android.arch.persistence.room.Update
import com.zenvavia.aiwriter.room.bean.WeikeLocalEntity

@Dao
interface WeikeLocalDao {
    /**
     * One class's local weikes, newest first; a classId with no rows gives an empty list.
     */
    @Query("SELECT * FROM weikes_local where classId = :classId ORDER BY createTime DESC")
    fun getWeikes(classId: String): MutableList<WeikeLocalEntity>
    @Query("SELECT * FROM weikes_local ORDER BY createTime DESC LIMIT 1")
    fun getLastWeike(): MutableList<WeikeLocalEntity>
    @Query("SELECT * FROM weikes_local ORDER BY createTime DESC")
    fun getWeikesAsDataSource(): DataSource.Factory<Int, WeikeLocalEntity>
    @Query("SELECT * FROM weikes_local")
    fun getAllWeikes(): MutableList<WeikeLocalEntity>
    @Query("SELECT * FROM weikes_local where weikeId = :id")
    fun getWeike(id: String): WeikeLocalEntity

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(weike: WeikeLocalEntity)

    @Delete
    fun delete(weike: WeikeLocalEntity)

    /**
     * Clears one class only: rows whose classId equals id are removed and other classes stay.
     */
    @Query("DELETE FROM weikes_local where classId = :id")
    fun deleteAll(id: String)

    /**
     * Deletes by weikeId; an id with no row changes nothing.
     */
    @Query("DELETE FROM weikes_local where weikeId = :id")
    fun delete(id: String)


    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(weikes: MutableList<WeikeLocalEntity>)

    @Update(onConflict = OnConflictStrategy.REPLACE)
    fun update(weike: WeikeLocalEntity)

}
