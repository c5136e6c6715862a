/*
 * Checks the main screen of a signed-in user: one tab per catalog genre after home, each with its
 * own content fragment, theme accent and background tint. It also checks the first-launch
 * notifications question and the session check that runs on resume. Before each test, an app
 * launch and a catalog are fetched from the stub server and stored, and the session loader signs
 * in. Tests then build the activity with setup and read its state through the helpers. Those
 * helpers return the running session loader, the content fragment, the background colour matrix,
 * the resolved accent colour and the notifications dialog.
 */
package fr.m6.m6musicplayer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.content.Loader;
import android.support.v7.app.ActionBar;
import android.util.TypedValue;
import android.widget.ImageView;

import com.evriza.capptain.android.sdk.CapptainAgent;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import fr.m6.m6musicplayer.AppTestCase;
import fr.m6.m6musicplayer.R;
import fr.m6.m6musicplayer.fragment.ArtistsFragment;
import fr.m6.m6musicplayer.fragment.GenreFragment;
import fr.m6.m6musicplayer.fragment.HomeFragment;
import fr.m6.m6musicplayer.loader.AppLaunchLoader;
import fr.m6.m6musicplayer.loader.CatalogLoader;
import fr.m6.m6musicplayer.loader.UserSessionLoader;
import fr.m6.m6musicplayer.manager.AppLaunchManager;
import fr.m6.m6musicplayer.manager.CatalogManager;
import fr.m6.m6musicplayer.manager.PreferencesManager;
import fr.m6.m6musicplayer.manager.UserSessionManager;
import fr.m6.m6musicplayer.model.Genre;
import fr.m6.m6musicplayer.model.GenreType;
import fr.m6.m6musicplayer.model.SsoResponseStatus;
import fr.m6.m6musicplayer.model.UserSession;

/** The main screen of a signed-in user, its tabs, its first-launch question and its session refresh. */
public class MainActivityTest extends AppTestCase {

    private MainActivity mMain;

    /**
     * The session loader's success is asserted here, and it leaves a session stored, which every
     * test needs.
     */
    @Before
    public void signedIn() {
        AppLaunchManager.getInstance().setAppLaunch(app(), new AppLaunchLoader(app()).loadInBackground());
        CatalogManager.getInstance().setCatalog(app(), new CatalogLoader(app()).loadInBackground());
        assertEquals(SsoResponseStatus.SUCCESS, new UserSessionLoader(app(), "demo@example.com", "demo1234").loadInBackground());
    }

    @Test
    public void aTabPerCatalogGenreChangesTheContentAndTheTheme() throws Exception {
        mMain = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The user changes tab once the live preview shows.
        waitFor(() -> mMain.findViewById(R.id.thumb_video_overlay).isShown());
        ActionBar bar = mMain.getSupportActionBar();
        List<Genre> genres = CatalogManager.getInstance().getCatalog(app()).getGenres();
        // Home comes first and each genre adds one tab, so with four genres the bar has five tabs
        // and genre i sits at tab i + 1.
        assertEquals(genres.size() + 1, bar.getTabCount());
        assertEquals(GenreType.HOME.getId(), bar.getTabAt(0).getTag());
        assertTrue(content() instanceof HomeFragment);
        float[] homeBackground = background();

        for (int i = 0; i < genres.size(); i++) {
            Genre genre = genres.get(i);
            assertEquals(genre.getGenreType().getId(), bar.getTabAt(i + 1).getTag());
            bar.getTabAt(i + 1).select();
            // Idling lets the tab change replace the content fragment before it is read.
            shadowOf(Looper.getMainLooper()).idle();
            // The artists genre gets its own fragment and every other genre gets the genre
            // fragment, which receives the genre under ARG_GENRE.
            assertEquals(genre.getGenreType() == GenreType.ARTISTS ? ArtistsFragment.class : GenreFragment.class, content().getClass());
            assertEquals(genre.getId(), ((Genre) content().getArguments().getSerializable("ARG_GENRE")).getId());
            // The accent colour the activity now resolves must equal the one in the genre's theme,
            // which shows that selecting a tab switches the theme.
            assertEquals(mMain.obtainStyledAttributes(genre.getGenreType().getTheme(), new int[] {R.attr.video_player_accent_color}).getColor(0, 0), accentColor());
            // Each genre tints the background with a colour matrix different from home's.
            assertFalse(Arrays.equals(homeBackground, background()));
        }
        bar.getTabAt(0).select();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(content() instanceof HomeFragment);
        // Back on home, the matrix must be exactly home's again, not just any other tint.
        assertTrue(Arrays.equals(homeBackground, background()));
    }

