/*
 * Makes a new NoteListDataSource whenever paging asks for one, and publishes it so observers can
 * reach its state and retry().
 */
package com.zenvavia.aiwriter.repository

import android.arch.lifecycle.MutableLiveData
import android.arch.paging.DataSource
import com.zenvavia.aiwriter.api.NoteListApi
import com.zenvavia.aiwriter.room.bean.NoteEntity
import java.util.concurrent.Executor

class NoteDataSourceFactory(private val noteListApi: NoteListApi,
                            private val keyword: String,
                            private val listType: Int,
                            private val retryExecutor: Executor) : DataSource.Factory<String, NoteEntity>() {
    val dataSourceLiveData = MutableLiveData<NoteListDataSource>()

    override fun create(): DataSource<String, NoteEntity> {
        val source = NoteListDataSource(noteListApi, keyword, listType, retryExecutor)
        // postValue is used so create() can run off the main thread, though observers see the
        // source later.
        dataSourceLiveData.postValue(source)
        return source
    }

}
