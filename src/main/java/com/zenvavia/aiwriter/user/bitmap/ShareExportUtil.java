/*
 * Builds a single shareable image from page image files, and exports the same pages to a PDF,
 * writing the results under fixed folders on external storage. createShareImage decodes up to ten
 * pages and stacks them vertically with concatBitmaps, then paints them onto white with
 * withWhiteBackground and saves the result as the source image. composeShareImage then frames it
 * with an inflated header and footer, each rendered through viewToBitmap, and saves the share
 * image. The header reads the static titleText and dateText, so setTitleText and setDateText must
 * run before createShareImage for the header to show them. saveShareImageToGallery copies the
 * latest share image to a timestamped file, and exportPdf writes all pages into an A4 document;
 * both broadcast a media scan for the new file.
 */
package com.zenvavia.aiwriter.user.bitmap;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.zenvavia.aiwriter.R;
import com.zenvavia.aiwriter.room.RoomAiWriterDatabase;
import com.zenvavia.aiwriter.room.bean.UserEntity;
import com.zenvavia.aiwriter.widget.CircleImageView;
import com.lowagie.text.Document;
import com.lowagie.text.Image;
import com.lowagie.text.PageSize;
import com.lowagie.text.pdf.PdfWriter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ShareExportUtil {

    /**
     * saveBitmap creates only this folder, so both fixed image paths below must stay inside it.
     */
    public static final String shareDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/aiwirte/share/";
    public static final String pdfDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/aiwirte/pdf/";
    public static final String rootDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/aiwirte/";
    public static final String sourceImagePath = ShareExportUtil.shareDir + "source.jpg";
    public static final String shareImagePath = ShareExportUtil.shareDir + "share.jpg";
    /**
     * Static state read by fillShareHeader. It persists across calls until set again, so a later
     * share reuses the previous title and date unless the setters run first.
     */
    private static String titleText;

    private static String dateText;

    /**
     * Writes the bitmap as JPEG at quality 100, overwriting any existing file. A null bitmap
     * writes nothing, and a write failure is only printed, so callers cannot tell whether the file
     * was written.
     */
    private static void saveBitmap(Bitmap bitmap, String filePath) {
        // Always creates shareDir, not the parent folder of filePath.
        File dir = new File(shareDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(filePath);
        if (bitmap != null) {
            FileOutputStream outputStream = null;
            try {
                outputStream = new FileOutputStream(file);

                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Deletes the previous source and share images first, so a failed run leaves no stale output
     * behind. Only the first 10 paths are decoded and the rest are ignored; a page that cannot be
     * decoded is left out. An empty list, or one with no page decoded, writes nothing.
     */
    public static void createShareImage(Context context, ArrayList<String> bitmapPathList) {
        File sourceFile = new File(sourceImagePath);
        if (sourceFile.exists()) {
            sourceFile.delete();
        }
        File shareFile = new File(shareImagePath);
        if (shareFile.exists()) {
            shareFile.delete();
        }
        Log.d("ViewToBitmapUtil", "bitmapPathList" + (bitmapPathList == null ? null : bitmapPathList.size()));

        // Default options decode each page at full size, so memory grows with page count and size;
        // the cap of ten below limits that.
        final BitmapFactory.Options options = new BitmapFactory.Options();

        if (bitmapPathList != null && bitmapPathList.size() > 0) {
            ArrayList<Bitmap> bitmapList = new ArrayList<>();
            for (int i = 0; i < bitmapPathList.size(); i++) {
                // Indexes from 10 on are skipped, but the loop still walks the whole list.
                if (i < 10) {
                    Bitmap bm = BitmapFactory.decodeFile(bitmapPathList.get(i), options);
                    if (bm != null) {
                        bitmapList.add(bm);
                    }
                }
            }
            if (bitmapList.isEmpty()) {
                return;
            }
            // Pages of 800x1200 and 600x1000 give an 800x2200 bitmap, and the narrower page leaves
            // a transparent strip on its right. JPEG has no alpha channel, so the white fill in
            // the next step decides how such areas look.
            Bitmap bitmap = concatBitmaps(bitmapList);
            Bitmap backgroundBitmap = withWhiteBackground(bitmap);
            saveBitmap(backgroundBitmap, sourceImagePath);
            // composeShareImage draws backgroundBitmap, so the recycle below must stay after both
            // saves.
            composeShareImage(context, backgroundBitmap);
            if (!backgroundBitmap.isRecycled()) {
                backgroundBitmap.recycle();
            }
        }
    }

    /**
     * Total height is header plus content plus footer. If dp106 resolves to 300 px and dp68 to 200
     * px, a 2200 px content image becomes 2700 px tall. The content is drawn at y = 300 and the
     * footer at y = 2500, and the header and footer are rendered at the content width.
     */
    private static void composeShareImage(Context context, Bitmap backgroundBitmap) {
        int headHeight = (int) context.getResources().getDimension(R.dimen.dp106);
        int bottomHeight = (int) context.getResources().getDimension(R.dimen.dp68);
        int totalHeight = headHeight + backgroundBitmap.getHeight() + bottomHeight;
        Bitmap shareBitmap = Bitmap.createBitmap(backgroundBitmap.getWidth(), totalHeight, Bitmap.Config.ARGB_8888);
        LayoutInflater inflater = LayoutInflater.from(context);
        View headview = inflater.inflate(R.layout.share_head, null);
        // Must run before viewToBitmap, which draws whatever text the view holds at that moment.
        fillShareHeader(context, headview);
        Bitmap headBitmap = viewToBitmap(headview, backgroundBitmap.getWidth(), headHeight);
        Canvas canvas = new Canvas(shareBitmap);
        canvas.drawBitmap(headBitmap, 0, 0, null);
        canvas.drawBitmap(backgroundBitmap, 0, headHeight, null);
        View bottomView = inflater.inflate(R.layout.share_bottom, null);
        Bitmap bottomBitmap = ShareExportUtil.viewToBitmap(bottomView, backgroundBitmap.getWidth(), bottomHeight);

        canvas.drawBitmap(bottomBitmap, 0, backgroundBitmap.getHeight() + headHeight, null);
        saveBitmap(shareBitmap, shareImagePath);
    }

    /**
     * Renders the share_small_bottom layout at a fixed dp400 by dp40 size, independent of any page
     * width.
     */
    public static Bitmap createSmallBottomBitmap(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int width = (int) context.getResources().getDimension(R.dimen.dp400);
        int height = (int) context.getResources().getDimension(R.dimen.dp40);
        LayoutInflater inflater = LayoutInflater.from(context);
        View smallBottomView = inflater.inflate(R.layout.share_small_bottom, null);

        return ShareExportUtil.viewToBitmap(smallBottomView, width, height);
    }

    /**
     * The final size comes from the layout call, which places the view at exactly width by height
     * from the origin. Anything drawn outside that box is clipped to the new bitmap.
     */
    public static Bitmap viewToBitmap(View view, int width, int height) {
        view.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        //指定整个View的大小 参数是左上角 和右下角的坐标
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.layout(0, 0, width, height);
        view.draw(canvas);
        return bitmap;
    }

    /**
     * Returns a new same-size bitmap filled white with the input drawn over it; the input itself
     * is not recycled here.
     */
    private static Bitmap withWhiteBackground(Bitmap bitmap) {
        Bitmap backbitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(backbitmap);
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(bitmap, 0, 0, null);
        return backbitmap;
    }

    /**
     * Width is the widest page and height is the sum of all page heights, with each page drawn
     * left-aligned. Heights 1200, 1000 and 900 give start offsets 0, 1200 and 2200 and a total
     * height of 3100. The list must be non-empty because of get(0); createShareImage returns early
     * on an empty list.
     */
    private static Bitmap concatBitmaps(ArrayList<Bitmap> bitmaps) {
        int width = bitmaps.get(0).getWidth();
        int totalHeight = 0;
        for (int i = 0; i < bitmaps.size(); i++) {
            if (bitmaps.get(i).getWidth() > width) {
                width = bitmaps.get(i).getWidth();
            }
            totalHeight += bitmaps.get(i).getHeight();
        }

        Bitmap newBmp = Bitmap.createBitmap(width, totalHeight, Bitmap.Config.ARGB_8888);
        Canvas cv = new Canvas(newBmp);
        int start = 0;
        for (int i = 0; i < bitmaps.size(); i++) {
            Log.d("ViewToBitmapUtil", "Combine: " + i + "/" + bitmaps.size() + 1);
            if (i == 0) {
                start = 0;
            } else {
                // start accumulates the heights of all earlier pages.
                start += bitmaps.get(i - 1).getHeight();
            }
            cv.drawBitmap(bitmaps.get(i), 0, start, null);
        }
        return newBmp;
    }


    /**
     * Each save gets a new file name from a fixed prefix plus the current milliseconds. The result
     * is the copy result, and the scan broadcast is sent even when the copy failed, for example
     * when no share image exists yet.
     */
    public static boolean saveShareImageToGallery(Context context) {
        File saveDir = new File(ShareExportUtil.rootDir);
        if (!saveDir.exists()) {
            saveDir.mkdirs();
        }
        File saveFile = new File(saveDir, "爱笔记_" + System.currentTimeMillis() + ".jpg");
        boolean result = copyFile(ShareExportUtil.shareImagePath, saveFile.getAbsolutePath());
        // 通知图库更新 相册
        Intent scannerIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri uri = Uri.fromFile(saveFile);

        scannerIntent.setData(uri);
        context.sendBroadcast(scannerIntent);

        return result;
    }


    /**
     * Copies in 1024-byte chunks until read reports end of stream. Any exception, including a
     * missing source file, yields false; true is returned only after both streams are closed.
     */
    public static boolean copyFile(String fromFile, String toFile) {
        try {
            InputStream inputStream = new FileInputStream(fromFile);
            OutputStream outputStream = new FileOutputStream(toFile);
            byte buffer[] = new byte[1024];
            int length;
            while ((length = inputStream.read(buffer)) > 0) {
                outputStream.write(buffer, 0, length);
            }
            inputStream.close();
            outputStream.close();
            return true;
        } catch (Exception ex) {
            return false;
        }
    }


    /**
     * Returns false for a null or empty list and for any exception while writing. The document is
     * A4 with margins of 50 left, 50 right, 30 top and 20 bottom.
     */
    public static boolean exportPdf(Context context, ArrayList<String> bitmapPathList) {

        if (bitmapPathList == null || bitmapPathList.size() == 0) {
            return false;
        }
        Document document = new Document(PageSize.A4, 50, 50, 30, 20);
        // A millisecond timestamp in the name keeps each export from overwriting an earlier one.
        String pdfPath = ShareExportUtil.pdfDir + "爱笔记_" + System.currentTimeMillis() + ".pdf";
        File pdfFile = new File(pdfPath);
        try {
            File saveDir = new File(ShareExportUtil.pdfDir);
            if (!saveDir.exists()) {
                saveDir.mkdirs();
            }

            PdfWriter writer = PdfWriter.getInstance(document, new FileOutputStream(pdfPath));
            document.open();

            for (String path : bitmapPathList) {
                Image image = Image.getInstance(path);// 获取图片

                // scalePercent takes a percentage, hence the factor 100. A4 is 595 units wide,
                // leaving 495 between the margins, so an image 990 units wide is scaled to 50
                // percent and fills exactly the text width.
                float scale = ((document.getPageSize().getWidth() - document.leftMargin() - document.rightMargin() - 0) / image.getWidth()) * 100; // 表示是原来图像的比例;

                image.scalePercent(scale);

                image.setAlignment(5);

                document.add(image);
            }

            // Closing the document finishes writing the file, so the scan broadcast below sees a
            // complete PDF.
            document.close();
            writer.close();

            Intent scannerIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri uri = Uri.fromFile(pdfFile);
            scannerIntent.setData(uri);
            context.sendBroadcast(scannerIntent);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Fills the title, time and the first user's nickname. A null titleText shows as empty text.
     */
    private static void fillShareHeader(Context context, View headview) {
        TextView userNickName = headview
                .findViewById(R.id.user_nickname);
        CircleImageView userIcon = headview
                .findViewById(R.id.user_imageView);

        TextView title = headview
                .findViewById(R.id.title);
        TextView time = headview
                .findViewById(R.id.time);

        // A null dateText, before setDateText has been called, likewise shows empty.
        title.setText(titleText);
        time.setText(dateText);

        // Only the first stored user is shown; with no users, the nickname keeps its layout text.
        List<UserEntity> userList = RoomAiWriterDatabase.getInstance(context).userDao().getAll();
        if (userList != null && userList.size() > 0) {
            Log.d("ViewToBitmapUtil", "user = " + userList.get(0));
            userNickName.setText(userList.get(0).getNickName());
        }
    }

    /**
     * Formats the milliseconds as year.month.day, two spaces, then 24-hour time, using the
     * device's default time zone.
     */
    public static void setDateText(long time) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd  HH:mm");
        dateText = sdf.format(new Date(time));
    }

    public static void setTitleText(String name) {
        titleText = name;
    }
}
