/*
 * Stores the bucket and the record, dot and image path prefixes from a credentials response into
 * AppPrefs, but only when statusCode is 0; any other code leaves the earlier values in place.
 */
package com.zenvavia.aiwriter

import com.zenvavia.aiwriter.oss.OssAuthCredentials

object OssCredentialsCallback : (OssAuthCredentials) -> Unit {
    override fun invoke(credentials: OssAuthCredentials) {
        Logger.info("OssAuthCredentials", "statusCode: ${credentials.statusCode}")
        if (credentials.statusCode == 0) {
            credentials.ossPath.run {
                AppPrefs.setOssBucket(bucketName)
                AppPrefs.setOssAudioFilePrefix(recordPath)
                AppPrefs.setOssDotFilePrefix(dotPath)
                AppPrefs.setOssImgFilePrefix(imagePath)
            }
        }
    }
}
