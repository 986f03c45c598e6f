package com.zenvavia.aiwriter.repository

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.Transformations
import android.arch.paging.LivePagedListBuilder
import com.zenvavia.aiwriter.AppPrefs
import com.zenvavia.aiwriter.Logger
import com.zenvavia.aiwriter.UserStore
import com.zenvavia.aiwriter.api.NoteListApi
import com.zenvavia.aiwriter.api.subscribeWithCallbacks
import com.zenvavia.aiwriter.model.NoteListBean
import com.zenvavia.aiwriter.room.RoomAiWriterDatabase
import com.zenvavia.aiwriter.room.bean.NoteEntity
import com.zenvavia.aiwriter.util.TimeUtils
import java.util.concurrent.Executors

class NoteListingRepository(
    val db: RoomAiWriterDatabase,
    private val noteListApi: NoteListApi,
    private val pageSize: Int = DEFAULT_PAGE_SIZE
) {

    // thread pool used for disk access，限制了线程池的大小
    private val diskIOExecutor = Executors.newSingleThreadExecutor()

    // The signed-in user whose notes this repository lists.
    private val uid = UserStore.getUid()


    /**
     * A null result writes nothing. A null deleteInfo deletes nothing and inserts result.list.
     */
    private fun insertResultIntoDb(result: NoteListBean?) {

        if (result == null) {
            return
        }

        // "increment" (or no deleteInfo) deletes the listed notes and inserts result.list in one
        // transaction. "all" clears the table and inserts result.list in one transaction. Any other
        // value changes nothing.
        when (result.deleteInfo?.deleteType) {
            "increment", null -> {
                db.runInTransaction(Runnable {
                    // A page that arrives after its user logged out is dropped, so it never reaches
                    // the next user's list.
                    if (uid != UserStore.getUid()) return@Runnable
                    result.deleteInfo?.deleteList?.forEach {
                        Logger.error("delete note -> $it")
                        db.noteDao().delete(it)
                    }
                    // 插入 note 列表
                    db.noteDao().insert(result.list)
                })
            }

            "all" -> db.runInTransaction(Runnable {
                if (uid != UserStore.getUid()) return@Runnable
                db.noteDao().deleteAll()
                db.noteDao().insert(result.list)
            })
        }
    }

    /**
     * 刷新预备的 note 列表
     */
    private fun refreshFirstPage(): LiveData<NetworkState> {
        val refreshState = MutableLiveData<NetworkState>()
        refreshState.value = NetworkState.LOADING

        noteListApi.getNoteList(pageSize)
            .doFinally(LogFinallyAction)
            .subscribeWithCallbacks({
                diskIOExecutor.execute {
                    // Clearing and reloading in one transaction means observers never see an empty
                    // table between the two steps.
                    db.runInTransaction(Runnable {
                        db.noteDao().deleteAll()
                        insertResultIntoDb(it.result)
                    })
                    // A front load then fetches only the notes changed since this refresh.
                    AppPrefs.noteListLatestGetTime = TimeUtils.instance.now()
                    refreshState.postValue(NetworkState.LOADED)
                }
            }, {
                refreshState.value = NetworkState.error(it.message)
            })

        return refreshState
    }

    fun createListing(): Listing<NoteEntity> {

        // create a boundary callback which will observe when the user reaches to the edges of the list and update the database with extra data.
        val boundaryCallback = NoteBoundaryCallback(
            noteListApi = noteListApi,
            handleResponse = ::insertResultIntoDb,
            ioExecutor = diskIOExecutor,
            pageSize = pageSize
        )

        // we are using a mutable live data to trigger refresh requests which eventually calls refresh method and gets a new live data.
        // Each state we get from refreshState will be thrown away. once refresh is called, we should start observing the new state, lifecycle method should take care of this.
        val refreshTrigger = MutableLiveData<Unit>()
        // Each trigger calls refreshFirstPage again, and switchMap drops the state from the
        // previous refresh.
        val refreshState = Transformations.switchMap(refreshTrigger) {
            refreshFirstPage()
        }

        /*
    方法是创建分页回调实例，并借助 PagedList 描述当用户达到本地缓存的数据末尾时向 Web
    API 请求更多数据的条件。当本地存储区的数据被全部加载之后，它将最新的数据追加到这个列表中。
     */
        val totalCount = boundaryCallback.totalCount

        // The paged list reads only from Room. Network results reach it by being written to the
        // database.
        val builder = LivePagedListBuilder(databaseNotes(), pageSize)
            .setBoundaryCallback(boundaryCallback)

        return Listing(
            totalCount = totalCount,
            pagedList = builder.build(),
            networkState = boundaryCallback.networkState,
            refresh = { refreshTrigger.value = null },
            refreshState = refreshState,
            retry = { boundaryCallback.requestHelper.retryAllFailed() }
        )
    }

    private fun databaseNotes() = db.noteDao().getNotesAsDataSource()

    companion object {
        private const val DEFAULT_PAGE_SIZE = 20
    }
}
