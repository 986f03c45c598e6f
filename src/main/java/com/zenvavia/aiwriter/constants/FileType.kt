/*
 * Maps the stored file kinds to integer codes. fromValue turns a stored code back into a kind, and
 * any code it does not match yields UNKNOWN.
 */
package com.zenvavia.aiwriter.constants

/**
 * 存储文件类型
 */

enum class FileType(val value: Int) {
    UNKNOWN(0),
    DOT_FILE(1),
    AUDIO_FILE(2),
    IMG_FILE(3),
    VIDEO_FILE(4);

    companion object {
        fun fromValue(value: Int): FileType {
            return when (value) {
                1 -> DOT_FILE
                2 -> AUDIO_FILE
                3-> IMG_FILE
                4-> VIDEO_FILE
                else -> UNKNOWN
            }
        }
    }

}
