/*
 * RxJava Action that logs "doFinally" at error level each time it runs.
 */
package com.zenvavia.aiwriter.repository

import com.zenvavia.aiwriter.Logger
import io.reactivex.functions.Action

object LogFinallyAction : Action {
    override fun run() {
        Logger.error("doFinally")
    }
}
