/*
 * Opens the settings screen from the main screen's menu and checks that its choices reach both the
 * stored preferences and the analytics app info. openSettings stores a signed-in user, opens the
 * main screen, taps the settings action, and builds the settings activity from the intent that tap
 * started. Tests tap views by id, with click running the main looper after each tap, and then read
 * the preferences or the analytics bundle. Destroying the controller and opening settings again
 * checks that the choices come back from storage. The tutorial test pages through the tutorial
 * dialog and closes it.
 */
package fr.m6.m6musicplayer.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.evriza.capptain.android.sdk.CapptainAgent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import fr.m6.m6musicplayer.AppTestCase;
import fr.m6.m6musicplayer.R;
import fr.m6.m6musicplayer.activity.MainActivity;
import fr.m6.m6musicplayer.activity.SettingsActivity;
import fr.m6.m6musicplayer.manager.AppLaunchManager;
import fr.m6.m6musicplayer.manager.PreferencesManager;

/** The settings screen opened from the main screen's menu, and its tutorial. */
public class SettingsTest extends AppTestCase {

    /**
     * Controller of the settings activity last opened, kept so a test can pause, stop and destroy
     * it before opening a fresh one.
     */
    private ActivityController<SettingsActivity> mSettings;

    @Test
    public void settingsStoreNotificationsAndTrustSpaceAndShowTheMention() throws Exception {
        openSettings();
        click(R.id.by_genre);
        genres().getChildAt(0).performClick();
        click(R.id.trust_space);
        // Choosing by genre and tapping the first genre row stores "1" as the genre list, turns
        // the hits opt-in on and leaves the club and global opt-ins off.
        assertEquals("1", PreferencesManager.getPreferences(app()).getString(PreferencesManager.PREFERENCES_NOTIFICATION_GENRES_KEY, null));
        Bundle appInfo = CapptainAgent.getInstance(app()).getAppInfo();
        assertEquals("true", appInfo.getString("optin_push_hits"));
        assertEquals("false", appInfo.getString("optin_push_club"));
        assertEquals("false", appInfo.getString("optin_push_global"));

        // Turning on the parental filter must also send "true" for the trust space key to
        // analytics.
        click(R.id.parent_filter);
        click(R.id.informations);
        assertTrue(PreferencesManager.isParentalFilterEnabled(app()));
        assertEquals("true", CapptainAgent.getInstance(app()).getAppInfo().getString("activation_espaceconfiance"));
        // The mention shown comes from the stored app launch.
        assertEquals(AppLaunchManager.getInstance().getAppLaunch(app()).getMention(), text(R.id.mention));
    }

    @Test
    public void notificationChoicesComeBackAndExcludeEachOther() throws Exception {
        // The first launch answer "yes" means all genres.
        PreferencesManager.setNotificationsAndFirstLaunchState(app(), true);
        openSettings();
        assertTrue(checked(R.id.all_genres));
        click(R.id.by_genre);
        // Choosing by genre unchecks all genres, so the two options exclude each other.
        assertFalse(checked(R.id.all_genres));
        genres().getChildAt(1).performClick();
        // Destroying the activity and opening a new one shows that the choices come from storage,
        // not from views kept alive.
        mSettings.pause().stop().destroy();

        openSettings();
        assertTrue(checked(R.id.by_genre));
        assertTrue(((CompoundButton) genres().getChildAt(1).findViewById(R.id.genre_checkbox)).isChecked());
        assertFalse(((CompoundButton) genres().getChildAt(0).findViewById(R.id.genre_checkbox)).isChecked());
        // Leaving "by genre" forgets the genres.
        click(R.id.by_genre);
        click(R.id.informations);
        // The stored genre list becomes empty and the black opt-in is reported as "false".
        assertEquals("", PreferencesManager.getPreferences(app()).getString(PreferencesManager.PREFERENCES_NOTIFICATION_GENRES_KEY, null));
        assertEquals("false", CapptainAgent.getInstance(app()).getAppInfo().getString("optin_push_black"));
    }

    @Test
    public void tutorialPagesFollowTheIndicatorAndClose() throws Exception {
        openSettings();
        click(R.id.tutorial);
        // The tutorial is a child fragment of the settings fragment, not of the activity.
        DialogFragment tutorial = (DialogFragment) mSettings.get().getSupportFragmentManager().findFragmentById(R.id.settings_fragment)
                .getChildFragmentManager().findFragmentByTag("TutorialDialogFragment");
        assertTrue(tutorial.getDialog().isShowing());
        TextView pageIndex = (TextView) tutorial.getDialog().findViewById(R.id.page_index_indicator);
        // The indicator shows the current page over the total, which is 1/2 on open.
        assertEquals("1/2", pageIndex.getText().toString());

        ((ViewPager) tutorial.getDialog().findViewById(R.id.pager)).setCurrentItem(1);
        // Changing the page updates the indicator straight away, without a looper run.
        assertEquals("2/2", pageIndex.getText().toString());

        tutorial.getDialog().findViewById(R.id.close_tutorial).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Closing removes the fragment rather than only hiding its dialog.
        assertFalse(tutorial.isAdded());
    }

    /** Stores the app launch, catalog and a session, opens the main screen and taps its settings action. */
    private void openSettings() throws Exception {
        storeSignedInUser();
        MainActivity main = startMain().get();
        main.findViewById(R.id.action_settings).performClick();
        // The intent the main screen started is used to build the settings activity, so it
        // receives whatever the menu action passed.
        mSettings = Robolectric.buildActivity(SettingsActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void click(int id) {
        mSettings.get().findViewById(id).performClick();
        // Idling lets the tap's posted work, such as saving or opening a dialog, finish before the
        // test reads state.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private boolean checked(int id) {
        return ((CompoundButton) mSettings.get().findViewById(id)).isChecked();
    }

    private String text(int id) {
        return ((TextView) mSettings.get().findViewById(id)).getText().toString();
    }

    /**
     * One child per genre row, in order, so index 0 is the first genre.
     */
    private ViewGroup genres() {
        return (ViewGroup) mSettings.get().findViewById(R.id.genres_container);
    }
}
