/*
 * Sync states of a note, each paired with an integer code.
 */
package com.zenvavia.aiwriter.constants

enum class NoteState(val value: Int) {
    SYNCHRONIZED(0),
    NOT_SYNCHRONIZED(1),
    SYNCHRONIZE_FAILED(2);

    companion object {
    }
}
