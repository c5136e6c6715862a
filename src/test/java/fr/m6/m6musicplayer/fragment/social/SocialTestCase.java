/*
 * Base for the social-screen tests. Before each test it stores a signed-in app user, drops any
 * Twitter connection and starts the main activity. It keeps that activity and the home fragment's
 * child fragment manager for subclasses. Subclasses call openArtist to reach the artist dialog and
 * signIn to answer the Twitter prompt the first action raises. toast and text read the results.
 * The helpers poll with waitFor because loading is asynchronous, and they idle the main looper
 * after clicks so queued UI work runs before the next check.
 */
package fr.m6.m6musicplayer.fragment.social;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import fr.m6.m6musicplayer.AppTestCase;
import fr.m6.m6musicplayer.R;
import fr.m6.m6musicplayer.activity.MainActivity;
import fr.m6.m6musicplayer.twitter.TwitterManager;

/** The main screen as the splash leaves it, and the steps a user takes towards the social screens. */
public abstract class SocialTestCase extends AppTestCase {

    protected MainActivity mMain;
    /** The home fragment's own fragments, where the artist of the month dialog lives. */
    protected FragmentManager mHome;

    @Before
    public void startOnHome() throws Exception {
        // A signed-in user with no Twitter account.
        storeSignedInUser();
        // With no Twitter account, the first Twitter action in every test asks for sign-in,
        // whatever an earlier test left behind.
        TwitterManager.getInstance().disconnect(app());
        mMain = startMain().get();
        // The artist dialog is added to the home fragment's child manager, not the activity's, so
        // tag lookups must go through this one.
        mHome = mMain.getSupportFragmentManager().findFragmentById(R.id.fragment_content).getChildFragmentManager();
    }

    /** Taps the home's artist image; returns the dialog once its livefeed shows. */
    protected View openArtist() throws Exception {
        final View image = mMain.findViewById(R.id.artist_of_the_month_image);
        // A click before the image is shown and has its listener would be lost, so both are
        // awaited.
        waitFor(() -> image.isShown() && image.hasOnClickListeners());
        image.performClick();
        waitFor(() -> mHome.findFragmentByTag("ArtistOfTheMonthDialogFragment") != null);
        // The decor view covers the dialog's whole window, so findViewById reaches the livefeed
        // inside it.
        final View dialog = ((DialogFragment) mHome.findFragmentByTag("ArtistOfTheMonthDialogFragment")).getDialog().getWindow().getDecorView();
        waitFor(() -> dialog.findViewById(R.id.livefeed).isShown());
        return dialog;
    }

    /** Answers the Twitter sign-in dialog with an account name and a button. */
    protected static void signIn(String account, int button) {
        // The latest dialog must be the sign-in alert; any other dialog fails this cast.
        AlertDialog signIn = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) ((ViewGroup) signIn.findViewById(android.R.id.custom)).getChildAt(0)).setText(account);
        signIn.getButton(button).performClick();
        // Lets the sign-in result be handled on the main thread before the caller goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the next toast and returns its text. */
    protected static String toast() throws Exception {
        waitFor(() -> ShadowToast.getLatestToast() != null);
        String text = ShadowToast.getTextOfLatestToast();
        // Clearing the record makes the next call wait for a new toast, so two identical messages
        // in a row are still told apart.
        ShadowToast.reset();
        return text;
    }

    protected static String text(View root, int id) {
        // Throws if the id is absent under root or the view is not a TextView.
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
