/*
 * Renders pen strokes into video on a background thread. Strokes are drawn onto a 600-pixel-wide
 * canvas whose height follows the paper's aspect ratio, and the canvas is copied into byte frames
 * as drawing advances. renderStrokesToFrames puts every page into one frame list and one video.
 * renderStrokesPerPage encodes one video per page and hands the paths to VideoEncoder for a single
 * time-stamped output file. The render methods set the shared context, handler, bitmapWidth and
 * circlePgBar that the helpers read, so a render call must come first; at the end closeRunnable is
 * posted and publish reports the path or null.
 */
package com.zenvavia.aiwriter.media

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.os.Environment
import android.os.Handler
import android.util.Log
import com.zenvavia.aiwriter.R
import com.zenvavia.aiwriter.user.bitmap.ShareExportUtil
import com.zenvavia.aiwriter.widget.CirclePgBar
import com.zenvavia.lib.pen.constants.PaletteColor
import com.zenvavia.lib.pen.constants.PaperSize
import com.zenvavia.lib.pen.model.PenStroke
import java.math.BigDecimal
import java.math.RoundingMode
import java.text.SimpleDateFormat
import java.io.File
import java.util.ArrayList
import java.util.Date
import java.util.Random

class StrokeToVideo {
    val TAG = "StrokeToBitmap"
    /**
     * Set by the render methods; running closeRunnable before any render call throws
     * UninitializedPropertyAccessException.
     */
    lateinit var circlePgBar: CirclePgBar
    private var rendering:Boolean = false
    /**
     * Stays 0 until a render method sets it to 600; getVideoHeight and createBackground read it,
     * and a zero width makes Bitmap.createBitmap throw IllegalArgumentException.
     */
    private var bitmapWidth:Int = 0
    /**
     * Created in the render methods on the calling thread, so the worker thread can post
     * closeRunnable back to that thread.
     */
    private var handler: Handler? = null
    private var context: Context?=null
    /**
     * buildVideo writes frame folders and per-tag mp4 files here, and renderStrokesPerPage writes
     * its final file here.
     */
    private val tempDir:String = Environment.getExternalStorageDirectory().absolutePath + "/aiwirtetemp/"
    /**
     * buildVideo resets it to null and sets it only after a successful encode, so after
     * renderStrokesToFrames it holds the temp.mp4 path or null.
     */
    var resultPath: String?=null
        private set
    /**
     * In renderStrokesPerPage this becomes the number of distinct page numbers in the stroke list.
     */
    var pageCount:Int=1
    var progress:Double=0.0
        private set
    /**
     * A stage marker sent to circlePgBar, not a percentage: 0 or 1 at the start, 1 after counting,
     * and 2 after each page in the single-video path; the per-page path adds one after all pages.
     */
    var scale:Double=0.0
    private val progressUpdater = Runnable {
        circlePgBar.setmProgress(progress)
    }
    /**
     * Posted to handler, so it runs on the thread that started rendering; the Handler() created
     * here uses that thread's Looper, and FinishTask runs there 500 ms after the bar is filled.
     */
    val closeRunnable = Runnable {
        circlePgBar.setmProgress(100.0);
        Handler().postDelayed(FinishTask, 500)
    }
    /** A null path reports that the video could not be saved. */
    fun publish(videoPath: String?) {
        VideoShareHelper.notifyVideoSaved(videoPath)
    }
    fun getVideoWidth(): Int = bitmapWidth
    /**
     * Integer arithmetic: the multiplication happens before the division, so the result truncates;
     * for example, a 3:4 paper gives 600*4/3=800.
     */
    fun getVideoHeight(): Int = bitmapWidth * paperSize.height / paperSize.width
    /**
     * Maps a point on the A5 paper to a pixel on the video canvas.
     */
    fun toCanvasX(paperX:Int):Float=paperX.toFloat() * getVideoWidth()/PaperSize.A5.width
    /**
     * Same mapping as toCanvasX on the vertical axis; converting to Float first avoids integer
     * truncation, so a y at half the A5 height lands at half of getVideoHeight().
     */
    fun toCanvasY(paperY:Int):Float=paperY.toFloat() * getVideoHeight()/PaperSize.A5.height
    /**
     * Only its aspect ratio is used, through getVideoHeight.
     */
    private  var paperSize = PaperSize.A5
    /**
     * Removes every matched stroke from strokeList, so the caller's list is changed. Pages run
     * from 0 to 100; page numbers with no strokes are passed over.
     */
    fun renderStrokesToFrames(strokeList:ArrayList<PenStroke>, context: Context, circlePgBar: CirclePgBar,userScale: Int){
        this.circlePgBar=circlePgBar
        // Handler() binds to the calling thread's Looper, so this method must be called from a
        // thread that has one, such as the main thread.
        handler = Handler()
        this.context = context
        // This must be set before the bitmap below is created, because getVideoHeight reads it.
        bitmapWidth = 600
        rendering = true
        // One canvas accumulates every stroke; each frame is taken from a copy of the bitmap, so
        // later drawing never changes frames that are already stored.
        var bitmap = Bitmap.createBitmap(bitmapWidth,getVideoHeight(), Bitmap.Config.ARGB_4444) ; var canvas = Canvas(bitmap)
        scale = 1.0
        // These are point counts per action over all strokes: strokePoints for action 0,
        // markPoints for action 3 and eraserPoints for action 1. They set how many frames each
        // action may add.
        var totalPoints=0;var markPoints=0;var strokePoints=0;var eraserPoints=0
        // Running counters across all pages, never reset per page; they are tested against
        // frameStep so frames fall on evenly spaced points.
        var markPointsSeen=0
        // Everything below runs on this worker thread, and the method returns as soon as the
        // thread starts.
        var strokePointsSeen=0;Thread {
            circlePgBar.setmProgress(scale)
            var frameList:ArrayList<ByteArray> = ArrayList()
            Log.e(TAG,totalPoints.toString())
            // The counting pass must finish before the page loop, which removes strokes from
            // strokeList. Strokes with other actions still add to totalPoints.
            for (index in 0 until  strokeList.size){
                totalPoints += strokeList[index].list.size
                if(strokeList[index].action==PenStroke.ACTION_STROKE){
                    strokePoints+=strokeList[index].list.size
                }else if(strokeList[index].action==PenStroke.ACTION_MARK){
                    markPoints+=strokeList[index].list.size
                }else if(strokeList[index].action==PenStroke.ACTION_ERASER){
                    eraserPoints+=strokeList[index].list.size
                }
            }
            scale = 1.0
            circlePgBar.setmProgress(scale)
            for(pageindex  in 0 until 101){
                var pageStrokes = ArrayList<PenStroke>()
                var strokeIndex = 0
                // After removeAt, the following stroke shifts into the same index; the decrement
                // cancels the increment so that stroke is checked next. For example, after
                // removing index 2, the old index 3 is tested at 2.
                while (strokeIndex < strokeList.size) {
                    if(strokeList[strokeIndex].page==pageindex){
                        pageStrokes.add(strokeList[strokeIndex])
                        strokeList.removeAt(strokeIndex)
                        strokeIndex--
                    }
                    strokeIndex++
                }
                if(pageStrokes.size==0){
                    continue
                }
                // Strokes are drawn in list order, so an eraser stroke only covers what was drawn
                // before it.
                for(index in 0 until pageStrokes.size){
                    if(pageStrokes[index].action==PenStroke.ACTION_ERASER){
                        var  paint = Paint()
                        paint.color =  Color.WHITE
                        for(ptindex in 0 until pageStrokes[index].list.size){
                            // Radius is f*density/2/userScale*600; for example, f=4, density=2 and
                            // userScale=600 give 4 pixels. The whole expression is Float, so a
                            // userScale of 0 yields an infinite radius instead of throwing.
                            canvas.drawCircle(toCanvasX(pageStrokes[index].list[ptindex].x),toCanvasY(
                                pageStrokes[index].list[ptindex].y),
                                (pageStrokes[index].list[ptindex].f*context.resources.displayMetrics.density/2/userScale*600),
                                paint)
                            // Erasing adds at most two frames per stroke, one at the first point
                            // and one at the last; a single-point stroke matches both tests at
                            // index 0 and adds one frame.
                            if(ptindex==0||ptindex==pageStrokes[index].list.size-1) {
                                var frame=ImageDispose.Bitmap2Byte(bitmap.copy(Bitmap.Config.ARGB_4444,false))
                                frameList = appendFrame(frameList, frame)
                            }
                        }
                    }else if(pageStrokes[index].action==PenStroke.ACTION_MARK){
                        var  paint = createColorPaint(context,PaletteColor.fromValue(pageStrokes[index].color))
                        // Alpha 63 of 255 is about 25% opacity; the DST_OVER mode from
                        // createColorPaint keeps the highlight behind ink already drawn.
                        paint.alpha=63
                        // For example, density 2 and userScale 600 give 2/600*600*8 = 16 pixels.
                        paint.strokeWidth=context.resources.displayMetrics.density/userScale*600*8
                        for(ptindex in 0 until pageStrokes[index].list.size){
                            markPointsSeen++
                            if(ptindex != pageStrokes[index].list.size-1) {
                                // Each point is joined to the next one; the last point is skipped
                                // so ptindex+1 stays in range.
                                var nextOffset = 1;  var maxFrames = 280
                                canvas.drawLine(
                                    toCanvasX(pageStrokes[index].list[ptindex].x), toCanvasY(
                                        pageStrokes[index].list[ptindex].y
                                    ),
                                    toCanvasX(pageStrokes[index].list[ptindex + nextOffset].x),
                                    toCanvasY(pageStrokes[index].list[ptindex + nextOffset].y), paint
                                )
                                // When there are more than 280 points in total, this action gets
                                // frames in proportion to its share of them. For example, 400 of
                                // 1000 points give markShare=0.40 and frameStep=400/112=3.57, so
                                // every 3rd point adds a frame. The share is not rounded, so a tiny share
                                // still gives a step of at least 1.
                                if (totalPoints > maxFrames){
                                    var markShare=markPoints.toDouble()/totalPoints
                                    // The share cancels out:
                                    // markPoints/(280*markPoints/totalPoints) equals
                                    // totalPoints/280, so every action gets the same step, rounded
                                    // to two places. markPoints is never 0 here because this loop
                                    // only runs over mark points.
                                    var frameStep=divideScaled(markPoints.toDouble(), maxFrames*markShare,2)
                                    if(markPointsSeen%frameStep.toInt()==0){
                                        var frame=ImageDispose.Bitmap2Byte(bitmap.copy(Bitmap.Config.ARGB_4444,false))
                                        frameList = appendFrame(frameList, frame)
                                    }
                                }else{
                                    var frame=ImageDispose.Bitmap2Byte(bitmap.copy(Bitmap.Config.ARGB_4444,false))
                                    frameList = appendFrame(frameList, frame)
                                }
                            }
                        }
                    }else if(pageStrokes[index].action==PenStroke.ACTION_STROKE){
                        // createStrokePaint supplies round caps and joins; the color and width are
                        // replaced for this stroke. Density 2 and userScale 600 give a 2-pixel
                        // line.
                        var  paint = createStrokePaint(context)
                        paint.color =  PaletteColor.fromValue(pageStrokes[index].color).toColor()
                        paint.strokeWidth=1*context.resources.displayMetrics.density/userScale*600
                        for(ptindex in 0 until pageStrokes[index].list.size) {
                            strokePointsSeen++
                            if (ptindex != pageStrokes[index].list.size-1) {
                                var  nextOffset=1;var maxFrames=280
                                canvas.drawLine(toCanvasX(pageStrokes[index].list[ptindex].x),toCanvasY(pageStrokes[index].list[ptindex].y),
                                    toCanvasX(pageStrokes[index].list[ptindex+nextOffset].x),toCanvasY(pageStrokes[index].list[ptindex+nextOffset].y),paint)
                                if(totalPoints>maxFrames){
                                    var strokeShare=strokePoints.toDouble()/totalPoints
                                    // As with marks, this reduces to totalPoints/280; for example,
                                    // 1000 total points give 3.57, which toInt truncates to 3 at
                                    // the modulus.
                                    var frameStep=divideScaled(strokePoints.toDouble(), maxFrames*strokeShare,2)
                                    if(strokePointsSeen%frameStep.toInt()==0){
                                        var frame=ImageDispose.Bitmap2Byte(bitmap.copy(Bitmap.Config.ARGB_4444,false))
                                        frameList = appendFrame(frameList, frame)
                                    }
                                }else{
                                    var frame=ImageDispose.Bitmap2Byte(bitmap.copy(Bitmap.Config.ARGB_4444,false))
                                    frameList = appendFrame(frameList, frame)
                                }
                            }
                        }
                    }
                }
                scale = 2.0
                circlePgBar.setmProgress(scale)
                // hold the finished page for a few extra frames
                for (frameIndex in 1..9) {
                    var frame=ImageDispose.Bitmap2Byte(bitmap.copy(Bitmap.Config.ARGB_4444,false))
                    frameList = appendFrame(frameList, frame)
                }
                // CLEAR wipes the canvas to transparent, and the background-with-footer bitmap is
                // then drawn at the origin so the next page starts from it.
                var paint=Paint()
                paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
                canvas.drawPaint(paint)
                canvas.drawBitmap(createFooteredFrame(context!!), 0f, 0f, createStrokePaint(context))
            }
            // All pages go into a single encode tagged temp, so the output is tempDir/temp.mp4.
            // publish receives null if there were no frames or encoding failed.
            buildVideo(frameList,"temp",true)
            // closeRunnable is only posted here, so publish still runs on the worker thread.
            handler!!.post(closeRunnable)
            publish(resultPath)
        }.start()
    }
     fun renderStrokesPerPage(strokeList:ArrayList<PenStroke>, context: Context, circlePgBar: CirclePgBar,userScale: Int){
         this.circlePgBar=circlePgBar
         handler = Handler()
         this.context = context
         bitmapWidth = 600
         rendering = true
         var bitmap = Bitmap.createBitmap(bitmapWidth,getVideoHeight(), Bitmap.Config.ARGB_4444) ; var canvas = Canvas(bitmap)
         // Progress starts at 0 here, while renderStrokesToFrames starts at 1.
         scale = 0.0
         var pathList=ArrayList<String>()
         var drawnCount=0
         Thread {
             circlePgBar.setmProgress(scale)
            // Page numbers are kept in the order they are first seen, and that order decides the
            // order of the per-page videos.
            var pages=ArrayList<Int>()
             strokeList.forEach {
                 if(it.page !in pages){
                     pages.add(it.page)
                 }
             }
             pageCount=pages.size
             Log.e(TAG,pageCount.toString())
            scale=1.0
            circlePgBar.setmProgress(scale)
             // Each page gets its own frame list, and its video is tagged with the loop index i,
             // not the page number.
             for (i in 0 until pageCount) {
                 var pageStrokes = ArrayList<PenStroke>()
                 var frameList = ArrayList<ByteArray>()
                 var pagePoints=0
                 var strokeIndex = 0
                 // The index only advances past strokes from other pages; after removeAt, the next
                 // stroke slides into the same index.
                 while (strokeIndex < strokeList.size) {
                     if(strokeList[strokeIndex].page!=pages[i]){
                         strokeIndex++
                         continue
                     }
                     pageStrokes.add(strokeList[strokeIndex])
                     // pagePoints is this page's point total and sets the frame step below.
                     pagePoints += strokeList[strokeIndex].list.size
                     strokeList.removeAt(strokeIndex)
                 }
                 if(pageStrokes.size==0)
                     continue
                 for(index in 0 until pageStrokes.size){
                    if(pageStrokes[index].action==PenStroke.ACTION_ERASER){
                        var  paint = Paint()
                        paint.color =  Color.WHITE
                        for(ptindex in 0 until pageStrokes[index].list.size){
                            canvas.drawCircle(toCanvasX(pageStrokes[index].list[ptindex].x),toCanvasY(
                                pageStrokes[index].list[ptindex].y),
                                (pageStrokes[index].list[ptindex].f*context.resources.displayMetrics.density/2/userScale*600),
                                paint)
                            if(ptindex==0||ptindex==pageStrokes[index].list.size-1) {
                                var frame=ImageDispose.Bitmap2Byte(bitmap.copy(Bitmap.Config.ARGB_4444,false))
                                frameList = appendFrame(frameList, frame)
                            }
                        }
                    }else if(pageStrokes[index].action==PenStroke.ACTION_MARK){
                        var  paint = createColorPaint(context,PaletteColor.fromValue(pageStrokes[index].color))
                           // Unlike the single-video path, this keeps createColorPaint's full
                           // alpha.
                           paint.strokeWidth=context.resources.displayMetrics.density/userScale*600*8
                        for(ptindex in 0 until pageStrokes[index].list.size){
                            if(ptindex != pageStrokes[index].list.size-1) {
                                var nextOffset = 1;  var maxFrames = 300
                                var path=Path()
                                path.reset()
                                path.moveTo(toCanvasX(pageStrokes[index].list[ptindex].x), toCanvasY(
                                    pageStrokes[index].list[ptindex].y
                                ))
                                path.lineTo(
                                    toCanvasX(pageStrokes[index].list[ptindex + nextOffset].x),
                                    toCanvasY(pageStrokes[index].list[ptindex + nextOffset].y)
                                )
                                canvas.drawPath(path,paint)
                                if (pagePoints > maxFrames){
                                        // drawnCount is only incremented by action 0 segments and
                                        // is not reset between pages. For example, pagePoints=900
                                        // gives a step of 900/300=3. Any value from 301 to 599
                                        // gives a step of 1.
                                        if(drawnCount%(pagePoints/maxFrames)==0){
                                            var frame=ImageDispose.Bitmap2Byte(bitmap.copy(Bitmap.Config.ARGB_4444,false))
                                            frameList = appendFrame(frameList, frame)
                                        }
                                }else{
                                    var frame=ImageDispose.Bitmap2Byte(bitmap.copy(Bitmap.Config.ARGB_4444,false))
                                    frameList = appendFrame(frameList, frame)

                                }
                            }
                        }
                    }else if(pageStrokes[index].action==PenStroke.ACTION_STROKE){
                        var  paint = createStrokePaint(context)
                        paint.color =  PaletteColor.fromValue(pageStrokes[index].color).toColor()
                        paint.strokeWidth=1*context.resources.displayMetrics.density/userScale*600
                        for(ptindex in 0 until pageStrokes[index].list.size) {
                            if (ptindex != pageStrokes[index].list.size-1) {
                                // Strokes use a limit of 250 and marks use 300, so a page is
                                // thinned by a different step for each action.
                                var  nextOffset=1;var maxFrames=250
                                canvas.drawLine(toCanvasX(pageStrokes[index].list[ptindex].x),toCanvasY(pageStrokes[index].list[ptindex].y),
                                    toCanvasX(pageStrokes[index].list[ptindex+nextOffset].x),toCanvasY(pageStrokes[index].list[ptindex+nextOffset].y),paint)
                                drawnCount++
                                    if(pagePoints>maxFrames){
                                        // For example, pagePoints=1000 gives a frame on every
                                        // 1000/250=4th counted segment.
                                        if(drawnCount%(pagePoints/maxFrames)==0){
                                            var frame=ImageDispose.Bitmap2Byte(bitmap.copy(Bitmap.Config.ARGB_4444,false))
                                            frameList = appendFrame(frameList, frame)
                                        }
                                    }else{
                                        var frame=ImageDispose.Bitmap2Byte(bitmap.copy(Bitmap.Config.ARGB_4444,false))
                                        frameList = appendFrame(frameList, frame)
                                    }
                                }
                            }
                        }
                 }
                 // hold the finished page for a few extra frames
                 for (frameIndex in 1..9) {
                     var frame=ImageDispose.Bitmap2Byte(bitmap.copy(Bitmap.Config.ARGB_4444,false))
                     frameList = appendFrame(frameList, frame)
                 }
                 // Pages whose encode returns null are left out of pathList, so the final video
                 // skips them.
                 var path=buildVideo(frameList,i.toString(),false)
                 if(path!=null)
                     pathList.add(path)
                 // Clearing the lists releases this page's frames before the next page is drawn.
                 pageStrokes.clear();frameList.clear()
                 var paint=Paint()
                 paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
                 canvas.drawPaint(paint)
                 canvas.drawBitmap(bitmap, 0f, 0f, createStrokePaint(context))
             }
             // Runs once after all pages, so the bar moves from 1 to 2 only at the end.
             scale++
             circlePgBar.setmProgress(scale)
             // The file name is the current local time to the second, using the 12-hour hh field,
             // followed by -temp.mp4.
             var dateFormat =  SimpleDateFormat("yyyy-MM-dd-hh:mm:ss")
             var dateString=dateFormat.format(Date())
             var outputPath=Environment.getExternalStorageDirectory().absolutePath+"/aiwirtetemp/"+dateString+"-temp.mp4"
             // VideoEncoder receives every per-page path and the output path; only its Boolean
             // result is used, to pick between outputPath and null.
             val encoded = VideoEncoder(pathList, outputPath).encode()
            handler!!.post(closeRunnable)
            publish(if (encoded) outputPath else null)
         }.start()
    }
     // Keeps the frame list bounded: once it holds more than 300 frames a random early one is dropped
     fun appendFrame(list:ArrayList<ByteArray>, frame: ByteArray):ArrayList<ByteArray>{
         if(list.size>300)
             // nextInt(300) returns 0 to 299, and %301 leaves that unchanged. A list of 301 drops
             // one frame and then gains one, so it stays at 301, and the newest frame is never the
             // one removed. At 10 frames a second this is about 30 seconds.
             list.removeAt(((0+ Random().nextInt(300))%301))
         list.add(frame)
         return list
     }
    /**
     * This needs context to be set, because createBackground reads it; the result is taller than
     * the canvas by the footer's height, after any scaling.
     */
    fun createFooteredFrame(context: Context):Bitmap{
        var background = createBackground()
        var footerBitmap = ShareExportUtil.createSmallBottomBitmap(context)
        return stackBitmaps(background,footerBitmap)
    }
    private fun buildVideo(frameList: ArrayList<ByteArray>?, tag:String,isLast:Boolean):String?{
        // Resetting first means a failed or empty call returns null rather than the previous
        // call's path.
        resultPath = null
        if (frameList == null || frameList.isEmpty()) return resultPath
        // The frames go to numbered PNG files, which FFmpeg encodes at 10 frames a second. Each
        // frame is drawn on the white page first, since a transparent background encodes as black.
        val frameDir = File(tempDir, tag)
        // Each tag gets its own folder, so the numbered files of different pages do not mix.
        frameDir.mkdirs()
        val background = createBackground()
        for (index in 0 until frameList.size) {
            // The copy is mutable so a Canvas can draw the frame onto it; the shared background
            // itself is left untouched.
            val page = background.copy(Bitmap.Config.ARGB_4444, true)
            Canvas(page).drawBitmap(BitmapFactory.decodeByteArray(frameList[index], 0, frameList[index].size), 0f, 0f, null)
            // The names run 0000.png, 0001.png and so on without gaps, which the %04d input
            // pattern needs; appendFrame keeps the count near 301, well within four digits.
            File(frameDir, String.format("%04d.png", index)).writeBytes(ImageDispose.Bitmap2Byte(page))
        }
        val out = File(tempDir, "$tag.mp4").absolutePath
        // -y overwrites an existing output. The scale filter rounds both sides down to even
        // numbers, which yuv420p needs; for example, a height of 851 becomes 850. The path is kept
        // only when run returns true.
        if (VideoEncoder.run(arrayOf("-y", "-framerate", "10", "-i", File(frameDir, "%04d.png").absolutePath,
                        "-vf", "scale=trunc(iw/2)*2:trunc(ih/2)*2,format=yuv420p", out))) {
            resultPath = out
        }
        // The frame folder is deleted whether or not encoding succeeded.
        frameDir.deleteRecursively()
        return resultPath
    }
    /**
     * Creates a white background frame of the canvas size.
     */
    fun createBackground():Bitmap{
        val paint = Paint()
        paint.color = context!!.resources.getColor(R.color.white)
        val bitmap = Bitmap.createBitmap(bitmapWidth,getVideoHeight(), Bitmap.Config.ARGB_4444)
        val canvas = Canvas(bitmap)
        canvas.drawRect(0f, 0f, bitmap.width.toFloat(), bitmap.height.toFloat(), paint)
        canvas.drawBitmap(bitmap, 0f, 0f, paint)
        return bitmap
    }
    /**
     * Going through Double.toString gives BigDecimal the short decimal text, so 0.1 stays 0.1. The
     * quotient is rounded HALF_UP to scaleDigits places; for example, 400/112 gives 3.57. A zero
     * divisor throws ArithmeticException.
     */
    fun divideScaled(dividend:Double, divisor:Double, scaleDigits:Int): Double {
        if (scaleDigits < 0) {
            throw IllegalArgumentException("The scale must be a positive integer or zero");
        }
        val dividendBd = BigDecimal(dividend.toString())
        val divisorBd = BigDecimal(divisor.toString())
        val result = dividendBd.divide(divisorBd, scaleDigits, RoundingMode.HALF_UP);
        return result.toDouble();
    }
    /**
     * Puts bottom directly under top. If the widths differ, bottom is scaled to top's width and
     * keeps its aspect ratio.
     */
    fun stackBitmaps(top: Bitmap, bottom: Bitmap): Bitmap {
        val resultBitmap: Bitmap
        if (bottom.width != top.width) {
            // bottom按比例缩放到与top宽度一致
            val newHeight = top.width * bottom.height / bottom.width
            resultBitmap = Bitmap.createBitmap(top.width, top.height + newHeight, Bitmap.Config.ARGB_4444)
            val resultCanvas = Canvas(resultBitmap)
            val scaledBottom = scaleBitmap(bottom, top.width, newHeight)
            resultCanvas.drawBitmap(top, 0f, 0f, null)
            resultCanvas.drawBitmap(scaledBottom, 0f, top.height.toFloat(), null)
        } else {
            resultBitmap = Bitmap.createBitmap(top.width, top.height + bottom.height, Bitmap.Config.ARGB_4444)
            val resultCanvas = Canvas(resultBitmap)
            resultCanvas.drawBitmap(top, 0f, 0f, null)
            resultCanvas.drawBitmap(bottom, 0f, top.height.toFloat(), null)
        }
        return resultBitmap
    }
    /**
     * Separate x and y factors let the aspect ratio change; for example, 300x50 to 600x100 gives
     * factors 2.0 and 2.0. The final true turns on filtering while resampling.
     */
    fun scaleBitmap(bitmap:Bitmap, newWidth:Int, newHeight:Int): Bitmap {
        val width = bitmap.width
        val height = bitmap.height
        val scaleWidth = newWidth.toFloat() / width
        val scaleHeight = newHeight.toFloat() / height
        val matrix = Matrix()
        matrix.postScale(scaleWidth, scaleHeight)
        return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true)
    }
    /**
     * Base ink paint: an anti-aliased, round-capped outline of width 1, whose color and width
     * callers replace.
     */
    fun createStrokePaint(context: Context): Paint {
        val paint = Paint()
        paint.isAntiAlias = true//防锯齿
        paint.strokeWidth = (1).toFloat()//画笔粗细(笔锋类型(圆笔锋)/像素单位(plx)/级别(1))
        paint.style = Paint.Style.STROKE//画笔样式(描边/实心)
        paint.strokeJoin = Paint.Join.ROUND//边角处理
        paint.strokeCap = Paint.Cap.ROUND//头尾处理
        paint.strokeMiter = 0.3f//边角*笔锋比例
        return paint
    }
    fun createColorPaint(context: Context, color: PaletteColor): Paint {
        val paint = Paint()
        paint.strokeWidth = (8).toFloat()//画笔粗细(笔锋类型(圆笔锋)/像素单位(plx)/级别(2))
        paint.style = Paint.Style.STROKE//画笔样式(描边/实心)
        paint.strokeJoin = Paint.Join.ROUND//边角处理
        paint.strokeCap = Paint.Cap.ROUND//头尾处理
        paint.strokeMiter = 0.3f//边角*笔锋比例
        paint.isAntiAlias = true   //防锯齿
        paint.color = color.toColor()
        // DST_OVER puts the new color behind existing pixels, so it only shows where the canvas is
        // transparent or translucent.
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_OVER)
        return paint
    }
    /**
     * getInstance returns one shared object, so every caller shares context, circlePgBar, handler
     * and resultPath, and two renders running at once use the same fields.
     */
    companion object {
        @SuppressLint("StaticFieldLeak")
        private val INSTANCE: StrokeToVideo = StrokeToVideo()
        @JvmStatic
        fun getInstance():StrokeToVideo = INSTANCE
    }
}
