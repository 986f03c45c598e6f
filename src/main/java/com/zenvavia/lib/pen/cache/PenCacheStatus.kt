/*
 * Only the names are declared; no values or behaviour are attached to them.
 */
package com.zenvavia.lib.pen.cache

/**
 * What happened to a NoteCache, posted through its statusLiveData.
 */
enum class PenCacheStatus {
    CREATED, FIRST_STROKE, NEW_STROKE, CLEARALL, CLEARCURPAGE, REMOVE_LAST, FINISHED, CACHE_SAVED, LOADED
}
