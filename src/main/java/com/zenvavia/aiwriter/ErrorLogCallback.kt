/*
 * Error handler for subscriptions that only prints the throwable's stack trace.
 */
package com.zenvavia.aiwriter

object ErrorLogCallback : (Throwable) -> Unit {
    override fun invoke(throwable: Throwable) {
        throwable.printStackTrace()
    }
}
