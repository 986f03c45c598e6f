/*
 * Keeps one note's pen strokes, page bitmaps and audio recordings in a per-note folder named from
 * the user id and key, and reports each step through statusLiveData. Strokes enter a bounded
 * in-memory queue through addStroke. addStroke (at 30 strokes), flush, undoLastStroke and release
 * drain that queue into a background coroutine, which appends one text line per stroke to the
 * stroke file and then writes every page bitmap as a PNG. Construction creates the folder, starts
 * loading existing page PNGs in the background and lists existing mp3 files. readyCallback is
 * called on the main thread once that load ends.
 */
package com.zenvavia.lib.pen.cache

import android.arch.lifecycle.MutableLiveData
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Log
import com.zenvavia.lib.pen.LogUtils
import com.zenvavia.lib.pen.model.AudioRecord
import com.zenvavia.lib.pen.model.PenStroke
import com.zenvavia.lib.pen.util.TimeUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.File
import java.io.FileOutputStream
import java.io.FileReader
import java.io.FileWriter
import java.io.IOException
import java.io.RandomAccessFile
import java.nio.charset.Charset
import java.util.concurrent.ArrayBlockingQueue

class NoteCache constructor(uId: String, key: String, folderPath: String) {

    /**
     * Joined with a hyphen: uId "u1" and key "n7" give "u1-n7", which names the folder and every
     * file in it.
     */
    private val cacheKey: String = buildCacheKey(uId, key)
    private val folder: File = getFolderFile(folderPath, cacheKey)

    val strokeFile: File = File(folder, "${cacheKey}.txt")
    /**
     * parseIndexAndPage rejects any name containing "thumbnail", so this file is never loaded back
     * as a page.
     */
    val thumbnailFile: File = File(folder, "${cacheKey}-thumbnail.png")

    /**
     * Filled by loadBitmapCaches on a background coroutine; saveBitmapCaches writes each entry to
     * "<cacheKey>-<pageIndex>-<realPageNumber>.png".
     */
    val bitmapCaches: MutableList<BitmapCacheModel> = ArrayList()

    /**
     * notifyCreated uses setValue, so it must run on the main thread; every other status goes
     * through postValue and may come from any thread.
     */
    val statusLiveData = MutableLiveData<PenCacheStatusModel>()

    /**
     * Capacity 1000; add throws IllegalStateException when full, and addStroke drains it at 30.
     */
    private val pendingStrokes = ArrayBlockingQueue<PenStroke>(1000, false)

    private val videoFile: File = File(folder, "$cacheKey.mp4")

    /**
     * -1 means no page is known; undoLastStroke sets it to the page of the stroke it removes.
     */
    var currentPage: Int = -1
        private set

    fun notifyCreated() {
        statusLiveData.value = PenCacheStatusModel(PenCacheStatus.CREATED, this)
    }

    fun addStroke(stroke: PenStroke) {
        LogUtils.info("NoteCacheModel ->" + stroke.toString())
        // The status is posted before the stroke is queued, so size 0 means this is the very first
        // stroke of a note with no stroke file yet; the second one already sees size 1 and gets
        // NEW_STROKE.
        if (this.isNewNote() && pendingStrokes.size == 0) {
            statusLiveData.postValue(PenCacheStatusModel(PenCacheStatus.FIRST_STROKE, this))
        } else {
            statusLiveData.postValue(PenCacheStatusModel(PenCacheStatus.NEW_STROKE, this))
        }
        pendingStrokes.add(stroke)
        // On the 30th queued stroke the callback runs first, then the batch is handed to the
        // writer and the queue is empty again.
        if (pendingStrokes.size >= 30) {
            batchFullCallback?.invoke()
            saveStrokes(drainStrokes(), false)
        }
    }


    /**
     * Callbacks are dropped before the final save, so neither can fire afterwards; finished=true
     * posts FINISHED and saves bitmaps even when no stroke is pending.
     */
    fun release() {
        readyCallback = null
        batchFullCallback = null
        saveStrokes(drainStrokes(), true)
    }

    fun flush(callback: ((ArrayList<PenStroke>) -> Unit)?) {
        // Runs even when the queue is empty.
        batchFullCallback?.invoke()
        // After the write, the callback gets every stroke of the file (see loadStrokesFromFile).
        saveStrokes(drainStrokes(), false, false, callback?.let { cb -> { loadStrokesFromFile(cb) } })
    }

