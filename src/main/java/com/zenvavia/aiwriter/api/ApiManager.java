/*
 * One shared instance whose login passes its four values to the ApiService from RetrofitFactory
 * and returns that observable unchanged, so scheduling and unwrapping are left to the caller.
 */
package com.zenvavia.aiwriter.api;

import com.zenvavia.aiwriter.model.BaseEntity;
import com.zenvavia.aiwriter.model.jbean.AuthenticateInfo;

import io.reactivex.Observable;

/**
 * Entry for the login of a phone whose SMS code the SMS service has verified, or of a WeChat
 * openId.
 */
public class ApiManager {

    private static final ApiManager instance = new ApiManager();

    public static ApiManager getInstance() {
        return instance;
    }

    public Observable<BaseEntity<AuthenticateInfo>> login(String deviceId, String token, String openId, String phoneModel) {
        return RetrofitFactory.getApiService().login(deviceId, token, openId, phoneModel);
    }
}
