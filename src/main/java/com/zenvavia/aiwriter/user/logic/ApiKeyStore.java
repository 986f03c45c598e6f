/*
 * Saves and restores the recognition key bean as a single JSON string in the "appConfig"
 * preferences file. RecognizeApiGetHelper writes the key after fetching it from the server.
 * HdrHelper reads it back before each recognition call.
 */
package com.zenvavia.aiwriter.user.logic;

import android.content.Context;
import android.content.SharedPreferences;

import com.zenvavia.aiwriter.model.jbean.RecognizeApiKeyBean;
import com.google.gson.Gson;

/**
 * 识别 API 密钥持久化：将识别密钥以 JSON 形式保存在 SharedPreferences 中
 */
public class ApiKeyStore {

    /**
     * Lazily created by whichever method runs first and then shared by both, so only the first
     * caller's context is ever used to open the file.
     */
    private static SharedPreferences prefs;

    /**
     * 保存识别密钥信息
     */
    public static void saveApiKey(Context context, RecognizeApiKeyBean apiKeyBean) {
        if (prefs == null) {
            prefs = context.getSharedPreferences("appConfig", Context.MODE_PRIVATE);
        }
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("RecognizeApiKeyBean", new Gson().toJson(apiKeyBean));
        // commit writes synchronously, so a loadApiKey that follows on any thread sees the new
        // value.
        editor.commit();
    }

    /**
     * 读取之前保存的识别密钥信息
     */
    public static RecognizeApiKeyBean loadApiKey(Context context) {
        if (prefs == null) {
            prefs = context.getSharedPreferences("appConfig", Context.MODE_PRIVATE);
        }
        String json = prefs.getString("RecognizeApiKeyBean", null);
        // When nothing has been saved, the stored string is null and Gson returns null for it, so
        // callers must handle a null bean.
        return new Gson().fromJson(json, RecognizeApiKeyBean.class);
    }
}
