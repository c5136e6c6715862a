/*
 * Base for Robolectric tests that drive the real app against the stub server. The server runs for
 * each test class, and before each test the process-wide broadcast manager and audience state are
 * reset. The helpers store a signed-in user by running loaders directly and start activities. They
 * wait for results by pumping the main looper until a condition holds, since loaders run on real
 * background threads and deliver on the main thread.
 */
package fr.m6.m6musicplayer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import fr.m6.m6musicplayer.activity.MainActivity;
import fr.m6.m6musicplayer.activity.SplashActivity;
import fr.m6.m6musicplayer.helper.EStatHelper;
import fr.m6.m6musicplayer.loader.AppLaunchLoader;
import fr.m6.m6musicplayer.loader.AuthorizedAreasLoader;
import fr.m6.m6musicplayer.loader.CatalogLoader;
import fr.m6.m6musicplayer.loader.UserSessionLoader;
import fr.m6.m6musicplayer.manager.AppLaunchManager;
import fr.m6.m6musicplayer.manager.CatalogManager;
import fr.m6.m6musicplayer.manager.PreferencesManager;
import fr.m6.m6musicplayer.model.AppLaunch;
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
        // Started once per test class and stopped in stopServer, so every test in the class shares
        // it.
        StubServer.start(StubServer.DEFAULT_PORT);
    }

    /**
     * Robolectric keeps the process's statics from test to test: drops the broadcast manager that
     * drives the player (with the receivers of earlier tests' activities) and the audience state.
     */
    @Before
    public void resetProcessState() throws Exception {
        // The singleton sits in a private static field, so reflection sets it to null. The next
        // getInstance then builds a fresh manager with no receivers.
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

    /**
     * Stores what the splash and the login leave for a signed-in user: the app launch with its
     * authorized areas, the catalog and a session; the first-launch question and the tutorial done.
     */
    protected static void storeSignedInUser() {
        // Calling loadInBackground directly runs it on the test thread, so each value is ready on
        // the next line.
        AppLaunch appLaunch = new AppLaunchLoader(app()).loadInBackground();
        appLaunch.setAuthorizedAreas(new AuthorizedAreasLoader(app()).loadInBackground());
        // The app launch is stored before the catalog is loaded, because WebService builds the
        // catalog addresses from the stored app launch.
        AppLaunchManager.getInstance().setAppLaunch(app(), appLaunch);
        CatalogManager.getInstance().setCatalog(app(), new CatalogLoader(app()).loadInBackground());
        new UserSessionLoader(app(), "demo@example.com", "demo1234").loadInBackground();
        PreferencesManager.setIsFirstLaunch(app(), false);
        PreferencesManager.setHasShownTutorial(app(), true);
    }

    /** Opens the main screen and waits, as a user would, for its live preview to show. */
    protected static ActivityController<MainActivity> startMain() throws Exception {
        // setup() takes the activity through create, start, resume and becoming visible before the
        // wait begins.
        final ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> main.get().findViewById(R.id.thumb_video_overlay).isShown());
        return main;
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Waits for the activity to start another one, and gives its intent. */
    protected static Intent next(final Activity activity) throws Exception {
        final Intent[] started = new Intent[1];
        // The array lets the lambda hand out the intent it found. Each getNextStartedActivity call
        // takes the intent off Robolectric's queue, so a second call would not see it.
        waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    /** Runs the launch from the splash to its end, and gives the intent of the service it started. */
    protected static Intent launchedService(Class<?> service) throws Exception {
        final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Once the splash is finishing, the launch has run through and started its services.
        waitFor(() -> splash.isFinishing());
        Intent started;
        do {
            // Each call removes one started service from the queue, skipping services of other
            // classes until one of the asked class comes up.
            started = shadowOf(app()).getNextStartedService();
        } while (!service.getName().equals(started.getComponent().getClassName()));
        return started;
    }

    /** Starts the activity that the intent names, as the system would. */
    protected static Activity open(Intent intent) throws Exception {
        // The intent is passed on so the new activity's getIntent returns it, extras included.
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
    }

    /** Runs the main looper until the condition holds: loaders work on real background threads. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // The deadline is 15 s from the call. fail throws an AssertionError, which ends the loop.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("still waiting after 15 s");
            }
            // Runs the tasks posted to the main thread, such as loader results; the 20 ms sleep
            // then gives the background threads time to work.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
