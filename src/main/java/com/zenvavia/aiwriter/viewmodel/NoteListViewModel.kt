/*
 * Supplies the note list screen with a paged list of notes and its network state, plus a
 * background sync of stored notes. Each call to refresh emits on refreshTrigger. The map then
 * builds one new listing, and pagedList and networkState switch over to that listing's LiveData,
 * so observers follow whichever listing is current. No listing exists until refresh has been
 * called at least once.
 */
package com.zenvavia.aiwriter.viewmodel

import android.app.Application
import android.arch.lifecycle.AndroidViewModel
import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.Transformations
import com.zenvavia.aiwriter.api.NoteApi
import com.zenvavia.aiwriter.api.NoteListApi
import com.zenvavia.aiwriter.repository.NoteListingRepository
import com.zenvavia.aiwriter.repository.NoteRepository
import com.zenvavia.aiwriter.room.RoomAiWriterDatabase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class NoteListViewModel(application: Application) : AndroidViewModel(application) {

    private val database = RoomAiWriterDatabase.getInstance(application)
    private val listingRepository = NoteListingRepository(RoomAiWriterDatabase.getInstance(application), NoteListApi.create())
    private val localRepository = NoteRepository(RoomAiWriterDatabase.getInstance(application), NoteApi.create())

    // Each emitted value builds a fresh listing
    private val refreshTrigger = MutableLiveData<Unit?>()

    private val listing = Transformations.map(refreshTrigger) {
        listingRepository.createListing()
    }
    val pagedList = Transformations.switchMap(listing) {
        it.pagedList
    }!!

    val networkState = Transformations.switchMap(listing) {
        it.networkState
    }!!

    fun refresh() {
        // The null value itself is ignored; only the emission matters, and any emission builds a
        // new listing. This uses setValue, so it must run on the main thread.
        refreshTrigger.value = null
    }

    fun retry() {
        // Does nothing if no listing has been built yet or the listing has no retry callback.
        listing.value?.retry?.invoke()
    }

    // Hands every locally stored note to the note repository in the background
    fun syncNotes() {
        // Dispatchers.Default keeps the database read off the main thread. GlobalScope means this
        // work is not tied to the ViewModel's lifetime.
        GlobalScope.launch(Dispatchers.Default) {
            database.noteDao().getNotes().forEach {
                localRepository.createIfLocal(it)
            }
        }
    }
}
