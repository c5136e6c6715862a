/*
 * Exercises program playback end to end against the stub server. It covers tapping a program on
 * home or in a genre tab, moving between chapters with the buttons, the playlist and the seek bar,
 * and pausing to reveal related videos. It also covers resuming from a saved position, error
 * retries, and a tap while the live preview is still preparing. Most tests call start(), which
 * clears every saved position in the catalog first so that no resume dialog appears unasked.
 * Assertions read the control texts, the playlist's checked rows, the request log and the audience
 * tag's events keyed by clip id. The last test checks chapter lookup on a Product loaded directly,
 * with no activity.
 */
package fr.m6.m6musicplayer.fragment.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Checkable;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SeekBar;

import com.sollevia.m6.media.Player;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import fr.m6.m6musicplayer.R;
import fr.m6.m6musicplayer.activity.MainActivity;
import fr.m6.m6musicplayer.fragment.dialog.ConfirmationDialogFragment;
import fr.m6.m6musicplayer.loader.AppLaunchLoader;
import fr.m6.m6musicplayer.loader.ProductLoader;
import fr.m6.m6musicplayer.manager.AppLaunchManager;
import fr.m6.m6musicplayer.manager.CatalogManager;
import fr.m6.m6musicplayer.manager.PlayabledItemPositionManager;
import fr.m6.m6musicplayer.model.Chapter;
import fr.m6.m6musicplayer.model.Genre;
import fr.m6.m6musicplayer.model.PlayableItem;
import fr.m6.m6musicplayer.model.Product;
import fr.m6.m6musicplayer.model.Program;
import fr.m6.m6musicplayer.widget.ResizeableVideoView;
import mme.mobile.tag.EAndroidTagCtrl;
import stubserver.StubServer;

/** Program playback from a tap on home or in a genre, and the rules it rests on. */
public class ProgramPlaybackTest extends PlayerTestCase {

