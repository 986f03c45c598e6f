/*
 * A Kotlin object whose one method forwards the note id unchanged to HdrHelper.recognizeNote;
 * @JvmStatic lets Java call ShareHelperNote.onNoteCreated directly.
 */
package com.zenvavia.aiwriter.user.note

import com.zenvavia.aiwriter.user.logic.HdrHelper

/**
 * Told when a note written here has been created on the server.
 */
object ShareHelperNote {
    /**
     * Recognises the handwriting of the new note (the current pen cache model) and uploads the
     * result under its server id.
     */
    @JvmStatic
    fun onNoteCreated(noteId: String) {
        HdrHelper.recognizeNote(noteId)
    }
}