    fun notifyClearAll() {
        statusLiveData.postValue(PenCacheStatusModel(PenCacheStatus.CLEARALL, this))
    }

    fun notifyClearCurPage() {
        statusLiveData.postValue(PenCacheStatusModel(PenCacheStatus.CLEARCURPAGE, this))
    }

    /**
     * Example: queued strokes on pages 1, 1, 2: the page-2 stroke is dropped, currentPage becomes
     * 2, the other two are written and REMOVE_LAST follows the write. With nothing queued, the
     * file's last line is removed synchronously instead.
     */
    fun undoLastStroke() {

        if (pendingStrokes.size == 0) {
            // Stays -1 when no stroke file exists; otherwise removeLastLine overwrites it.
            currentPage = -1

            // A note without a stroke file has no line to remove.
            if (strokeFile.exists()) this.removeLastLine(strokeFile.absolutePath)
        } else {
            // The queue is copied, trimmed and refilled so the remaining strokes keep their order.
            val cacheList = ArrayList<PenStroke>()
            for (item in pendingStrokes) {
                cacheList.add(item)
            }
            cacheList.removeAt(cacheList.size - 1)
            currentPage = pendingStrokes.last().page
            pendingStrokes.clear()

            for (item in cacheList) {
                pendingStrokes.add(item)
            }
        }
        // removeLast=true makes saveStrokes post REMOVE_LAST, right away if nothing is left to
        // write.
        saveStrokes(drainStrokes(), false, true)
    }

    /**
     * 删除文件 filepath 的最后一行，并记录该行笔画所在的页
     */

    @Throws(Exception::class)
    fun removeLastLine(filepath: String) {
        // The pointer starts at 0, so pos begins at the last byte. Example: " \nA\nB\n" — the
        // final newline yields a null readLine and is passed, the newline before "B" yields "B",
        // its page is recorded and the file is cut to " \nA"; appendLine then restores the
        // trailing newline.
        val raf = RandomAccessFile(filepath, "rw")

        val len = raf.length()

        val start = raf.filePointer
        var pos = len + start - 1
        raf.seek(pos)
        val bytes = ByteArray(1)

        // Byte 0 is never examined; createStrokeFileIfMissing's leading " \n" line puts a newline
        // before the first stroke line.
        while (pos > start) {
            raf.read(bytes, 0, 1)
            if (bytes[0].toInt() == '\n'.code) {
                val s = raf.readLine()
                if (s != null) {
                    // A last line that PenStroke.parse rejects throws NullPointerException here.
                    val curStroke: PenStroke = PenStroke.parse(s)!!
                    currentPage = curStroke.page
                    raf.setLength(pos - start)
                    break
                }
            }
            pos--
            raf.seek(pos)
        }

        raf.close()
        appendLine(filepath, "")

    }

    @Throws(Exception::class)
    fun appendLine(filepath: String, line: String) {
        // Adds a newline before line only when the file does not already end with one; with an
        // empty line it just ensures a trailing newline.
        val raf = RandomAccessFile(filepath, "rw")
        val fileLength = raf.length()
        val start = raf.filePointer
        val pos = fileLength + start - 1
        val bytes = ByteArray(1)
        raf.seek(pos)
        raf.read(bytes, 0, 1)
        if (bytes[0].toInt() == '\n'.code) {
            raf.writeBytes(line)
        } else {
            raf.writeBytes("\n" + line)
        }
        raf.close()

    }

    /**
     * Removes the stroke file, the thumbnail, every png in the folder and the video, then
     * recreates the stroke file, so isNewNote is false afterwards; mp3 files are kept.
     */
    fun deleteAll() {
        strokeFile.delete()
        thumbnailFile.delete()
        pendingStrokes.clear()
        folder.listFiles()?.filter { it.name.endsWith("png") }?.forEach { it.delete() }
        bitmapCaches.clear()
        videoFile.delete()

        clearBitmapCaches()
        createStrokeFileIfMissing()
    }

