package com.zenvavia.aiwriter.api;

import com.zenvavia.aiwriter.model.BaseEntity;
import com.zenvavia.aiwriter.model.jbean.BaseBean;
import com.zenvavia.aiwriter.model.jbean.RecognizeApiKeyBean;
import com.zenvavia.aiwriter.oss.OssAuthCredentials;

import java.util.Map;

import io.reactivex.Observable;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * The server's endpoints. Each path is the plain name of its method; every answer but the OSS
 * credentials comes in the BaseEntity envelope that BaseObserver unwraps.
 */
public interface ApiService {

    /** Temporary OSS keys and upload paths of the signed-in user; not enveloped. */
    @FormUrlEncoded
    @POST("getOssAuthCredentials")
    Observable<OssAuthCredentials> getOssAuthCredentials(@FieldMap Map<String, String> params);

    /** Key of the handwriting-recognition service. */
    @FormUrlEncoded
    @POST("recognizeGet")
    Observable<BaseEntity<RecognizeApiKeyBean>> recognizeGet(@FieldMap Map<String, String> params);

    /** A new access token for the signed-in user, in the envelope's accessToken. */
    @FormUrlEncoded
    @POST("refreshToken")
    Observable<BaseEntity<BaseBean>> refreshToken(@Field("accessToken") String accessToken, @Field("uId") String uid);
}
