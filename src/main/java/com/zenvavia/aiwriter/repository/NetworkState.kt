package com.zenvavia.aiwriter.repository

class NetworkState(
        val status: Status, val message: String? = null
) {

    var tag: Any? = null
        private set


    constructor(tag: Any, status: Status, msg: String? = null) : this(status, msg) {
        this.tag = tag
    }

    /** The operation code a tagged state carries (0 save, 2 delete), null when untagged. */
    val code: Int?
        get() = tag as? Int

    override fun toString(): String {
        return "NetworkState(tag=$tag, status=$status, msg=$message)"
    }

    /**
     * Equality and hashCode ignore tag, so a submit result and a delete result with the same
     * status and message compare equal.
     */
    override fun equals(other: Any?): Boolean =
            this === other || other is NetworkState && status == other.status && message == other.message

    override fun hashCode(): Int {
        var result = status.hashCode()
        result = 31 * result + (message?.hashCode() ?: 0)
        return result
    }


    /**
     * These shared instances always have a null tag.
     */
    companion object {
        val success = NetworkState(Status.SUCCESS)
        val running = NetworkState(Status.RUNNING)

        fun failed(msg: String?): NetworkState = NetworkState(Status.FAILED, msg)

        // The paging code's names for the same states; idle (no request pending) is a finished load.
        val LOADING = running
        val LOADED = success
        fun loading() = LOADING
        fun loaded() = LOADED
        fun success() = success
        fun idle() = LOADED
        fun error(msg: String?) = failed(msg)
    }


}
