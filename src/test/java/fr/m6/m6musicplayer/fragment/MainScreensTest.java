/*
 * Checks the home, genre and artists tabs of the main screen against the data the stub server
 * returns. startMain stores an app launch, a catalog and a session, registers a receiver that
 * records the clip id of each play request broadcast, opens the main activity and selects a tab.
 * select waits until the tab's content is loaded and laid out. Taps on program views either add a
 * clip id to mPlayed or raise an error dialog, which message reads and then closes. The find walk
 * collects visible text views by id and text, and it underlies the title, key and column lookups.
 */
package fr.m6.m6musicplayer.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import fr.m6.m6musicplayer.AppTestCase;
import fr.m6.m6musicplayer.R;
import fr.m6.m6musicplayer.activity.MainActivity;
import fr.m6.m6musicplayer.manager.AppLaunchManager;
import fr.m6.m6musicplayer.manager.PreferencesManager;
import fr.m6.m6musicplayer.model.PlayableItem;
import stubserver.StubServer;

/** The home, genre and artists tabs of the main screen. */
public class MainScreensTest extends AppTestCase {

    /**
     * The area restriction message, which must appear word for word in the error dialog.
     */
    private static final String GEOLOC = "Cette vidéo n'est pas disponible dans votre zone géographique.";

    /** Clip ids of the play requests that reach the video player. */
    private final List<Long> mPlayed = new ArrayList<>();
    /**
     * The main activity opened by startMain.
     */
    private MainActivity mMain;

    @Test
    public void homeShowsTheServerItemsAndATapPlays() throws Exception {
        // Tab 0 is home, which shows three titles from the server; tapping program_1 sends a play
        // request for clip 1001.
        startMain(0);
        assertEquals(Arrays.asList("Le meilleur des hits", "Urban Night", "Hits exclusifs"), texts(R.id.title));
        mMain.findViewById(R.id.program_1).performClick();
        waitFor(() -> mPlayed.equals(Arrays.asList(1001L)));

        mMain.findViewById(R.id.contest_image).performClick();
        Intent browser = shadowOf(mMain).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // The contest image opens a browser view on the contest page address.
        assertEquals("http://localhost:8765/contest.html", browser.getDataString());

        mMain.findViewById(R.id.artist_of_the_month_image).performClick();
        // The artist-of-the-month image opens its dialog as a child fragment of the current
        // screen.
        waitFor(() -> screen().getChildFragmentManager().findFragmentByTag("ArtistOfTheMonthDialogFragment") != null);
    }

    @Test
    public void homeShowsTheAreaOrParentalMessageInsteadOfPlaying() throws Exception {
        startMain(0);
        mMain.findViewById(R.id.program_3).performClick();
        // program_3 is outside the authorized areas, so the tap shows the area message instead of
        // playing.
        assertEquals(GEOLOC, message());
        // An app launch without the area message: the generic one.
        AppLaunchManager.getInstance().getAppLaunch(app()).setGeolocErrorMessage(null);
        // With the area message cleared from the app launch, the same tap falls back to the
        // generic error.
        mMain.findViewById(R.id.program_3).performClick();
        assertEquals(mMain.getString(R.string.error_generic), message());

        // With the parental filter on, program_2 is blocked with the rating message.
        PreferencesManager.getPreferences(app()).edit().putBoolean(PreferencesManager.PREFERENCES_PARENTAL_FILTER_KEY, true).commit();
        mMain.findViewById(R.id.program_2).performClick();
        assertEquals(mMain.getString(R.string.error_csa_rating), message());

        PreferencesManager.getPreferences(app()).edit().putBoolean(PreferencesManager.PREFERENCES_PARENTAL_FILTER_KEY, false).commit();
        mMain.findViewById(R.id.program_2).performClick();
        // With the filter off, the same program plays; 2002 being the only entry shows that none
        // of the earlier taps played.
        waitFor(() -> mPlayed.equals(Arrays.asList(2002L)));
    }

