/*
 * Talks to the server's note label endpoints with the user id and access token from UserStore.
 * fetchNoteLabels replaces the local Room label table with the server list and then notifies a
 * LabelSyncCallback. editNoteLabel sends one add, rename or delete operation, coded by the
 * editType fields. It hands the server reply to a NoteEditCallback, or shows an error toast when
 * the request fails.
 */
package com.zenvavia.aiwriter.user.logic;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.zenvavia.aiwriter.R;
import com.zenvavia.aiwriter.api.BaseObserver;
import com.zenvavia.aiwriter.api.RetrofitFactory;
import com.zenvavia.aiwriter.api.RxSchedulers;
import com.zenvavia.aiwriter.model.jbean.LabelInfo;
import com.zenvavia.aiwriter.model.jbean.NoteLabelEditBean;
import com.zenvavia.aiwriter.model.jbean.NoteLabelGetBean;
import com.zenvavia.aiwriter.UserStore;
import com.zenvavia.aiwriter.room.RoomAiWriterDatabase;
import com.zenvavia.aiwriter.room.bean.LabelEntity;
import com.zenvavia.aiwriter.user.bitmap.ToastHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 笔记标签管理逻辑：同步标签、编辑标签
 */
public class NoteLabelLogic {

    /** 标签同步回调 */
    public interface LabelSyncCallback {
        /**
         * Called only after a non-empty server list has been processed; it carries no data, so
         * listeners re-read the local label table.
         */
        void onLabelsUpdated();
    }

    /** 标签编辑回调 */
    public interface NoteEditCallback {
        /**
         * Receives the raw edit reply; it is not called when the request ends in an error code.
         */
        void onEditResult(NoteLabelEditBean result);
    }

    /**
     * buildEditParams sends these as decimal text, so editTypeRename goes out as "1" and
     * editTypeDelete as "2".
     */
    public static int editTypeAdd = 0;
    /**
     * These fields are public, static and not final, so any code can reassign them and change what
     * every later edit request sends.
     */
    public static int editTypeRename = 1;
    public static int editTypeDelete = 2;

    /**
     * 从服务器同步标签列表到本地数据库
     * @param context 上下文
     * @param callback 同步完成回调
     */
    public static void fetchNoteLabels(Context context, LabelSyncCallback callback) {
        // Only the user id and token are sent, so the server returns the label list for that user.
        HashMap<String, String> params = buildUserParams();

        RetrofitFactory.getApiService().getNoteLabel(params).compose(RxSchedulers.applySchedulers()).subscribe(new BaseObserver<NoteLabelGetBean>(context) {
            @Override
            protected void handleErrorCode(int code) {
                super.handleErrorCode(code);
                Log.d("NoteLabelLogic", "getNoteLabel onHandleError code = " + code);
            }

            @Override
            protected void handleResult(NoteLabelGetBean result) {
                Log.d("NoteLabelLogic", "getNoteLabel onHandleSuccess NoteLabelGetBean = " + result);
                // An empty or missing server list leaves the local table untouched and skips the
                // callback. A server that has no labels therefore never clears labels that are
                // already stored locally.
                if (result != null && result.getList() != null && result.getList().size() > 0) {
                    // 转换为本地实体列表
                    List<LabelInfo> serverLabels = result.getList();
                    List<LabelEntity> localLabels = new ArrayList<>();
                    for (LabelInfo serverLabel : serverLabels) {
                        // Null entries are skipped. If every entry is null, no rows are replaced,
                        // but the callback below still fires.
                        if (serverLabel != null) {
                            localLabels.add(new LabelEntity(serverLabel.getLabelId(), serverLabel.getLabelName()));
                        }
                    }
                    // 更新本地数据库
                    if (localLabels.size() > 0) {
                        // Delete-all then insert makes the local table a mirror of the server
                        // list. For example, local labels {a, b} and server labels {b, c} leave
                        // exactly {b, c}.
                        RoomAiWriterDatabase.getInstance(context).labelDao().deleteAll();
                        RoomAiWriterDatabase.getInstance(context).labelDao().insert(localLabels);
                    }
                    // 通知回调
                    if (callback != null) {
                        // Runs after the database write, so a listener that reloads labels sees
                        // the new set.
                        callback.onLabelsUpdated();
                    }
                }
            }
        });
    }

    /**
     * 构建基础用户参数
     */
    private static HashMap<String, String> buildUserParams() {
        HashMap<String, String> params = new HashMap<>();
        params.put("uId", UserStore.INSTANCE.getUid());
        params.put("accessToken", UserStore.INSTANCE.getAccessToken());
        return params;
    }

    /**
     * 编辑标签
     * @param context 上下文
     * @param editType 编辑类型
     * @param labelId 标签 ID（为空时不传）
     * @param labelName 标签名（为空时不传）
     * @param callback 编辑完成回调
     */
    public static void editNoteLabel(final Context context, int editType, String labelId, String labelName,
                                     final NoteEditCallback callback) {
        HashMap<String, String> params = buildEditParams(editType, labelId, labelName);

        RetrofitFactory.getApiService().noteLabelEdit(params).compose(RxSchedulers.applySchedulers()).subscribe(new BaseObserver<NoteLabelEditBean>(context) {
            @Override
            protected void handleErrorCode(int code) {
                super.handleErrorCode(code);
                Log.d("NoteLabelLogic", "noteLabelEdit onHandleError code = " + code);
                // Shows the generic failure message at the top of the screen after the base
                // observer has handled the code; the edit callback is not invoked.
                ToastHelper.showCustomToast(context, context.getResources().getString(R.string.handle_error));
            }

            @Override
            protected void handleResult(NoteLabelEditBean result) {
                Log.d("NoteLabelLogic", "noteLabelEdit onHandleSuccess NoteLabelGetBean = " + result);
                if (callback != null) {
                    callback.onEditResult(result);
                }
            }
        });
    }

    /**
     * 构建编辑标签请求参数
     */
    private static HashMap<String, String> buildEditParams(int editType, String labelId, String labelName) {
        HashMap<String, String> params = new HashMap<>();
        params.put("uId", UserStore.INSTANCE.getUid());
        params.put("accessToken", UserStore.INSTANCE.getAccessToken());
        params.put("editType", String.valueOf(editType));
        // An empty or null id or name is left out of the request entirely instead of being sent as
        // an empty value. For example, an add carries editType "0" and labelName but no labelId.
        if (!TextUtils.isEmpty(labelId)) {
            params.put("labelId", labelId);
        }
        if (!TextUtils.isEmpty(labelName)) {
            params.put("labelName", labelName);
        }
        return params;
    }
}
