/*
 * Builds form parameters for the note list endpoint: a plain listing, a text search or a label
 * filter, chosen by listType. Every request carries the user id and access token from UserStore
 * and the count in number. The paging variants add either beforeNoteId, to continue past a note
 * the caller already holds, or latestGetTime, to ask for recent updates. The class keeps no state,
 * so each call must be given its cursor by the caller.
 */
package com.zenvavia.aiwriter.api

import com.zenvavia.aiwriter.UserStore
import com.zenvavia.aiwriter.model.BaseEntity
import com.zenvavia.aiwriter.model.NoteListBean
import io.reactivex.Observable

class NoteListApi {
    companion object {
        fun create(): NoteListApi = NoteListApi()
    }

    fun getNoteList(number: Int): Observable<BaseEntity<NoteListBean>> {
        val params=HashMap<String, String>()
        params["uId"]= UserStore.getUid()
        params["accessToken"]=UserStore.getAccessToken()
        params["number"]=number.toString()
        params["listType"]=0.toString()

        return RetrofitFactory.getInstance().getNoteList(params)
    }

    /**
     * 下一页是拉取之前的数据
     */
    fun getNoteListBefore(number: Int, lastNoteId: String): Observable<BaseEntity<NoteListBean>> {
        val params=HashMap<String, String>()
        params["uId"]= UserStore.getUid()
        params["accessToken"]=UserStore.getAccessToken()
        params["number"]=number.toString()
        params["listType"]=0.toString() //0：默认筛选 1:文本搜索 2:标签筛选
        // lastNoteId is passed through untouched; a first page leaves this key out, as getNoteList
        // does.
        params["beforeNoteId"]=lastNoteId

        return RetrofitFactory.getInstance().getNoteList(params)
    }

    /**
     * 上一页是拉取最新更新的数据
     */
    fun getNoteListSince(number: Int, latestGetTime: Long): Observable<BaseEntity<NoteListBean>> {
        val params=HashMap<String, String>()
        params["uId"]= UserStore.getUid()
        params["accessToken"]=UserStore.getAccessToken()
        params["number"]=number.toString()
        params["listType"]=0.toString() //0：默认筛选 1:文本搜索 2:标签筛选
        // This is the only call that pages by time instead of by note id, and the Long goes out as
        // decimal text, so 42 becomes "42".
        params["latestGetTime"]=latestGetTime.toString()

        return RetrofitFactory.getInstance().getNoteList(params)
    }

    fun searchNotes(number: Int, filterContent: String): Observable<BaseEntity<NoteListBean>> {
        val params=HashMap<String, String>()
        params["uId"]= UserStore.getUid()
        params["accessToken"]=UserStore.getAccessToken()
        params["number"]=number.toString()
        params["listType"]=1.toString() //0：默认筛选 1:文本搜索 2:标签筛选
        // The search text goes in filterContent, the same key that label filtering uses for the
        // label id.
        params["filterContent"]=filterContent

        return RetrofitFactory.getInstance().getNoteList(params)
    }

    /**
     * 下一页是拉取之前的数据
     */
    fun searchNotesBefore(number: Int, filterContent: String, lastNoteId: String): Observable<BaseEntity<NoteListBean>> {
        val params=HashMap<String, String>()
        params["uId"]= UserStore.getUid()
        params["accessToken"]=UserStore.getAccessToken()
        params["number"]=number.toString()
        params["listType"]=1.toString() //0：默认筛选 1:文本搜索 2:标签筛选
        params["filterContent"]=filterContent
        // Paging a search resends the filter text together with beforeNoteId, so the text must
        // match the one used for the first page.
        params["beforeNoteId"]=lastNoteId

        return RetrofitFactory.getInstance().getNoteList(params)
    }

    fun getNotesByLabel(number: Int, labelId: String): Observable<BaseEntity<NoteListBean>> {
        val params=HashMap<String, String>()
        params["uId"]= UserStore.getUid()
        params["accessToken"]=UserStore.getAccessToken()
        params["number"]=number.toString()
        params["listType"]=2.toString() //0：默认筛选 1:文本搜索 2:标签筛选
        // With listType 2, filterContent holds a label id rather than search text.
        params["filterContent"]=labelId

        return RetrofitFactory.getInstance().getNoteList(params)
    }

    fun getNotesByLabelBefore(number: Int, labelId: String, lastNoteId: String): Observable<BaseEntity<NoteListBean>> {
        val params=HashMap<String, String>()
        params["uId"]= UserStore.getUid()
        params["accessToken"]=UserStore.getAccessToken()
        params["number"]=number.toString()
        params["listType"]=2.toString() //0：默认筛选 1:文本搜索 2:标签筛选
        params["filterContent"]=labelId
        // Label paging uses only beforeNoteId; neither search nor labels has a time-based variant.
        params["beforeNoteId"]=lastNoteId

        return RetrofitFactory.getInstance().getNoteList(params)
    }
}
