/*
 * Immutable data class grouping a noteId with three path strings: dot, record and image.
 */
package com.zenvavia.aiwriter.model

data class EditNoteResult(
    val noteId: String,
    val dotPath: String,
    val recordPath: String,
    val imagePath: String
)
