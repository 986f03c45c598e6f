/*
 * Data class wrapping one id string, so equality and copy depend on that field alone.
 */
package com.zenvavia.aiwriter.model

data class UploadResult(
    val id: String
)
