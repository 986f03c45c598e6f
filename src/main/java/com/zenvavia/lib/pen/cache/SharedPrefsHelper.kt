/*
 * Wraps one SharedPreferences file, named after the app package and private to it, behind typed
 * get and set calls. init must run before any other call, because sp is lateinit and reading it
 * earlier throws UninitializedPropertyAccessException. Setters write with apply, which updates
 * in-memory values at once and saves to disk asynchronously.
 */
package com.zenvavia.lib.pen.cache

import android.content.Context
import android.content.SharedPreferences

object SharedPrefsHelper {

    private lateinit var sp: SharedPreferences

    @JvmStatic
    fun init(context: Context) {
        sp = context.applicationContext.getSharedPreferences(context.packageName, Context
                .MODE_PRIVATE)
    }

    fun setBoolean(key: String, value: Boolean) {
        with(sp.edit()) {
            putBoolean(key, value)
            apply()
        }
    }

    fun setLong(key: String, value: Long) {
        with(sp.edit()) {
            putLong(key, value)
            apply()
        }
    }

    fun setString(key: String, value: String) {
        with(sp.edit()) {
            putString(key, value)
            apply()
        }
    }

    fun getBoolean(key: String, defValue: Boolean): Boolean {
        return sp.getBoolean(key, defValue)
    }

    fun getLong(key: String, defValue: Long): Long {
        return sp.getLong(key, defValue)
    }

    fun getString(key: String, defValue: String): String {
        return sp.getString(key, defValue)
    }

    fun getStringOrEmpty(key: String): String {
        return getString(key, "")
    }

}