    @Test
    public void aTapOnAHomeProgramPlaysItsChaptersWithTheirControls() throws Exception {
        start();
        mMain.findViewById(R.id.program_1).performClick();
        // The 10:00 end time tells the tapped program apart from the live preview that is already
        // playing, so the wait ends only once the program itself plays.
        until(() -> playing() && "10:00".equals(text(R.id.video_player_end_time)));
        assertEquals("Lina Marel", text(R.id.video_player_artist));
        assertEquals("Soleil d'été", text(R.id.video_player_song_name));
        assertTrue(marked(0));

        // Next jumps straight to the second chapter, which starts at 120 s, so the time reads
        // 02:00 right after the click, with no wait.
        mMain.findViewById(R.id.video_player_next).performClick();
        assertEquals("Tom Arden", text(R.id.video_player_artist));
        assertEquals("02:00", text(R.id.video_player_current_time));
        // The playlist's checked row trails the click, so it is waited for.
        until(() -> marked(1));

        ListView playlist = find(mMain.getSupportFragmentManager(), PlaylistFragment.class).getListView();
        // Row 2 selects the third chapter. Previous then goes back one chapter, to the second
        // chapter's artist, not to the start of the current chapter.
        playlist.performItemClick(playlist.getChildAt(2), 2, 2);
        assertEquals("Sarah Kay", text(R.id.video_player_artist));
        until(() -> marked(2) && !marked(1));
        mMain.findViewById(R.id.video_player_previous).performClick();
        assertEquals("Tom Arden", text(R.id.video_player_artist));

        SeekBar seekBar = (SeekBar) mMain.findViewById(R.id.video_player_seek_bar);
        // x lies 15% of the way along the track between the paddings. On this 10:00 program that
        // is 0.15 × 600 s = 90 s, shown as 01:30. That falls inside the first chapter (0 to 119
        // s), so the first chapter's artist is back.
        float x = seekBar.getPaddingLeft() + 0.15f * (seekBar.getWidth() - seekBar.getPaddingLeft() - seekBar.getPaddingRight());
        long time = SystemClock.uptimeMillis();
        // DOWN and UP at the same point make the SeekBar jump there without a drag.
        seekBar.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, 1, 0));
        seekBar.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, x, 1, 0));
        assertEquals("01:30", text(R.id.video_player_current_time));
        assertEquals("Lina Marel", text(R.id.video_player_artist));

        // The play button acts as pause while playing. The tag then records PAUSED after the
        // earlier PLAYING, both with clip id 1001.
        mMain.findViewById(R.id.video_player_play).performClick();
        until(() -> events().size() == 2);
        assertEquals(Player.Status.PAUSED, player().getStatus());
        assertEquals("[PLAYING 1001, PAUSED 1001]", events().toString());

        mMain.findViewById(R.id.video_player_share).performClick();
        // The share button starts a chooser, so the send intent itself is read from the chooser's
        // EXTRA_INTENT.
        Intent share = shadowOf(mMain).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("Le meilleur des hits"));
    }

    @Test
    public void pausingAGenreProgramOffersRelatedVideosFromTheCatalogAndATapPlaysOne() throws Exception {
        start();
        // Tab 1 is a genre tab; its first program is tapped once the tab has bound its click
        // listeners.
        mMain.getSupportActionBar().selectTab(mMain.getSupportActionBar().getTabAt(1));
        until(() -> genreProgram() != null && genreProgram().hasOnClickListeners());
        genreProgram().performClick();
        until(() -> playing() && "10:00".equals(text(R.id.video_player_end_time)));

        mMain.findViewById(R.id.video_player_play).performClick();
        until(() -> find(mMain.getSupportFragmentManager(), RelatedVideosFragment.class) != null);
        // The expected list is computed from the catalog's related items for program 1001.
        List<PlayableItem> related = CatalogManager.getInstance().getCatalog(app()).getRelatedPlayableItems(CatalogManager.getInstance().getCatalog(app()).getProgram(1001));
        // The pager's first page is a GridView, captured once and then read after layout, because
        // its children appear only once the adapter has been laid out.
        final GridView grid = (GridView) ((ViewPager) find(mMain.getSupportFragmentManager(), RelatedVideosFragment.class).getView().findViewById(R.id.viewpager)).getChildAt(0);
        until(() -> grid.getChildCount() > 0);
        // The grid shows at most six items: 9 related items give a count of 6, and 4 give 4.
        assertEquals(Math.min(related.size(), 6), grid.getCount());
        final long clipId = ((PlayableItem) grid.getItemAtPosition(0)).getClipId();
        assertEquals(related.get(0).getClipId(), clipId);

        grid.performItemClick(grid.getChildAt(0), 0, 0);
        // Tapping a related clip stops the paused program and plays the clip, whose stream is
        // fetched from its _and.m3u8 path. The events then run PLAYING, PAUSED and STOPPED for
        // 1001, followed by PLAYING for the clip.
        until(() -> playing() && events().contains("PLAYING " + clipId));
        assertTrue(StubServer.requests().contains("HEAD /video/clips/" + clipId + "_and.m3u8"));
        assertEquals("[PLAYING 1001, PAUSED 1001, STOPPED 1001, PLAYING " + clipId + "]", events().toString());
    }

    @Test
    public void aSavedPositionBringsTheResumeQuestionAndResumesThere() throws Exception {
        start();
        mMain.findViewById(R.id.program_1).performClick();
        // The first program must play for at least five seconds. The string comparison works on
        // the zero-padded mm:ss form, e.g. "00:07" >= "00:05".
        until(() -> playing() && text(R.id.video_player_current_time).compareTo("00:05") >= 0 && "10:00".equals(text(R.id.video_player_end_time)));
        // The first program's position is read only after switching to the second, and must be at
        // least the 5 s already played.
        mMain.findViewById(R.id.program_2).performClick();
        until(() -> playing() && "07:00".equals(text(R.id.video_player_end_time)));
        long saved = PlayabledItemPositionManager.getProgramTimeCode(app(), CatalogManager.getInstance().getCatalog(app()).getProgram(1001));
        assertTrue(saved >= 5000);

        mMain.findViewById(R.id.program_1).performClick();
        // Tapping the first program again brings the resume question; the positive button resumes.
        until(() -> dialog("ProgramResumePositionDialogFragment") != null);
        dialog("ProgramResumePositionDialogFragment").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // One idle pass lets the seek run before the time text is read.
        shadowOf(Looper.getMainLooper()).idle();
        // The expected text is built from the saved milliseconds, minutes as saved / 60000 and
        // seconds as saved / 1000 % 60: 6500 ms gives 00:06.
        assertEquals(String.format("%02d:%02d", saved / 60000, saved / 1000 % 60), text(R.id.video_player_current_time));
    }

    @Test
    public void aProgramPlayedToItsEndKeepsNoResumePosition() throws Exception {
        start();
        mMain.findViewById(R.id.program_2).performClick();
        until(() -> playing() && "07:00".equals(text(R.id.video_player_end_time)));
        // Advancing the looper by 8 minutes runs past the 7-minute program, which then reports
        // COMPLETED.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(8));
        assertEquals(Player.Status.COMPLETED, player().getStatus());
        // The activity is destroyed here so that the check below sees what teardown left stored;
        // clearing mController makes closeMain skip it.
        mController.pause().stop().destroy();
        mController = null;
        assertEquals(0, PlayabledItemPositionManager.getProgramTimeCode(app(), CatalogManager.getInstance().getCatalog(app()).getProgram(2002)));
    }

    @Test
    public void aPlayerErrorIsRetriedOnceThenItsDialogRetriesOrClosesThePlayer() throws Exception {
        start();
        // Pointing the video base URL at /gone on the stub server makes every clip request for
        // this program fail.
        AppLaunchManager.getInstance().getAppLaunch(app()).setVideoBaseUrl("http://localhost:8765/gone");
        mMain.findViewById(R.id.program_2).performClick();
        until(() -> dialog("PlayerErrorDialogFragment") != null);
        // Two HEADs: the first attempt and a single automatic retry before the dialog shows.
        assertEquals(2, heads("/gone/clips/2002_and.m3u8"));

        // Positive retries, which adds a third HEAD; that one fails too and brings the same dialog
        // back.
        dialog("PlayerErrorDialogFragment").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        until(() -> heads("/gone/clips/2002_and.m3u8") == 3 && dialog("PlayerErrorDialogFragment") != null);
        // Negative closes the player: the controller fragment goes away, the player is released,
        // the video view is hidden and the action bar shows again.
        dialog("PlayerErrorDialogFragment").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        until(() -> find(mMain.getSupportFragmentManager(), ProgramControllerFragment.class) == null);
        assertNull(player());
        assertEquals(View.INVISIBLE, mMain.findViewById(R.id.video_view).getVisibility());
        assertTrue(mMain.getSupportActionBar().isShowing());
    }

    @Test
    public void aTapBeforeThePreviewIsPreparedPlaysAndBackOnAGenreProgramLeavesItSmallOnTheAnchor() throws Exception {
        // The live stream answers when the test says, so that the tap comes before the preview is prepared.
        try (ServerSocket live = new ServerSocket(0)) {
            storeSignedInUser();
            // Port 0 let the system pick a free port; the default live channel now points at this
            // socket.
            AppLaunchManager.getInstance().getAppLaunch(app()).getDefaultLiveChannel().setUrl("http://localhost:" + live.getLocalPort() + "/live.m3u8");
            mController = Robolectric.buildActivity(MainActivity.class).setup();
            mMain = mController.get();
            // A non-null player here means the preview is now connecting to the socket.
            until(() -> mMain.findViewById(R.id.program_2).hasOnClickListeners() && player() != null);
            // accept waits at most 15 s for the player's connection.
            live.setSoTimeout(15000);
            try (Socket stream = live.accept()) {
                // A bare HTTP/1.0 answer with a duration of -1 and no body. Shutting the output
                // down lets the player see where the answer ends.
                stream.getOutputStream().write("HTTP/1.0 200 OK\r\nX-Content-Duration: -1\r\n\r\n".getBytes());
                stream.shutdownOutput();
                while (stream.getInputStream().read() != -1) {
                    // until the player has read its answer
                }
            }
            // A short real pause lets the player's thread handle the answer; the preview must
            // still be PREPARING when the program is tapped.
            Thread.sleep(200);
            assertEquals(Player.Status.PREPARING, player().getStatus());
            mMain.findViewById(R.id.program_2).performClick();
            until(() -> playing() && "07:00".equals(text(R.id.video_player_end_time)));
        }

        mMain.getSupportActionBar().selectTab(mMain.getSupportActionBar().getTabAt(1));
        until(() -> genreProgram() != null && genreProgram().hasOnClickListeners());
        // A genre program opens full screen, and Back must shrink it rather than stop it.
        genreProgram().performClick();
        final ResizeableVideoView video = (ResizeableVideoView) mMain.findViewById(R.id.video_view);
        until(() -> playing() && "10:00".equals(text(R.id.video_player_end_time)) && video.isFullScreen());
        mMain.onBackPressed();
        until(() -> !video.isFullScreen());
        View picture = video.getChildAt(0);
        View anchor = mMain.findViewById(R.id.video_anchor);
        // Sizes are compared as "width x height" strings, so a mismatch shows both dimensions at
        // once.
        assertEquals(anchor.getWidth() + "x" + anchor.getHeight(), picture.getWidth() + "x" + picture.getHeight());
    }

    @Test
    public void theChapterAtAPositionRunsToTheNextOneAndTheLastToTheEnd() throws Exception {
        // No activity is involved. The app launch is loaded and stored first, then product 1001 is
        // loaded synchronously through loadInBackground.
        AppLaunchManager.getInstance().setAppLaunch(app(), new AppLaunchLoader(app()).loadInBackground());
        Product product = new ProductLoader(app(), 1001).loadInBackground();
        List<Chapter> chapters = product.getChapters();
        assertEquals(120, chapters.get(1).getPosition());
        // A negative position has no chapter. Each chapter runs from its position to one second
        // before the next, so 119 is still the first chapter and 120 the second. The fourth
        // chapter covers 360 through 599, just under the 600 s end.
        assertNull(product.getChapterForPositionInSecond(-1));
        assertSame(chapters.get(0), product.getChapterForPositionInSecond(0));
        assertSame(chapters.get(0), product.getChapterForPositionInSecond(119));
        assertSame(chapters.get(1), product.getChapterForPositionInSecond(120));
        assertSame(chapters.get(3), product.getChapterForPositionInSecond(360));
        assertSame(chapters.get(3), product.getChapterForPositionInSecond(599));
    }

    /**
     * MainActivity as the app reaches it after the splash (stored app launch, areas, catalog and
     * session), once home shows its programs and the live preview plays.
     */
    private void start() throws Exception {
        storeSignedInUser();
        // Clears the saved time code of every program in every genre so that no resume dialog
        // appears.
        for (Genre genre : CatalogManager.getInstance().getCatalog(app()).getGenres()) {
            for (Program program : genre.getPrograms()) {
                PlayabledItemPositionManager.removeTimeCode(app(), program);
            }
        }
        mController = startMain();
        mMain = mController.get();
        until(() -> playing() && mMain.findViewById(R.id.program_2).hasOnClickListeners());
    }

    /**
     * A row counts as marked when its view, a Checkable, is checked. It is false while the
     * playlist or that row's view is missing; only rows that have been laid out exist as children.
     */
    private boolean marked(int row) {
        PlaylistFragment playlist = find(mMain.getSupportFragmentManager(), PlaylistFragment.class);
        View view = playlist == null ? null : playlist.getListView().getChildAt(row);
        return view != null && ((Checkable) view).isChecked();
    }

    /**
     * The dialogs are child fragments of ProgramControllerFragment. The result is null until both
     * that fragment and its Dialog exist.
     */
    private AlertDialog dialog(String tag) {
        ProgramControllerFragment controller = find(mMain.getSupportFragmentManager(), ProgramControllerFragment.class);
        Fragment dialog = controller == null ? null : controller.getChildFragmentManager().findFragmentByTag(tag);
        return dialog == null || ((ConfirmationDialogFragment) dialog).getDialog() == null ? null : (AlertDialog) ((ConfirmationDialogFragment) dialog).getDialog();
    }

    /**
     * Counts exact "HEAD path" entries, so each retry of the same request adds one.
     */
    private static int heads(String path) {
        int count = 0;
        for (String request : StubServer.requests()) {
            count += request.equals("HEAD " + path) ? 1 : 0;
        }
        return count;
    }

    /** The audience tag's video events, as "STATE clip id". */
    private static List<String> events() {
        // uiLevel5 carries the clip id, giving entries such as "PLAYING 1001".
        List<String> events = new ArrayList<>();
        for (Map<String, Object> event : EAndroidTagCtrl.getVideoEvents()) {
            events.add(event.get("state") + " " + event.get("uiLevel5"));
        }
        return events;
    }
}
