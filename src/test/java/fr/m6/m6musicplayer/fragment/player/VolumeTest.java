package fr.m6.m6musicplayer.fragment.player;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import org.junit.Test;


import fr.m6.m6musicplayer.R;
import fr.m6.m6musicplayer.activity.MainActivity;
import fr.m6.m6musicplayer.manager.PreferencesManager;
import fr.m6.m6musicplayer.widget.ResizeableVideoView;

/** Job 11: the mute button, the volume keys and the volume bar over the live preview. */
public class VolumeTest extends PlayerTestCase {

    @Test
    public void theMuteButtonTheVolumeKeysAndTheVolumeBarChangeTheStreamVolumeAndTheIcons() throws Exception {
        AudioManager audio = (AudioManager) app().getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 10, 0);
        final MainActivity main = start();
        // The preview starts muted and keeps the device's level for later.
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(66, PreferencesManager.getSystemVolumeInPercent(app()));
        assertEquals(R.drawable.player_sound_mute_music_white, icon(main, R.id.live_player_mute));

        main.findViewById(R.id.live_player_mute).performClick();
        assertEquals(7, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(R.drawable.player_sound_full, icon(main, R.id.live_player_mute));
        main.findViewById(R.id.live_player_mute).performClick();
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        main.findViewById(R.id.live_player_mute).performClick();

        // Full screen shows the controls with the volume bar and its speaker.
        ResizeableVideoView video = (ResizeableVideoView) main.findViewById(R.id.video_view);
        View picture = ((ViewGroup) video).getChildAt(0);
        tap(video, (picture.getLeft() + picture.getRight()) / 2f, (picture.getTop() + picture.getBottom()) / 2f);
        until(() -> main.findViewById(R.id.video_player_volume_seek_bar) != null && main.findViewById(R.id.video_player_controls).getVisibility() == View.VISIBLE);
        SeekBar volume = (SeekBar) main.findViewById(R.id.video_player_volume_seek_bar);
        assertEquals(46, volume.getProgress());
        assertEquals(R.drawable.player_sound_full, icon(main, R.id.low_volume_indicator));

        // The system turns the volume down on the key; the app follows it.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        assertEquals(0, volume.getProgress());
        assertEquals(R.drawable.player_sound_mute_music_white, icon(main, R.id.low_volume_indicator));
        assertEquals(R.drawable.player_sound_mute_music_white, icon(main, R.id.live_player_mute));

        tap(volume, volume.getPaddingLeft() + 0.8f * (volume.getWidth() - volume.getPaddingLeft() - volume.getPaddingRight()), 1);
        assertEquals(12, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(R.drawable.player_sound_full, icon(main, R.id.low_volume_indicator));
    }

    private MainActivity start() throws Exception {
        storeSignedInUser();
        mController = startMain();
        return mController.get();
    }

    private static void tap(View view, float x, float y) {
        long time = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static int icon(MainActivity main, int id) {
        return shadowOf(((ImageView) main.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

}