    fun removePage(page: Int) {

        // Edits the file, then the queue, then the page images; strokes still in the writer's
        // coroutine are not seen by the file step.
        removeStrokesOfPageFromFile(page)
        removeStrokesOfPage(page)
        deleteBitmapsOfPage(page)
    }

    fun deleteBitmapsOfPage(page: Int) {
        for (bitmapCache in bitmapCaches) {
            // Matches the real page number, not the page index.
            if (bitmapCache.realPageNumber == page) {
                bitmapCache.bitmapFile!!.delete()
            }
        }
    }

    /**
     * Keeps the order of the strokes that are not on the page.
     */
    fun removeStrokesOfPage(page: Int) {
        val cacheList = ArrayList<PenStroke>()

        for (stroke in pendingStrokes) {
            if (stroke.page != page) {
                cacheList.add(stroke)
            }
        }

        // 2、将缓存的“队列”清空
        pendingStrokes.clear()

        // 3、将有效数据重新添加到“队列”中
        for (stroke in cacheList) {
            pendingStrokes.add(stroke)
        }
    }

    fun removeStrokesOfPageFromFile(page: Int) {

        // 文件写入是异步的，如果落盘需要先调用 this.saveStrokes(this.drainStrokes(), false)
        if (!this.strokeFile.exists()) {
            return
        }
        // The whole file is read before it is rewritten; lines PenStroke.parse returns null for
        // are dropped along with the page's strokes.
        val br = BufferedReader(FileReader(this.strokeFile.absolutePath))


        val cacheList = ArrayList<String>()

        var line: String?
        line = br.readLine()
        while (line != null) {
            val stroke = PenStroke.parse(line)
            if (stroke != null && stroke.page != page) {
                cacheList.add(line)
            }
            line = br.readLine()
        }

        // FileWriter truncates, so the file ends up holding only the kept lines, each ending in a
        // newline.
        val bw = BufferedWriter(FileWriter(this.strokeFile.absolutePath))

        for (l in cacheList) {
            bw.write(l)
            bw.newLine()
        }
        bw.flush()
        bw.close()
    }

    private val audioFiles = ArrayList<AudioRecord>()
    /**
     * The file is only named and recorded here, as "<cacheKey>-<millis>.mp3"; creating it is left
     * to the caller.
     */
    fun newAudioFile(): File {
        val time = TimeUtil.currentMillis()
        val fileName = buildAudioFileName(time)
        val file = File(folder, "$fileName.mp3")
        audioFiles.add(AudioRecord(time, file))
        return file
    }

    private fun buildAudioFileName(time: Long): String {
        return "${cacheKey}-$time"
    }

    private fun isNewNote() = !this.strokeFile.exists()

    private fun clearBitmapCaches() {
        bitmapCaches.clear()
    }

    /**
     * Returns a new list, so the writer coroutine owns its batch while the queue takes new
     * strokes.
     */
    private fun drainStrokes(): MutableList<PenStroke> {
        val strokes = ArrayList<PenStroke>()
        for (each in pendingStrokes) {
            strokes.add(each)
        }
        pendingStrokes.clear()
        return strokes
    }

    private fun createStrokeFileIfMissing() {
        if (!strokeFile.exists()) {
            LogUtils.info("new file ->" + strokeFile.toString())
            val ret = strokeFile.createNewFile()
            // The first line is a lone space so no stroke line starts the file.
            strokeFile.appendText(" \n")
            if (!ret)
                LogUtils.error("create new file failed.$strokeFile")
        }
    }

