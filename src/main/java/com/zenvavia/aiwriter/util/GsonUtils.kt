/*
 * Holds one shared Gson, built once when the object initializes, and routes all JSON conversion
 * through it. Every call therefore parses and writes Date fields with the same pattern.
 */
package com.zenvavia.aiwriter.util

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import java.lang.reflect.Type

object GsonUtils {
    // Callers also reach the object as GsonUtils.instance (Java: a static field).
    @JvmField
    val instance = this

    private val gson: Gson

    init {
        val gsonBuilder = GsonBuilder()
        gsonBuilder.setDateFormat("yyyy-MM-dd HH:mm:ss")
        gson = gsonBuilder.create()
    }

    fun toJson(`object`: Any): String {
        return gson.toJson(`object`)
    }

    fun <T> fromJson(gsonString: String, cls: Class<T>): T {
        return gson.fromJson(gsonString, cls)
    }

    /**
     * listType must carry the full generic type, such as one from a TypeToken.
     */
    fun <T> fromJsonList(gsonString: String, listType: Type): List<T> {
        return gson.fromJson(gsonString, listType)
    }
}
