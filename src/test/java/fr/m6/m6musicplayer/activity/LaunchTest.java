/*
 * Drives the splash activity through Robolectric against the stub server and checks where each
 * launch ends: on the login or main screen, in a connectivity or retry dialog, or at the update
 * prompt. Each test starts with no stored app launch, catalog or session, and with the stub server
 * reporting no newer version. It then changes server settings, connectivity or stored state before
 * building a new splash. The launch and nextScreen helpers build a splash and read the class of
 * the activity it starts. The dialog and click helpers find a showing dialog by its fragment tag,
 * press one of its buttons and run the main looper, so the effects land before the next assertion.
 */
package fr.m6.m6musicplayer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;

import com.evriza.capptain.android.sdk.CapptainAgent;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNetworkInfo;

import fr.m6.m6musicplayer.AppTestCase;
import fr.m6.m6musicplayer.R;
import fr.m6.m6musicplayer.loader.UserSessionLoader;
import fr.m6.m6musicplayer.manager.AppLaunchManager;
import fr.m6.m6musicplayer.manager.CatalogManager;
import fr.m6.m6musicplayer.manager.UserSessionManager;
import fr.m6.m6musicplayer.model.SsoResponseStatus;
import fr.m6.m6musicplayer.model.UserSession;
import stubserver.StubServer;

/** The launch from the splash screen, its branches, and the update prompt. */
public class LaunchTest extends AppTestCase {

    /**
     * The splash built most recently, which launch, nextScreen, dialog and click all read, so each
     * test reassigns it before calling them.
     */
    private SplashActivity mSplash;

    /**
     * Runs before every test so each launch starts with nothing stored; a latest version of "1"
     * with force off means no update prompt, and the update tests raise it to "2".
     */
    @Before
    public void nothingStored() {
        AppLaunchManager.getInstance().setAppLaunch(app(), null);
        CatalogManager.getInstance().setCatalog(app(), null);
        UserSessionManager.getInstance().clearUserSession(app());
        StubServer.setSetting("update.latestVersion", "1");
        StubServer.setSetting("update.force", "false");
    }

    @Test
    public void withNoSessionTheLaunchEndsOnTheLoginScreen() throws Exception {
        // With no session stored, the launch fetches and stores the app launch and the catalog,
        // then hands over to the login screen and finishes the splash.
        assertEquals(LoginActivity.class.getName(), launch());
        assertTrue(mSplash.isFinishing());
        assertNotNull(AppLaunchManager.getInstance().getAppLaunch(app()));
        assertNotNull(CatalogManager.getInstance().getCatalog(app()));
        // By the end of the launch the analytics agent must be configured with the stub's app id.
        assertEquals("stub-capptain-app", CapptainAgent.getInstance(app()).getConfiguration().getAppId());
    }

    @Test
    public void aStoredTokenIsCheckedWithTheServer() throws Exception {
        // A successful sign-in through the loader leaves a session stored, so the next launch
        // checks its token and opens the main screen.
        assertEquals(SsoResponseStatus.SUCCESS, new UserSessionLoader(app(), "demo@example.com", "demo1234").loadInBackground());
        assertEquals(MainActivity.class.getName(), launch());

        // A token the server does not know replaces the good one, so the check fails and the
        // launch falls back to login.
        UserSession forgotten = new UserSession();
        forgotten.setAuthToken("forgotten-token");
        UserSessionManager.getInstance().setUserSession(app(), forgotten);
        assertEquals(LoginActivity.class.getName(), launch());
    }

    @Test
    public void offlineTheConnectivityDialogRetriesOrEndsTheApp() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is how the splash sees no connection, which leads to the
        // connectivity dialog.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // Counting the server's requests first lets the test show that a retry while offline sends
        // nothing.
        int requests = StubServer.requests().size();
        mSplash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The dialog only counts once it is showing, so waitFor polls until the fragment's dialog
        // is up.
        waitFor(() -> dialog("NoConnectivityDialogFragment") != null);
        assertEquals(app().getString(R.string.error_no_connectivity), shadowOf(dialog("NoConnectivityDialogFragment")).getTitle());

        // Still offline: the retry asks again.
        click("NoConnectivityDialogFragment", AlertDialog.BUTTON_POSITIVE);
        waitFor(() -> dialog("NoConnectivityDialogFragment") != null);
        assertEquals(requests, StubServer.requests().size());

        // Back online: the retry runs the launch.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // The same dialog's positive button now runs the full launch, which ends on login because
        // nothing is stored.
        click("NoConnectivityDialogFragment", AlertDialog.BUTTON_POSITIVE);
        assertEquals(LoginActivity.class.getName(), nextScreen());

