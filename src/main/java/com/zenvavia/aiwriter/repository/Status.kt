/*
 * States a repository operation reports through NetworkState.
 */
package com.zenvavia.aiwriter.repository

enum class Status {
    RUNNING,
    SUCCESS,
    FAILED
}
