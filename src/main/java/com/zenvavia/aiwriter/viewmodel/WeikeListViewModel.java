/*
 * Keeps the published course list (status "1") for a screen. The first page of 20 comes from the
 * server, replaces the cached status-"1" rows in the local weike table, and is published through
 * LiveData. Offline, the cached rows are shown instead. getWeikeList must run first, because it
 * creates listData and triggers loadWeikes. After that, loadMore pages forward by the last classId
 * until the list size reaches the server's totalCount. isLoadingMore keeps at most one page
 * request in flight.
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

public class WeikeListViewModel extends ViewModel {

    /**
     * Created lazily by getWeikeList; loadWeikes and loadMore dereference it, so neither may run
     * before that call.
     */
    private MutableLiveData<List<WeikeEntity>> listData;

    /**
     * Total reported with the first page, and the stopping point for loadMore. It stays 0 if no
     * first page has arrived.
     */
    private int totalCount;

    /**
     * True from the start of a next-page request until any of its three callbacks below runs.
     */
    private boolean isLoadingMore = false;

    public LiveData<List<WeikeEntity>> getWeikeList() {
        if (listData == null) {
            listData = new MutableLiveData<>();
            loadWeikes();
        }
        return listData;
    }

    public void loadWeikes() {
        // Offline: fall back to the cached list
        if(!NetworkHelper.isNetworkAvailable()) {
            List<WeikeEntity> wlist = RoomAiWriterDatabase.getInstance(AIWriteApplication.Companion.getInstance()).weikeDao().getWeikes("1");
            listData.setValue(wlist);
            return;
        }

        // First page of 20; the 1 matches the status "1" that convertToEntities writes.
        Observable<MicroClassGetAppInfo> observable = MicroClassApi.getMicroClassList(20, 1);
        BaseObserver<MicroClassGetAppInfo> observer = new BaseObserver<MicroClassGetAppInfo>(AIWriteApplication.Companion.getInstance()) {
            @Override
            protected void handleResult(MicroClassGetAppInfo microClassGetAppInfo) {
                Log.d("WeikeListViewModel", "zhangsan----------------------------onHandleSuccess userInfo = " + microClassGetAppInfo);
                // The total comes as a string; parseInt throws if it is not a decimal integer.
                totalCount = Integer.parseInt(microClassGetAppInfo.getTotalCount());
                List<ClassInfo> weikes = microClassGetAppInfo.getList();
                List<WeikeEntity> wlist = convertToEntities(weikes);
                // Clearing the status-"1" rows first makes the cache equal to this first page;
                // rows with other statuses are left alone.
                RoomAiWriterDatabase.getInstance(AIWriteApplication.Companion.getInstance()).weikeDao().deleteAll("1");
                RoomAiWriterDatabase.getInstance(AIWriteApplication.Companion.getInstance()).weikeDao().insert(wlist);
                listData.setValue(wlist);
            }

            @Override
            protected void handleErrorCode(int code) {
                // The LiveData is not touched on an error code, so the previously shown list
                // stays.
                super.handleErrorCode(code);
                Log.d("WeikeListViewModel", "zhangsan----------------------------onHandleError code = " + code);
            }
        };
        observable.compose(RxSchedulers.applySchedulers()).subscribe(observer);
    }

    private List<WeikeEntity> convertToEntities(List<ClassInfo> weikes) {
        List<WeikeEntity> wlist = new ArrayList<>();
        // A null or empty list from the server produces an empty list.
        if (weikes != null && weikes.size() > 0) {
            for (ClassInfo info : weikes) {
                WeikeEntity entity = new WeikeEntity(info.getClassId());
                entity.setClassName(info.getClassName());
                // modifyTime is parsed with Long.parseLong, so a non-numeric string throws.
                entity.setModifyTime(Long.parseLong(info.getModifyTime()));
                entity.setSubjectId(info.getSubjectId());
                entity.setGradeId(info.getGradeId());
                // Milliseconds to seconds
                entity.setVideoTime("" + Integer.parseInt(info.getVideoTime()) / 1000);
                entity.setStatus("1");
                entity.setVideoUrl(info.getVideoUrl());
                Log.d("WeikeListViewModel", "zhangsan------------------------------------videoImg " + info.getVideoImg());
                entity.setVideoImg(info.getVideoImg());
                entity.setGradeName(info.getGradeName());
                entity.setSubjectName(info.getSubjectName());
                entity.setShare(info.getShare());

                wlist.add(entity);
            }
        }
        return wlist;
    }

    /**
     * Loads the next page of 20. It stops while offline, before the first list arrives, once the
     * list size equals totalCount, or while a page is already in flight.
     */
    public void loadMore() {
        if(!NetworkHelper.isNetworkAvailable()) {
            isLoadingMore = false;
            return;
        }

        List<WeikeEntity> wlist = listData.getValue();
        // A null value means no first page yet. Example: with totalCount 30 the list grows to 20,
        // then 30, and the equality then blocks further requests.
        if (wlist == null || totalCount == wlist.size()) {
            Log.e("WeikeListViewModel", "mTotalCount == wlist.size() return");
            return;
        }

        if (isLoadingMore) {
            Log.e("WeikeListViewModel", "isLoadingMore return");
            return;
        }

        isLoadingMore = true;
        // The request is keyed on the classId of the last entry shown, asking for the 20 entries
        // after it.
        Observable<MicroClassGetAppInfo> observable = MicroClassApi.getMicroClassListAfter(20, wlist.get(wlist.size() - 1).getClassId(),
                1);
        BaseObserver<MicroClassGetAppInfo> observer = new BaseObserver<MicroClassGetAppInfo>(AIWriteApplication.Companion.getInstance()) {
            @Override
            protected void handleResult(MicroClassGetAppInfo microClassGetAppInfo) {
                isLoadingMore = false;
                Log.d("WeikeListViewModel", "onHandleSuccess userInfo = " + microClassGetAppInfo);
                List<ClassInfo> weikes = microClassGetAppInfo.getList();
                List<WeikeEntity> wlistAfter = convertToEntities(weikes);
                // Pages are added to the cache without a delete, so it keeps pace with the growing
                // list.
                RoomAiWriterDatabase.getInstance(AIWriteApplication.Companion.getInstance()).weikeDao().insert(wlistAfter);
                // The combined list is a new instance, so the list already given to observers is
                // not changed in place.
                List<WeikeEntity> wl = new ArrayList<>();
                wl.addAll(listData.getValue());
                wl.addAll(wlistAfter);
                listData.setValue(wl);
            }

            @Override
            protected void handleErrorCode(int code) {
                isLoadingMore = false;
                super.handleErrorCode(code);
                Log.d("WeikeListViewModel", "onHandleError code = " + code);
            }

            @Override
            public void onError(Throwable e) {
                // A failed request (no answer) also frees the next loadMore.
                isLoadingMore = false;
                super.onError(e);
            }
        };
        observable.compose(RxSchedulers.applySchedulers()).subscribe(observer);
    }
}