    /**
     * With no strokes everything runs synchronously and the callback runs on the caller's thread.
     * Otherwise, on a background coroutine: file created if needed, all lines appended at once,
     * bitmaps saved, callback on main, then CACHE_SAVED, REMOVE_LAST and FINISHED in that order.
     */
    private fun saveStrokes(strokes: MutableList<PenStroke>, finished: Boolean, removeLast: Boolean = false, callback: (() -> Unit)? = null) {

        if (strokes.isEmpty()) {
            if (removeLast) {
                statusLiveData.postValue(PenCacheStatusModel(PenCacheStatus.REMOVE_LAST, this))
            }
            if (finished) {
                // The pages copied at the end are kept (and the thumbnail) even with no stroke left to write.
                saveBitmapCaches()
                statusLiveData.postValue(PenCacheStatusModel(PenCacheStatus.FINISHED, this))
            }
            callback?.invoke()
            return
        }

        LogUtils.error("writeStrokeToFile ->" + strokeFile.toString())
        GlobalScope.async(Dispatchers.Default) {
            createStrokeFileIfMissing()

            val body = StringBuilder()
            for (stroke in strokes) {
                body.append(stroke.toString() + "\n")
            }

            strokeFile.appendText(body.toString())

            // Clears only the drained batch, not the queue.
            strokes.clear()
            saveBitmapCaches()

            launch(Dispatchers.Main) {
                callback?.invoke()
            }
            statusLiveData.postValue(PenCacheStatusModel(PenCacheStatus.CACHE_SAVED, this@NoteCache))

            if (removeLast) {
                statusLiveData.postValue(PenCacheStatusModel(PenCacheStatus.REMOVE_LAST, this@NoteCache))
            }

            if (finished) {
                LogUtils.error("EndCache -> PenCacheStatus.FINISHED")
                statusLiveData.postValue(PenCacheStatusModel(PenCacheStatus.FINISHED, this@NoteCache))
            }
        }
    }

    fun loadStrokesFromFile(callback: ((ArrayList<PenStroke>) -> Unit)?) {
        this.loadStrokesFromFile(false, callback)
    }

    /**
     * With no stroke file the callback gets an empty list at once; otherwise parsing runs in the
     * background and the callback runs on the main thread.
     */
    fun loadStrokesFromFile(forceReload: Boolean, callback: ((ArrayList<PenStroke>) -> Unit)?) {
        val strokes = ArrayList<PenStroke>()
        if (!strokeFile.exists()) {
            callback?.invoke(strokes)
            return
        }
        val curTime = System.currentTimeMillis()
        GlobalScope.launch(Dispatchers.Default) {
            val lines = strokeFile.readLines(Charset.forName("UTF-8"))
            for (line in lines) {
                val stroke = PenStroke.parse(line)
                if (stroke != null) {
                    strokes.add(stroke)
                }
            }

            // Logs the milliseconds spent reading and parsing.
            Log.e("costTime", (System.currentTimeMillis() - curTime).toString())

            launch(Dispatchers.Main) {
                callback?.invoke(strokes)
            }
        }
    }

    /**
     * Same parsing as loadStrokesFromFile, but on the caller's thread.
     */
    fun readStrokesFromFile(): ArrayList<PenStroke> {
        val strokes = ArrayList<PenStroke>()
        if (!strokeFile.exists()) {
            return strokes
        }
        val lines = strokeFile.readLines(Charset.forName("UTF-8"))
        for (line in lines) {
            val stroke = PenStroke.parse(line)
            if (stroke != null) {
                strokes.add(stroke)
            }
        }

        return strokes
    }

    @Throws(IOException::class)
    fun saveBitmapCaches() {
        for (pageCache in bitmapCaches) {
            // Example: cacheKey "u1-n7", pageIndex 0, realPageNumber 5 gives "u1-n7-0-5.png".
            val file = newPageFile(folder, cacheKey, pageCache.pageIndex, pageCache.realPageNumber)
            LogUtils.error("saveBitmapCache->$file")
            if (file.exists()) {
                file.delete()
            }
            LogUtils.error("saveBitmapCache->" + pageCache.bitmap.toString())
            val fos = FileOutputStream(file)

            // 把位图输出到指定的文件中
            pageCache.bitmap.compress(Bitmap.CompressFormat.PNG, 0, fos)
            fos.close()
            pageCache.bitmapFile = file
            // Page index 0 also supplies the thumbnail.
            if (pageCache.pageIndex == 0) {
                saveThumbnail(pageCache.bitmap)
            }
        }
    }

    @Throws(IOException::class)
    private fun saveThumbnail(bitmap: Bitmap) {
        com.zenvavia.lib.pen.util.BitmapUtil.saveBitmapToFile(bitmap, thumbnailFile)
    }

