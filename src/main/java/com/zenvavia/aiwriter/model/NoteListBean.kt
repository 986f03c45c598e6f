/*
 * Paged note list holding a total count, the current page, a page count, one DeleteInfo and a
 * mutable NoteEntity list.
 */
package com.zenvavia.aiwriter.model

import com.zenvavia.aiwriter.room.bean.NoteEntity

data class NoteListBean(
    val totalCount: Int,
    val currentPage: Int,
    val pageCount: Int,
    val deleteInfo: DeleteInfo,
    val list: MutableList<NoteEntity>
)
