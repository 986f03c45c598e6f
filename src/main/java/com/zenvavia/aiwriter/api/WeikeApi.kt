/*
 * Builds form parameters for uploading a WeikeEntity and returns the RxJava Observable from
 * RetrofitFactory's uploadWeike call. uploadWeikeWithClass and uploadNewWeike send the same fields
 * and take the user id from UserStore. They differ only in classId and status.
 */
package com.zenvavia.aiwriter.api

import com.zenvavia.aiwriter.UserStore
import com.zenvavia.aiwriter.model.BaseEntity
import com.zenvavia.aiwriter.model.EditNoteResult
import com.zenvavia.aiwriter.model.EditWeikeResult
import com.zenvavia.aiwriter.room.bean.WeikeEntity
import io.reactivex.Observable

class WeikeApi {
    companion object {
        fun create(): WeikeApi = WeikeApi()
    }

    fun uploadWeikeWithClass(weike: WeikeEntity): Observable<BaseEntity<EditWeikeResult>> {
        val params=HashMap<String, String>()
        // Together with status "2", a real class id separates this upload from uploadNewWeike,
        // which sends status "1" and an empty class id.
        params["classId"]=weike.classId
        // If any of these fields is null, toString() sends the text "null" instead of throwing, so
        // every key is present.
        params["className"]=weike.className.toString()
        params["subjectId"]=weike.subjectId.toString()
        params["gradeId"]=weike.gradeId.toString()
        params["uId"]=UserStore.getUid().toString()
        params["videoTime"]=weike.videoTime.toString()
        params["status"]="2"
        // The time field carries the entity's modifyTime.
        params["time"]=weike.modifyTime.toString()
        params["fileName"]=weike.videoName.toString()
        // fileType is fixed at "1" in both uploads.
        params["fileType"]="1"

        return RetrofitFactory.getInstance().uploadWeike(params)
    }

    /**
     * 以空参数调用编辑笔记接口
     */
    fun editNoteEmpty(weike: WeikeEntity): Observable<BaseEntity<EditNoteResult>> {
        val params=HashMap<String, String>()
        return RetrofitFactory.getInstance().editNote(params)
    }

    fun uploadNewWeike(weike: WeikeEntity): Observable<BaseEntity<EditWeikeResult>> {
        val params=HashMap<String, String>()
        // classId is sent as an empty string rather than left out, so both uploads send the same
        // set of keys.
        params["classId"]=""
        params["className"]=weike.className.toString()
        params["subjectId"]=weike.subjectId.toString()
        params["gradeId"]=weike.gradeId.toString()
        params["uId"]=UserStore.getUid().toString()
        params["videoTime"]=weike.videoTime.toString()
        params["status"]="1"
        params["time"]=weike.modifyTime.toString()
        params["fileName"]=weike.videoName.toString()
        params["fileType"]="1"

        return RetrofitFactory.getInstance().uploadWeike(params)
    }
}