    fun listAudioFiles(): ArrayList<AudioRecord> {
        // Returns the same list object, filled once from disk and then extended by newAudioFile.
        if (audioFiles.isNotEmpty()) {
            return audioFiles
        }

        val fileList = folder.listFiles()
        if (fileList != null) {
            // 遍历得到 mp3 文件，保存到音频列表；
            for (file in fileList.filter { it.name.endsWith("mp3") }.toList()) {
                val name = file.name

                /**cacheFolder/XXX-XXX-time.mp3**/
                var time = 0L
                // "u1-n7-1700.mp3" splits to [u1, n7, 1700.mp3], so the third part holds the time;
                // a hyphen inside uId or key shifts the parts.
                val infos = name.split("-")
                if (infos.size >= 3) {
                    try {
                        time = infos[2].split(".")[0].toLong()
                    } catch (e: NumberFormatException) {
                        // An unparsable time stays 0.
                        e.printStackTrace()
                    }
                }
                audioFiles.add(AudioRecord(time, file))
            }
        }

        return audioFiles
    }

    private fun loadBitmapCaches(options: BitmapFactory.Options? = null) {

        GlobalScope.async(Dispatchers.Default) {
            val fileList = folder.listFiles()

            // Entries are added in ascending order of the first number parseIndexAndPage returns.
            // Names it rejects sort as 0 and are skipped below.
            val sortPngFiles = fileList.filter { it.name.endsWith("png") }.sortedBy { parsePageIndex(it.name) }
            // 遍历得到需要处理的bitmap，把bitmap保存到缓存list；
            for (file in sortPngFiles) {

                val indexArr = parseIndexAndPage(file.name)
                if (indexArr.isEmpty()) {
                    continue
                }
                val pageIndex = indexArr[0]
                val realPageNumber = indexArr[1]
                // A supplied Options object is reused for every file and gets inMutable set to
                // true.
                val op = options ?: BitmapFactory.Options()
                op.inMutable = true
                val bitmap = BitmapFactory.decodeFile(file.absolutePath, op)
                if (bitmap != null) {
                    bitmapCaches.add(BitmapCacheModel(pageIndex, realPageNumber, bitmap, file))
                }
                LogUtils.error("curThread -> " + Thread.currentThread().toString())
                // Posted once per png processed, including those that failed to decode.
                statusLiveData.postValue(PenCacheStatusModel(PenCacheStatus.LOADED, this@NoteCache))
            }

            launch(Dispatchers.Main) {
                readyCallback?.invoke(this@NoteCache)
            }
        }
    }

    /**
     * Called on the main thread when loadBitmapCaches ends; release clears it.
     */
    var readyCallback: ((NoteCache) -> Unit)? = null
    /**
     * Called before a 30-stroke batch is drained and on every flush.
     */
    var batchFullCallback: (() -> Unit)? = null

    /**
     * Runs after all property initializers declared above it, so audioFiles and both callbacks
     * exist before listAudioFiles and the load use them.
     */
    init {
        if (!folder.exists()) {
            // mkdir creates only the last folder level.
            LogUtils.error("mkdir-->" + folder.mkdir())
        }

        loadBitmapCaches()
        listAudioFiles()
    }

    companion object CacheNames {

        fun buildCacheKey(uId: String, key: String): String {
            return "${uId}-$key"
        }

        fun getFolderFile(folderPath: String, baseKey: String) = File(folderPath, baseKey)

        /**
         * Gives 0 for names parseIndexAndPage rejects, such as the thumbnail.
         */
        fun parsePageIndex(name: String): Int {
            val indexes = parseIndexAndPage(name)
            return if (indexes.size < 2) {
                0
            } else {
                indexes[0]
            }
        }

        fun parseIndexAndPage(name: String): Array<Int> {

            if (name.contains("thumbnail")) {
                return arrayOf()
            }
            var index: Int
            var page: Int
            val retArr = arrayOf(0, 0)
            // "u1-n7-0-5.png" becomes [u1, n7, 0, 5], giving index 0 and page 5.
            val infos = name.split(".")[0].split("-")

            if (infos.size < 3) {
                return arrayOf()
            }

            try {
                index = infos[2].toInt()
                page = infos[3].toInt()
            } catch (e: NumberFormatException) {
                e.printStackTrace()
                // An unparsable number yields [0, 0], which loadBitmapCaches loads as index 0,
                // page 0.
                return retArr
            }
            return arrayOf(index, page)
        }

        private fun newPageFile(folder: File, pageKey: String, index: Int, page: Int) = File(folder, "$pageKey-$index-$page.png")
    }
}
