/*
 * Base class for the player tests. It holds the activity controller and the activity each test
 * creates, tears them down after every test, and provides the polling loop and fragment lookups
 * the subclasses build on. until() advances Robolectric's main looper in 20 ms steps so the app's
 * timers and animations run, and it fails after 15 s of wall-clock time. find() searches the
 * fragment tree depth first; player(), playing() and genreProgram() rest on it.
 */
package fr.m6.m6musicplayer.fragment.player;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.TextView;

import com.sollevia.m6.media.Player;

import org.junit.After;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import fr.m6.m6musicplayer.AppTestCase;
import fr.m6.m6musicplayer.R;
import fr.m6.m6musicplayer.activity.MainActivity;
import fr.m6.m6musicplayer.fragment.GenreFragment;

/** The main screen of a signed-in user and its video player, run with the app's clock. */
@Config(qualifiers = "w400dp-h700dp-land")
public abstract class PlayerTestCase extends AppTestCase {

    /**
     * Set by subclasses. A test that destroys the activity itself sets this to null so that
     * closeMain skips it.
     */
    protected ActivityController<MainActivity> mController;
    protected MainActivity mMain;

    @After
    public void closeMain() {
        if (mController != null) {
            // Runs the tasks still queued on the main looper before the activity is paused,
            // stopped and destroyed.
            shadowOf(Looper.getMainLooper()).idle();
            mController.pause().stop().destroy();
        }
    }

    /** Runs the app, its clock included (the player's ticks and the animations), until the condition holds. */
    protected static void until(Callable<Boolean> condition) throws Exception {
        // The deadline is wall-clock time, while idleFor advances the looper's own clock by 20 ms
        // each round. The 10 ms sleep lets other threads, such as loads from the stub server, run
        // meanwhile.
        long end = System.currentTimeMillis() + 15000;
        // The condition is checked before any idling, so one that already holds returns without
        // advancing the clock at all.
        while (!condition.call()) {
            assertTrue("still waiting after 15 s", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
    }

    protected static <T> T find(FragmentManager fragmentManager, Class<T> type) {
        // A null fragment list is treated as empty.
        for (Fragment fragment : fragmentManager.getFragments() == null ? new ArrayList<Fragment>() : fragmentManager.getFragments()) {
            // Null entries are skipped. A fragment of the wanted type is returned at once;
            // otherwise its child fragments are searched before the next sibling, so the first
            // match in depth-first order wins.
            T found = fragment == null ? null : type.isInstance(fragment) ? type.cast(fragment) : find(fragment.getChildFragmentManager(), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The first program of the genre tab shown. */
    protected View genreProgram() {
        Fragment genre = find(mMain.getSupportFragmentManager(), GenreFragment.class);
        // Null while no GenreFragment exists or it has no view yet.
        return genre == null || genre.getView() == null ? null : genre.getView().findViewById(R.id.program_1);
    }

    protected Player player() {
        // Precondition: a VideoPlayerFragment is in the tree. The result is whatever player that
        // fragment holds, which may be null.
        return find(mMain.getSupportFragmentManager(), VideoPlayerFragment.class).getPlayer();
    }

    protected boolean playing() {
        // False while there is no player, for example after the player has been released.
        return player() != null && player().getStatus() == Player.Status.PLAYING;
    }

    protected String text(int id) {
        TextView view = (TextView) mMain.findViewById(id);
        // An absent view reads as an empty string, so conditions inside until() can compare
        // without null checks.
        return view == null ? "" : view.getText().toString();
    }
}
