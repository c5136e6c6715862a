/*
 * Drives the login activity against the stub server. Good credentials open the main screen and
 * store a session, an empty field or a wrong password shows an error dialog, and the recovery link
 * opens a browser. Before each test, an app launch fetched from the server is stored, the session
 * is cleared and a fresh login activity is set up. signIn fills both fields, taps the connection
 * button and runs the main looper. errorShown then closes the error dialog, so the next attempt
 * starts with no dialog showing.
 */
package fr.m6.m6musicplayer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import fr.m6.m6musicplayer.AppTestCase;
import fr.m6.m6musicplayer.R;
import fr.m6.m6musicplayer.loader.AppLaunchLoader;
import fr.m6.m6musicplayer.manager.AppLaunchManager;
import fr.m6.m6musicplayer.manager.UserSessionManager;

/** Signing in on the login screen. */
public class LoginTest extends AppTestCase {

    /**
     * The activity set up before each test, which every helper reads.
     */
    private LoginActivity mLogin;

    @Before
    public void openTheLoginScreen() {
        // An app launch fetched from the server is stored before the login screen opens.
        AppLaunchManager.getInstance().setAppLaunch(app(), new AppLaunchLoader(app()).loadInBackground());
        UserSessionManager.getInstance().clearUserSession(app());
        mLogin = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    @Test
    public void goodCredentialsOpenTheMainScreen() throws Exception {
        signIn("demo@example.com", "demo1234");
        waitFor(() -> mLogin.isFinishing());
        // After success the stored session must carry a token, not just exist.
        assertEquals(MainActivity.class.getName(), shadowOf(mLogin).getNextStartedActivity().getComponent().getClassName());
        assertNotNull(UserSessionManager.getInstance().getUserSession(app()).getAuthToken());
    }

    @Test
    public void anEmptyFieldOrAWrongPasswordShowsItsErrorAndTheUserCanTryAgain() throws Exception {
        // An empty password gives the mandatory fields message.
        signIn("demo@example.com", "");
        assertEquals(app().getString(R.string.error_mandatory_fields), errorShown());

        signIn("demo@example.com", "wrong");
        assertEquals(app().getString(R.string.error_wrong_credentials), errorShown());
        // A rejected password leaves no session stored.
        assertNull(UserSessionManager.getInstance().getUserSession(app()));

        // After two errors the same screen still signs in, so neither error leaves it stuck.
        signIn("demo@example.com", "demo1234");
        waitFor(() -> mLogin.isFinishing());
    }

    @Test
    public void passwordRecoveryOpensTheBrowser() {
        mLogin.findViewById(R.id.password_recovery_2).performClick();
        Intent browser = shadowOf(mLogin).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // Only the scheme is checked, not the full address.
        assertEquals("http", browser.getData().getScheme());
    }

    private void signIn(String login, String password) {
        ((EditText) mLogin.findViewById(R.id.username)).setText(login);
        ((EditText) mLogin.findViewById(R.id.password)).setText(password);
        mLogin.findViewById(R.id.connection).performClick();
        // Idling delivers the work the click posted before the test looks for a dialog or a
        // finish.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the error dialog, closes it and gives its message. */
    private String errorShown() throws Exception {
        waitFor(() -> errorDialog() != null);
        AlertDialog dialog = errorDialog();
        String message = shadowOf(dialog).getMessage().toString();
        // Pressing the button dismisses the dialog, so a later errorDialog wait only sees the next
        // error.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return message;
    }

    private AlertDialog errorDialog() {
        // Like the other dialog lookups, this returns null unless the dialog is actually showing.
        DialogFragment fragment = (DialogFragment) mLogin.getSupportFragmentManager().findFragmentByTag("ErrorDialogFragment");
        AlertDialog dialog = fragment == null ? null : (AlertDialog) fragment.getDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }
}
