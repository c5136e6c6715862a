/*
 * Checks that every statistics channel hears of a launch, a login, a video started from home, and
 * failures. It reads the reports recorded by CapptainAgent, the hits and video events kept by
 * EAndroidTagCtrl, and the statistics paths the stub server logged. reports() flattens agent
 * reports into "kind name {extras}" lines, and levels() joins each hit's four levels. md5 computes
 * the token expected on statistics addresses. The crash check replaces the default uncaught
 * exception handler and restores it in a finally block, so later tests keep the one they had.
 */
package fr.m6.m6musicplayer.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.DialogFragment;
import android.widget.EditText;

import com.evriza.capptain.android.sdk.CapptainAgent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import fr.m6.m6musicplayer.AppTestCase;
import fr.m6.m6musicplayer.R;
import fr.m6.m6musicplayer.activity.MainActivity;
import fr.m6.m6musicplayer.activity.SplashActivity;
import fr.m6.m6musicplayer.helper.EStatHelper;
import fr.m6.m6musicplayer.manager.AppLaunchManager;
import fr.m6.m6musicplayer.manager.UserSessionManager;
import fr.m6.m6musicplayer.util.GraphiteStats;
import mme.mobile.tag.EAndroidTagCtrl;
import mme.mobile.tag.EVideoState;
import stubserver.StubServer;

public class StatisticsTest extends AppTestCase {

    @Test
    public void aLaunchThenAVideoPlayedFromHomeReachEveryStatistic() throws Exception {
        UserSessionManager.getInstance().clearUserSession(app());
        // Clearing the tag record makes index 0 of the hits and video events belong to this test.
        EAndroidTagCtrl.clear();
        Activity login = open(next(Robolectric.buildActivity(SplashActivity.class).setup().get()));
        ((EditText) login.findViewById(R.id.username)).setText("demo@example.com");
        ((EditText) login.findViewById(R.id.password)).setText("demo1234");
        login.findViewById(R.id.connection).performClick();
        final ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next(login)).setup();
        // Clicking before both the program thumbnail and its overlay show would be lost.
        waitFor(() -> main.get().findViewById(R.id.program_1).isShown() && main.get().findViewById(R.id.thumb_video_overlay).isShown());
        main.get().findViewById(R.id.program_1).performClick();
        // The video load job ending is the last report awaited, so every earlier one is in by
        // then.
        waitFor(() -> reports().contains("endJob temps_de_chargement_video"));
        // Ending the main screen records the end-activity report for the home screen, which the
        // list below expects.
        main.pause().stop().destroy();

