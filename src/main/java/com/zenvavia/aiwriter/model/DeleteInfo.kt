/*
 * Immutable data class pairing a deleteType string with a mutable list of string entries.
 */
package com.zenvavia.aiwriter.model

data class DeleteInfo(
    val deleteType: String,
    val deleteList: MutableList<String>
)
