/*
 * Singleton that builds the OSS client from the endpoint, a federation credential provider and a
 * client configuration, and runs downloads one at a time on a single worker thread. init must run
 * before client() or download, because both read the lateinit client; UploadManager also uploads
 * through client(). Credentials are fetched on demand through the server API using the current
 * user's id and token.
 */
package com.zenvavia.aiwriter.oss

import android.content.Context
import android.net.Uri
import com.alibaba.sdk.android.oss.ClientConfiguration
import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.OSS
import com.alibaba.sdk.android.oss.OSSClient
import com.alibaba.sdk.android.oss.common.auth.OSSFederationCredentialProvider
import com.alibaba.sdk.android.oss.common.auth.OSSFederationToken
import com.alibaba.sdk.android.oss.model.GetObjectRequest
import com.zenvavia.aiwriter.UserStore
import com.zenvavia.aiwriter.api.RetrofitFactory
import java.io.File
import java.util.concurrent.Executors

/**
 * Holds the OSS client of the app; init runs once from AIWriteApplication.onCreate.
 */
object OssDownloader {
    /**
     * OSS endpoint; the system property aiwriter.oss.endpoint points it elsewhere (runs on this
     * machine use the replacement server).
     */
    @JvmField
    val endpoint: String = System.getProperty("aiwriter.oss.endpoint", "https://oss.example")

    /**
     * Temporary keys come from the server's getOssAuthCredentials for the current user; the SDK
     * asks again when they expire.
     */
    private fun newCredentialProvider() = object : OSSFederationCredentialProvider() {
        override fun getFederationToken(): OSSFederationToken {
            // The user's id and token are read on every fetch, so after a new login the next
            // refresh uses the new account.
            val params = hashMapOf("uId" to UserStore.getUid(), "accessToken" to UserStore.getAccessToken())
            val credentials = try {
                RetrofitFactory.getApiService().getOssAuthCredentials(params).blockingFirst()
            } catch (e: Exception) {
                // Failures are rethrown as ClientException, with the original exception kept as
                // the cause.
                throw ClientException("OSS credentials request failed", e)
            }
            if (credentials.statusCode != 0) {
                throw ClientException("OSS credentials refused, statusCode ${credentials.statusCode}")
            }
            return OSSFederationToken(credentials.accessKeyId, credentials.accessKeySecret,
                    credentials.securityToken, credentials.expiration)
        }
    }

    private lateinit var oss: OSS

    fun init(context: Context) {
        // The application context is passed so the client holds no reference to an activity.
        oss = OSSClient(context.applicationContext, endpoint, newCredentialProvider(), configuration())
    }

    /**
     * Client settings for the endpoint. The SDK sends the Host header given here when the endpoint
     * is an IP address (as the replacement server's is) and fails without it.
     */
    @JvmStatic
    fun configuration(): ClientConfiguration = ClientConfiguration().apply {
        ipWithHeader = Uri.parse(endpoint).authority
    }

    /** The client made by init. */
    @JvmStatic
    fun client(): OSS = oss

    /**
     * With one thread, files from separate download calls are also fetched in call order and never
     * in parallel.
     */
    private val downloads = Executors.newSingleThreadExecutor()

    /**
     * Fetches each file from the object store (its URL is the endpoint, "/" and the object key; the bucket is the app's)
     * into its local path, one after another on a worker thread. The callback gets (the path or
     * the error, fraction of files done, finished); a finished run with progress 1 fetched all.
     */
    fun download(files: List<DownloadRequest>, callback: (Any?, Float, Boolean) -> Unit) {
        // An empty list schedules nothing, and the callback is never called.
        downloads.execute {
            files.forEachIndexed { i, file ->
                try {
                    // A URL that does not start with the endpoint and a slash is used whole as the
                    // key.
                    val key = file.url.removePrefix("$endpoint/")
                    val result = oss.getObject(GetObjectRequest(com.zenvavia.aiwriter.AppPrefs.getOssBucket(), key))
                    // use closes both streams, including when the copy throws.
                    result.objectContent.use { input -> File(file.localPath).outputStream().use { input.copyTo(it) } }
                    // With 4 files, the second success reports 0.5 and not finished, and the
                    // fourth reports 1.0 and finished.
                    callback(file.localPath, (i + 1f) / files.size, i == files.size - 1)
                } catch (e: Exception) {
                    // A failure reports only the files already done and ends the run; for example,
                    // the third of 4 failing reports 0.5.
                    callback(e, i.toFloat() / files.size, true)
                    return@execute
                }
            }
        }
    }
}
