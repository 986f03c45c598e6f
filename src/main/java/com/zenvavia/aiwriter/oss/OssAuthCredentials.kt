/*
 * Mutable credentials reply whose fields start with defaults: statusCode -1, empty strings and an
 * empty OssPath. A field that is never set still reads as a value, never null.
 */
package com.zenvavia.aiwriter.oss

/**
 * Answer of getOssAuthCredentials: statusCode 0 with temporary OSS keys and the bucket and path
 * prefixes to upload under.
 */
class OssAuthCredentials {
    /**
     * The default -1 fails OssDownloader's statusCode != 0 check.
     */
    var statusCode: Int = -1
    var accessKeyId: String = ""
    var accessKeySecret: String = ""
    var securityToken: String = ""
    // ISO 8601 time, e.g. 2026-01-01T00:00:00Z
    var expiration: String = ""
    var ossPath: OssPath = OssPath()

    class OssPath {
        var bucketName: String = ""
        var recordPath: String = ""
        var dotPath: String = ""
        var imagePath: String = ""
    }
}