        // Capptain: the launch jobs each ended under their own name, screens, events.
        assertTrue(CapptainAgent.getInstance(app()).getRunningJobs().isEmpty());
        // Each entry is matched as a substring of the reports() text, so their order is not
        // checked.
        for (String report : new String[] {"job temps_de_lancement_de_l_application", "endJob temps_de_chargement_du_catalogue",
                "activity ecranconnexion", "event changement_chaine {genre_destination=accueil}", "activity accueil_M6MP",
                "job temps_de_chargement_video {clip_id=1001}", "endActivity accueil_M6MP"}) {
            assertTrue(report, reports().contains(report));
        }
        // Audience tags: the screens, then the clip's levels as the clip info gives them, and its playing.
        assertEquals(Arrays.asList("ecran_connexion", "accueil_hp", "musique|hits|clip|le_meilleur_des_hits"), levels(EAndroidTagCtrl.getHits()));
        Map<String, Object> playing = EAndroidTagCtrl.getVideoEvents().get(0);
        assertEquals(EVideoState.PLAYING, playing.get("state"));
        assertEquals("1001", playing.get("uiLevel5"));
        // Statistics hits at the addresses the app launch names, signed with the key.
        String launch = "/stats/graphite/service.m6mp.android.app.launch/increment?token=" + md5("service.m6mp.android.app.launch1SECRET_KEY_PLACEHOLDER");
        assertTrue(StubServer.statHits().containsAll(Arrays.asList("/stats/mediametrie", launch, "/stats/graphite/service.m6mp.android.video.startup/increment?token="
                + md5("service.m6mp.android.video.startup1SECRET_KEY_PLACEHOLDER"))));
    }

    @Test
    public void failuresReachTheStatistics() throws Exception {
        // The app launch unreachable: capptain hears of it; the retry then loads it.
        AppLaunchManager.getInstance().setAppLaunch(app(), null);
        StubServer.stop();
        final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitFor(() -> splash.getSupportFragmentManager().findFragmentByTag("ConfirmationDialogFragment") != null);
        assertTrue(reports().contains("error applaunch_not_responding"));
        // The server is back before the retry, so the retry's load succeeds.
        StubServer.start(StubServer.DEFAULT_PORT);
        DialogFragment retry = (DialogFragment) splash.getSupportFragmentManager().findFragmentByTag("ConfirmationDialogFragment");
        ((AlertDialog) retry.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The splash finishing shows that the launch loaded and the app moved on.
        waitFor(() -> splash.isFinishing());

        // A crash on any thread: its hit, named after the exception, then the crash goes on to the handler there was.
        final List<Throwable> crashes = new ArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            // Called after the recording handler is set, so the handler already in place when it
            // runs is the one the crash must go on to.
            GraphiteStats.init(app());
            new Thread(() -> {
                throw new IllegalStateException("crash");
            }).start();
            // The crash arriving in the list proves it was passed on after the statistics hit.
            waitFor(() -> crashes.size() == 1);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        // The metric name carries the exception's class name.
        assertTrue(StubServer.statHits().contains("/stats/graphite/service.m6mp.android.error.app.java.lang.IllegalStateException/increment?token="
                + md5("service.m6mp.android.error.app.java.lang.IllegalStateException1SECRET_KEY_PLACEHOLDER")));
    }

    @Test
    public void audienceLabelsAreCleanedUp() {
        EAndroidTagCtrl.clear();
        StringBuilder longLabel = new StringBuilder();
        // Seventy characters are more than the 64-character limit checked below.
        for (int i = 0; i < 70; i++) {
            longLabel.append('a');
        }
        // " Été à l'Opéra ! " becomes "ete_a_l_opera": trimmed, lowercased and without accents,
        // with spaces and the apostrophe turned to underscores. A null or empty level becomes "-".
        EStatHelper.sendHit(" Été à l'Opéra ! ", "«Rock» & Roll__--", null, "€uro 100% * top");
        EStatHelper.sendHit(longLabel.toString(), "", "Ça-va", "ÛÏ");
        // The 70-character label is cut to its first 64 characters.
        assertEquals(Arrays.asList("ete_a_l_opera|rock_&_roll|-|eurouro_100_top", longLabel.substring(0, 64) + "|-|ca_va|ui"),
                levels(EAndroidTagCtrl.getHits()));
    }

    private static List<String> levels(List<Map<String, Object>> hits) {
        List<String> levels = new ArrayList<>();
        for (Map<String, Object> hit : hits) {
            String joined = hit.get("level1") + "|" + hit.get("level2") + "|" + hit.get("level3") + "|" + hit.get("level4");
            // The back-reference matches only when all four levels are the same text, and then the
            // hit is listed as that single label.
            levels.add(joined.matches("([^|]*)\\|\\1\\|\\1\\|\\1") ? String.valueOf(hit.get("level1")) : joined);
        }
        return levels;
    }

    private static String reports() {
        StringBuilder b = new StringBuilder();
        for (CapptainAgent.Report r : CapptainAgent.getInstance(app()).getReports()) {
            // A Bundle prints as "Bundle[{clip_id=1001}]", so stripping the wrapper leaves
            // "{clip_id=1001}", as the expected lines read.
            b.append(r.kind).append(' ').append(r.name).append(r.extras == null ? "" : " " + r.extras.toString().replace("Bundle[", "").replace("]", "")).append('\n');
        }
        return b.toString();
    }

    private static String md5(String text) throws Exception {
        // Signum 1 keeps the digest positive, and %032x pads back the leading zeros BigInteger
        // drops, giving 32 hex digits.
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))));
    }
}
