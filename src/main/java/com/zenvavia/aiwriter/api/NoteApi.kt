/*
 * Builds form parameters for the note edit endpoint and returns the RxJava Observable from
 * RetrofitFactory's editNote call. Create, update and delete all use that one endpoint and differ
 * by the noteOperate code (0, 1 and 2) and by which fields they send. Each request starts with the
 * user id and access token read from UserStore at call time. Labels are sent as a JSON array
 * string of label ids.
 */
package com.zenvavia.aiwriter.api

import com.zenvavia.aiwriter.UserStore
import com.zenvavia.aiwriter.model.BaseEntity
import com.zenvavia.aiwriter.model.EditNoteResult
import com.zenvavia.aiwriter.room.bean.NoteEntity
import io.reactivex.Observable
import org.json.JSONArray

class NoteApi {

    companion object {
        fun create(): NoteApi = NoteApi()
    }

    fun createNote(note: NoteEntity): Observable<BaseEntity<EditNoteResult>> {
        val params=HashMap<String, String>()
        params["uId"]=UserStore.getUid()
        params["accessToken"]=UserStore.getAccessToken()
        params["noteOperate"]=0.toString()
        params["noteName"]=note.noteName ?: ""
        params["createTime"]=note.createTime.toString()
        params["editTime"]=note.modifyTime.toString()

        params["labelList"]=buildLabelListJson(note)

        return RetrofitFactory.getInstance().editNote(params)
    }

    fun updateNote(note: NoteEntity): Observable<BaseEntity<EditNoteResult>> {
        val params=HashMap<String, String>()
        params["uId"]=UserStore.getUid()
        params["accessToken"]=UserStore.getAccessToken()
        params["noteOperate"]=1.toString()
        // Update and delete identify the note by noteId, while create leaves the key out.
        params["noteId"]=note.noteId
        params["noteName"]=note.noteName ?: ""
        params["createTime"]=note.createTime.toString()
        params["editTime"]=note.modifyTime.toString()

        params["labelList"]=buildLabelListJson(note)

        return RetrofitFactory.getInstance().editNote(params)
    }

    fun deleteNote(note: NoteEntity): Observable<BaseEntity<EditNoteResult>> {
        val params=HashMap<String, String>()
        params["uId"]=UserStore.getUid()
        params["accessToken"]=UserStore.getAccessToken()
        params["noteOperate"]=2.toString()
        params["noteId"]=note.noteId

        return RetrofitFactory.getInstance().editNote(params)
    }

    private fun buildLabelListJson(note: NoteEntity):String{
        val labelListArray=JSONArray()
        // A null or empty label list yields "[]", so labelList is always sent; otherwise the array
        // holds one id per label, in list order.
        note.label?.forEach {
            labelListArray.put(it.id)
        }

        return labelListArray.toString()
    }
}
