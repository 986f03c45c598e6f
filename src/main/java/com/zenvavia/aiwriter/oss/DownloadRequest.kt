package com.zenvavia.aiwriter.oss

/**
 * One file to fetch from the object store: its URL there and the local path to write.
 */
data class DownloadRequest(val url: String, val localPath: String)
