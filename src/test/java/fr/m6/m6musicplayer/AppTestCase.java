package fr.m6.m6musicplayer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import fr.m6.m6musicplayer.helper.EStatHelper;
import mme.mobile.tag.EAndroidTagCtrl;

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

    /**
     * Robolectric keeps the process's statics from test to test: drops the broadcast manager that
     * drives the player (with the receivers of earlier tests' activities) and the audience state.
     */
    @Before
    public void resetProcessState() throws Exception {
        Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        EStatHelper.stopProduct(0);
        EStatHelper.stopLive();
        EAndroidTagCtrl.clear();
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
