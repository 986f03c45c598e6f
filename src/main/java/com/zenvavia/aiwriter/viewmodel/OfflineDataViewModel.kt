/*
 * Saves a note captured offline, either as a new note or merged into the most recently stored
 * note. save picks the path from isNewNote. Each path queues upload tasks for the pen's stroke and
 * thumbnail files, then pushes an entity into noteLiveData. The map passes that entity to
 * saveAndSync, and networkState follows the resulting LiveData. Because these are lazy
 * Transformations, saveAndSync only runs while networkState has an active observer.
 */
package com.zenvavia.aiwriter.viewmodel

import android.app.Application
import android.arch.lifecycle.AndroidViewModel
import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.Transformations
import com.zenvavia.aiwriter.NoteMerger
import com.zenvavia.aiwriter.api.NoteApi
import com.zenvavia.aiwriter.constants.FileType
import com.zenvavia.aiwriter.oss.UploadTask
import com.zenvavia.aiwriter.repository.NetworkState
import com.zenvavia.aiwriter.repository.NoteRepository
import com.zenvavia.aiwriter.room.RoomAiWriterDatabase
import com.zenvavia.aiwriter.room.bean.NoteEntity
import com.zenvavia.aiwriter.util.TimeUtils
import com.zenvavia.lib.pen.cache.PenCacheManager

class OfflineDataViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * Built once per ViewModel with a fresh id from createSuffix; its times are set at
     * construction and set again when it is saved as new.
     */
    val noteEntity = NoteEntity(EditNoteViewModel.createSuffix())
    /**
     * Callers must set this before calling save; while it stays true, the offline note is saved as
     * a separate note.
     */
    var isNewNote = true
    private val localRepository = NoteRepository(RoomAiWriterDatabase.getInstance(application), NoteApi.create())

    init {
        noteEntity.createTime = TimeUtils.now()
        noteEntity.modifyTime = TimeUtils.now()
    }

    /**
     * Read once when the ViewModel is created and never reassigned here. It stays null if there is
     * no previous note.
     */
    var originalNote = localRepository.getLastNote()
        private set

    private val noteLiveData = MutableLiveData<NoteEntity>()

    private val apiResultLiveData = Transformations.map(noteLiveData) {
        localRepository.saveAndSync(it)
    }

    /**
     * Each save yields a new LiveData; switchMap drops the earlier one, so networkState reports
     * only the latest save.
     */
    val networkState: LiveData<NetworkState> = Transformations.switchMap(apiResultLiveData) { it }

    fun save() {
        if (isNewNote) {
            saveNewNote()
        } else {
            saveExistingNote()
        }
    }

    private fun saveNewNote() {
        // A null or empty name gets the default name before saving.
        if (noteEntity.noteName.isNullOrEmpty()) {
            noteEntity.noteName = EditNoteViewModel.defaultNoteName()
        }

        // One timestamp is used for both fields so that createTime and modifyTime are equal.
        val time = TimeUtils.now()
        noteEntity.createTime = time
        noteEntity.modifyTime = time
        uploadNoteFiles(noteEntity.noteId)
        noteLiveData.value = noteEntity
    }

    // Merges the offline note into the previous note, falling back to saving it as new
    private fun saveExistingNote() {
        // With no previous note to merge into, the offline note is saved as new instead.
        if (originalNote == null) {
            saveNewNote()
            return
        }

        originalNote?.let { note ->
            NoteMerger.mergeNote(note.noteId, noteEntity.noteId) {
                // In this path the uploads are queued and the save is made under the original
                // note's id. The original entity is saved with a new modifyTime, and noteEntity
                // itself is not saved.
                uploadNoteFiles(note.noteId)
                note.modifyTime = TimeUtils.now()
                noteLiveData.value = note
            }
        }
    }

    private fun uploadNoteFiles(noteId: String) {
        // Taken once, so both upload tasks get the same time value.
        val time = TimeUtils.now()
        // The model for noteId supplies the stroke file and the thumbnail file. Each becomes one
        // task of its own FileType, with the file name as remotePath and the local path as
        // remoteUrl.
        PenCacheManager.getInstance().createModel(noteId) {
            val dotFile = it.strokeFile
            val dotTask = UploadTask(noteId, FileType.DOT_FILE)
            dotTask.remotePath = dotFile.name
            dotTask.remoteUrl = dotFile.path
            dotTask.totalBytes = time
            localRepository.addUploadTask(dotTask)

            val previewFile = it.thumbnailFile
            val previewTask = UploadTask(noteId, FileType.IMG_FILE)
            previewTask.remotePath = previewFile.name
            previewTask.remoteUrl = previewFile.path
            previewTask.totalBytes = time
            localRepository.addUploadTask(previewTask)
        }
    }
}
