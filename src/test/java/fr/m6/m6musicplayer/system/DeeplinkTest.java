/*
 * Exercises m6mp links end to end. link resolves a view intent through the package manager, checks
 * that DeeplinkActivity takes it, and runs that activity. Its result goes to next, whose intent
 * the tests check by component class name. For a new user, a link leads to the splash, through
 * login and into a main screen that plays the linked clip. While a main screen runs, deliver hands
 * it each link's intent. The test then checks the player controller, error dialog, artist dialog,
 * genre tab and home content that result. mMain holds the running screen and is torn down after
 * each test.
 */
package fr.m6.m6musicplayer.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import fr.m6.m6musicplayer.AppTestCase;
import fr.m6.m6musicplayer.R;
import fr.m6.m6musicplayer.activity.DeeplinkActivity;
import fr.m6.m6musicplayer.activity.MainActivity;
import fr.m6.m6musicplayer.activity.SplashActivity;
import fr.m6.m6musicplayer.fragment.GenreFragment;
import fr.m6.m6musicplayer.fragment.HomeFragment;
import fr.m6.m6musicplayer.fragment.player.LiveControllerFragment;
import fr.m6.m6musicplayer.fragment.player.ProgramControllerFragment;
import fr.m6.m6musicplayer.manager.UserSessionManager;
import fr.m6.m6musicplayer.model.LiveChannel;
import mme.mobile.tag.EAndroidTagCtrl;
import mme.mobile.tag.EVideoState;

public class DeeplinkTest extends AppTestCase {

    private ActivityController<MainActivity> mMain;

    @Before
    public void newUser() {
        // With no session, the app treats the user as new, so a link goes through the splash and
        // login.
        UserSessionManager.getInstance().clearUserSession(app());
    }

    @After
    public void closeMainScreen() {
        // MainActivity.isRunning() is static: a main screen left open would route the next test's links.
        if (mMain != null) {
            // The full pause, stop and destroy sequence leaves no running main screen behind.
            mMain.pause().stop().destroy();
        }
    }

    @Test
    public void aLinkOpenedByANewUserPlaysItsVideoOnceSignedIn() throws Exception {
        Intent splash = next(link("m6mp://video/1001"));
        // A new user's link leads to the splash first, not straight to the main screen.
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        mMain = signIn(open(splash));
        // Playing: the audience tag reports the clip playing, in its player controller.
        waitFor(() -> controller() instanceof ProgramControllerFragment && EAndroidTagCtrl.getVideoEvents().toString().contains("uiLevel5=1001"));
        // The most recent video event must report the clip as playing.
        assertEquals(EVideoState.PLAYING, EAndroidTagCtrl.getVideoEvents().get(EAndroidTagCtrl.getVideoEvents().size() - 1).get("state"));
    }

    @Test
    public void linksOpenedWhileTheMainScreenRunsActOnIt() throws Exception {
        // Starts from the splash without a link, so the main screen is already running before any
        // link arrives.
        mMain = signIn(Robolectric.buildActivity(SplashActivity.class).setup().get());
        final FragmentManager fragments = mMain.get().getSupportFragmentManager();
        // Links are delivered only once the video view shows.
        waitFor(() -> mMain.get().findViewById(R.id.video_view).getVisibility() == View.VISIBLE);

        deliver("m6mp://live/2");
        // The live controller's channel argument must carry genre id 2, the id in the link.
        waitFor(() -> controller() instanceof LiveControllerFragment
                && ((LiveChannel) controller().getArguments().getSerializable("ARG_LIVE_CHANNEL")).getGenreType().getId() == 2);

        // An unknown clip does nothing; a clip outside the user's areas shows the area message.
        Fragment live = controller();
        deliver("m6mp://video/9999");
        // The same controller instance remains and no error dialog appears.
        assertEquals(live, controller());
        assertNull(fragments.findFragmentByTag("ErrorDialogFragment"));
        deliver("m6mp://video/1004");
        waitFor(() -> fragments.findFragmentByTag("ErrorDialogFragment") != null);
        // The area message leaves the live controller in place.
        assertEquals(live, controller());

        deliver("m6mp://artiste");
        waitFor(() -> fragments.findFragmentByTag("ArtistOfTheMonthDialogFragment") != null);

        deliver("m6mp://chaine/3");
        waitFor(() -> fragments.findFragmentById(R.id.fragment_content) instanceof GenreFragment);
        // The selected tab's tag is the genre id from the link, as a Long.
        assertEquals(3L, mMain.get().getSupportActionBar().getSelectedTab().getTag());
        deliver("m6mp://home");
        waitFor(() -> fragments.findFragmentById(R.id.fragment_content) instanceof HomeFragment);
    }

    /** Opens the link as the system does: the activity whose filter takes it gets it. */
    private static Activity link(String uri) {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        ResolveInfo info = app().getPackageManager().resolveActivity(view, 0);
        // The manifest filter must route the link to DeeplinkActivity.
        assertEquals(DeeplinkActivity.class.getName(), info.activityInfo.name);
        // Naming the class makes the intent explicit for buildActivity while keeping the link
        // data.
        return Robolectric.buildActivity(DeeplinkActivity.class, view.setClassName(app(), info.activityInfo.name)).setup().get();
    }

    /** The running (singleTask) main screen gets the link's intent: paused, new intent, resumed. */
    private void deliver(String uri) throws Exception {
        Intent intent = next(link(uri));
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        // This mirrors how a running singleTask activity receives an intent; the idle then lets it
        // act before the caller checks.
        mMain.pause().newIntent(intent).resume();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ActivityController<MainActivity> signIn(Activity splash) throws Exception {
        Activity login = open(next(splash));
        ((EditText) login.findViewById(R.id.username)).setText("demo@example.com");
        ((EditText) login.findViewById(R.id.password)).setText("demo1234");
        login.findViewById(R.id.connection).performClick();
        // The main screen is built from the intent login passed on, and taken through its full
        // setup.
        return Robolectric.buildActivity(MainActivity.class, next(login)).setup();
    }

    private Fragment controller() {
        Fragment player = mMain.get().getSupportFragmentManager().findFragmentById(R.id.video_player_container);
        // The controller is a child of the player fragment; this fails if no player fragment is in
        // its container.
        return player.getChildFragmentManager().findFragmentById(R.id.video_player_controls_content);
    }
}
