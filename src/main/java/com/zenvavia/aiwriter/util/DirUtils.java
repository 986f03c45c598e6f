/*
 * Two thin java.io.File wrappers; ensureDir checks isDirectory first, so mkdirs runs only when the
 * folder is absent.
 */
package com.zenvavia.aiwriter.util;

import java.io.File;

/**
 * Folder and file helpers for the images the app writes.
 */
public class DirUtils {

    /** Makes the folder (and its parents) if needed; true when it exists afterwards. */
    public static boolean ensureDir(String path) {
        File dir = new File(path);
        // If a plain file already sits at path, isDirectory is false and mkdirs fails, so the
        // result is false.
        return dir.isDirectory() || dir.mkdirs();
    }

    public static File toFile(String path) {
        return new File(path);
    }
}
