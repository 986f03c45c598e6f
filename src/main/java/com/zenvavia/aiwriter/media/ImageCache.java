/*
 * Stores bitmaps as PNG files in a size-limited disk LRU cache and reads them back by key. put
 * writes through an Editor and then commits. get decodes a new bitmap from a Snapshot. close
 * deletes the whole cache directory, so one instance serves a single run and no entry outlives it.
 */
package com.zenvavia.aiwriter.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ImageCache {
    private com.jakewharton.disklrucache.DiskLruCache diskCache;
    private Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.PNG;
    private int quality = 100;

    public ImageCache(Context context, String uniqueName, int diskCacheSize) {
        try {
            final File diskCacheDir = getCacheFile(context, uniqueName);
            // Each entry holds one value and the app version is 1. Once the total size passes
            // diskCacheSize, the least recently used entries are evicted.
            diskCache =
                    com.jakewharton.disklrucache.DiskLruCache.open(diskCacheDir, 1,
                            1, diskCacheSize );
            compressFormat = Bitmap.CompressFormat.PNG;
            quality = 100;
        } catch (final IOException e) {
            e.printStackTrace();
        }
    }

    private boolean writeBitmap(Bitmap bitmap, com.jakewharton.disklrucache.DiskLruCache.Editor editor) throws IOException, FileNotFoundException {
        OutputStream out = null;
        try {
            out = new BufferedOutputStream(editor.newOutputStream(0), 8 * 1024);
            // PNG is lossless and ignores the quality value, so the write reproduces the pixels
            // exactly.
            return bitmap.compress(compressFormat, quality, out);
        } finally {
            if (out != null) {
                out.close();
            }
        }
    }

    private File getCacheFile(Context cx, String uniqueName) {
        // The app's internal cache dir is used only when external storage is both unmounted and
        // removable; in every other case the external cache dir is used.
        String cachePath = !Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                && StorageUtils.isExternalStorageRemovable()
                ? cx.getCacheDir().getPath()
                : StorageUtils.getExternalCacheDir(cx).getPath();
        return new File(cachePath + File.separator + uniqueName);
    }

    /**
     * Takes ownership of value: it is recycled in every case, including when nothing gets written.
     */
    public void put(String key, Bitmap value) {
        com.jakewharton.disklrucache.DiskLruCache.Editor editor = null;
        try {
            editor = diskCache.edit(key);
            // edit returns null while another edit of the same key is open, and the bitmap is then
            // dropped without being saved.
            if (editor == null) {
                return;
            }
            if (writeBitmap(value, editor)) {
                diskCache.flush();
                // Until commit, get finds no entry for this key; a failed compress takes the abort
                // branch and leaves no entry.
                editor.commit();
                return;
            } else editor.abort();
        } catch (IOException e) {
            try {
                if (editor != null) editor.abort();
            } catch (IOException e1) {
            }
        } finally {
            if (value != null && !value.isRecycled()) value.recycle();
        }
    }

    /**
     * Returns a new bitmap on each call, or null on a miss, a read error or data that cannot be
     * decoded. The snapshot is closed in every case.
     */
    public Bitmap get(String key) {
        com.jakewharton.disklrucache.DiskLruCache.Snapshot snapshot = null;
        Bitmap bitmap = null;
        try {
            snapshot = diskCache.get(key);
            if (snapshot == null) return null;
            final InputStream in = snapshot.getInputStream(0);
            if (in != null) {
                final BufferedInputStream buffIn = new BufferedInputStream(in, 8 * 1024);
                bitmap = BitmapFactory.decodeStream(buffIn);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (snapshot != null) snapshot.close();
        }
        return bitmap;
    }

    public void close() {
        try {
            // delete closes the cache and removes every entry along with its directory, so the
            // instance cannot be used afterwards.
            diskCache.delete();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
