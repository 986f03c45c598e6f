/*
 * Builds, once at class load, the OkHttp client and the Retrofit ApiService the app shares, and
 * hands out that same instance from both getters. Each request passes through three interceptors
 * in order: one adding the accessToken and uId headers from UserStore when they are set, then
 * ParamInterceptor, then BASIC logging. Responses are parsed by Gson and returned as RxJava 2
 * types.
 */
package com.zenvavia.aiwriter.api;

import android.util.Log;

import com.zenvavia.aiwriter.UserStore;
import com.zenvavia.aiwriter.util.SslHelper;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitFactory {
    /** The system property aiwriter.api.baseUrl points the app at another server (runs on this machine). */
    public static final String BASE_URL = System.getProperty("aiwriter.api.baseUrl", "https://api.example:8091/");
    /** The system property aiwriter.portrait.baseUrl points portrait addresses at another server (runs on this machine). */
    private static final String PORTRAIT_URL = System.getProperty("aiwriter.portrait.baseUrl");
    /** The address portrait file names are appended to: the setting's, or the caller's own host when unset. */
    public static String portraitUrl(String defaultUrl) {
        // PORTRAIT_URL is read once at class load, so setting the property later has no effect;
        // null means it was unset.
        return PORTRAIT_URL == null ? defaultUrl : PORTRAIT_URL;
    }

    /**
     * Static fields initialise in the order written, so this must stay above httpClient, which
     * reads its socket factory and trust manager.
     */
    private static SslHelper.SslConfig sslConfig = SslHelper.createSslConfig();

    private static OkHttpClient httpClient = new OkHttpClient.Builder()
            .addInterceptor( new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws IOException {
                    Request.Builder builder = chain.request().newBuilder();
                    // UserStore is read on every request, so a token or uid saved after login
                    // applies to later calls without rebuilding the client; a null value leaves
                    // that header out.
                    if (UserStore.INSTANCE.getAccessToken() != null)
                        builder.addHeader("accessToken", UserStore.INSTANCE.getAccessToken());
                    if (UserStore.INSTANCE.getUid() != null)
                        builder.addHeader("uId", UserStore.INSTANCE.getUid());
                    return chain.proceed(builder.build());
                }
            })
            .addInterceptor(new ParamInterceptor())
            .addInterceptor(new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
                @Override
                public void log(String message) {
                    // At BASIC level only the request and response lines with size and time are
                    // logged, not headers or bodies.
                    Log.d("RetrofitFactory","httpClient log message = " + message);
                }
                }).setLevel(HttpLoggingInterceptor.Level.BASIC))
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30,TimeUnit.SECONDS)
            .sslSocketFactory(sslConfig.socketFactory,sslConfig.trustManager)
            .build();

    /**
     * BASE_URL is also fixed at class load; Retrofit rejects a base URL whose path does not end in
     * '/', which applies to a value given through the property as well.
     */
    private static ApiService apiService = new Retrofit
            .Builder()
            .baseUrl(BASE_URL)
            .addConverterFactory(GsonConverterFactory.create(createGson()))
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .client(httpClient)
            .build()
            .create(ApiService.class);

    public static ApiService getApiService(){
        return apiService;
    }

    public static ApiService getInstance(){
        return apiService;
    }

    private static Gson createGson(){
        // serializeNulls writes null fields as JSON null instead of dropping them, and IDENTITY
        // uses Java field names unchanged as JSON keys.
        return new GsonBuilder()
                .serializeNulls()
                .setFieldNamingPolicy(FieldNamingPolicy.IDENTITY)
                .create();
    }
}
