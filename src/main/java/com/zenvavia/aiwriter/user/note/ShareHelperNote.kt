package com.zenvavia.aiwriter.user.note

import com.zenvavia.aiwriter.Logger

/**
 * Keeps the id of the note most recently created on the server, for the share screens.
 */
object ShareHelperNote {
    @JvmStatic
    var lastCreatedNoteId: String? = null
        private set

    @JvmStatic
    fun onNoteCreated(noteId: String) {
        lastCreatedNoteId = noteId
        Logger.info("ShareHelperNote", "note created: $noteId")
    }
}
