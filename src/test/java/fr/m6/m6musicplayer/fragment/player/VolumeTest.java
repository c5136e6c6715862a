/*
 * Checks how the live preview's mute button, the hardware volume keys and the full-screen volume
 * bar set the music stream volume through Robolectric's AudioManager, and which icon each of them
 * shows. The first test starts the stream at level 10 and follows it through mute and unmute, a
 * key press and a tap on the bar. The second opens the main screen on a genre tab from a deep
 * link, so that volume keys arrive before any player exists and again after a failed program has
 * closed its player. Icons are compared by the drawable resource each ImageView was created from.
 */
package fr.m6.m6musicplayer.fragment.player;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import fr.m6.m6musicplayer.R;
import fr.m6.m6musicplayer.activity.MainActivity;
import fr.m6.m6musicplayer.activity.SplashActivity;
import fr.m6.m6musicplayer.manager.AppLaunchManager;
import fr.m6.m6musicplayer.manager.PreferencesManager;
import fr.m6.m6musicplayer.widget.ResizeableVideoView;

/** The mute button, the volume keys and the volume bar over the live preview, and with no player. */
public class VolumeTest extends PlayerTestCase {

    @Test
    public void theMuteButtonTheVolumeKeysAndTheVolumeBarChangeTheStreamVolumeAndTheIcons() throws Exception {
        AudioManager audio = (AudioManager) app().getSystemService(Context.AUDIO_SERVICE);
        // The level is set before start, so the app sees level 10 when the preview mutes the
        // stream.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 10, 0);
        final MainActivity main = start();
        // The preview starts muted and keeps the device's level for later.
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // The stored 66% matches 10 of a 15-step maximum with integer division: 10 × 100 / 15 =
        // 66.
        assertEquals(66, PreferencesManager.getSystemVolumeInPercent(app()));
        assertEquals(R.drawable.player_sound_mute_music_white, icon(main, R.id.live_player_mute));

        // Three clicks toggle mute: unmuted, muted, then unmuted again, so full screen opens with
        // sound.
        main.findViewById(R.id.live_player_mute).performClick();
        assertEquals(7, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(R.drawable.player_sound_full, icon(main, R.id.live_player_mute));
        main.findViewById(R.id.live_player_mute).performClick();
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        main.findViewById(R.id.live_player_mute).performClick();

        // Full screen shows the controls with the volume bar and its speaker.
        ResizeableVideoView video = (ResizeableVideoView) main.findViewById(R.id.video_view);
        View picture = video.getChildAt(0);
        // The tap goes to the centre of the picture, child 0 of the video view.
        tap(video, (picture.getLeft() + picture.getRight()) / 2f, (picture.getTop() + picture.getBottom()) / 2f);
        until(() -> main.findViewById(R.id.video_player_volume_seek_bar) != null && main.findViewById(R.id.video_player_controls).getVisibility() == View.VISIBLE);
        SeekBar volume = (SeekBar) main.findViewById(R.id.video_player_volume_seek_bar);
        assertEquals(46, volume.getProgress());
        assertEquals(R.drawable.player_sound_full, icon(main, R.id.low_volume_indicator));

        // The system turns the volume down on the key; the app follows it.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
        // The test lowers the level itself and then sends the key. The activity reads the stream
        // level and updates the bar and both icons to match.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        assertEquals(0, volume.getProgress());
        assertEquals(R.drawable.player_sound_mute_music_white, icon(main, R.id.low_volume_indicator));
        assertEquals(R.drawable.player_sound_mute_music_white, icon(main, R.id.live_player_mute));

        // The tap lands 80% of the way along the bar's track between the paddings, giving level
        // 12, i.e. 0.8 × 15.
        tap(volume, volume.getPaddingLeft() + 0.8f * (volume.getWidth() - volume.getPaddingLeft() - volume.getPaddingRight()), 1);
        assertEquals(12, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(R.drawable.player_sound_full, icon(main, R.id.low_volume_indicator));
    }

    @Test
    public void aVolumeKeyBeforeAnyPlayerOrAfterAClosedOneOnlyUpdatesTheLiveMuteIcon() throws Exception {
        AudioManager audio = (AudioManager) app().getSystemService(Context.AUDIO_SERVICE);
        storeSignedInUser();
        // A link to a genre opens the main screen on its tab while the home loads: no player yet.
        mController = Robolectric.buildActivity(MainActivity.class, new Intent(app(), MainActivity.class)
                .putExtra(SplashActivity.EXTRA_DEEPLINK_URI, Uri.parse("m6mp://chaine/1"))).setup();
        mMain = mController.get();
        // The level is set and the key sent while no player exists; only the live mute icon is
        // checked.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 10, 0);
        mMain.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertEquals(R.drawable.player_sound_full, icon(mMain, R.id.live_player_mute));

        // A program whose clip the server lacks closes its player.
        until(() -> genreProgram() != null && genreProgram().hasOnClickListeners());
        // A catalog base URL under /gone makes the program's load fail. The generic error toast
        // appears and the program controller is removed.
        AppLaunchManager.getInstance().getAppLaunch(app()).setCatalogBaseUrl("http://localhost:8765/gone");
        genreProgram().performClick();
        until(() -> mMain.getString(R.string.error_generic).equals(ShadowToast.getTextOfLatestToast())
                && find(mMain.getSupportFragmentManager(), ProgramControllerFragment.class) == null);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
        // After the player has closed, the key still updates the live mute icon to the muted
        // drawable.
        mMain.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        assertEquals(R.drawable.player_sound_mute_music_white, icon(mMain, R.id.live_player_mute));
    }

    /**
     * Returns the activity without waiting, so the assertions that follow run right after
     * startMain.
     */
    private MainActivity start() throws Exception {
        storeSignedInUser();
        mController = startMain();
        return mController.get();
    }

    /**
     * DOWN and UP 50 ms apart at the same point, sent straight to the given view.
     */
    private static void tap(View view, float x, float y) {
        long time = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static int icon(MainActivity main, int id) {
        // Reads the resource id the ImageView's drawable was created from through Robolectric's
        // shadow.
        return shadowOf(((ImageView) main.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

}
