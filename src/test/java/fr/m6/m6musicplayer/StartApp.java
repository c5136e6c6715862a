/*
 * Walks through the app's screens one activity at a time, starting from the splash. Each activity
 * is built with the intent the previous one started and run until it starts another or a few
 * seconds pass. It is then printed as a tree of ids and texts and drawn to a PNG, and any showing
 * dialog fragment gets the same treatment. On the login screen, credentials from system properties
 * can be typed and submitted before moving on. The walk ends when nothing more is started or an
 * intent names no component.
 */
package fr.m6.m6musicplayer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.List;

import fr.m6.m6musicplayer.activity.LoginActivity;
import fr.m6.m6musicplayer.activity.SplashActivity;

/**
 * The README's start command: starts the app from its launcher activity against the stub server,
 * as a user would, and prints each screen it reaches (saved too as target/screens/NAME.png). With
 * -Dlogin=... -Dpassword=... it signs in on the login screen. Not part of the test suite.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h700dp-port")
public class StartApp extends AppTestCase {

    @Test
    public void start() throws Exception {
        Intent next = new Intent(Intent.ACTION_MAIN).setClassName(app(), SplashActivity.class.getName());
        // An intent without a component names no class here that could be built, so it ends the
        // walk.
        while (next != null && next.getComponent() != null) {
            Activity activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            next = settle(activity);
            show(activity);
            // Signs in only when -Dlogin is given; the password defaults to "" when -Dpassword is
            // missing.
            if (activity instanceof LoginActivity && System.getProperty("login") != null) {
                ((EditText) activity.findViewById(R.id.username)).setText(System.getProperty("login"));
                ((EditText) activity.findViewById(R.id.password)).setText(System.getProperty("password", ""));
                System.out.println("-- signing in as " + System.getProperty("login"));
                activity.findViewById(R.id.connection).performClick();
                // Waits again for the screen that follows sign-in. If none starts, the login
                // screen is shown once more so its state after the attempt is printed too.
                next = settle(activity);
                if (next == null) {
                    show(activity);
                }
            }
        }
    }

    /** Runs the app for a few seconds, or until the activity starts another one. */
    private static Intent settle(Activity activity) throws InterruptedException {
        // Each screen gets 4 s of main-looper time; the first activity started within that time
        // ends the wait early.
        long end = System.currentTimeMillis() + 4000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent started = shadowOf(activity).getNextStartedActivity();
            if (started != null) {
                return started;
            }
            Thread.sleep(50);
        }
        // Returning null stops the walk in start.
        return null;
    }

    private static void show(Activity activity) throws Exception {
        String name = activity.getClass().getSimpleName();
        System.out.println("== " + name + (activity.isFinishing() ? " (finishing)" : ""));
        View root = activity.getWindow().getDecorView();
        print(root, "  ");
        save(root, name);
        List<Fragment> fragments = ((FragmentActivity) activity).getSupportFragmentManager().getFragments();
        // getFragments may return null, which is treated as an empty list.
        for (Fragment fragment : fragments == null ? Collections.<Fragment>emptyList() : fragments) {
            // Only dialog fragments whose dialog is showing are printed, and each is saved as
            // NAME-FragmentName.png.
            Dialog dialog = fragment instanceof DialogFragment ? ((DialogFragment) fragment).getDialog() : null;
            if (dialog != null && dialog.isShowing()) {
                System.out.println("== dialog " + fragment.getClass().getSimpleName());
                print(dialog.getWindow().getDecorView(), "  ");
                save(dialog.getWindow().getDecorView(), name + "-" + fragment.getClass().getSimpleName());
            }
        }
    }

    private static void print(View view, String indent) {
        // Returns for INVISIBLE and GONE views alike, so their whole subtree is left out.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Names only ids of the app's own resources, whose top byte is 0x7f. Framework ids have
        // another top byte and generated ids a zero one, and non-positive ids are excluded as
        // well, so getResourceEntryName is never asked for any of them.
        String id = view.getId() > 0 && (view.getId() >>> 24) == 0x7f ? " #" + view.getResources().getResourceEntryName(view.getId()) : "";
        String text = view instanceof TextView && ((TextView) view).getText().length() > 0 ? " \"" + ((TextView) view).getText() + "\"" : "";
        // A view with neither a named id nor text is not printed, but its children still are, one
        // indent deeper.
        if (!id.isEmpty() || !text.isEmpty()) {
            System.out.println(indent + view.getClass().getSimpleName() + id + text);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }

    private static void save(View view, String name) throws Exception {
        // A view that has not been laid out has zero size, and createBitmap rejects a zero width
        // or height, so such a view is skipped.
        if (view.getWidth() == 0 || view.getHeight() == 0) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        // Drawing produces real pixels because the class uses Robolectric's native graphics mode,
        // on the 400×700 dp portrait screen its config sets.
        view.draw(new Canvas(bitmap));
        // The path is relative to the working directory. The folder is created on the first save,
        // and a later run overwrites files of the same name.
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
