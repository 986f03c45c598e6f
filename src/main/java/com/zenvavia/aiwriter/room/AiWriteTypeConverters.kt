/*
 * Room type converters that let entities store dates, lists, bean objects and FileType in plain
 * columns. Dates become epoch milliseconds, lists and beans become JSON text through the shared
 * GsonUtils instance, and FileType becomes its integer value. Each forward converter has a
 * matching reverse one. Forward converters pass null through as null. The reverse list and bean
 * converters never return null: they substitute an empty list or a default-constructed bean, so a
 * stored null column reads back as an empty value.
 */
package com.zenvavia.aiwriter.room

import android.arch.persistence.room.TypeConverter
import com.zenvavia.aiwriter.constants.FileType
import com.zenvavia.aiwriter.model.FileBean
import com.zenvavia.aiwriter.model.ImagesBean
import com.zenvavia.aiwriter.room.bean.LabelEntity
import com.zenvavia.aiwriter.util.GsonUtils
import com.google.gson.reflect.TypeToken
import java.util.ArrayList
import java.util.Date

/**
 * @description : Room类型转换器
 */

class AiWriteTypeConverters {

    @TypeConverter
    fun fromTimestamp(value: Long?): Date? {
        // Milliseconds since the epoch, and a null column stays null.
        return value?.let { Date(it) }
    }

    @TypeConverter
    fun dateToTimestamp(date: Date?): Long? {
        return date?.time
    }

    /**
     * List<String> to String
     */
    @TypeConverter
    fun convertStringList(data: List<String>?): String? {
        // A null list stores a null column, not an empty JSON array "[]", so null and empty lists
        // are stored differently.
        data?.let {
            return GsonUtils.instance.toJson(data)
        }
        return null
    }

    /**
     * String to List<String>
     */
    @TypeConverter
    fun revertStringList(value: String?): List<String> {
        value?.let {
            // The TypeToken keeps the generic element type at runtime, which erasure would
            // otherwise drop before Gson sees it.
            val listType = object : TypeToken<List<String?>>() {}.type
            return GsonUtils.instance.fromJsonList(value, listType)
        }
        return ArrayList()
    }

    /**
     * List<LabelEntity> to String
     */
    @TypeConverter
    fun convertLabelList(data: List<LabelEntity>?): String? {
        data?.let {
            return GsonUtils.instance.toJson(data)
        }
        return null
    }

    /**
     * string to  List<LabelEntity>
     */
    @TypeConverter
    fun revertLabelList(value: String?): List<LabelEntity> {
        value?.let {
            // Without this TypeToken, Gson would have no element type and could not build
            // LabelEntity objects for the list.
            val listType = object : TypeToken<List<LabelEntity?>>() {}.type
            return GsonUtils.instance.fromJsonList(value, listType)
        }
        return ArrayList()
    }

    /**
     * List<FileBean> to String
     */
    @TypeConverter
    fun convertFileList(data: List<FileBean>?): String? {
        data?.let {
            return GsonUtils.instance.toJson(data)
        }
        return null
    }

    /**
     * String to  List<FileBean>
     */
    @TypeConverter
    fun revertFileList(value: String?): List<FileBean> {
        value?.let {
            val listType = object : TypeToken<List<FileBean?>>() {}.type
            return GsonUtils.instance.fromJsonList(value, listType)
        }
        return ArrayList()
    }

    /**
     * FileBean to String
     */
    @TypeConverter
    fun convertFileBean(data: FileBean?): String? {
        data?.let {
            return GsonUtils.instance.toJson(data)
        }
        return null
    }

    /**
     * String to FileBean
     */
    @TypeConverter
    fun revertFileBean(value: String?): FileBean {
        // A null column reads back as a fresh FileBean() rather than null, so a null field does
        // not survive a save and reload.
        value?.let {
            return GsonUtils.instance.fromJson(value, FileBean::class.java)
        }
        return FileBean()
    }

    /**
     * ImagesBean to String
     */
    @TypeConverter
    fun convertImagesBean(data: ImagesBean?): String? {
        data?.let {
            return GsonUtils.instance.toJson(data)
        }
        return null
    }

    /**
     * String to ImagesBean
     */
    @TypeConverter
    fun revertImagesBean(value: String?): ImagesBean {
        value?.let {
            return GsonUtils.instance.fromJson(value, ImagesBean::class.java)
        }
        return ImagesBean()
    }

    /**
     * FileType to Int
     */
    @TypeConverter
    fun convertFileType(type: FileType?): Int? {
        return type?.value
    }

    @TypeConverter
    fun revertFileType(value: Int?): FileType {
        return when(value){
            // Only a null column yields UNKNOWN here; every non-null int goes through
            // FileType.fromValue.
            null->FileType.UNKNOWN
            else->FileType.fromValue(value)
        }
    }
}
