/*
 * Gathers RxJava subscriptions into one app-wide CompositeDisposable held by this singleton.
 */
package com.zenvavia.aiwriter.api

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

object DisposableManager {

    private val disposables = CompositeDisposable()

    fun add(disposable: Disposable) {
        disposables.add(disposable)
    }
}
