package fr.m6.m6musicplayer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import stubserver.StubServer;

/**
 * Runs the app under Robolectric against the stub server, started on the port that the app's
 * setting names.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start(StubServer.DEFAULT_PORT);
    }

    @AfterClass
    public static void stopServer() {
        StubServer.stop();
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper until the condition holds: loaders work on real background threads. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("still waiting after 15 s");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