        // Offline again, "No" ends the app.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        mSplash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitFor(() -> dialog("NoConnectivityDialogFragment") != null);
        click("NoConnectivityDialogFragment", AlertDialog.BUTTON_NEGATIVE);
        // The negative button finishes the splash instead of retrying.
        assertTrue(mSplash.isFinishing());
    }

    @Test
    public void anUnreachableAppLaunchWithNothingStoredAsksToRetry() throws Exception {
        // With the server stopped and nothing stored, the app launch cannot be fetched, so the
        // splash asks to retry.
        StubServer.stop();
        try {
            mSplash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            waitFor(() -> dialog("ConfirmationDialogFragment") != null);
            assertEquals(app().getString(R.string.error_retry), shadowOf(dialog("ConfirmationDialogFragment")).getMessage());
        } finally {
            // The finally restarts the server even when an assertion fails, so the rest of this
            // test and the later tests can reach it.
            StubServer.start(StubServer.DEFAULT_PORT);
        }
        // The retry runs after the restart, so it fetches the app launch and the catalog and
        // reaches login.
        click("ConfirmationDialogFragment", AlertDialog.BUTTON_POSITIVE);
        assertEquals(LoginActivity.class.getName(), nextScreen());

        // Once an app launch and a catalog are stored, the launch goes on without the server.
        StubServer.stop();
        try {
            assertEquals(LoginActivity.class.getName(), launch());
        } finally {
            StubServer.start(StubServer.DEFAULT_PORT);
        }
    }

    @Test
    public void aCatalogTheAppCannotReadAsksToRetryAndTheRetryLoadsItAgain() throws Exception {
        // An unreadable generated date makes the catalog unusable, and the splash answers with the
        // same retry dialog as a failed load.
        StubServer.setSetting("catalog.generatedDate", "unreadable");
        try {
            mSplash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            waitFor(() -> dialog("ConfirmationDialogFragment") != null);
        } finally {
            StubServer.start(StubServer.DEFAULT_PORT);
        }
        click("ConfirmationDialogFragment", AlertDialog.BUTTON_POSITIVE);
        assertEquals(LoginActivity.class.getName(), nextScreen());
        // The retry fetches the catalog file again; it does not reuse the failed one.
        assertTrue(StubServer.requests().contains("GET /catalog/catalog.xml"));
    }

    @Test
    public void aNewerVersionIsOfferedOnTheFirstLaunchThenEveryThird() throws Exception {
        // A latest version of "2" counts as newer, so the very first launch offers the update
        // under its French title.
        StubServer.setSetting("update.latestVersion", "2");
        mSplash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitFor(() -> dialog("update_dialog") != null);
        assertEquals("Nouvelle version", shadowOf(dialog("update_dialog")).getTitle());
        // Declining with the negative button lets the launch carry on to login.
        click("update_dialog", AlertDialog.BUTTON_NEGATIVE);
        assertEquals(LoginActivity.class.getName(), nextScreen());

        // Launches two and three must reach login; the fourth launch, three launches after the
        // first offer, shows the prompt again.
        assertEquals(LoginActivity.class.getName(), launch());
        assertEquals(LoginActivity.class.getName(), launch());
        mSplash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitFor(() -> dialog("update_dialog") != null);
    }

    @Test
    public void aForcedUpdateOnlyOpensTheStore() throws Exception {
        // With force on, the prompt is expected on consecutive launches, unlike the optional
        // offer.
        StubServer.setSetting("update.latestVersion", "2");
        StubServer.setSetting("update.force", "true");
        for (int launch = 0; launch < 2; launch++) {
            mSplash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            waitFor(() -> dialog("update_dialog") != null);
            // A forced prompt hides its negative button and cannot be cancelled, so the store is
            // the only way on.
            assertFalse(dialog("update_dialog").getButton(AlertDialog.BUTTON_NEGATIVE).isShown());
            assertFalse(((DialogFragment) mSplash.getSupportFragmentManager().findFragmentByTag("update_dialog")).isCancelable());
        }
        click("update_dialog", AlertDialog.BUTTON_POSITIVE);
        // The positive button starts a view intent aimed at the store page for the app's package.
        Intent store = shadowOf(mSplash).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=fr.m6.m6musicplayer", store.getDataString());
        // Nothing else is started after the store intent, so a forced update never goes on to
        // login or main.
        assertNull(shadowOf(mSplash).getNextStartedActivity());
    }

    /**
     * Builds a new splash through setup, so create, start and resume all run, and returns the
     * class name of the activity it starts.
     */
    private String launch() throws Exception {
        mSplash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        return nextScreen();
    }

    private String nextScreen() throws Exception {
        return next(mSplash).getComponent().getClassName();
    }

    /**
     * Returns null while the fragment is missing, has no dialog yet or its dialog is not showing;
     * this lets waitFor poll on it and tells a dismissed dialog from a showing one.
     */
    private AlertDialog dialog(String tag) {
        Fragment fragment = mSplash.getSupportFragmentManager().findFragmentByTag(tag);
        AlertDialog dialog = fragment == null ? null : (AlertDialog) ((DialogFragment) fragment).getDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /**
     * The dialog must be showing, or dialog(tag) returns null and the call throws; idling
     * afterwards runs the dismissal and whatever the button starts.
     */
    private void click(String tag, int button) {
        dialog(tag).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
