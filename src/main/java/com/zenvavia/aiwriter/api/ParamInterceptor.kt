/*
 * OkHttp interceptor that adds the fixed appId and serVer parameters to outgoing requests before
 * passing them down the chain. GET requests get them as query parameters. POST requests get them
 * only when the body is a form: the existing fields are copied into a new body, and the two are
 * added at the end. Any other method, or a POST with a body that is not a form, goes through
 * unchanged.
 */
package com.zenvavia.aiwriter.api

import okhttp3.FormBody
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

class ParamInterceptor : Interceptor {

    companion object {}

    override fun intercept(chain: Interceptor.Chain): Response {
        var request = chain.request()
        when (request.method()) {
            "GET" -> request = addAppParams(request)
            "POST" -> request = addAppParamsToPost(request)
        }
        return chain.proceed(request)
    }

    /**
     * 为所有的 GET 请求的请求参数，添加上系统特定的参数
     */
    private fun addAppParams(request: Request): Request {
        val url = request.url().newBuilder()
            .addQueryParameter("appId", "YOUR_APP_ID")
            .addQueryParameter("serVer", "1.0")
            .build()

        return request.newBuilder().url(url).build()
    }

    /**
     * 为 POST 的固定参数重建请求体，然后添加自定义参数
     */
    private fun addAppParamsToPost(request: Request): Request {
        var mRequest = request
        val requestBody = mRequest.body()
        if (requestBody is FormBody) {
            val bodyBuilder = FormBody.Builder()
            // 把原来的参数添加到新的构造器
            for (i in 0 until requestBody.size()) {
                // Names and values are copied in their encoded form, so nothing is escaped twice.
                bodyBuilder.addEncoded(requestBody.encodedName(i), requestBody.encodedValue(i))
            }
            // 添加公共的参数
            val newFormBody = bodyBuilder
                .addEncoded("appId", "YOUR_APP_ID")
                .addEncoded("serVer", "1.0")
                .build()

            mRequest = request.newBuilder().post(newFormBody).build()
        }

        return mRequest
    }
}
