package com.zenvavia.aiwriter.repository

import android.arch.lifecycle.LiveData
import android.arch.paging.PagedList

/**
 * What a paged repository hands to its view model: the list, its load states, and the actions that
 * refresh it or retry the failed requests.
 */
data class Listing<T>(
        val pagedList: LiveData<PagedList<T>>,
        val networkState: LiveData<NetworkState>,
        val refreshState: LiveData<NetworkState>,
        val refresh: () -> Unit,
        val retry: () -> Unit,
        val totalCount: LiveData<Int>? = null
)
