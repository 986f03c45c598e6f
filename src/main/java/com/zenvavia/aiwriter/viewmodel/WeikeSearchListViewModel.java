/*
 * Runs a name search for weike courses and publishes the hits through LiveData. Unlike the list
 * view models, it has no paging and starts no load on its own. getWeikeList only creates the
 * LiveData, so it must be called before search, which writes into it. Offline, every cached
 * status-"1" row is published, without filtering by the keyword.
 */
package com.zenvavia.aiwriter.viewmodel;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;
import android.util.Log;

import com.zenvavia.aiwriter.AIWriteApplication;
import com.zenvavia.aiwriter.api.BaseObserver;
import com.zenvavia.aiwriter.api.RxSchedulers;
import com.zenvavia.aiwriter.api.microclass.MicroClassApi;
import com.zenvavia.aiwriter.model.ClassInfo;
import com.zenvavia.aiwriter.model.MicroClassGetAppInfo;
import com.zenvavia.aiwriter.room.RoomAiWriterDatabase;
import com.zenvavia.aiwriter.room.bean.WeikeEntity;
import com.zenvavia.aiwriter.user.bitmap.NetworkHelper;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;

/**
 * Name search returning at most 100 matches in a single request. Results are written to the weike
 * table, as the list view model does, so the detail screen finds a hit there.
 */
public class WeikeSearchListViewModel extends ViewModel {

    private MutableLiveData<List<WeikeEntity>> listData;

    private int totalCount;

    /**
     * Returns the same LiveData on every call, so an observer keeps receiving each later search.
     */
    public LiveData<List<WeikeEntity>> getWeikeList() {
        if (listData == null) {
            listData = new MutableLiveData<>();
        }
        return listData;
    }

    public void search(String keyWord) {
        if(!NetworkHelper.isNetworkAvailable()) {
            List<WeikeEntity> wlist = RoomAiWriterDatabase.getInstance(AIWriteApplication.Companion.getInstance()).weikeDao().getWeikes("1");
            listData.setValue(wlist);
            return;
        }
        Observable<MicroClassGetAppInfo> observable = MicroClassApi.getMicroClassByName(100,keyWord);
        BaseObserver<MicroClassGetAppInfo> observer = new BaseObserver<MicroClassGetAppInfo>(AIWriteApplication.Companion.getInstance()) {
            @Override
            protected void handleResult(MicroClassGetAppInfo microClassGetAppInfo) {
                Log.d("WeikeListViewModel", "onHandleSuccess userInfo = " + microClassGetAppInfo);
                // The total is a string; parseInt throws if it is not a decimal integer.
                totalCount = Integer.parseInt(microClassGetAppInfo.getTotalCount());
                List<ClassInfo> weikes = microClassGetAppInfo.getList();
                List<WeikeEntity> wlist = convertToEntities(weikes);
                // Hits are published courses: they join the status-"1" cache, which the detail
                // screen reads.
                RoomAiWriterDatabase.getInstance(AIWriteApplication.Companion.getInstance()).weikeDao().insert(wlist);
                // Each search replaces the published list; earlier results are not merged in.
                listData.setValue(wlist);
            }

            @Override
            protected void handleErrorCode(int code) {
                super.handleErrorCode(code);
                Log.d("WeikeListViewModel", "onHandleError code = " + code);
            }
        };
        observable.compose(RxSchedulers.applySchedulers()).subscribe(observer);
    }

    private List<WeikeEntity> convertToEntities(List<ClassInfo> weikes) {
        List<WeikeEntity> wlist = new ArrayList<>();
        // A null or empty hit list publishes an empty list.
        if (weikes != null && weikes.size() > 0) {
            for (ClassInfo info : weikes) {
                WeikeEntity entity = new WeikeEntity(info.getClassId());
                entity.setClassName(info.getClassName());
                entity.setModifyTime(Long.parseLong(info.getModifyTime()));
                entity.setSubjectId(info.getSubjectId());
                entity.setGradeId(info.getGradeId());
                // A non-numeric modifyTime or videoTime makes the parse above or on this line
                // throw. videoTime is divided by 1000 with truncation before becoming a string, so
                // "59999" becomes "59".
                entity.setVideoTime("" + Integer.parseInt(info.getVideoTime()) / 1000);
                entity.setStatus("1");
                entity.setVideoUrl(info.getVideoUrl());
                entity.setVideoImg(info.getVideoImg());
                entity.setGradeName(info.getGradeName());
                entity.setSubjectName(info.getSubjectName());
                entity.setShare(info.getShare());

                wlist.add(entity);
            }
        }
        return wlist;
    }

}
