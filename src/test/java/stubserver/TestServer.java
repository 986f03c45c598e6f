/*
 * Keeps one StubServer for the whole JVM and gives tests loops that advance Robolectric's main
 * looper while real time passes. Server answers are produced on other threads and are only
 * delivered when the main looper is idled, so idleUntil and idleFor alternate looper passes with
 * short real sleeps. server() and restoreNoteRoutes both go through start, so either one also
 * starts the server if it is not yet running.
 */
package stubserver;

import android.os.Looper;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the replacement server in process, once, on a free loopback port, and points the app's
 * settings at it. Call TestServer.start() from a @BeforeClass method: Robolectric runs those before
 * it creates the application, whose onCreate already calls the server.
 */
public final class TestServer {
    private static StubServer server;

    /**
     * synchronized so that two first callers cannot start two servers or overwrite the properties.
     */
    public static synchronized StubServer start() {
        if (server == null) {
            try {
                // Port 0 lets the OS choose a free port; url() then reports the address that was
                // actually bound.
                server = StubServer.start(0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            // These properties are set only on the first start; later calls reuse both the server
            // and the settings.
            System.setProperty("aiwriter.api.baseUrl", server.url());
            System.setProperty("aiwriter.oss.endpoint", server.ossEndpoint());
            System.setProperty("aiwriter.portrait.baseUrl", server.url() + "headimgs/");
        }
        return server;
    }

    /** The running server (started if needed); its store shows what the app sent. */
    public static StubServer server() {
        return start();
    }

    /** Registers the server's own note routes again, after a test answered one of them itself. */
    public static void restoreNoteRoutes() {
        new NoteRoutes().register(start());
    }

    /**
     * Runs the main looper until the condition holds: answers arrive on other threads and are
     * delivered through the main looper. Fails after ten seconds.
     */
    public static void idleUntil(BooleanSupplier condition) {
        idleUntil(condition, 10);
    }

    /** As idleUntil(condition), for work that takes longer (uploads and downloads); fails after seconds. */
    public static void idleUntil(BooleanSupplier condition, int seconds) {
        // 1000L keeps the product a long; for example, 10 seconds gives end = now + 10000 ms.
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (true) {
            // The looper is idled before every check, so a condition that is already true still
            // gets one pass, which is how the tests use idleUntil(() -> true).
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            // The deadline is checked after the condition, so a condition met on the final pass
            // still succeeds.
            if (System.currentTimeMillis() > end) throw new AssertionError("condition not met in " + seconds + " s");
            sleep(10);
        }
    }

    /** Lets real time pass (timers, recorders and pen transfers run on it) while the main looper runs. */
    public static void idleFor(long ms) {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            sleep(20);
        }
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // An interrupt ends the wait as a test failure rather than being swallowed.
            throw new AssertionError(e);
        }
    }
}
