/*
 * Base RxJava observer for API calls whose emissions are BaseEntity wrappers. onNext casts each
 * item and hands it to handleEntity, which dismisses the loading dialog and routes by error code:
 * 0 sends the result to the abstract handleResult and a non-null access token to
 * handleAccessToken, any other code goes to handleErrorCode. Codes 1122 and 1123 also delete the
 * stored user and notes and restart at the phone login screen. onError only dismisses the loading
 * dialog and logs.
 */
package com.zenvavia.aiwriter.api;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.zenvavia.aiwriter.AIWriteApplication;
import com.zenvavia.aiwriter.model.BaseEntity;
import com.zenvavia.aiwriter.room.RoomAiWriterDatabase;
import com.zenvavia.aiwriter.user.PhoneLoginActivity;
import com.zenvavia.aiwriter.user.bitmap.ToastHelper;
import com.zenvavia.aiwriter.widget.LoadingDialog;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * 建议有需求去处理token失效 或者 网络异常的 继承他 ，
 */

public abstract class BaseObserver<T> implements Observer {
    private Context appContext;
    /**
     * Keeps only the application context of the one given, so context must not be null.
     */
    protected BaseObserver(Context context) {
        this.appContext = context.getApplicationContext();
    }
    // 子类实现 处理请求结果
    protected abstract void handleResult(T result);
    // 处理 accessToken
    public void handleAccessToken(String token) {
        Log.d("BaseObserver", "onHandleSuccessAccessToken");
    }
    protected void handleErrorCode(int code) {
        Log.d("BaseObserver", "onHandleError code = " + code);
    }
    @Override
    public void onSubscribe(Disposable d) {
    }
    @Override
    public void onNext(Object t) {
        // Every emitted item must be a BaseEntity; anything else throws ClassCastException here.
        handleEntity((BaseEntity) t);
    }

    public void handleEntity(BaseEntity<T> value) {
        LoadingDialog.dismissLoading();
        if (value.getErrorCode() == 0) {
            // 处理 result
            handleResult(value.getResult());
            // 处理 accesstoken
            if (value.getAccessToken() != null) {
                handleAccessToken(value.getAccessToken());
            }
        } else {
            // 处理错误信息
            handleErrorCode(value.getErrorCode());
        }
        // Checked after the branch above, so for these codes handleErrorCode runs first: code 1123
        // gives handleErrorCode(1123), then the user table and all notes are cleared and login
        // starts.
        if (value.getErrorCode() == 1122 || value.getErrorCode() == 1123) {
            Log.e("BaseObserver", "value.getErrorCode() == 1122 || value.getErrorCode() == 1123,token fail,relogin ");
            RoomAiWriterDatabase database = RoomAiWriterDatabase.getInstance(AIWriteApplication.Companion.getInstance());
            database.userDao().clearTable();
            database.noteDao().deleteAll();
            Intent intent = new Intent(AIWriteApplication.Companion.getInstance(), PhoneLoginActivity.class);
            // NEW_TASK is required to start an activity from the application context, and together
            // with CLEAR_TASK it removes the task's existing activities so the user cannot go back
            // past login.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            AIWriteApplication.Companion.getInstance().startActivity(intent);
            ToastHelper.showMidToast(AIWriteApplication.Companion.getInstance(), "长时间没有操作，请重新登陆！");
        }
    }
    // 请求异常
    @Override
    public void onError(Throwable e) {
        // Network and parsing failures end here without reaching handleErrorCode; subclasses that
        // need them must override this method.
        LoadingDialog.dismissLoading();
        Log.e("BaseObserver","error:" + e.toString());
    }
    @Override
    public void onComplete() {
        Log.d("BaseObserver", "onComplete");
    }
}
