// Stand-in for the pen SDK's pen signal listener (shrunken name a.e), the callbacks a pen sends.
package com.tqltech.tqlpencomm.a

import com.tqltech.tqlpencomm.Dot
import com.tqltech.tqlpencomm.j

// Kotlin, not Java: Kotlin cannot override Java overloads that differ only in boolean/Boolean.
interface e {
    /** Disconnected (also: a connection that did not come up). */
    fun j()

    /** Connected. */
    fun k()

    /** A live dot. */
    fun a(dot: Dot?)

    /** A dot of the offline transfer. */
    fun b(dot: Dot?)

    /** The answer to a status request. */
    fun a(status: j?)

    /** A battery report. */
    fun a(battery: Byte, b: Boolean?)

    /** Offline transfer finished. */
    fun a(finished: Boolean)

    /** Offline transfer started. */
    fun b(start: Boolean)

    /** Number of offline dots stored on the pen. */
    fun a(count: Int)

    /** Offline transfer progress in percent. */
    fun b(percent: Int)

    // Further answers of the pen (settings, names, times); the stand-in never sends them.
    fun c(i: Int)
    fun a(b: Boolean?)
    fun b(b: Boolean?)
    fun c(b: Boolean?)
    fun a(b: Byte)
    fun b(v: Byte)
    fun c(v: Byte)
    fun d(v: Byte)
    fun e(v: Byte)
    fun f(v: Byte)
    fun g(v: Byte)
    fun h(v: Byte)
    fun a(l: Long)
    fun b(l: Long)
    fun a(s: String)
    fun b(s: String)
    fun c(s: String)
    fun d(s: String)
    fun e(s: String)
    fun c(b: Boolean)
    fun d(b: Boolean)
    fun e(b: Boolean)
    fun f(b: Boolean)
    fun g(b: Boolean)
    fun h(b: Boolean)
    fun i(b: Boolean)
    fun j(b: Boolean)
    fun k(b: Boolean)
    fun l(b: Boolean)
    fun m(b: Boolean)
    fun n(b: Boolean)
    fun o(b: Boolean)
    fun p(b: Boolean)
    fun q(b: Boolean)
}
