/*
 * Declares the reads and writes on RecognizeEntity rows: a varargs insert, single-row delete and
 * update, clearing the whole table, and lookups of all rows, of rows by ids, or of one row by note
 * id.
 */
package com.zenvavia.aiwriter.room.dao;

import com.zenvavia.aiwriter.room.bean.RecognizeEntity;

import java.util.List;

/**
 * Operations on RecognizeEntity records, one recognition result per note.
 */
public interface RecognizeDao {

    void insert(RecognizeEntity... recognizeEntity);

    void delete(RecognizeEntity recognizeEntity);

    void update(RecognizeEntity recognizeEntity);

    void clearTable();

    List<RecognizeEntity> getAll();

    List<RecognizeEntity> getAllByIds(long[] ids);

    /**
     * Returns null when the note has no stored result.
     */
    RecognizeEntity getRecognizeByNoteId(String noteId);
}
