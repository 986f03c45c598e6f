/*
 * Each call adds one listener to the helper and returns a new MutableLiveData that holds no value
 * until the first report. The listener maps every report to loading, error or success, and
 * collectErrorMessage picks the error text. Calling it twice gives two independent LiveData fed by
 * the same reports.
 */
package com.zenvavia.aiwriter.api

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import com.zenvavia.aiwriter.repository.NetworkState

/**
 * Exposes the request status reported by the helper as a LiveData of network states.
 */
fun PagingRequestHelper.createNetworkState(): LiveData<NetworkState> {
    val liveData = MutableLiveData<NetworkState>()
    addListener {
        // A running request wins over an error, so earlier errors stay hidden until nothing is
        // running.
        if (it.hasRunning()) {
            // postValue is used because the listener may be called off the main thread.
            liveData.postValue(NetworkState.loading())
            return@addListener
        }

        if (it.hasError()) {
            liveData.postValue(NetworkState.error(getErrorMessage(it)))
            return@addListener
        }

        //otherwise success
        liveData.postValue(NetworkState.success())
    }
    return liveData
}

fun getErrorMessage(report: PagingRequestHelper.StatusReport): String? {
    return collectErrorMessage(report)
}

private fun collectErrorMessage(report: PagingRequestHelper.StatusReport): String? {
    val types = PagingRequestHelper.RequestType.values()

    // map keeps one entry per type, with null where that type has no error or its error has no
    // message. For example, an INITIAL error with no message and a BEFORE error with one give
    // [null, msg, null].
    val messages = types.map {
        report.getErrorFor(it)?.message
    }

    // Only the first message in RequestType order is kept. If no error has a message, the error
    // state carries null.
    return messages.mapNotNull { it }.firstOrNull()
}
