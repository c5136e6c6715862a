/*
 * Tests the artist-of-the-month dialog opened from home. It uses SocialTestCase's openArtist,
 * signIn, toast and waitFor helpers, and the home fragment manager mHome. The tests check the
 * dialog's texts and image request, and the share and page intents. They also check following the
 * artist after a Twitter sign-in, keeping that sign-in across an activity recreate, and the
 * playlist button, which plays when the program's area allows it and otherwise shows the error
 * dialog.
 */
package fr.m6.m6musicplayer.fragment.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;

import fr.m6.m6musicplayer.R;
import fr.m6.m6musicplayer.fragment.dialog.ErrorDialogFragment;
import fr.m6.m6musicplayer.manager.CatalogManager;
import fr.m6.m6musicplayer.twitter.TwitterManager;
import stubserver.StubServer;

/** The artist of the month dialog, opened from the home's artist image. */
public class ArtistOfTheMonthTest extends SocialTestCase {

    @Test
    public void showsTheArtistAndFollowsOnTwitterAfterSignIn() throws Exception {
        View dialog = openArtist();
        assertEquals("Lina Marel", text(dialog, R.id.name));
        assertTrue(text(dialog, R.id.biography).startsWith("Lina Marel chante"));
        // The live feed's first child is a tweet row; its author screen name is read.
        assertEquals("@LinaMarel", text(((ViewGroup) dialog.findViewById(R.id.livefeed)).getChildAt(0), R.id.author_screen_name));
        assertTrue(StubServer.requests().contains("GET /images/artist_lina-marel.png"));

        dialog.findViewById(R.id.share).performClick();
        // getNextStartedActivity takes the started intents one at a time in order, so the share
        // intent is read before the page click adds another.
        assertTrue(shadowOf(mMain).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT).contains("Lina Marel"));
        dialog.findViewById(R.id.facebook_page).performClick();
        assertEquals("https://www.facebook.com/100200300", shadowOf(mMain).getNextStartedActivity().getDataString());

        dialog.findViewById(R.id.follow_on_twitter).performClick();
        // Signs in and confirms. The follow then completes, shown by the success toast and a
        // follower count of 1 on the artist's account.
        signIn("musicfan", AlertDialog.BUTTON_POSITIVE);
        assertEquals(app().getString(R.string.livefeed_follow_success), toast());
        assertEquals(1, TwitterManager.getInstance().getTwitter(app()).showUser("LinaMarel").getFollowersCount());
    }

    @Test
    public void aScreenTurnedWhileSigningInKeepsTheAccount() throws Exception {
        openArtist().findViewById(R.id.follow_on_twitter).performClick();
        signIn("musicfan", AlertDialog.BUTTON_POSITIVE);
        // The activity is recreated right after the sign-in, and the connected state must still be
        // there afterwards.
        mMain.recreate();
        waitFor(() -> TwitterManager.getInstance().isConnected(app()));
    }

    @Test
    public void playlistPlaysInTheAreasElseTheGeolocMessageShows() throws Exception {
        openArtist().findViewById(R.id.play_playlist).performClick();
        // Playing closes the dialog and sends a request whose text contains program id 5001.
        waitFor(() -> mHome.findFragmentByTag("ArtistOfTheMonthDialogFragment") == null
                && StubServer.requests().toString().contains("5001"));

        // With the program's area set to 30, the same button must refuse to play.
        CatalogManager.getInstance().getCatalog(mMain).getProgram(5001).setArea(30);
        openArtist().findViewById(R.id.play_playlist).performClick();
        // A single idle of the main looper is enough for both checks, without waitFor.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(mHome.findFragmentByTag("ArtistOfTheMonthDialogFragment"));
        assertTrue(((DialogFragment) mHome.findFragmentByTag(ErrorDialogFragment.TAG)).getDialog().isShowing());
    }
}
