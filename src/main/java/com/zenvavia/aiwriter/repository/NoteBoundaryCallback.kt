/*
 * Paging boundary callback that fetches note pages from NoteListApi when the Room-backed list is
 * empty or scrolled to either end, then hands each response to handleResponse on ioExecutor. Every
 * fetch goes through PagingRequestHelper, which tracks its state for networkState and must always
 * be told recordSuccess or recordFailure. The initial load also publishes the server's total count
 * via totalCount. Loading newer notes uses the stored last-fetch time, which advances after each
 * successful fetch.
 */
package com.zenvavia.aiwriter.repository

import android.arch.lifecycle.MutableLiveData
import android.arch.paging.PagedList
import com.zenvavia.aiwriter.AppPrefs
import com.zenvavia.aiwriter.api.NoteListApi
import com.zenvavia.aiwriter.api.PagingRequestHelper
import com.zenvavia.aiwriter.api.createNetworkState
import com.zenvavia.aiwriter.api.subscribeWithCallbacks
import com.zenvavia.aiwriter.model.NoteListBean
import com.zenvavia.aiwriter.room.bean.NoteEntity
import com.zenvavia.aiwriter.util.TimeUtils
import java.util.concurrent.Executor

class NoteBoundaryCallback(
    private val noteListApi: NoteListApi,
    private val handleResponse: (NoteListBean) -> Unit,
    private val ioExecutor: Executor,
    private val pageSize: Int
) : PagedList.BoundaryCallback<NoteEntity>() {

    /**
     * Public so the listing's retry action can call retryAllFailed on it.
     */
    val requestHelper = PagingRequestHelper(ioExecutor)
    val networkState = requestHelper.createNetworkState()
    val totalCount: MutableLiveData<Int> = MutableLiveData()


    /**
     * 用来请求初始化的数据
     */
    override fun onZeroItemsLoaded() {

        requestHelper.request(PagingRequestHelper.RequestType.INITIAL) { callback ->
            noteListApi.getNoteList(pageSize)
                .subscribeWithCallbacks(
                    {
                        // Only the initial fetch sets the total note count.
                        totalCount.value = it.result.totalCount
                        // The write and recordSuccess run later on ioExecutor, not on this
                        // callback's thread.
                        dispatchResult(it.result, callback)
                    },
                    {
                        callback.recordFailure(it)
                    })
        }

    }

    /**
     * 用来向下分页处理
     */
    override fun onItemAtEndLoaded(itemAtEnd: NoteEntity) {
        // Fetches the next page after the oldest loaded note, keyed by itemAtEnd.noteId.
        requestHelper.request(PagingRequestHelper.RequestType.AFTER) { callback ->
            noteListApi.getNoteListBefore(pageSize, itemAtEnd.noteId)
                .subscribeWithCallbacks(
                    {
                        dispatchResult(it.result, callback)
                    }, {
                        callback.recordFailure(it)
                    })
        }
    }

    /**
     * Success is recorded only after handleResponse returns. If handleResponse throws,
     * recordSuccess is never reached.
     */
    private fun dispatchResult(
        result: NoteListBean,
        callback: PagingRequestHelper.Request.Callback
    ) = ioExecutor.execute {
        handleResponse(result)
        callback.recordSuccess()
    }

    /**
     * 用来向上分页处理
     */
    override fun onItemAtFrontLoaded(itemAtFront: NoteEntity) {
        // Asks for notes newer than AppPrefs.noteListLatestGetTime.
        requestHelper.request(PagingRequestHelper.RequestType.BEFORE) { callback ->
            noteListApi.getNoteListSince(pageSize, AppPrefs.noteListLatestGetTime)
                .subscribeWithCallbacks({
                    dispatchResult(it.result, callback)
                    // Runs as soon as the write has been queued, so the timestamp moves forward
                    // before the database write finishes.
                    AppPrefs.noteListLatestGetTime = TimeUtils.instance.now()
                }, {
                    callback.recordFailure(it)
                })
        }
    }
}
