/*
 * Builds a paged, network-backed note search. Each fetchNotes call makes a new
 * NoteDataSourceFactory and wraps it in a LivePagedList that fetches on the shared five-thread
 * pool. The factory's current data source is followed through switchMap for initial-load state,
 * total count and page-load state. refresh invalidates that source, so LivePagedListBuilder asks
 * the factory for a new one; retry forwards to the source. Both do nothing while the factory has
 * produced no source yet, since dataSourceLiveData.value is then null.
 */
package com.zenvavia.aiwriter.repository

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.Transformations
import android.arch.paging.LivePagedListBuilder
import android.arch.paging.PagedList
import com.zenvavia.aiwriter.api.NoteListApi
import com.zenvavia.aiwriter.room.RoomAiWriterDatabase
import com.zenvavia.aiwriter.room.bean.NoteEntity
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class NoteSearchRepository(private val database: RoomAiWriterDatabase,
                           private val noteListApi: NoteListApi) {
    companion object

    private val dbExecutor: ExecutorService = Executors.newSingleThreadExecutor()
    /**
     * Five threads shared by page fetches and retries.
     */
    private val networkExecutor = Executors.newFixedThreadPool(5)

    /**
     * Returns a Listing of notes for the given keyword and list type.
     */
    fun fetchNotes(keyword: String, listType: Int): Listing<NoteEntity> {

        // The keyword and listType are fixed into this factory, so a different search needs a new
        // fetchNotes call rather than refresh.
        val sourceFactory = NoteDataSourceFactory(noteListApi, keyword, listType, networkExecutor)

        // Pages of 20 items, and the first load also asks for 20.
        val livePagedList =
                LivePagedListBuilder(sourceFactory,
                        PagedList.Config.Builder()
                                .setEnablePlaceholders(true)
                                .setPageSize(20)
                                .setInitialLoadSizeHint(20).build()).setFetchExecutor(networkExecutor).build()

        // switchMap always follows the newest data source, so after refresh() the new source's
        // states are observed.
        val refreshState = Transformations.switchMap(sourceFactory.dataSourceLiveData) {
            it.initialLoadState
        }
        // Before the factory has produced any source, this emits nothing.
        val count: LiveData<Int> = Transformations.switchMap(sourceFactory.dataSourceLiveData) {
            it.totalCount
        }
        val state: LiveData<NetworkState> = Transformations.switchMap(sourceFactory.dataSourceLiveData) {
            it.networkState
        }

        return Listing(
                totalCount = count,
                pagedList = livePagedList,
                networkState = state,
                refreshState = refreshState,
                refresh = {
                    sourceFactory.dataSourceLiveData.value?.invalidate()
                },
                retry = {
                    sourceFactory.dataSourceLiveData.value?.retry()
                }
        )
    }
}
