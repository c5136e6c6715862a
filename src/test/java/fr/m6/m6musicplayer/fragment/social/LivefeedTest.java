/*
 * Drives the artist dialog's livefeed: tapping a post reveals its action bar, and the first
 * Twitter action raises a sign-in. After that, each action or sent tweet reports its outcome as a
 * toast. Both tests start from firstPost, which stores the feed in mFeed for later lookups.
 * Results are read from the latest toast through toast(), or from the message field of the latest
 * showing dialog through message(). The second test also follows the remaining-character counter
 * and the refusal of an empty message. It then checks that a sent tweet reaches the top of the
 * feed once the clock moves a minute.
 */
package fr.m6.m6musicplayer.fragment.social;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import fr.m6.m6musicplayer.R;

/** The artist's livefeed, its Twitter actions, and sending a tweet. */
public class LivefeedTest extends SocialTestCase {

    /**
     * Set by firstPost; the second test reads it again after the feed reloads, so firstPost must
     * run before any use.
     */
    private ViewGroup mFeed;

    /** Opens the artist's livefeed and taps its first post to show the actions. */
    private View firstPost() throws Exception {
        // openArtist only returns once the livefeed is shown, so child 0 exists here.
        mFeed = (ViewGroup) openArtist().findViewById(R.id.livefeed);
        View post = mFeed.getChildAt(0);
        // The tap expands this post; the first test checks its actions_container is then visible.
        post.performClick();
        return post;
    }

    @Test
    public void actionsAskForSignInFirstThenRunWithTheirMessage() throws Exception {
        View post = firstPost();
        assertEquals(View.VISIBLE, post.findViewById(R.id.actions_container).getVisibility());
        post.findViewById(R.id.favorite).performClick();
        // The favorite tap raised the sign-in dialog, so it must be answered here, before any
        // toast can appear.
        signIn("musicfan", AlertDialog.BUTTON_POSITIVE);
        assertEquals(app().getString(R.string.livefeed_favorite_success), toast());

        // Signed in now: no second sign-in; retweeting the same post twice fails the second time.
        post.findViewById(R.id.retweet).performClick();
        assertEquals(app().getString(R.string.livefeed_retweet_success), toast());
        post.findViewById(R.id.retweet).performClick();
        // toast() resets the toast record, so this reads the second retweet's own result and not
        // the first one's.
        assertEquals(app().getString(R.string.error_retweet), toast());
        post.findViewById(R.id.reply).performClick();
        // Runs queued main-thread work so the reply dialog is showing before message() looks for
        // it.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(text(post, R.id.author_screen_name), message().getText().toString());
    }

    @Test
    public void writeSendsThePrefilledTweetAndTheFeedShowsItWithinAMinute() throws Exception {
        firstPost();
        mFeed.getRootView().findViewById(R.id.write_message_button).performClick();
        signIn("musicfan", AlertDialog.BUTTON_POSITIVE);
        // The write dialog opens only after sign-in completes, so this polls until message() stops
        // returning null.
        waitFor(() -> message() != null);
        EditText message = message();
        View send = message.getRootView().findViewById(R.id.send);
        assertEquals("@LinaMarel ", message.getText().toString());
        // The prefill is 11 characters long, so 140 - 11 = 129 remain; later a 16-character text
        // leaves 124.
        assertEquals("129", text(message.getRootView(), R.id.remaining_chars));

        message.setText("");
        send.performClick();
        assertEquals(app().getString(R.string.livefeed_send_message_error), toast());
        message.setText("Bravo @LinaMarel");
        assertEquals("124", text(message.getRootView(), R.id.remaining_chars));
        send.performClick();
        assertEquals(app().getString(R.string.livefeed_message_sent), toast());

        // Moves the main looper's clock one minute so the feed's scheduled reload can run and pick
        // up the sent tweet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        waitFor(() -> "Bravo @LinaMarel".equals(text(mFeed.getChildAt(0), R.id.text)));
        // The post opened before is a row down now, and its actions are its own.
        View post = mFeed.getChildAt(1);
        assertEquals(View.VISIBLE, post.findViewById(R.id.actions_container).getVisibility());
        // Replying from the shifted row must prefill that row's author, which shows the handlers
        // follow the post and not the row position.
        post.findViewById(R.id.reply).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(text(post, R.id.author_screen_name), message().getText().toString());
    }

    /** The message field of the tweet dialog, when it shows. */
    private EditText message() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Null when no dialog is up or the latest one is dismissed, which lets waitFor poll on it.
        return dialog == null || !dialog.isShowing() ? null : (EditText) dialog.findViewById(R.id.message);
    }
}
