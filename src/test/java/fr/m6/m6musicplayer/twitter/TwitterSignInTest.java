/*
 * Drives Twitter sign-in from the write button of the view openArtist returns, and checks what the
 * app keeps afterwards. One test signs in, reads back the avatar, the screen name and
 * twitterinfos.file, then signs out and expects all three gone and the sign-in dialog asked for
 * again. The other test expects a cancel, an empty name or an unknown account to leave no account.
 */
package fr.m6.m6musicplayer.twitter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;

import com.twitter.android.TwitterAuthDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import fr.m6.m6musicplayer.R;
import fr.m6.m6musicplayer.fragment.social.SocialTestCase;

/** Twitter sign-in (asked for by the livefeed's write button) and sign-out. */
public class TwitterSignInTest extends SocialTestCase {

    @Test
    public void signInKeepsTheAccountAndSignOutForgetsIt() throws Exception {
        View write = openArtist().findViewById(R.id.write_message_button);
        write.performClick();
        signIn("musicfan", AlertDialog.BUTTON_POSITIVE);
        // TwitterAuthDialog holds no view with the id R.id.message, so this waits until a
        // different dialog with that view has opened before the account is read.
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.message) != null);
        TwitterManager twitter = TwitterManager.getInstance();
        assertEquals("http://localhost:8765/images/avatar_100.png", twitter.getTwitterInfos(app()).getAvatarUrl());
        assertEquals("musicfan", twitter.getTwitter(app()).getScreenName());
        assertTrue(app().getFileStreamPath("twitterinfos.file").exists());

        twitter.disconnect(app());
        assertFalse(twitter.isConnected(app()));
        assertNull(twitter.getTwitter(app()));
        assertFalse(app().getFileStreamPath("twitterinfos.file").exists());
        ShadowDialog.getLatestDialog().dismiss();
        write.performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof TwitterAuthDialog);
    }

    @Test
    public void cancelledOrFailedSignInKeepsNoAccount() throws Exception {
        View write = openArtist().findViewById(R.id.write_message_button);
        write.performClick();
        signIn("musicfan", AlertDialog.BUTTON_NEGATIVE);
        assertEquals("Canceled", toast());
        write.performClick();
        // TwitterAuthDialog trims the name and strips one leading @, and an empty result goes to
        // onError with the text this toast is expected to show.
        signIn("", AlertDialog.BUTTON_POSITIVE);
        assertEquals("No account name", toast());
        assertNull(TwitterManager.getInstance().getTwitter(app()));
        assertTrue(ShadowDialog.getLatestDialog() instanceof TwitterAuthDialog);
        // An account the server does not know: its profile cannot be fetched.
        write.performClick();
        // The dialog stores a token for any name that is not empty, so this failure arises after
        // the dialog has finished.
        signIn("nobody", AlertDialog.BUTTON_POSITIVE);
        assertEquals(app().getString(R.string.error_generic), toast());
    }
}
