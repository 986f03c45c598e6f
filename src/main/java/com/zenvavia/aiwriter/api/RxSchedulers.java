/*
 * Returns a transformer for compose(...), so the same scheduler pair can be applied to any
 * Observable in one step. It is generic over T and changes no items.
 */
package com.zenvavia.aiwriter.api;

import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Runs a call on the IO pool and delivers its results on the Android main thread.
 */
public class RxSchedulers {
    public static <T> ObservableTransformer<T, T> applySchedulers() {
        return upstream -> upstream.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }
}
