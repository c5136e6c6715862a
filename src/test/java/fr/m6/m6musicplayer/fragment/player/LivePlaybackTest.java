/*
 * Drives the main screen under Robolectric to check the live stream. The default channel plays as
 * a muted preview on home, a tap on the picture goes full screen with a list of channels, and a
 * click on a row switches streams and updates the programme text and the audience tags. Each test
 * begins with start(), which signs a user in and waits through the inherited until() loop until
 * the player is PLAYING. video() and channels() look their views up afresh on each call because
 * the activity can be recreated. Assertions read the stub server's request log and the audience
 * tag's recorded events, so they depend on the order in which the app emits them.
 */
package fr.m6.m6musicplayer.fragment.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;


import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import fr.m6.m6musicplayer.R;
import fr.m6.m6musicplayer.model.LiveChannel;
import fr.m6.m6musicplayer.widget.ResizeableVideoView;
import mme.mobile.tag.EAndroidTagCtrl;
import stubserver.StubServer;

/** The live preview on home, full screen with the channel list, a change of channel. */
public class LivePlaybackTest extends PlayerTestCase {

    /** What the stub server's EPG puts on air on the hits and black channels. */
    private static final List<String> HITS = Arrays.asList("Le meilleur des hits", "Hits de la semaine", "Clips en avant-première");
    /**
     * Checked with contains rather than equals, so any of these entries satisfies a wait on the
     * artist text.
     */
    private static final List<String> BLACK = Arrays.asList("Black Music Non-Stop", "Urban Night", "Soul Session");

    @Test
    public void theDefaultChannelPreviewsOnHomeAndFullScreenListsTheChannelsOnAirToChangeTo() throws Exception {
        start();
        // The request log holds entries as "METHOD path"; the preview's start shows up as a HEAD
        // on channel 1's playlist.
        assertTrue(StubServer.requests().contains("HEAD /live/1.m3u8"));
        assertEquals(View.VISIBLE, mMain.findViewById(R.id.thumb_live_viewgroup).getVisibility());

        tapVideo();
        // All four conditions are needed together: full screen, the channels fragment attached
        // with its view, three rows laid out, and the artist text filled from the guide. Any of
        // them can lag the others by several loop rounds.
        until(() -> video().isFullScreen() && channels() != null && channels().getChildCount() == 3 && HITS.contains(text(R.id.video_player_artist)));
        // There is only one event so far, so going full screen emitted neither a stop nor a second
        // start for the hits genre.
        assertEquals("[PLAYING hits]", events().toString());
        // A channel of no known genre has no programme guide.
        assertNull(new LiveChannel().getEpgId());

        // Row 1 is the second channel; performItemClick takes the row view, its position and its
        // id, here both 1.
        channels().performItemClick(channels().getChildAt(1), 1, 1);
        // The switch is confirmed three ways: the new stream's HEAD, a return to PLAYING, and the
        // artist text changing to one of the black channel's entries.
        until(() -> StubServer.requests().contains("HEAD /live/2.m3u8") && playing() && BLACK.contains(text(R.id.video_player_artist)));
        // The last recorded tag hit is the one sent for the switch; its level1 and level2 fields
        // joined with a space must read "live black".
        Map<String, Object> hit = EAndroidTagCtrl.getHits().get(EAndroidTagCtrl.getHits().size() - 1);
        assertEquals("live black", hit.get("level1") + " " + hit.get("level2"));

        // Tearing down inside the test lets the STOPPED event be checked. Clearing mController
        // keeps the @After hook from destroying the activity a second time.
        mController.pause().stop().destroy();
        mController = null;
        // The channel change added no entry to this list; destroying the activity added the
        // STOPPED for hits.
        assertEquals("[PLAYING hits, STOPPED hits]", events().toString());
    }

    @Test
    public void leavingHomeStopsThePreviewUnlessLiveWentFullScreen() throws Exception {
        start();
        // Tab 1 is a genre tab. Leaving home with the small preview must release the player, so
        // the wait is on player() becoming null.
        mMain.getSupportActionBar().selectTab(mMain.getSupportActionBar().getTabAt(1));
        until(() -> player() == null);
        assertEquals(View.INVISIBLE, mMain.findViewById(R.id.video_view).getVisibility());

        mMain.getSupportActionBar().selectTab(mMain.getSupportActionBar().getTabAt(0));
        // Back on home, the preview starts again on its own.
        until(this::playing);
        tapVideo();
        until(() -> video().isFullScreen());
        mMain.findViewById(R.id.video_player_reduce_size).performClick();
        until(() -> !video().isFullScreen());
        // This time leaving home after a full-screen visit keeps the player running. The waits
        // check for the genre fragment, then for the video anchored to video_anchor, before
        // PLAYING is asserted.
        mMain.getSupportActionBar().selectTab(mMain.getSupportActionBar().getTabAt(1));
        until(() -> find(mMain.getSupportFragmentManager(), fr.m6.m6musicplayer.fragment.GenreFragment.class) != null);
        until(() -> video().getAnchorViewId() == R.id.video_anchor);
        assertTrue(playing());
    }

    @Test
    public void aTurnedScreenPreviewsTheLiveAgain() throws Exception {
        start();
        // Appending +port switches the orientation away from the landscape set on PlayerTestCase.
        RuntimeEnvironment.setQualifiers("+port");
        // Robolectric recreates the activity but leaves showing its new window to the test.
        mMain = mController.configurationChange().visible().get();
        // isShown also needs every ancestor to be visible, so this checks that the thumbnail group
        // is really on screen in the new window.
        until(() -> playing() && mMain.findViewById(R.id.thumb_live_viewgroup).isShown());
    }

    /**
     * Signs in, launches MainActivity through startMain and keeps mMain in step with the
     * controller. It then waits until the preview plays and home's second program has a click
     * listener, which marks that home has bound its data.
     */
    private void start() throws Exception {
        storeSignedInUser();
        mController = startMain();
        mMain = mController.get();
        until(() -> playing() && mMain.findViewById(R.id.program_2).hasOnClickListeners());
    }

    /** A tap in the middle of the picture. */
    private void tapVideo() {
        // Child 0 is the picture inside the resizeable view. Its centre is the mean of its edges:
        // left 0 and right 400 give x = 200.
        View picture = video().getChildAt(0);
        float x = (picture.getLeft() + picture.getRight()) / 2f;
        float y = (picture.getTop() + picture.getBottom()) / 2f;
        // DOWN and UP 50 ms apart at the same point make a tap. Both go to the video view itself,
        // so its own touch handling decides on going full screen.
        long time = SystemClock.uptimeMillis();
        video().dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        video().dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    private ResizeableVideoView video() {
        // Looked up on every call because mMain changes when the activity is recreated.
        return (ResizeableVideoView) mMain.findViewById(R.id.video_view);
    }

    /**
     * Null until the channels fragment exists and has created its view; callers inside until()
     * treat null as not ready yet.
     */
    private ListView channels() {
        LiveChannelsFragment channels = find(mMain.getSupportFragmentManager(), LiveChannelsFragment.class);
        return channels == null || channels.getView() == null ? null : channels.getListView();
    }

    /** The audience tag's video events, as "STATE genre". */
    private static List<String> events() {
        // Each event map becomes its state and uiLevel2 joined by a space, e.g. "PLAYING hits".
        // The list's toString gives the bracketed form the tests compare against.
        List<String> events = new ArrayList<>();
        for (Map<String, Object> event : EAndroidTagCtrl.getVideoEvents()) {
            events.add(event.get("state") + " " + event.get("uiLevel2"));
        }
        return events;
    }
}
