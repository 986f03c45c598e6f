/*
 * Builds string-only parameter maps for the course endpoints, converting numbers with
 * String.valueOf, and calls ApiService through RetrofitFactory. Each result is cast through the
 * raw Observable type, which is why the class suppresses unchecked warnings; the cast changes only
 * the static type.
 */
package com.zenvavia.aiwriter.api.microclass;

import com.zenvavia.aiwriter.api.RetrofitFactory;
import com.zenvavia.aiwriter.model.MicroClassGetAppInfo;

import java.util.HashMap;
import java.util.Map;

import io.reactivex.Observable;

/**
 * The course calls. Each item the observables emit is the server's BaseEntity envelope around a
 * MicroClassGetAppInfo (BaseObserver unwraps it); the declared item type is the result's, as the
 * callers use it.
 */
@SuppressWarnings("unchecked")
public class MicroClassApi {

    /** The first page of the user's courses: type 1 published, type 2 drafts, newest first. */
    public static Observable<MicroClassGetAppInfo> getMicroClassList(int number, int type) {
        Map<String, String> params = new HashMap<>();
        params.put("number", String.valueOf(number));
        params.put("type", String.valueOf(type));
        return (Observable) RetrofitFactory.getApiService().getMicroClassList(params);
    }

    /** The page that follows the course lastClassId in the same order. */
    public static Observable<MicroClassGetAppInfo> getMicroClassListAfter(int number, String lastClassId, int type) {
        Map<String, String> params = new HashMap<>();
        params.put("number", String.valueOf(number));
        // lastClassId must not be null, because Retrofit rejects a FieldMap with a null value.
        params.put("lastClassId", lastClassId);
        params.put("type", String.valueOf(type));
        return (Observable) RetrofitFactory.getApiService().getMicroClassListAfter(params);
    }

    /** Published courses whose name contains className. */
    public static Observable<MicroClassGetAppInfo> getMicroClassByName(int number, String className) {
        Map<String, String> params = new HashMap<>();
        params.put("number", String.valueOf(number));
        params.put("className", className);
        return (Observable) RetrofitFactory.getApiService().getMicroClassByName(params);
    }

    /**
     * Only classId is sent. Unlike shareMicroClass, which passes accessToken itself, no session
     * field goes into this map.
     */
    public static Observable<MicroClassGetAppInfo> deleteMicroClass(String classId) {
        Map<String, String> params = new HashMap<>();
        params.put("classId", classId);
        return (Observable) RetrofitFactory.getApiService().deleteMicroClass(params);
    }
}
