/*
 * Checks the share and export path for note pages. It builds the stacked share image, shares it to
 * WeChat, and saves it as an image and as a PDF through the share dialog's buttons. It also crops
 * a saved page bitmap to its ink. Pages are solid blue PNGs in the cache directory;
 * ShareExportUtil keeps the last image path and its output folders in static fields that the
 * assertions read.
 */
package com.zenvavia.aiwriter.user.bitmap;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.lowagie.text.pdf.PdfReader;
import com.zenvavia.aiwriter.NotemoreFixture;
import com.zenvavia.aiwriter.R;
import com.zenvavia.lib.pen.util.BitmapUtil;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.wechat.friends.Wechat;
import stubserver.TestServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareHelperTest {

    @BeforeClass
    public static void server() {
        TestServer.start();
    }

    /**
     * Writes a solid blue PNG of the given size and returns its path.
     */
    private static String page(File dir, String name, int width, int height) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawColor(Color.BLUE);
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    private static void tap(Activity activity, ArrayList<String> pages, int id) {
        ShareHelper.showShareDialog(activity, pages);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(id).performClick();
        // Runs the work the button posted to the main looper before the caller checks the result.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static File[] files(String dir, String suffix) {
        File[] found = new File(dir).listFiles((d, name) -> name.endsWith(suffix));
        // listFiles gives null when the folder does not exist yet, which counts here as no files.
        return found == null ? new File[0] : found;
    }

    @Test
    public void writesTheShareImageSharesItAndSavesAnImageAndAPdfWithEveryPage() throws IOException {
        NotemoreFixture.signIn();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        File dir = activity.getCacheDir();
        // The widest page is the first one; scaled to the PDF's width, each fills most of a PDF page.
        ArrayList<String> pages = new ArrayList<>();
        pages.add(page(dir, "p0.png", 500, 600));
        pages.add(page(dir, "p1.png", 300, 360));
        pages.add(page(dir, "p2.png", 400, 480));

        ShareExportUtil.setTitleText("周会");
        // A fixed title and a zero date keep the header the same on every run.
        ShareExportUtil.setDateText(0L);
        ShareExportUtil.createShareImage(activity, pages);
        java.awt.image.BufferedImage share = javax.imageio.ImageIO.read(new File(ShareExportUtil.shareImagePath));
        assertNotNull(share);
        // The image takes the widest page's width, 500.
        assertEquals(500, share.getWidth());
        int header = activity.getResources().getDimensionPixelSize(R.dimen.dp106);
        int footer = activity.getResources().getDimensionPixelSize(R.dimen.dp68);
        // Pages stack at their own heights, 600 + 360 + 480 = 1440, between the header and the
        // footer.
        assertEquals(header + 1440 + footer, share.getHeight());

        tap(activity, pages, R.id.share_wechat);
        HashMap<String, String> shared = OnekeyShare.SHARED.get(OnekeyShare.SHARED.size() - 1);
        assertEquals(Wechat.NAME, shared.get("platform"));
        assertEquals(ShareExportUtil.shareImagePath, shared.get("imagePath"));

        // Counts images already saved, so the download must add exactly one.
        int images = files(ShareExportUtil.rootDir, ".jpg").length;
        tap(activity, pages, R.id.share_download);
        assertEquals(images + 1, files(ShareExportUtil.rootDir, ".jpg").length);

        tap(activity, pages, R.id.share_pdf);
        File[] pdfs = files(ShareExportUtil.pdfDir, ".pdf");
        assertTrue(pdfs.length > 0);
        PdfReader pdf = new PdfReader(pdfs[pdfs.length - 1].getPath());
        // One PDF page for each note page.
        assertEquals(3, pdf.getNumberOfPages());

        // A page that cannot be read is left out of the share image.
        pages.set(0, new File(dir, "missing.png").getPath());
        ShareExportUtil.createShareImage(activity, pages);
        // With page 0 unreadable, the widest page left is 400 wide, so the image narrows to it.
        assertEquals(400, javax.imageio.ImageIO.read(new File(ShareExportUtil.shareImagePath)).getWidth());
    }

    @Test
    public void aSavedPageImageKeepsJustItsInkLastRowAndColumnIncluded() throws IOException {
        Bitmap ink = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        // The default paint fills in black the pixels at x 2 to 5 and y 3 to 5, since the right
        // and bottom edges at 6 are left out.
        new Canvas(ink).drawRect(2, 3, 6, 6, new Paint());
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "ink.png");
        BitmapUtil.INSTANCE.saveBitmapToFile(ink, file);
        Bitmap saved = BitmapFactory.decodeFile(file.getPath());
        assertEquals(4, saved.getWidth());
        // So the crop is 4 by 3.
        assertEquals(3, saved.getHeight());
        // Pixel 3,2 is the crop's last column and last row, and it must still be ink.
        assertEquals(Color.BLACK, saved.getPixel(3, 2));
    }
}
