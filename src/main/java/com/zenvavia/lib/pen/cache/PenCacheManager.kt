/*
 * Keeps one shared manager that opens, reuses and removes NoteCache models for the user set by
 * init, stored under the app's external cache folder. init must run first, because createModel
 * throws while the folder path is empty. Models are held by weak references keyed by
 * NoteCache.buildCacheKey(uId, key), so a model still alive is returned again instead of rebuilt.
 * The model most recently opened becomes currentModel, and the clear, undo, refresh and release
 * calls go to it. The file helpers list, name, copy and delete the PNG files in each model's
 * folder.
 */
package com.zenvavia.lib.pen.cache

import android.content.Context
import android.content.pm.PackageManager
import com.zenvavia.lib.pen.LogUtils
import com.zenvavia.lib.pen.model.PenStroke
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import java.io.File
import java.lang.ref.WeakReference

/**
 * 压感笔缓存管理
 */
class PenCacheManager private constructor() {

    /**
     * Orders page files by the value NoteCache.parsePageIndex reads from each name. Both files must
     * be non-null.
     */
    private class PageIndexComparator : Comparator<File> {
        override fun compare(o1: File?, o2: File?): Int {
            val index1 = NoteCache.parsePageIndex(o1!!.name)
            val index2 = NoteCache.parsePageIndex(o2!!.name)
            return compareValues(index1, index2)
        }
    }

    companion object {
        /**
         * Weak, so storing the Context here does not keep it from being collected.
         */
        private var contextRef: WeakReference<Context>? = null
        private val instance = PenCacheManager()

        @JvmStatic
        fun getInstance(): PenCacheManager {
            return instance
        }
    }

    /**
     * uId and cacheFolderPath stay empty until init; an empty path makes createModel throw.
     */
    private var uId = ""
    private var cacheFolderPath = ""
    /**
     * Stays 0 until init, and is 0 when the package lookup fails.
     */
    private var versionCode = 0
    /**
     * Values are weak, so an entry can outlive its NoteCache; createModel then finds null and
     * replaces it. Entries are removed only by removeModel.
     */
    private val modelRefs = LinkedHashMap<String, WeakReference<NoteCache>>()
    private var loading = false
    var currentModel: NoteCache? = null
        /**
         * Renames the JVM getter so it does not clash with the explicit getCurrentModel() below.
         */
        @JvmName("currentModelValue") get
        private set

    fun getCurrentModel() = currentModel

    fun init(context: Context, uId: String) {
        this.uId = uId
        // externalCacheDir can be null when external storage is unavailable, and then !! throws.
        cacheFolderPath = "${context.externalCacheDir!!.absolutePath}"
        contextRef = WeakReference(context)
        versionCode = readVersionCode(context)
    }

    private fun readVersionCode(context: Context): Int {
        return try {
            context
                    .applicationContext
                    .packageManager
                    .getPackageInfo(context.packageName, 0)
                    .versionCode
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
            0
        }
    }

    fun isLoading() = loading

    /**
     * The order matters: set the loading flag, then make the model current, and only then notify
     * that it was created.
     */
    fun openModel(key: String, callback: ((NoteCache) -> Unit)?): NoteCache {
        loading = true
        val m = getModel(key, callback)
        m.notifyCreated()
        return m
    }

    fun getModel(key: String, callback: ((NoteCache) -> Unit)?): NoteCache {
        return createModel(key, callback).also { currentModel = it }
    }

    fun createModel(key: String, callback: ((NoteCache) -> Unit)?): NoteCache {
        if (cacheFolderPath.isEmpty()) {
            throw RuntimeException("cacheFolderPath is empty.Call PenCacheManager.init() first!")
        }
        // Each callback replaces the one held before. A model found in the map gets its callback
        // run right away, before this call returns. A new model only stores it.
        val recordId = NoteCache.buildCacheKey(uId, key)
        val cached = modelRefs[recordId]?.get()
        return if (cached == null) {
            NoteCache(uId, key, cacheFolderPath).apply {
                readyCallback = callback
                modelRefs[recordId] = WeakReference(this)
            }
        } else {
            cached.apply {
                readyCallback = callback
                readyCallback?.invoke(this)
            }
        }
    }

    /**
     * Releases the current model but keeps the reference, so later calls still reach it.
     */
    fun stopLoading() {
        loading = false
        currentModel?.release()
    }

    fun refreshModel(callback: (() -> Unit)? = null) {
        // Wraps the no-argument callback to fit flush's list callback and ignores the list; a null
        // callback stays null.
        currentModel?.flush(callback?.let { cb -> { _: ArrayList<PenStroke> -> cb() } })
    }

