package com.zenvavia.aiwriter.api;

import com.zenvavia.aiwriter.model.BaseEntity;
import com.zenvavia.aiwriter.model.jbean.BaseBean;
import com.zenvavia.aiwriter.model.jbean.NoteLabelEditBean;
import com.zenvavia.aiwriter.model.jbean.NoteLabelGetBean;
import com.zenvavia.aiwriter.model.jbean.RecognizeApiKeyBean;
import com.zenvavia.aiwriter.model.jbean.RecognizeGetBean;
import com.zenvavia.aiwriter.model.jbean.RecognizeUploadBean;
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

    /** The stored recognition result of a note (none when nothing was uploaded). */
    @FormUrlEncoded
    @POST("getRecognize")
    Observable<BaseEntity<RecognizeGetBean>> getRecognize(@FieldMap Map<String, String> params);

    /** Uploads a note's recognition result (HDRActivity). */
    @FormUrlEncoded
    @POST("postRecognize")
    Observable<BaseEntity<RecognizeUploadBean>> postRecognize(@FieldMap Map<String, String> params);

    /** Uploads a note's recognition result (HdrHelper). */
    @FormUrlEncoded
    @POST("recognizeUpload")
    Observable<BaseEntity<RecognizeUploadBean>> recognizeUpload(@FieldMap Map<String, String> params);

    /** The user's note labels. */
    @FormUrlEncoded
    @POST("getNoteLabel")
    Observable<BaseEntity<NoteLabelGetBean>> getNoteLabel(@FieldMap Map<String, String> params);

    /** Adds (editType 0), renames (1) or deletes (2) a note label. */
    @FormUrlEncoded
    @POST("noteLabelEdit")
    Observable<BaseEntity<NoteLabelEditBean>> noteLabelEdit(@FieldMap Map<String, String> params);
}
