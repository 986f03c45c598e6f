/*
 * Thin wrappers over Environment and Context for cache storage.
 */
package com.zenvavia.aiwriter.media;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * Where ImageCache keeps its files: the app's external cache dir, or the internal one when there
 * is no external storage.
 */
public class StorageUtils {

    public static boolean isExternalStorageRemovable() {
        return Environment.isExternalStorageRemovable();
    }

    public static File getExternalCacheDir(Context context) {
        // getExternalCacheDir returns null when external storage is unavailable, hence the
        // fallback to the internal cache dir.
        File dir = context.getExternalCacheDir();
        return dir != null ? dir : context.getCacheDir();
    }
}
