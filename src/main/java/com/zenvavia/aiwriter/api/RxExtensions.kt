/*
 * subscribeWithCallbacks returns Unit, so the only handle on the subscription is the Disposable
 * passed to DisposableManager through addToDisposables.
 */
package com.zenvavia.aiwriter.api

import com.zenvavia.aiwriter.Logger
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/**
 * inline with crossinline lets the caller's lambdas run inside the subscribe lambdas while
 * forbidding non-local returns from them.
 */
inline fun <T : Any> Observable<T>.subscribeWithCallbacks(crossinline onResponse: (data: T) -> Unit, crossinline onError: (Throwable) -> Unit) {
    // The work runs on the IO pool, and both callbacks run on the Android main thread, so they can
    // touch views.
    this.subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe({
            // Each item and error is logged with toString() before it is passed to the caller.
            Logger.info(it.toString())
            onResponse(it)
        }) {
            Logger.error(it.toString())
            onError(it)
        }.addToDisposables()
}

fun Disposable.addToDisposables(){
    DisposableManager.add(this)
}
