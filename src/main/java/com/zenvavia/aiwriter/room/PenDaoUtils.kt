/*
 * Maps a pen MAC address to its stored name through the shared Room database.
 */
package com.zenvavia.aiwriter.room

import android.content.Context

/**
 * Looks up the names users gave their pens.
 */
object PenDaoUtils {

    /**
     * The stored name of the pen with this MAC address, or defaultName when none is stored.
     */
    fun getPenName(context: Context?, defaultName: String?, mac: String): String? {
        val pen = RoomAiWriterDatabase.getInstance(context).penDao().getPenByMacAddress(mac)
        // A stored row with a null name also falls back.
        return pen?.name ?: defaultName
    }
}
