/*
 * Pairs a PenCacheStatus with the NoteCache it describes, as one immutable value.
 */
package com.zenvavia.lib.pen.cache

data class PenCacheStatusModel(
    val status: PenCacheStatus,
    val cacheData: NoteCache
)