    @Test
    public void withoutAContestTheFifthSlotBesideTheArtistPlaysTheVideoItShows() throws Exception {
        // With the contest turned off, the home layout changes; the finally restores the setting
        // even if startMain fails, so later tests keep the contest.
        StubServer.setSetting("home.contest", "false");
        try {
            startMain(0);
        } finally {
            StubServer.setSetting("home.contest", "true");
        }
        // With no contest, the slot beside the artist shows "Club Mix", and tapping it plays clip
        // 3001.
        clickTitle("Club Mix");
        waitFor(() -> mPlayed.equals(Arrays.asList(3001L)));
    }

    @Test
    public void genreShowsHeaderAndListAndATapPlays() throws Exception {
        startMain(1);
        // Genre tab 1 shows four titles, including the exclusive one that lies outside the areas.
        assertEquals(Arrays.asList("Le meilleur des hits", "Hits de la semaine", "Clips en avant-première", "Hits exclusifs"), texts(R.id.title));
        mMain.findViewById(R.id.program_1).performClick();
        waitFor(() -> mPlayed.equals(Arrays.asList(1001L)));
    }

    @Test
    public void genreListTapOutsideTheAreasShowsTheMessageAndTheParentalFilterKeepsAllAudiencePrograms() throws Exception {
        startMain(1);
        // "Hits exclusifs" is outside the authorized areas, so the tap gives the area message.
        clickTitle("Hits exclusifs");
        assertEquals(GEOLOC, message());

        PreferencesManager.getPreferences(app()).edit().putBoolean(PreferencesManager.PREFERENCES_PARENTAL_FILTER_KEY, true).commit();
        // Switching away and back reloads the list with the filter now on, and only "Clips en
        // avant-première" drops out.
        select(2);
        select(1);
        assertEquals(Arrays.asList("Le meilleur des hits", "Hits de la semaine", "Hits exclusifs"), texts(R.id.title));
        // Neither the restricted tap nor the reload sent a play request.
        assertTrue(mPlayed.isEmpty());
    }

    @Test
    public void artistsByLetterTheKeyboardJumpsAndATapPlays() throws Exception {
        startMain(4);
        // The artists tab lists the artists of the week column first, then digits, then each
        // letter present in the data.
        assertEquals(Arrays.asList("Artistes de la semaine", "0-9", "D", "E", "M"), texts(R.id.group_title));
        final View list = mMain.findViewById(R.id.artists_list);
        // The key is found by its text, since keyboard keys carry no id.
        final View d = key("D");
        d.performClick();
        // The D column starts the visible part of the list.
        waitFor(() -> list.getScrollX() == column("D").getLeft() && d.isSelected());

        // The artists of the week button scrolls back to its column and becomes the selected key.
        final View artistsOfTheWeek = mMain.findViewById(R.id.artists_of_the_month_button);
        artistsOfTheWeek.performClick();
        waitFor(() -> list.getScrollX() == column("Artistes de la semaine").getLeft() && artistsOfTheWeek.isSelected());

        clickTitle("DJ Alto");
        // Tapping an artist's title reaches the clickable program view and plays clip 5006.
        waitFor(() -> mPlayed.equals(Arrays.asList(5006L)));
    }

    @Test
    public void scrollingTheArtistsSelectsTheKeyOfTheFirstVisibleColumn() throws Exception {
        startMain(4);
        // Scrolling the list directly, with no key tap, must move the selection to the digits key.
        mMain.findViewById(R.id.artists_list).scrollTo(column("0-9").getLeft(), 0);
        assertTrue(mMain.findViewById(R.id.digits_button).isSelected());
        assertTrue(!key("D").isSelected());
    }

