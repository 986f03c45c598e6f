/*
 * Creates two notes on the stub server through NoteApi, searches for a word that only the first
 * title contains, and checks that the paged list holds that one note and that the result count is
 * 1. blockingFirst makes each creation finish before the search starts. The two no-op observers
 * keep both LiveData objects active, and a LivePagedListBuilder list is only loaded while its
 * LiveData is active.
 */
package com.zenvavia.aiwriter.viewmodel;

import android.arch.paging.PagedList;

import com.zenvavia.aiwriter.NotemoreFixture;
import com.zenvavia.aiwriter.api.NoteApi;
import com.zenvavia.aiwriter.room.bean.NoteEntity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.TestServer;

import static org.junit.Assert.assertEquals;

/** Note search: a word of one note's title pages that note from the server. */
@RunWith(RobolectricTestRunner.class)
public class SearchViewModelTest {
    @BeforeClass
    public static void server() {
        TestServer.start();
    }

    @Test
    public void aWordOfOneTitlePagesThatNote() {
        NotemoreFixture.signIn();
        NoteApi api = NoteApi.Companion.create();
        for (String name : new String[]{"周会记录", "读书笔记"}) {
            // Each note gets its own constructor argument, made from its name, so the two notes
            // stay distinct.
            NoteEntity note = new NoteEntity("_" + name);
            note.setNoteName(name);
            api.createNote(note).blockingFirst();
        }
        SearchViewModel model = new SearchViewModel(RuntimeEnvironment.getApplication());
        model.getPagedList().observeForever(list -> { });
        model.getResultCount().observeForever(count -> { });
        model.search("周会");
        // Waits for a non-empty list, because a list built before the results arrive can be empty.
        TestServer.idleUntil(() -> model.getPagedList().getValue() != null && !model.getPagedList().getValue().isEmpty());
        PagedList<NoteEntity> found = model.getPagedList().getValue();
        assertEquals(1, found.size());
        assertEquals("周会记录", found.get(0).getNoteName());
        assertEquals(Integer.valueOf(1), model.getResultCount().getValue());
    }
}
