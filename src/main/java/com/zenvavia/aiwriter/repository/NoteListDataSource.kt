/*
 * Loads pages of notes from the network, keyed by note id, and uses listType to choose between
 * search and label endpoints. loadInitial fetches the first page and updates both networkState and
 * initialLoadState. loadAfter fetches later pages from the last item's key and updates only
 * networkState. Each failure stores a closure in pendingRetry that repeats the same load, and
 * retry() runs it once on retryExecutor. A successful load clears it.
 */
package com.zenvavia.aiwriter.repository

import android.arch.lifecycle.MutableLiveData
import android.arch.paging.ItemKeyedDataSource
import com.zenvavia.aiwriter.Logger
import com.zenvavia.aiwriter.api.NoteListApi
import com.zenvavia.aiwriter.api.subscribeWithCallbacks
import com.zenvavia.aiwriter.room.bean.NoteEntity
import java.util.concurrent.Executor

class NoteListDataSource(private val noteListApi: NoteListApi,
                         private val keyword: String,
                         private val listType: Int,
                         private val retryExecutor: Executor) : ItemKeyedDataSource<String, NoteEntity>() {

    // Re-runs the last failed load when retry() is called
    private var pendingRetry: (() -> Unit)? = null

    /**
     * The stored retry is taken and cleared before it is scheduled, so a second retry() call
     * before it runs does nothing. If the retried load fails again, it stores a new closure.
     */
    fun retry() {
        val prevRetry = pendingRetry
        pendingRetry = null
        prevRetry?.let {
            retryExecutor.execute {
                it.invoke()
            }
        }
    }

    /**
     * Set by both initial and later loads, unlike initialLoadState, which only loadInitial touches.
     */
    val networkState = MutableLiveData<NetworkState>()
    /**
     * Only a successful initial load sets this, from the response's totalCount. Later pages leave
     * it unchanged.
     */
    private val _totalCount = MutableLiveData<Int>()


    val totalCount: MutableLiveData<Int>
        get() = _totalCount

    val initialLoadState = MutableLiveData<NetworkState>()


    /**
     * The paging library passes the id of the last loaded item as params.key to loadAfter.
     */
    override fun getKey(item: NoteEntity): String = item.noteId

    override fun loadInitial(params: LoadInitialParams<String>, callback: LoadInitialCallback<NoteEntity>) {
        // listType 1 selects the search endpoint, and any other value loads notes by label. Both
        // calls use keyword and the requested page size.
        val call = if (listType == 1) noteListApi.searchNotes(params.requestedLoadSize, keyword) else noteListApi.getNotesByLabel(params.requestedLoadSize, keyword)
        networkState.postValue(NetworkState.loading())
        initialLoadState.postValue(NetworkState.loading())
        call.subscribe({
            if (it.isSuccess()) {
                val items = it.result?.list ?: emptyList()
                pendingRetry = null
                _totalCount.postValue(it.result.totalCount)
                networkState.postValue(NetworkState.loaded())
                initialLoadState.postValue(NetworkState.loaded())
                callback.onResult(items)
            } else {
                // A response that arrives but is not a success is reported with its error code.
                // The closure reuses the same params and callback, so the retried page goes to the
                // same place.
                pendingRetry = {
                    loadInitial(params, callback)
                }
                val error = NetworkState.error(it.errorCode.toString())
                networkState.postValue(error)
                initialLoadState.postValue(error)
            }

        }) {
            pendingRetry = {
                loadInitial(params, callback)
            }
            val error = NetworkState.error(it.message ?: "unknown error")
            networkState.postValue(error)
            initialLoadState.postValue(error)
        }
    }

    override fun loadAfter(params: LoadParams<String>, callback: LoadCallback<NoteEntity>) {
        networkState.postValue(NetworkState.loading())
        val call = if (listType == 1) noteListApi.searchNotesBefore(params.requestedLoadSize, keyword, params.key) else noteListApi.getNotesByLabelBefore(params.requestedLoadSize, keyword, params.key)
        call.doFinally{Logger.error("doFinally")}.subscribeWithCallbacks(
                {
                    if (it.isSuccess()) {
                        val items = it.result?.list ?: emptyList()
                        pendingRetry = null

                        networkState.postValue(NetworkState.loaded())
                        callback.onResult(items)
                    } else {
                        pendingRetry = {
                            loadAfter(params, callback)
                        }
                        networkState.postValue(NetworkState.error("error code: ${it.errorCode}"))
                    }
                }) {
            pendingRetry = {
                loadAfter(params, callback)
            }
            networkState.postValue(NetworkState.error(it.message ?: "unknown error"))
        }

    }

    /**
     * The callback is never called here, so no notes are ever loaded before the first page.
     */
    override fun loadBefore(params: LoadParams<String>, callback: LoadCallback<NoteEntity>) {
    }


}
