/*
 * Resolves a picked image Uri to a file path. A file: Uri gives its path directly; any other
 * scheme is looked up through the content resolver's DATA column.
 */
package com.zenvavia.aiwriter.camera;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * File path behind a picked image's Uri (used below Android 7, where the path is still readable).
 */
public class UriUtils {

    /** The path of a file: Uri, or the media store's data column of a content: Uri; null if none. */
    public static String getFilePath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        // Only the DATA column is requested, so its value is column 0 of the first row.
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA},
                null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            // An empty result gives null, and the cursor is closed in every case.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }
}
