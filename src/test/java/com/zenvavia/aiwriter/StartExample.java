/*
 * Takes every launcher activity of the app through its chain of start-up screens and saves an
 * image of the one left open. For each entry a loop builds each started intent's activity with
 * setup, or answers the last activity's permission request when the intent names no class. It then
 * runs the main looper and reads the next started intent, until none is left. The visible result
 * is the last activity in start order that is not finishing. Its decor view is drawn into a bitmap
 * and written under target/, named after the entry's simple class name.
 */
package com.zenvavia.aiwriter;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import stubserver.TestServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start, as the host does it: Robolectric creates the manifest's application, each launcher
 * entry starts (the replacement server runs in process), each activity it starts is started in
 * turn (the user allows the permissions the app asks for), the main looper runs, and a screenshot
 * of the screen on top is saved as a PNG per entry.
 * Run: mvn -B test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartExample {

    /**
     * Runs once before the test so the activities' network calls reach the in-process stub server.
     */
    @BeforeClass
    public static void startServer() {
        TestServer.start();
    }

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Finds activities in this app's package that declare MAIN with LAUNCHER. setPackage keeps
        // other packages' entries out.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        for (ResolveInfo entry : app.getPackageManager().queryIntentActivities(launcher, 0)) {
            // Copies the launcher intent and aims it at this entry, so the activity sees the same
            // action and category.
            Intent intent = new Intent(launcher).setClassName(entry.activityInfo.packageName, entry.activityInfo.name);
            List<Activity> started = new ArrayList<>();
            // Each pass handles one started intent. The loop ends when nothing further was
            // started.
            while (intent != null) {
                Activity last = started.isEmpty() ? null : started.get(started.size() - 1);
                // An intent naming a class is built as an app activity. One without a class is
                // handled only when the last activity has a pending permission request, and is
                // otherwise skipped.
                if (intent.getComponent() != null) {
                    Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                    // setup takes the activity through create, start, resume and visible before
                    // the next intent is read.
                    started.add(Robolectric.buildActivity(type, intent).setup().get());
                } else if (last != null && shadowOf(last).getLastRequestedPermission() != null) {
                    // The system's permission dialog: the user allows.
                    ShadowActivity.PermissionsRequest request = shadowOf(last).getLastRequestedPermission();
                    shadowOf(app).grantPermissions(request.requestedPermissions);
                    // A new int array is all zeros, and zero is PERMISSION_GRANTED, so every
                    // requested permission is reported as granted.
                    int[] results = new int[request.requestedPermissions.length];
                    last.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
                }
                // Runs work posted to the main looper, so activities started from it show up in
                // getNextStartedActivity.
                shadowOf(Looper.getMainLooper()).idle();
                intent = shadowOf(app).getNextStartedActivity();
            }
            // Later activities overwrite earlier ones, so the last one in start order that is not
            // finishing is the one drawn.
            Activity top = null;
            for (Activity activity : started) {
                if (!activity.isFinishing()) top = activity;
            }
            View screen = top.getWindow().getDecorView();
            // The qualifiers give a 360 by 640 dp screen at xhdpi (2x), so the bitmap is 720 by
            // 1280 pixels.
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            // Keeps the part after the last dot, so a.b.MainActivity gives MainActivity. A name
            // without a dot stays whole, because lastIndexOf returns -1.
            String name = entry.activityInfo.name.substring(entry.activityInfo.name.lastIndexOf('.') + 1);
            File png = new File("target/start-" + name + ".png").getAbsoluteFile();
            try (FileOutputStream out = new FileOutputStream(png)) {
                // PNG is lossless, so the quality value 100 has no effect on the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Launcher entry " + name + ", screenshot of " + top.getClass().getSimpleName() + ": " + png);
        }
    }
}
