/*
 * Pairs an audio file with the time its recording started.
 */
package com.zenvavia.lib.pen.model

import java.io.File

data class AudioRecord(
    val startTime: Long,
    val audioFile: File
) {

}