    /**
     * Drops only the map entry, so currentModel may still point at this model.
     */
    fun removeModel(key: String, delete: Boolean) {
        val recordId = NoteCache.buildCacheKey(uId, key)
        modelRefs.remove(recordId)
        if (delete) {
            deleteRecursively(File(cacheFolderPath, recordId))
        }
    }

    /**
     * Deletes files, recurses into subfolders, then deletes the folder itself; a path that is a
     * plain file is left untouched.
     */
    private fun deleteRecursively(file: File) {
        if (file.exists()) {
            if (file.isDirectory) {
                file.listFiles()?.forEach { f ->
                    when {
                        f.isFile -> f.delete()
                        f.isDirectory -> deleteRecursively(f)
                    }
                }
                file.delete()
            }
        }
    }

    /**
     * This and the next two methods do nothing when no model is current.
     */
    fun clearCache() {
        currentModel?.notifyClearAll()
    }

    fun clearCurPage() {
        currentModel?.notifyClearCurPage()
    }

    fun undoLastStroke() {
        currentModel?.undoLastStroke()
    }

    /**
     * The path is built even if no thumbnail has been written yet.
     */
    fun getThumbnailPath(key: String): String {
        val id = NoteCache.buildCacheKey(uId, key)
        return File(NoteCache.getFolderFile(cacheFolderPath, id), "$id-thumbnail.png").toString()
    }

    fun getModelFolder(key: String): File {
        val id: String = NoteCache.buildCacheKey(uId, key)
        return NoteCache.getFolderFile(cacheFolderPath, id)
    }

    /**
     * Returns null when the folder is missing or can't be listed. Thumbnails are skipped, so
     * "<id>-thumbnail.png" is left out, and pages come back in page-index order.
     */
    private fun listPageFiles(key: String): List<File>? {
        val id: String = NoteCache.buildCacheKey(uId, key)
        return NoteCache.getFolderFile(cacheFolderPath, id).listFiles()?.toList()?.let { list ->
            list.filter {
                it.name.endsWith("png") && !it.name.contains("thumbnail")
            }.sortedWith(PageIndexComparator())
        }
    }

    fun listPagePaths(key: String): ArrayList<String> {
        return ArrayList<String>().also {
            listPageFiles(key)?.forEach { f -> it.add(f.toString()) }
        }
    }

    fun getFilePath(fileName: String, key: String) =
            File(getModelFolder(key), fileName).path

    /**
     * Every occurrence is replaced; "<srcId>-thumbnail.png" becomes "<destId>-thumbnail.png".
     */
    fun replaceKeyInName(fileName: String, srcKey: String, destKey: String): String {
        return fileName.replace(
                NoteCache.buildCacheKey(uId, srcKey),
                NoteCache.buildCacheKey(uId, destKey)
        )
    }

    /**
     * If the source folder is missing, nothing is copied and the callback is never called.
     */
    fun copyPages(srcKey: String, destKey: String, callback: ((Boolean) -> Unit)?) {
        val srcId = NoteCache.buildCacheKey(uId, srcKey)
        val destId = NoteCache.buildCacheKey(uId, destKey)
        val srcFolder = NoteCache.getFolderFile(cacheFolderPath, srcId)
        val destFolder = NoteCache.getFolderFile(cacheFolderPath, destId)
        if (srcFolder.exists()) {
            if (!destFolder.exists()) {
                LogUtils.error("mkdir-->${destFolder.mkdir()}")
            }

            // Runs on the Default dispatcher in GlobalScope, so no caller lifecycle stops the
            // copy.
            GlobalScope.launch(Dispatchers.Default) {
                // Only files whose names start with the source id are copied; empty files are
                // skipped.
                srcFolder.listFiles()?.filter {
                    it.name.startsWith(srcId)
                }?.toList()?.forEach { file ->
                    if (file.length() == 0L) return@forEach
                    val destFileName = file.name.replace(srcId, destId)
                    LogUtils.error("destFileName -> $destFileName")
                    val destFile = File(destFolder, destFileName)
                    // The first failed copy reports false on the main thread and stops. Files
                    // already copied stay, and the source is not removed.
                    try {
                        file.copyTo(destFile, overwrite = true)
                    } catch (ignore: Exception) {
                        ignore.printStackTrace()
                        launch(Dispatchers.Main) {
                            callback?.invoke(false)
                        }
                        return@launch
                    }
                }
                // The source is removed and deleted only after every copy succeeds; true is then
                // posted on the main thread.
                removeModel(srcKey, true)
                launch(Dispatchers.Main) {
                    callback?.invoke(true)
                }
            }
        }
    }

}
