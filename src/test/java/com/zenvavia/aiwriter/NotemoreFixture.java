/*
 * Static helpers that build the state the note tests start from and read back what the drawing
 * board shows. signIn takes a fresh id from the stub server's store, saves a user row holding a
 * token that server issued for it, and opens the pen cache under that id. writeNote creates its
 * note in that cache, so signIn comes first. stroke turns coordinate pairs into a PenStroke.
 * writeNote adds strokes and idles until the flush callback fires. pages, page and hasInk walk a
 * StrokeView's first child to find its pages and look for any non-transparent pixel.
 */
package com.zenvavia.aiwriter;

import android.arch.lifecycle.ViewModelProvider;
import android.graphics.Bitmap;
import android.view.ViewGroup;

import com.zenvavia.aiwriter.room.RoomAiWriterDatabase;
import com.zenvavia.aiwriter.room.bean.UserEntity;
import com.zenvavia.lib.pen.cache.NoteCache;
import com.zenvavia.lib.pen.cache.PenCacheManager;
import com.zenvavia.lib.pen.model.PenDot;
import com.zenvavia.lib.pen.model.PenStroke;
import com.zenvavia.lib.pen.ui.view.StrokePageView;
import com.zenvavia.lib.pen.ui.view.StrokeView;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import stubserver.StubServer;
import stubserver.TestServer;

/** What the notemore tests share: a signed-in user and notes written into the pen cache. */
public final class NotemoreFixture {
    /**
     * Holds only static helpers, so it is never instantiated.
     */
    private NotemoreFixture() {
    }

    /** Signs a new user in (a server token and the stored user row) and opens the pen cache for it. */
    public static String signIn() {
        StubServer server = TestServer.server();
        // The uid comes from the stub server's id counter, and the token below is issued by the
        // same server for this uid.
        String uid = String.valueOf(server.store.nextId());
        UserEntity user = new UserEntity();
        user.setUid(uid);
        user.setName("13800000000");
        user.setNickName("小笔");
        user.setAccessToken(server.store.issueToken(uid));
        RoomAiWriterDatabase.getInstance(RuntimeEnvironment.getApplication()).userDao().insert(user);
        // writeNote creates notes in the cache opened here, so it relies on this call having run.
        PenCacheManager.getInstance().init(RuntimeEnvironment.getApplication(), uid);
        return uid;
    }

    /**
     * Lifecycle 1.1.1 keeps the first application's view model factory for the whole JVM, and with
     * it that test's database; after this, view models get the running test's application.
     */
    public static void freshViewModels() {
        try {
            // If the field is missing, the reflective exception is rethrown as an AssertionError,
            // so the test fails at once.
            Field factory = ViewModelProvider.AndroidViewModelFactory.class.getDeclaredField("sInstance");
            factory.setAccessible(true);
            // The field is static, so both the target object and the new value are null.
            factory.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** A pen stroke written at time on page through the points x0, y0, x1, y1, ... (paper units). */
    public static PenStroke stroke(long time, int page, int... xy) {
        PenStroke stroke = new PenStroke();
        stroke.setTime(time);
        stroke.setPage(page);
        // xy is read in pairs, so stroke(5, 1, 10, 20, 15, 25) gives dots (10,20) and (15,25). An
        // odd-length array throws on its last x. Every dot gets the same third value, 1f.
        for (int i = 0; i < xy.length; i += 2) {
            stroke.getList().add(new PenDot(xy[i], xy[i + 1], 1f));
        }
        return stroke;
    }

    /** Writes the strokes into the note's stroke file and returns its cache once they are on disk. */
    public static NoteCache writeNote(String key, PenStroke... strokes) {
        NoteCache note = PenCacheManager.getInstance().createModel(key, null);
        for (PenStroke s : strokes) {
            note.addStroke(s);
        }
        // A one-element array lets the lambda set the flag, because Java lambdas capture only
        // effectively final locals.
        final boolean[] written = {false};
        // The callback is a Kotlin function type, so it returns Unit.INSTANCE. The list it
        // receives is not used.
        note.flush(list -> {
            written[0] = true;
            return Unit.INSTANCE;
        });
        // flush reports completion through the callback, so the test server is idled until the
        // flag turns true.
        TestServer.idleUntil(() -> written[0]);
        return note;
    }

    /** The board's pages, top to bottom. */
    public static List<StrokePageView> pages(StrokeView view) {
        // Pages are the children of the StrokeView's first child, in child order. A child that is
        // not a StrokePageView fails the cast.
        ViewGroup container = (ViewGroup) view.getChildAt(0);
        List<StrokePageView> pages = new ArrayList<>();
        for (int i = 0; i < container.getChildCount(); i++) {
            pages.add((StrokePageView) container.getChildAt(i));
        }
        return pages;
    }

    /** The page with this id, or null. */
    public static StrokePageView page(StrokeView view, int pageId) {
        for (StrokePageView p : pages(view)) {
            // The first page with a matching id wins. With no match the result is null, which
            // hasInk treats as no ink.
            if (p.getPageId() == pageId) return p;
        }
        return null;
    }

    /** Whether anything is drawn on the page. */
    public static boolean hasInk(StrokePageView page) {
        // A null page, or a page with no bitmap, counts as empty.
        Bitmap b = page == null ? null : page.getStrokeBitmap();
        if (b == null) return false;
        for (int y = 0; y < b.getHeight(); y++) {
            for (int x = 0; x < b.getWidth(); x++) {
                // The top byte of an ARGB pixel is its alpha, so any non-zero alpha counts as ink.
                // The unsigned shift keeps an alpha of 0xFF from turning negative. The scan stops
                // at the first inked pixel.
                if (b.getPixel(x, y) >>> 24 != 0) return true;
            }
        }
        return false;
    }
}
