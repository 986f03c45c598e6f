/*
 * Fetches the handwriting recognition key for the signed-in user and stores it with ApiKeyStore,
 * where HdrHelper picks it up for later recognition calls. The request carries only the user id
 * and access token. The reply is saved as soon as it arrives, and any error code is only logged.
 */
package com.zenvavia.aiwriter.user.logic;

import android.util.Log;

import com.zenvavia.aiwriter.AIWriteApplication;
import com.zenvavia.aiwriter.api.BaseObserver;
import com.zenvavia.aiwriter.api.RetrofitFactory;
import com.zenvavia.aiwriter.api.RxSchedulers;
import com.zenvavia.aiwriter.model.jbean.RecognizeApiKeyBean;
import com.zenvavia.aiwriter.UserStore;

import java.util.HashMap;

/**
 * 获取识别 API 密钥信息
 * 从服务器获取识别服务的密钥，用于笔迹识别功能
 */
public class RecognizeApiGetHelper {

    /**
     * 从服务器获取识别 API 密钥并缓存到本地
     */
    public static void fetchApiKey() {
        // The token and user id are read from UserStore when the call is made, so this must run
        // after the user is signed in.
        HashMap<String, String> params = buildUserParams();

        RetrofitFactory.getApiService().recognizeGet(params).compose(RxSchedulers.applySchedulers()).subscribe(new BaseObserver<RecognizeApiKeyBean>(AIWriteApplication.Companion.getInstance()) {
            @Override
            protected void handleErrorCode(int code) {
                super.handleErrorCode(code);
                Log.d("RecognizeApiGetHelper", "recognizeGet onHandleError code = " + code);
            }

            @Override
            protected void handleResult(RecognizeApiKeyBean result) {
                Log.d("RecognizeApiGetHelper", "recognizeGet onHandleSuccess");
                // A null reply leaves any previously saved key in place; a non-null reply
                // overwrites it completely.
                if (result != null) {
                    ApiKeyStore.saveApiKey(AIWriteApplication.Companion.getInstance(), result);
                }
            }
        });
    }

    /**
     * 构建基础用户参数
     */
    private static HashMap<String, String> buildUserParams() {
        // This builds the same id and token pair that NoteLabelLogic sends.
        HashMap<String, String> params = new HashMap<>();
        params.put("uId", UserStore.INSTANCE.getUid());
        params.put("accessToken", UserStore.INSTANCE.getAccessToken());
        return params;
    }
}
