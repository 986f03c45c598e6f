/*
 * Resolves Uris to file paths by three routes. A file Uri gives its path directly, a
 * media-provider document Uri is mapped to a MediaStore table and row id, and any other content
 * Uri is queried for its DATA column. A Uri with another scheme, or a query with no row, gives
 * null.
 */
package com.zenvavia.aiwriter.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * File paths of the app: init keeps the application context; getPath turns a picked image Uri into
 * a file path.
 */
public class PathUtils {
    private static Context appContext;
    private static boolean debug;

    public static void init(Context context, boolean debugMode) {
        // Keeping the application context rather than the caller's means the static field holds no
        // activity.
        appContext = context.getApplicationContext();
        debug = debugMode;
    }

    /**
     * The file path behind a file:// or content:// Uri (also a media document of the system
     * picker), or null when it has none.
     */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) return null;
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) return uri.getPath();
        if (DocumentsContract.isDocumentUri(context, uri)
                && "com.android.providers.media.documents".equals(uri.getAuthority())) {
            // A media document id looks like "image:42": the part before the colon picks the
            // table, and the part after is the row _ID used in the selection.
            String[] split = DocumentsContract.getDocumentId(uri).split(":");
            // Any type other than video or audio, image included, falls back to the images table.
            Uri contentUri = "video".equals(split[0]) ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                    : "audio".equals(split[0]) ? MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                    : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            return queryData(context, contentUri, MediaStore.MediaColumns._ID + "=?", new String[]{split[1]});
        }
        // This check comes after the document case, so only other content Uris are queried by
        // their own Uri with no selection.
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) return queryData(context, uri, null, null);
        return null;
    }

    private static String queryData(Context context, Uri uri, String selection, String[] args) {
        String[] projection = {MediaStore.MediaColumns.DATA};
        // try-with-resources closes the cursor, and a null cursor is allowed there; it is checked
        // before use.
        try (Cursor cursor = context.getContentResolver().query(uri, projection, selection, args, null)) {
            if (cursor != null && cursor.moveToFirst()) return cursor.getString(0);
        } catch (RuntimeException e) {
            // A runtime error from the provider, such as a denied permission, yields null just as
            // an empty result does.
            return null;
        }
        return null;
    }
}
