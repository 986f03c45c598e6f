/*
 * Declares the server calls as Retrofit methods; each one returns an RxJava Observable that emits
 * the parsed answer. Form bodies carry either named fields or a FieldMap that the caller builds,
 * and Retrofit rejects a FieldMap containing a null key or value. Calls tied to a session pass
 * accessToken and uId themselves. editHead is the exception: its body is multipart, so those two
 * go in the query string.
 */
package com.zenvavia.aiwriter.api;

import com.zenvavia.aiwriter.model.BaseEntity;
import com.zenvavia.aiwriter.model.jbean.AuthenticateInfo;
import com.zenvavia.aiwriter.model.EditWeikeResult;
import com.zenvavia.aiwriter.model.SchoolInfo;
import com.zenvavia.aiwriter.model.jbean.BaseBean;
import com.zenvavia.aiwriter.model.jbean.EditHeadResultBean;
import com.zenvavia.aiwriter.model.jbean.NoteLabelEditBean;
import com.zenvavia.aiwriter.model.jbean.NoteLabelGetBean;
import com.zenvavia.aiwriter.model.jbean.RecognizeApiKeyBean;
import com.zenvavia.aiwriter.model.jbean.RecognizeGetBean;
import com.zenvavia.aiwriter.model.jbean.RecognizeUploadBean;
import com.zenvavia.aiwriter.model.jbean.StatusBean;
import com.zenvavia.aiwriter.model.jbean.UserInfo;
import com.zenvavia.aiwriter.oss.OssAuthCredentials;

import java.util.Map;

import io.reactivex.Observable;
import okhttp3.MultipartBody;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

/**
 * The server's endpoints. Each path is the plain name of its method; every answer but the OSS
 * credentials comes in the BaseEntity envelope that BaseObserver unwraps.
 */
public interface ApiService {

    /** Temporary OSS keys and upload paths of the signed-in user; not enveloped. */
    @FormUrlEncoded
    @POST("getOssAuthCredentials")
    Observable<OssAuthCredentials> getOssAuthCredentials(@FieldMap Map<String, String> params);

    /** Saves a recorded course: empty classId creates one, status "1" published, "2" draft. */
    @FormUrlEncoded
    @POST("uploadWeike")
    Observable<BaseEntity<EditWeikeResult>> uploadWeike(@FieldMap Map<String, String> params);

    /** The grades and subjects of a school. */
    @FormUrlEncoded
    @POST("getSchoolInfo")
    Observable<BaseEntity<SchoolInfo>> getSchoolInfo(@Field("schoolId") int schoolId);

    /** Key of the handwriting-recognition service. */
    @FormUrlEncoded
    @POST("recognizeGet")
    Observable<BaseEntity<RecognizeApiKeyBean>> recognizeGet(@FieldMap Map<String, String> params);

    /** Creates (noteOperate 0), updates (1) or deletes (2) a note of the signed-in user (NoteApi). */
    @FormUrlEncoded
    @POST("editNote")
    Observable<BaseEntity<com.zenvavia.aiwriter.model.EditNoteResult>> editNote(@FieldMap Map<String, String> params);

    /** A page of the user's notes: number, listType, filterContent, beforeNoteId or latestGetTime (NoteListApi). */
    @FormUrlEncoded
    @POST("getNoteList")
    Observable<BaseEntity<com.zenvavia.aiwriter.model.NoteListBean>> getNoteList(@FieldMap Map<String, String> params);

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

    // Accounts: logins, registration, WeChat binding, passwords, phone, profile, feedback, regions.

    @FormUrlEncoded
    @POST("loginByPassword")
    Observable<BaseEntity<AuthenticateInfo>> loginByPassword(@Field("name") String name, @Field("password") String password);

    /**
     * Logs in by openId with no password; the int type travels beside it. The answer is the same
     * AuthenticateInfo envelope as every login.
     */
    @FormUrlEncoded
    @POST("loginByOpenId")
    Observable<BaseEntity<AuthenticateInfo>> loginByOpenId(@Field("type") int type, @Field("openId") String openId);

    /**
     * Sends the same four fields as loginByVerifyCode; only the path tells the server which check
     * to run on code.
     */
    @FormUrlEncoded
    @POST("loginByCode")
    Observable<BaseEntity<AuthenticateInfo>> loginByCode(@Field("deviceId") String deviceId, @Field("name") String name,
            @Field("code") String code, @Field("deviceInfo") String deviceInfo);

    /**
     * deviceId and deviceInfo go with the account name and code, as in loginByCode.
     */
    @FormUrlEncoded
    @POST("loginByVerifyCode")
    Observable<BaseEntity<AuthenticateInfo>> loginByVerifyCode(@Field("deviceId") String deviceId, @Field("name") String name,
            @Field("code") String code, @Field("deviceInfo") String deviceInfo);

    /** Login of a phone verified by the SMS service (token = the phone), or of a WeChat openId. */
    @FormUrlEncoded
    @POST("login")
    Observable<BaseEntity<AuthenticateInfo>> login(@Field("deviceId") String deviceId, @Field("token") String token,
            @Field("openId") String openId, @Field("phoneModel") String phoneModel);

    /**
     * Answers with AuthenticateInfo, the same type the logins return, so a caller can handle a
     * registration like a sign-in.
     */
    @FormUrlEncoded
    @POST("register")
    Observable<BaseEntity<AuthenticateInfo>> register(@Field("name") String name, @Field("password") String password);

