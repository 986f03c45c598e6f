/*
 * Keeps the draft list (status "2") for a screen. It fetches the first 20 drafts, replaces the
 * cached drafts in the local weike table with them, and publishes the list through LiveData.
 * getWeikeList creates the LiveData and starts the first load, so it must be called before
 * loadWeikes or loadMore, which both use listData. totalCount from the first page and the
 * isLoadingMore flag together govern loadMore. loadMore asks for the 20 entries after the last
 * classId shown, adds them to the cache and publishes the longer list.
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

public class WeikeDraftListViewModel extends ViewModel {

    /**
     * Created lazily by getWeikeList and null until then.
     */
    private MutableLiveData<List<WeikeEntity>> listData;

    /**
     * Server total taken from the first-page reply and compared with the list size in loadMore; it
     * stays 0 until a first page succeeds.
     */
    private int totalCount;

    /**
     * Set before a next-page request and cleared again by that request's result, error-code and
     * error callbacks.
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
        // Offline: fall back to the cached drafts
        if(!NetworkHelper.isNetworkAvailable()) {
            List<WeikeEntity> wlist = RoomAiWriterDatabase.getInstance(AIWriteApplication.Companion.getInstance()).weikeDao().getWeikes("2");
            listData.setValue(wlist);
            return;
        }

        // First page of 20; the 2 matches the status "2" under which these rows are cached.
        Observable<MicroClassGetAppInfo> observable = MicroClassApi.getMicroClassList(20, 2);
        BaseObserver<MicroClassGetAppInfo> observer = new BaseObserver<MicroClassGetAppInfo>(AIWriteApplication.Companion.getInstance()) {
            @Override
            protected void handleResult(MicroClassGetAppInfo microClassGetAppInfo) {
                Log.d("WeikeListViewModel", "onHandleSuccess userInfo = " + microClassGetAppInfo);
                // getTotalCount is a string; parseInt throws on anything but a decimal integer.
                totalCount = Integer.parseInt(microClassGetAppInfo.getTotalCount());
                List<ClassInfo> weikes = microClassGetAppInfo.getList();
                List<WeikeEntity> wlist = convertToEntities(weikes);
                // Deleting the status-"2" rows before inserting makes the cache hold exactly this
                // first page; later pages are added by loadMore.
                RoomAiWriterDatabase.getInstance(AIWriteApplication.Companion.getInstance()).weikeDao().deleteAll("2");
                RoomAiWriterDatabase.getInstance(AIWriteApplication.Companion.getInstance()).weikeDao().insert(wlist);
                listData.setValue(wlist);
            }

            @Override
            protected void handleErrorCode(int code) {
                // On an error code the LiveData is left unchanged, so the screen keeps what it
                // showed.
                super.handleErrorCode(code);
                Log.d("WeikeListViewModel", "onHandleError code = " + code);
            }
        };
        observable.compose(RxSchedulers.applySchedulers()).subscribe(observer);
    }

    private List<WeikeEntity> convertToEntities(List<ClassInfo> weikes) {
        List<WeikeEntity> wlist = new ArrayList<>();
        // A null or empty server list yields an empty list, never null.
        if (weikes != null && weikes.size() > 0) {
            for (ClassInfo info : weikes) {
                WeikeEntity entity = new WeikeEntity(info.getClassId());
                entity.setClassName(info.getClassName());
                // modifyTime arrives as a string and is parsed to a long, so a non-numeric value
                // throws NumberFormatException. videoTime is stored as received, without
                // conversion.
                entity.setModifyTime(Long.parseLong(info.getModifyTime()));
                entity.setSubjectId(info.getSubjectId());
                entity.setGradeId(info.getGradeId());
                entity.setVideoTime(info.getVideoTime());
                entity.setStatus("2");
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

    /**
     * Fetches the next 20 entries. It does nothing while offline, before the first list arrives,
     * once the list size equals totalCount, or while another page is still loading.
     */
    public void loadMore() {
        if(!NetworkHelper.isNetworkAvailable()) {
            isLoadingMore = false;
            return;
        }

        List<WeikeEntity> wlist = listData.getValue();
        // A null value means no first page has been published yet. Example: with totalCount 45 the
        // list grows to 20, then 40, then 45, and at 45 this check stops further requests.
        if (wlist == null || totalCount == wlist.size()) {
            Log.e("WeikeListViewModel", "mTotalCount == wlist.size() return");
            return;
        }

        if (isLoadingMore) {
            Log.e("WeikeListViewModel", "isLoadingMore return");
            return;
        }

        isLoadingMore = true;
        // The last entry's classId is the cursor: the server is asked for the 20 entries after it.
        Observable<MicroClassGetAppInfo> observable = MicroClassApi.getMicroClassListAfter(20, wlist.get(wlist.size() - 1).getClassId(),
                2);
        BaseObserver<MicroClassGetAppInfo> observer = new BaseObserver<MicroClassGetAppInfo>(AIWriteApplication.Companion.getInstance()) {
            @Override
            protected void handleResult(MicroClassGetAppInfo microClassGetAppInfo) {
                isLoadingMore = false;
                Log.d("WeikeListViewModel", "onHandleSuccess userInfo = " + microClassGetAppInfo);
                List<ClassInfo> weikes = microClassGetAppInfo.getList();
                List<WeikeEntity> wlistAfter = convertToEntities(weikes);
                // Pages are inserted without a delete, so the cache grows along with the list.
                RoomAiWriterDatabase.getInstance(AIWriteApplication.Companion.getInstance()).weikeDao().insert(wlistAfter);
                // A new list is published instead of adding to the current value, so the list
                // already delivered to observers is not changed in place.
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