    @Test
    public void theFirstLaunchAsksForNotificationsAndKeepsEitherAnswer() throws Exception {
        mMain = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The positive answer stores all genres as on and sets the global push opt-in to "true" in
        // the analytics app info.
        answerNotifications(AlertDialog.BUTTON_POSITIVE);
        assertTrue(PreferencesManager.getPreferences(app()).getBoolean(PreferencesManager.PREFERENCES_NOTIFICATION_ALL_GENRES_KEY, false));
        assertEquals("true", CapptainAgent.getInstance(app()).getAppInfo().getString("optin_push_global"));
        // The first-launch flag is now cleared, so reopening the screen asks nothing.
        mMain = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNull(notificationsQuestion());

        // Setting the flag again makes the next main screen ask once more.
        PreferencesManager.setIsFirstLaunch(app(), true);
        mMain = Robolectric.buildActivity(MainActivity.class).setup().get();
        answerNotifications(AlertDialog.BUTTON_NEGATIVE);
        // The read defaults to true, so false here can only be a value the negative answer wrote.
        assertFalse(PreferencesManager.getPreferences(app()).getBoolean(PreferencesManager.PREFERENCES_NOTIFICATION_ALL_GENRES_KEY, true));
        assertFalse(PreferencesManager.isFirstLaunch(app()));
    }

    @Test
    public void aDueRefreshWithATokenTheServerNoLongerKnowsGoesBackToLogin() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        mMain = controller.get();
        // Just signed in: no refresh is due yet.
        assertNull(refresh());

        // A refresh due at each resume: the valid token keeps the user on the main screen.
        AppLaunchManager.getInstance().getAppLaunch(app()).setSsoRefreshRate(0);
        // The short sleep lets time pass since the last check, so with a rate of 0 the check is
        // due at the next resume.
        Thread.sleep(5);
        // Pausing and resuming runs onResume again, which is where the check starts.
        controller.pause().resume();
        assertNotNull(refresh());
        // The loader is gone once the check is over, and a valid token leaves the main screen
        // open.
        waitFor(() -> refresh() == null);
        assertFalse(mMain.isFinishing());

        UserSession forgotten = new UserSession();
        forgotten.setAuthToken("forgotten-token");
        UserSessionManager.getInstance().setUserSession(app(), forgotten);
        Thread.sleep(5);
        controller.pause().resume();
        // With an unknown token, the screen finishes, starts login, shows a toast asking for
        // credentials and clears the stored session.
        waitFor(() -> mMain.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(mMain).getNextStartedActivity().getComponent().getClassName());
        assertEquals(app().getString(R.string.error_please_enter_credentials), ShadowToast.getTextOfLatestToast());
        assertNull(UserSessionManager.getInstance().getUserSession(app()));
    }

    /** The session check that onResume starts, while it runs. */
    private Loader<?> refresh() {
        // Null when the activity's loader manager holds no loader under this id.
        return mMain.getSupportLoaderManager().getLoader(7);
    }

    private Fragment content() {
        return mMain.getSupportFragmentManager().findFragmentById(R.id.fragment_content);
    }

    /**
     * Reads the background filter's matrix as its 20 floats, so two tints can be compared with
     * Arrays.equals.
     */
    private float[] background() {
        ColorMatrix matrix = new ColorMatrix();
        ((ColorMatrixColorFilter) ((ImageView) mMain.findViewById(R.id.main_background)).getColorFilter()).getColorMatrix(matrix);
        return matrix.getArray();
    }

    /**
     * Resolves the accent attribute against the activity's current theme, following references,
     * and returns the resolved colour data.
     */
    private int accentColor() {
        TypedValue value = new TypedValue();
        mMain.getTheme().resolveAttribute(R.attr.video_player_accent_color, value, true);
        return value.data;
    }

    private AlertDialog notificationsQuestion() {
        DialogFragment fragment = (DialogFragment) mMain.getSupportFragmentManager().findFragmentByTag("ConfirmationDialogFragment");
        // Null unless the fragment exists, has a dialog and the dialog is showing.
        return fragment == null || fragment.getDialog() == null || !fragment.getDialog().isShowing() ? null : (AlertDialog) fragment.getDialog();
    }

    /**
     * Checks the dialog is the notifications question, presses the button and runs the looper;
     * either answer must clear the first-launch flag.
     */
    private void answerNotifications(int button) {
        assertEquals(app().getString(R.string.enable_notifications_message), shadowOf(notificationsQuestion()).getMessage());
        notificationsQuestion().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(PreferencesManager.isFirstLaunch(app()));
    }
}