    /**
     * Sends the same five fields as bindPhone: the account type, openId and unionId together with
     * name and password. Only the path differs, and both answer with AuthenticateInfo.
     */
    @FormUrlEncoded
    @POST("bindRegister")
    Observable<BaseEntity<AuthenticateInfo>> bindRegister(@Field("type") int type, @Field("openId") String openId,
            @Field("unionId") String unionId, @Field("name") String name, @Field("password") String password);

    /**
     * Same fields and answer type as bindRegister, under a different path.
     */
    @FormUrlEncoded
    @POST("bindPhone")
    Observable<BaseEntity<AuthenticateInfo>> bindPhone(@Field("type") int type, @Field("openId") String openId,
            @Field("unionId") String unionId, @Field("name") String name, @Field("password") String password);

    /** Status 1200 new number, 1201 bound to WeChat, 1202 registered. */
    @FormUrlEncoded
    @POST("checkAccount")
    Observable<BaseEntity<StatusBean>> checkAccount(@FieldMap Map<String, String> params);

    /** Status 1200 not registered, 1202 registered. */
    @FormUrlEncoded
    @POST("checkPhoneRegistered")
    Observable<BaseEntity<StatusBean>> checkPhoneRegistered(@FieldMap Map<String, String> params);

    /**
     * The only map typed Map<String, Object>. Retrofit turns each value into its string form when
     * encoding the form.
     */
    @FormUrlEncoded
    @POST("getUserInfo")
    Observable<BaseEntity<UserInfo>> getUserInfo(@FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("editUserInfo")
    Observable<BaseEntity<BaseBean>> editUserInfo(@Field("accessToken") String accessToken, @Field("uId") Integer uId,
            @Field("nickName") String nickName, @Field("schoolName") String schoolName, @Field("provId") String provId,
            @Field("cityId") String cityId, @Field("countyId") String countyId);

    @Multipart
    @POST("editHead")
    Observable<BaseEntity<EditHeadResultBean>> editHead(@Query("accessToken") String accessToken, @Query("uId") Integer uId,
            @Part MultipartBody.Part file);

    /**
     * Password change for the signed-in session. Here uId is sent as a String.
     */
    @FormUrlEncoded
    @POST("changePassword")
    Observable<BaseEntity<BaseBean>> changePassword(@Field("accessToken") String accessToken, @Field("uId") String uId,
            @Field("password") String password);

    /**
     * Only the envelope's answer matters; the payload type is the plain BaseBean.
     */
    @FormUrlEncoded
    @POST("verifyPassword")
    Observable<BaseEntity<BaseBean>> verifyPassword(@Field("accessToken") String accessToken, @Field("uId") Integer uId,
            @Field("password") String password);

    /**
     * Sends the new value in the name field, with the session's accessToken and uId.
     */
    @FormUrlEncoded
    @POST("updatePhone")
    Observable<BaseEntity<BaseBean>> updatePhone(@Field("accessToken") String accessToken, @Field("uId") Integer uId,
            @Field("name") String name);

    /**
     * Unlike changePassword, it carries no accessToken or uId, only name and password.
     */
    @FormUrlEncoded
    @POST("updatePassword")
    Observable<BaseEntity<BaseBean>> updatePassword(@Field("name") String name, @Field("password") String password);

    /**
     * Takes feedback as a FieldMap built by the caller. submitFeedback sends named fields instead.
     */
    @FormUrlEncoded
    @POST("postFeedback")
    Observable<BaseEntity<BaseBean>> postFeedback(@FieldMap Map<String, String> params);

    /**
     * Each field is named: the session, the opinion text, and the app's version and platform
     * strings. uId is a primitive int, so it is always sent.
     */
    @FormUrlEncoded
    @POST("submitFeedback")
    Observable<BaseEntity<BaseBean>> submitFeedback(@Field("accessToken") String accessToken, @Field("uId") int uId,
            @Field("opinion") String opinion, @Field("appVersion") String appVersion, @Field("appPlatform") String appPlatform);

    /** The region tree: provinces with their cities and counties. */
    @GET("getRegions")
    Observable<BaseEntity<Object>> getRegions();

    /** Courses of the signed-in user (MicroClassApi): number, type (1 published, 2 drafts). */
    @FormUrlEncoded
    @POST("getMicroClassList")
    Observable<BaseEntity<com.zenvavia.aiwriter.model.MicroClassGetAppInfo>> getMicroClassList(@FieldMap Map<String, String> params);

    /** The page after lastClassId: number, lastClassId, type. */
    @FormUrlEncoded
    @POST("getMicroClassListAfter")
    Observable<BaseEntity<com.zenvavia.aiwriter.model.MicroClassGetAppInfo>> getMicroClassListAfter(@FieldMap Map<String, String> params);

    /** Published courses whose name contains className: number, className. */
    @FormUrlEncoded
    @POST("getMicroClassByName")
    Observable<BaseEntity<com.zenvavia.aiwriter.model.MicroClassGetAppInfo>> getMicroClassByName(@FieldMap Map<String, String> params);

    /** Deletes the course classId. */
    @FormUrlEncoded
    @POST("deleteMicroClass")
    Observable<BaseEntity<com.zenvavia.aiwriter.model.MicroClassGetAppInfo>> deleteMicroClass(@FieldMap Map<String, String> params);

    /** Shares the course to the course centre (share "1") or withdraws it ("0"). */
    @FormUrlEncoded
    @POST("shareMicroClass")
    Observable<BaseEntity<com.zenvavia.aiwriter.model.jbean.BaseBean>> shareMicroClass(@retrofit2.http.Field("accessToken") String accessToken,
            @retrofit2.http.Field("classId") int classId, @retrofit2.http.Field("share") String share);
}
