/*
 * Runs paged note searches by keyword. search sets query, and the map builds one listing through
 * fetchNotes with the current searchType. pagedList, networkState, refreshState and resultCount
 * each switch onto that listing's LiveData. Nothing is fetched until search is first called.
 */
package com.zenvavia.aiwriter.viewmodel

import android.app.Application
import android.arch.lifecycle.AndroidViewModel
import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.Transformations
import com.zenvavia.aiwriter.api.NoteListApi
import com.zenvavia.aiwriter.repository.NoteSearchRepository
import com.zenvavia.aiwriter.room.RoomAiWriterDatabase

class SearchViewModel(application: Application) : AndroidViewModel(application) {

    companion object {

    }

    private val searchRepository = NoteSearchRepository(RoomAiWriterDatabase.getInstance(application), NoteListApi.create())

    private val query = MutableLiveData<String>()
    /**
     * Passed to every fetchNotes call; nothing in this class changes it from 1.
     */
    private var searchType = 1
    private var keyword = ""

    /**
     * Starts a search for the keyword; each call replaces the previous listing.
     */
    fun search(keyword: String) {
        this.keyword = keyword
        // setValue dispatches even when the keyword is unchanged, so repeating a search still
        // builds a new listing. It must run on the main thread.
        query.value = keyword
    }

    private val listing = Transformations.map(query) {
        searchRepository.fetchNotes(it, searchType)
    }

    val pagedList = Transformations.switchMap(listing) {
        it.pagedList
    }!!

    val networkState = Transformations.switchMap(listing) {
        it.networkState
    }!!

    val refreshState = Transformations.switchMap(listing) {
        it.refreshState
    }!!

    val resultCount = Transformations.switchMap(listing) {
        it.totalCount
    }!!

}