    /**
     * Stores what the splash stores (app launch with its authorized areas, catalog) and a session,
     * opens the main screen, selects the tab and waits for its content.
     */
    private void startMain(int tab) throws Exception {
        // A new receiver is registered on every call; it records each play request for the
        // assertions.
        storeSignedInUser();
        LocalBroadcastManager.getInstance(app()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Clip ids are added in broadcast order, so tests compare mPlayed to an exact
                // list.
                mPlayed.add(((PlayableItem) intent.getSerializableExtra("ARG_PLAYABLE_ITEM")).getClipId());
            }
        }, new IntentFilter("ACTION_CHANGE_VIDEO"));
        mMain = startMain().get();
        select(tab);
    }

    private void select(int tab) throws Exception {
        // Selecting and idling swaps in the tab's fragment, but its loads finish later, hence the
        // wait below.
        mMain.getSupportActionBar().getTabAt(tab).select();
        shadowOf(Looper.getMainLooper()).idle();
        // The content shows (and is laid out) once its loads are done.
        waitFor(() -> screen().getView() != null && !texts(R.id.title).isEmpty()
                && screen().getView().findViewById(R.id.title).getWidth() > 0);
    }

    /**
     * The content fragment currently in the main container.
     */
    private Fragment screen() {
        return mMain.getSupportFragmentManager().findFragmentById(R.id.fragment_content);
    }

    /** The message of the error dialog the screen shows, which is then closed. */
    private String message() throws Exception {
        // Waiting first avoids reading before the screen has added the dialog.
        waitFor(() -> screen().getChildFragmentManager().findFragmentByTag("ErrorDialogFragment") != null);
        DialogFragment dialog = (DialogFragment) screen().getChildFragmentManager().findFragmentByTag("ErrorDialogFragment");
        // Reads the text from the platform's message view inside the dialog.
        String message = ((TextView) dialog.getDialog().findViewById(android.R.id.message)).getText().toString();
        dialog.dismissAllowingStateLoss();
        // Waiting for removal keeps the next message call from reading this same dialog again.
        waitFor(() -> screen().getChildFragmentManager().findFragmentByTag("ErrorDialogFragment") == null);
        return message;
    }

    /**
     * Titles visible in the current screen, in layout order.
     */
    private List<String> texts(int id) {
        List<TextView> views = new ArrayList<>();
        find(screen().getView(), id, null, views);
        List<String> texts = new ArrayList<>();
        for (TextView view : views) {
            texts.add(view.getText().toString());
        }
        return texts;
    }

    /** Visible text views with this id (and this text, unless null), in layout order. */
    private static void find(View view, int id, String text, List<TextView> found) {
        // An invisible or gone view is skipped together with all its children, so hidden rows
        // never count.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // The view is checked before its children, so the walk is depth-first and collects views
        // in layout order.
        if (view.getId() == id && view instanceof TextView && (text == null || text.equals(((TextView) view).getText().toString()))) {
            found.add((TextView) view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            find(((ViewGroup) view).getChildAt(i), id, text, found);
        }
    }

    /**
     * Matching on View.NO_ID plus the letter picks out keys, which have no id; it throws if no key
     * shows that text.
     */
    private View key(String letter) {
        List<TextView> keys = new ArrayList<>();
        find(mMain.findViewById(R.id.characters_container), View.NO_ID, letter, keys);
        return keys.get(0);
    }

    /** The artists list column that a group title heads. */
    private View column(String groupTitle) {
        List<TextView> titles = new ArrayList<>();
        find(screen().getView(), R.id.group_title, groupTitle, titles);
        View view = titles.get(0);
        // Climbs to the direct child of the list's single content view, whose left edge equals the
        // list's scroll offset when that column starts the visible part.
        while (view.getParent() != ((ViewGroup) mMain.findViewById(R.id.artists_list)).getChildAt(0)) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** Taps the program view that shows this title. */
    private void clickTitle(String title) {
        List<TextView> titles = new ArrayList<>();
        find(screen().getView(), R.id.title, title, titles);
        View view = titles.get(0);
        // Climbs to the nearest ancestor with a click listener, which is the program view that
        // handles the tap.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        assertNotNull(view);
        view.performClick();
    }
}
