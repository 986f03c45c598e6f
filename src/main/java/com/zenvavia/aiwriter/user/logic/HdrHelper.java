/*
 * Turns the strokes of the current note into text and uploads that text for a given note id.
 * recognizeNote first looks in the Room database for a kept recognition. If there is none, it
 * flushes the current NoteCache. The flush callback hands the strokes to runRecognition, which
 * calls the blocking recognizer on a new thread with the key loaded from ApiKeyStore. Both paths
 * end in uploadRecognizeResult. That method posts user id, token, language, note id, timestamp and
 * text, and it only logs the server's reply.
 */
package com.zenvavia.aiwriter.user.logic;

import android.text.TextUtils;
import android.util.Log;

import com.zenvavia.aiwriter.AIWriteApplication;
import com.zenvavia.aiwriter.api.BaseObserver;
import com.zenvavia.aiwriter.api.RetrofitFactory;
import com.zenvavia.aiwriter.api.RxSchedulers;
import com.zenvavia.aiwriter.model.jbean.RecognizeApiKeyBean;
import com.zenvavia.aiwriter.model.jbean.RecognizeUploadBean;
import com.zenvavia.aiwriter.model.jbean.StrokeList;
import com.zenvavia.aiwriter.UserStore;
import com.zenvavia.aiwriter.pen.activity.HDRActivity;
import com.zenvavia.aiwriter.room.RoomAiWriterDatabase;
import com.zenvavia.aiwriter.room.bean.RecognizeEntity;
import com.zenvavia.lib.pen.cache.NoteCache;
import com.zenvavia.lib.pen.cache.PenCacheManager;
import com.zenvavia.lib.pen.model.PenStroke;
import com.wenba.sdk.HandwritingRecognizer;
import com.wenba.sdk.model.RecognizeRequest;
import com.wenba.sdk.model.RecognizeResult;

import java.util.ArrayList;
import java.util.HashMap;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * 笔迹识别助手：识别当前笔记的笔画，并将识别结果上传到服务器
 */
public class HdrHelper {

    /**
     * 识别当前笔记缓存中的笔画，并以指定笔记 ID 上传识别结果
     * @param noteId 笔记 ID
     */
    public static void recognizeNote(final String noteId) {
        // A recognition already kept for the note (one the user saved before the note was created)
        // is uploaded as it is, not replaced by a fresh one.
        RecognizeEntity kept = RoomAiWriterDatabase.getInstance(AIWriteApplication.Companion.getInstance())
                .recognizeDao().getRecognizeByNoteId(noteId);
        if (kept != null) {
            uploadRecognizeResult(noteId, kept.getRecognizeResult(), kept.getLanguage());
            return;
        }
        final StrokeList strokeList = new StrokeList();
        NoteCache currentNoteCache = PenCacheManager.getInstance().getCurrentModel();
        // With no current note model, nothing is recognized or uploaded and the call returns
        // silently.
        if (currentNoteCache != null) {
            currentNoteCache.flush(new Function1<ArrayList<PenStroke>, Unit>() {
                @Override
                public Unit invoke(ArrayList<PenStroke> penStrokes) {
                    // A null stroke list from the flush ends the work here: no recognition thread
                    // is started.
                    if (null == penStrokes) {
                        return null;
                    }
                    strokeList.setStrokes(penStrokes);
                    runRecognition(noteId, strokeList);
                    return null;
                }
            });
        }
    }

    /**
     * 在后台线程执行识别逻辑
     */
    private static void runRecognition(final String noteId, final StrokeList strokeList) {
        // The recognizer is called synchronously, so it runs off the calling thread on a fresh
        // thread for each call.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    RecognizeResult result = callRecognizeApi(strokeList);
                    if (result != null) {
                        // The text is uploaded only when the message equals "success"; any other
                        // value is only logged.
                        if ("success".equals(result.message)) {
                            Log.d("HdrHelper", "SUCCESS_MESSAGE callBackToMeOutInfo.recognize_result = " + result.recognizeResult);
                            // Fresh results are always labelled with HDRActivity.LANG_CHINESE
                            // rendered as text. A kept recognition is uploaded with its own stored
                            // language instead.
                            uploadRecognizeResult(noteId, result.recognizeResult, String.valueOf(HDRActivity.LANG_CHINESE));
                        } else {
                            Log.d("HdrHelper", "SUCCESS_MESSAGE callBackToMeOutInfo.message = " + result.message);
                        }
                    } else {
                        Log.d("HdrHelper", "ERROR_MESSAGE ERROR_MESSAGE = 识别错误");
                    }
                } catch (Exception e) {
                    // Any exception from the recognizer or from starting the upload is printed and
                    // dropped, so the note simply gets no upload.
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * 调用手写识别 API，将笔画数据转为文字
     * 本地没有保存的密钥时使用默认密钥
     * @param strokeList 笔画列表
     * @return 识别结果
     */
    private static RecognizeResult callRecognizeApi(StrokeList strokeList) {
        RecognizeRequest request = new RecognizeRequest();
        RecognizeApiKeyBean keyBean = ApiKeyStore.loadApiKey(AIWriteApplication.Companion.getInstance());
        // The saved key is used only when the bean exists and both the id and the key are
        // non-empty. Otherwise the fixed values in the else branch are sent.
        if (keyBean != null && !TextUtils.isEmpty(keyBean.getApiId()) && !TextUtils.isEmpty(keyBean.getApiKey())) {
            request.apiId = keyBean.getApiId();
            request.apiKey = keyBean.getApiKey();
        } else {
            request.apiId = "YOUR_APP_ID";
            request.apiKey = "YOUR_API_KEY";
        }
        request.language = "chi";
        // The strokes are serialised by StrokeList.getPointStr into the request's points field.
        request.points = strokeList.getPointStr();
        request.timeout = 10000;
        // This is a blocking call that returns the recognizer's result, which runRecognition
        // checks for null and for a "success" message.
        return HandwritingRecognizer.recognize(request);
    }

    /**
     * 上传识别结果到服务器
     * @param noteId 笔记 ID
     * @param recognizeResult 识别出的文字
     */
    private static void uploadRecognizeResult(String noteId, String recognizeResult, String language) {
        HashMap<String, String> params = buildUploadParams(noteId, recognizeResult, language);

        // The observer is bound to the application instance rather than a screen, because the
        // upload can outlive the screen that started it.
        RetrofitFactory.getApiService().recognizeUpload(params).compose(RxSchedulers.applySchedulers()).subscribe(new BaseObserver<RecognizeUploadBean>(AIWriteApplication.Companion.getInstance()) {
            @Override
            protected void handleErrorCode(int code) {
                super.handleErrorCode(code);
                Log.d("HdrHelper", "recognizeUpload onHandleError code = " + code);
            }

            @Override
            protected void handleResult(RecognizeUploadBean result) {
                Log.d("HdrHelper", "recognizeUpload onHandleSuccess RecognizeUploadBean = " + result);
            }
        });
    }

    /**
     * 构建上传参数
     */
    private static HashMap<String, String> buildUploadParams(String noteId, String recognizeResult, String language) {
        HashMap<String, String> params = new HashMap<>();
        params.put("uId", UserStore.INSTANCE.getUid());
        params.put("accessToken", UserStore.INSTANCE.getAccessToken());
        params.put("language", language);
        params.put("noteId", noteId);
        // The upload time is the current epoch time in milliseconds, taken when the parameters are
        // built rather than when the recognition finished.
        params.put("uploadTime", String.valueOf(System.currentTimeMillis()));
        params.put("recgData", recognizeResult);
        return params;
    }
}
