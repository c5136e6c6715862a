/*
 * Plays live channels and programs in one resizable video surface, and moves that surface between
 * anchor views, a home preview slot and full screen. It also manages the music-stream volume.
 * Other screens drive it only through local broadcasts sent by the static helpers, and the
 * receiver handles them only between onResume and onPause. Each video switch installs a
 * LiveControllerFragment or ProgramControllerFragment as a child and stores it in
 * mPlayerController. The Player is created lazily by initPlayer and released on slide-out,
 * hidePlayer or onDestroyView. One-shot state listeners wait for PREPARED before moving or
 * resizing the view. The broadcast receiver and the view listener coordinate through the flags
 * mIsOnHomeScreen, mIsLoading and mIsLiveThumbAlwaysVisible.
 */
package fr.m6.m6musicplayer.fragment.player;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.adobe.mediacore.DefaultMediaPlayer;
import com.adobe.mediacore.MediaPlayer;
import com.sollevia.m6.media.Player;
import com.sollevia.m6.media.Player.OnStateChangedListener;
import com.sollevia.m6.media.Player.Status;
import com.sollevia.m6.media.PrimeTimePlayer;

import fr.m6.m6musicplayer.R;
import fr.m6.m6musicplayer.activity.MainActivity;
import fr.m6.m6musicplayer.activity.OnKeyDownListener;
import fr.m6.m6musicplayer.fragment.dialog.TutorialDialogFragment;
import fr.m6.m6musicplayer.manager.PreferencesManager;
import fr.m6.m6musicplayer.model.LiveChannel;
import fr.m6.m6musicplayer.model.PlayableItem;
import fr.m6.m6musicplayer.widget.ResizeableVideoView;

/**
 * Controllers reach the fragment through VideoPlayerController (getPlayer, reduceVideoSize,
 * hidePlayer) and VideoVolumeManager, and MainActivity forwards key presses to it through
 * OnKeyDownListener.
 */
public class VideoPlayerFragment extends Fragment implements OnKeyDownListener, VideoPlayerController, VideoVolumeManager {

    /**
     * Used both as a fragment argument in newInstance and as a broadcast extra; when this extra is
     * present, an ACTION_CHANGE_VIDEO broadcast is handled as live playback, and that check comes
     * before the playable item.
     */
    private static final String ARG_LIVE_CHANNEL = "ARG_LIVE_CHANNEL";

    private static final String ARG_PLAYABLE_ITEM = "ARG_PLAYABLE_ITEM";

    private static final String ARG_ANCHOR_VIEW_ID = "ARG_ANCHOR_VIEW_ID";

    /**
     * Both actions are added to the filter registered in onResume.
     */
    private static final String ACTION_CHANGE_PLAYER_POSITION = "ACTION_CHANGE_PLAYER_POSITION";

    private static final String ACTION_CHANGE_VIDEO = "ACTION_CHANGE_VIDEO";

    private ViewHolder mHolder;

    /**
     * Null whenever no video is loaded; many branches test it to decide whether to create, reuse
     * or release a player.
     */
    private Player mPlayer;

    /**
     * Starts from the fragment arguments and is overwritten by each live broadcast, so playLive
     * replays the last live channel received.
     */
    private LiveChannel mCurrentLiveChannel;

    /**
     * Recomputed on every position change; the slide-out handler reads it to decide whether the
     * live preview should restart.
     */
    private boolean mIsOnHomeScreen = false;

    /**
     * Set only when a program is switched onto an already prepared view, and cleared on PREPARED
     * or PLAYING; while true, onResizeAnimationFinished keeps the spinner visible.
     */
    private boolean mIsLoading = false;

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ACTION_CHANGE_PLAYER_POSITION)) {

                // -1 when the extra is missing, which never matches an anchor id below.
                int anchorViewId = intent.getIntExtra(ARG_ANCHOR_VIEW_ID, -1);

                mIsOnHomeScreen = anchorViewId == R.id.home_video_anchor;

                // A live video leaving the home slot is dropped unless it has been full screen.
                // For example, a live controller moving to video_anchor with the flag still false
                // is moved there without animation and then released.
                if (mPlayerController instanceof LiveControllerFragment && !mIsLiveThumbAlwaysVisible && anchorViewId != R.id.home_video_anchor) {
                    // MOVE BACK AND RELEASE PLAYER
                    if (mPlayer != null) {
                        mHolder.resizeableVideoView.moveOverAnchorView(anchorViewId, false);
                        hideAndReleasePlayer();
                    }
                } else if (mPlayer == null && anchorViewId == R.id.home_video_anchor) {
                    // On va sur LIVE PREVIEW
                    playLive();
                    mHolder.resizeableVideoView.setHandleSlideVideo(false);
                } else {
                    // On change d'enfant
                    // Si l'enfant est LIVE et que l'on va sur LIVE PREVIEW alors fade retour sur le live
                    // Sinon, fade sur video_anchor

                    if (anchorViewId == R.id.home_video_anchor) {
                        // The home slot is reserved for live; a program heading there is sent to
                        // video_anchor instead, so it keeps playing in the regular slot.
                        if (mPlayerController instanceof LiveControllerFragment) {
                            mHolder.resizeableVideoView.setHandleSlideVideo(false);
                        } else {
                            anchorViewId = R.id.video_anchor;
                        }
                    }

                    // Slide-to-dismiss and a hidden live badge go together away from home; at home
                    // the badge shows and sliding keeps whatever setting was chosen above.
                    if (anchorViewId != R.id.home_video_anchor) {
                        mHolder.resizeableVideoView.setHandleSlideVideo(true);
                        mHolder.thumbLiveViewGroup.setVisibility(View.INVISIBLE);
                    } else {
                        mHolder.thumbLiveViewGroup.setVisibility(View.VISIBLE);
                    }

                    mHolder.resizeableVideoView.moveOverAnchorView(anchorViewId, true);
                }

            } else if (intent.getAction().equals(ACTION_CHANGE_VIDEO)) {

                // Lazy creation; initPlayer needs mHolder, so this relies on the view still
                // existing, which holds while the receiver is registered.
                if (mPlayer == null) {
                    initPlayer();
                }

                if (intent.hasExtra(ARG_LIVE_CHANNEL)) {
                    mCurrentLiveChannel = (LiveChannel) intent.getSerializableExtra(ARG_LIVE_CHANNEL);

                    LiveControllerFragment liveControllerFragment = LiveControllerFragment.newInstance(mCurrentLiveChannel);
                    mPlayerController = liveControllerFragment;

                    // replace drops the previous controller, so only one controller child exists
                    // at a time.
                    getChildFragmentManager().beginTransaction().replace(R.id.video_player_controls_content, liveControllerFragment).commit();

                    // A live switch always targets the home slot.
                    final int anchorViewId = R.id.home_video_anchor;

                    // The check uses the anchor the view currently occupies, not the target, so a
                    // live switch made away from home still allows sliding and hides the badge.
                    if (mHolder.resizeableVideoView.getAnchorViewId() != R.id.home_video_anchor) {
                        mHolder.resizeableVideoView.setHandleSlideVideo(true);
                        mHolder.thumbLiveViewGroup.setVisibility(View.INVISIBLE);
                    } else {
                        mHolder.thumbLiveViewGroup.setVisibility(View.VISIBLE);
                        mHolder.resizeableVideoView.setHandleSlideVideo(false);
                    }

                    // Removes itself on its first PREPARED, so repeated live switches do not stack
                    // resize calls on the shared player.
                    mPlayer.addOnStateChangedListener(new OnStateChangedListener() {

                        @Override
                        public void onStateChanged(Player player, Status status) {
                            switch (status) {
                                case PREPARED:
                                    mPlayer.removeOnStateChangedListener(this);
                                    if (anchorViewId != -1) {
                                        mHolder.resizeableVideoView.updateAnchorViewRect(anchorViewId);
                                    }
                                    // Passes true as the first argument, the opposite of the false
                                    // used in reduceVideoSize.
                                    mHolder.resizeableVideoView.resizeVideo(true, true);
                                    setProgressViewVisibility(true);
                                    break;
                            }
                        }
                    });
                } else if (intent.hasExtra(ARG_PLAYABLE_ITEM)) {
                    PlayableItem playableItem = (PlayableItem) intent.getSerializableExtra(ARG_PLAYABLE_ITEM);

                    ProgramControllerFragment programControllerFragment = ProgramControllerFragment.newInstance(playableItem);
                    mPlayerController = programControllerFragment;
                    mHolder.thumbLiveViewGroup.setVisibility(View.INVISIBLE);

                    getChildFragmentManager().beginTransaction().replace(R.id.video_player_controls_content, programControllerFragment).commit();

                    mHolder.resizeableVideoView.setHandleSlideVideo(true);

                    // -1 means keep the current anchor; only a view sitting in the home slot is
                    // redirected to video_anchor.
                    int anchorViewId = -1;

                    if (mHolder.resizeableVideoView.getAnchorViewId() == R.id.home_video_anchor) {
                        anchorViewId = R.id.video_anchor;
                    }

                    // If the view already holds a prepared video, the resize happens at once and
                    // mIsLoading keeps the spinner alive through the resize animation; otherwise
                    // the resize waits for the first PREPARED.
                    if (mHolder.resizeableVideoView.isPrepared()) {
                        if (anchorViewId != -1) {
                            mHolder.resizeableVideoView.updateAnchorViewRect(anchorViewId);
                        }

                        mHolder.resizeableVideoView.resizeVideo(true, true);
                        mIsLoading = true;
                        setProgressViewVisibility(true);
                    } else {
                        // A final copy is needed because the anonymous listener cannot capture
                        // anchorViewId, which is reassigned above.
                        final int anchorViewIdParam = anchorViewId;

                        mPlayer.addOnStateChangedListener(new OnStateChangedListener() {

                            @Override
                            public void onStateChanged(Player player, Status status) {
                                switch (status) {
                                    case PREPARED:
                                        mPlayer.removeOnStateChangedListener(this);
                                        if (anchorViewIdParam != -1) {
                                            mHolder.resizeableVideoView.updateAnchorViewRect(anchorViewIdParam);
                                        }

                                        mHolder.resizeableVideoView.resizeVideo(true, true);
                                        setProgressViewVisibility(true);
                                        break;
                                }
                            }
                        });
                    }
                }
            }
        }
    };

    /**
     * Reacts to the slide gestures and resize animations reported by the ResizeableVideoView.
     */
    private ResizeableVideoView.ResizableVideoViewListener mResizableVideoViewListener = new ResizeableVideoView.ResizableVideoViewListener() {

        @Override
        public void onVideoSlidedOut(boolean slideLeft) {
            // Sliding out discards the video and sets mPlayer to null. On the home screen playLive
            // then builds a fresh player, and sliding is turned off so the preview cannot be
            // swiped away.
            hideAndReleasePlayer();

            if (mIsOnHomeScreen) {
                playLive();
                mHolder.resizeableVideoView.setHandleSlideVideo(false);
            }
        }

        @Override
        public void onVideoSlidedIn(boolean slideLeft) {
            mHolder.videoOverlay.setVisibility(View.VISIBLE);
        }

        @Override
        public void onSlide(float scrollDistanceX) {
            mHolder.videoOverlay.setVisibility(View.INVISIBLE);
        }

        @Override
        public void onResizeAnimationFinished(boolean isFullScreen) {
            // Skipped when the animation ends after the fragment has left its activity.
            if (getActivity() != null) {
                ActionBar actionBar = ((ActionBarActivity) getActivity()).getSupportActionBar();

                if (isFullScreen) {
                    actionBar.hide();
                    mHolder.videoOverlay.setVisibility(View.INVISIBLE);

                    // Once live has been full screen, this flag keeps its player alive when it
                    // later moves to a non-home anchor; initPlayer resets it for each new player.
                    if (mPlayerController instanceof LiveControllerFragment) {
                        mIsLiveThumbAlwaysVisible = true;
                    }
                } else {
                    actionBar.show();

                    if (mPlayer != null) {
                        // Posted to run after this callback returns, so the overlay is
                        // repositioned only after the shrink has finished.
                        mHandler.post(new Runnable() {

                            @Override
                            public void run() {
                                mHolder.resizeableVideoView.updateOverlayView(R.id.thumb_video_overlay);
                                mHolder.videoOverlay.setVisibility(View.VISIBLE);
                            }
                        });
                    }
                }

                if (mPlayer != null) {
                    // The spinner shows while the player is preparing or buffering, or while a
                    // program switch is pending; for example, a player in PLAYING with mIsLoading
                    // false hides it.
                    boolean isPlayerPreparing = mPlayer.getStatus() == Status.PREPARING || mPlayer.getStatus() == Status.BUFFERING_START || mIsLoading;

                    setProgressViewVisibility(isPlayerPreparing);
                    mHolder.resizeableVideoView.setVisibility(View.VISIBLE);
                }

                // The tutorial shows on the first full-screen display only. onPause cancels the
                // pending runnable, so a pause within the 250 ms leaves the preference unset and
                // the tutorial appears on a later full-screen display.
                if (isFullScreen && !PreferencesManager.hasShownTutorial(getActivity())) {
                    mHandler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            TutorialDialogFragment tutorialDialogFragment = TutorialDialogFragment.newInstance();
                            tutorialDialogFragment.show(getChildFragmentManager(), TutorialDialogFragment.TAG);
                            PreferencesManager.setHasShownTutorial(getActivity(), true);
                        }
                    }, 250);
                }
            }
        }

        @Override
        public void onResize(boolean isGrowingUp) {
            ActionBar actionBar = ((ActionBarActivity) getActivity()).getSupportActionBar();

            setProgressViewVisibility(false);
            mHolder.videoOverlay.setVisibility(View.INVISIBLE);

            // Shrinking hides the controls and restores the action bar at the start of the
            // gesture; growing leaves both for the animation callbacks.
            if (!isGrowingUp) {
                mPlayerController.hideControls();
                actionBar.show();
            }
        }

        @Override
        public void onResizeAnimationStarted(boolean isFullScreen) {
            ActionBar actionBar = ((ActionBarActivity) getActivity()).getSupportActionBar();

            if (isFullScreen) {
                actionBar.hide();
                // Relies on mPlayerController having been set by an earlier video switch or
                // playLive.
                mPlayerController.showControls();
            } else {
                mPlayerController.hideControls();
            }

            mHolder.fullScreenProgressBar.setVisibility(View.INVISIBLE);
            mHolder.videoOverlay.setVisibility(View.INVISIBLE);
        }
    };

    /**
     * Bound to the thread that constructs the fragment; onPause clears every message posted to it.
     */
    private Handler mHandler = new Handler();

    /**
     * Null until the first video; hidePlayer removes the fragment but keeps this reference.
     */
    private PlayerControls mPlayerController;

    private boolean mAreControlsVisible = true;

    /**
     * Assigned in onCreate; setVolume and getVolumePercentage need it, so neither can run before
     * onCreate.
     */
    private AudioManager mAudioManager;

    private boolean mIsLiveThumbAlwaysVisible = false;

    /**
     * Called from every onResume after the receiver is registered, so the host knows broadcasts
     * will now be received.
     */
    public interface VideoPlayerFragmentListener {

        void videoPlayerFragmentAttached();
    }

    /**
     * The static helpers need no reference to the fragment; a broadcast sent while no instance is
     * resumed is not received.
     */
    public static void changePlayerPosition(Context context, int anchorViewId) {
        Intent intent = new Intent(ACTION_CHANGE_PLAYER_POSITION);

        intent.putExtra(ARG_ANCHOR_VIEW_ID, anchorViewId);

        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Shares ACTION_CHANGE_VIDEO with playLiveChannel; only the extra name selects the branch.
     */
    public static void playProgram(Context context, PlayableItem playableItem) {
        Intent intent = new Intent(ACTION_CHANGE_VIDEO);

        intent.putExtra(ARG_PLAYABLE_ITEM, playableItem);

        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public static void playLiveChannel(Context context, LiveChannel liveChannel) {
        Intent intent = new Intent(ACTION_CHANGE_VIDEO);

        intent.putExtra(ARG_LIVE_CHANNEL, liveChannel);

        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * The channel stored here is what playLive uses for a home preview before any live broadcast
     * arrives.
     */
    public static VideoPlayerFragment newInstance(LiveChannel liveChannel) {
        VideoPlayerFragment fragment = new VideoPlayerFragment();

        Bundle args = new Bundle();
        args.putSerializable(ARG_LIVE_CHANNEL, liveChannel);
        fragment.setArguments(args);

        return fragment;
    }
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        // A recreated fragment starts with no player (onDestroyView released it), so the
        // controllers that attach to the player are not restored with it.
        super.onCreate(null);

        mCurrentLiveChannel = (LiveChannel) getArguments().getSerializable(ARG_LIVE_CHANNEL);

        mAudioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.videoplayer_fragment, container, false);

        mHolder = new ViewHolder();
        mHolder.thumbProgressBar = view.findViewById(R.id.thumb_progress_bar);
        mHolder.fullScreenProgressBar = view.findViewById(R.id.full_screen_progress_bar);
        // Safe this early because hiding touches only the two progress bars, not
        // resizeableVideoView, which is assigned below.
        setProgressViewVisibility(false);

        mHolder.resizeableVideoView = (ResizeableVideoView) view.findViewById(R.id.video_view);
        mHolder.resizeableVideoView.setResizableVideoViewListener(mResizableVideoViewListener);
        // With this set to false, a tap goes only to the click listener below, which toggles the
        // controller's controls once one exists.
        mHolder.resizeableVideoView.setHandleClickToThumb(false);
        mHolder.resizeableVideoView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mPlayerController != null) {
                    mPlayerController.toggleControls();
                }
            }
        });
        // Stays hidden until a video finishes a resize animation in onResizeAnimationFinished.
        mHolder.resizeableVideoView.setVisibility(View.INVISIBLE);

        mHolder.videoOverlay = (ViewGroup) view.findViewById(R.id.thumb_video_overlay);
        mHolder.thumbLiveViewGroup = (ViewGroup) view.findViewById(R.id.thumb_live_viewgroup);

        mHolder.liveMute = (ImageView) view.findViewById(R.id.live_player_mute);
        mHolder.liveMute.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int volumePercentage = getVolumePercentage();

                // Toggles mute: at 0 % it restores 50 %, otherwise it sets 0. With a maximum index
                // of 15, 50 % becomes index 7.
                if (volumePercentage == 0) {
                    setVolume(50);
                } else {
                    setVolume(0);
                }
            }
        });

        // Only on a fresh creation: the current system volume is saved to preferences and the
        // stream is muted, so playback starts silent; a restored instance keeps the current
        // volume.
        if (savedInstanceState == null) {
            PreferencesManager.setSystemVolumeInPercent(getActivity(), getVolumePercentage());
            setVolume(0);
        }

        // Leaves the video view and overlay invisible; on a fresh instance there is no player to
        // release yet.
        hideAndReleasePlayer();

        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        // The cast requires the host to be MainActivity.
        super.onAttach(activity);

        ((MainActivity) activity).addOnKeyDownListener(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();

        ((MainActivity) getActivity()).removeOnKeyDownListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        IntentFilter intentFilter = new IntentFilter(ACTION_CHANGE_VIDEO);
        intentFilter.addAction(ACTION_CHANGE_PLAYER_POSITION);
        // Registered only while resumed; onPause unregisters it.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mBroadcastReceiver, intentFilter);

        if (getActivity() instanceof VideoPlayerFragmentListener) {
            ((VideoPlayerFragmentListener) getActivity()).videoPlayerFragmentAttached();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // The view is notified before the player is paused.
        mHolder.resizeableVideoView.onPause();

        // Pausing only happens from PLAYING; the player is kept, not released.
        if (mPlayer != null && mPlayer.getStatus() == Status.PLAYING) {
            mPlayer.pause();
        }

        // Drops the pending overlay update and tutorial runnable so neither runs while paused.
        mHandler.removeCallbacksAndMessages(null);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mBroadcastReceiver);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // The holder is cleared here; setVolume and onKeyDown check for null because they can
        // still be called after this point.
        mHolder = null;

        releasePlayer();
    }

    /**
     * Shows the bar that matches the current mode; for example, in full screen the full-screen bar
     * is visible and the thumbnail bar hidden.
     */
    private void setProgressViewVisibility(boolean isVisible) {
        if (isVisible) {
            mHolder.thumbProgressBar.setVisibility(mHolder.resizeableVideoView.isFullScreen() ? View.INVISIBLE : View.VISIBLE);
            mHolder.fullScreenProgressBar.setVisibility(mHolder.resizeableVideoView.isFullScreen() ? View.VISIBLE : View.INVISIBLE);
        } else {
            mHolder.thumbProgressBar.setVisibility(View.INVISIBLE);
            mHolder.fullScreenProgressBar.setVisibility(View.INVISIBLE);
        }
    }

    private void initPlayer() {
        MediaPlayer mediaPlayer = DefaultMediaPlayer.create(getActivity());
        mPlayer = new PrimeTimePlayer(mediaPlayer, null);
        View videoView = mPlayer.getView();
        mHolder.resizeableVideoView.setVideoView(videoView);
        // A permanent listener that keeps the spinner in step with the player and starts playback
        // automatically.
        mPlayer.addOnStateChangedListener(new OnStateChangedListener() {

            @Override
            public void onStateChanged(Player player, Status status) {
                switch (status) {
                    case PREPARING:
                        setProgressViewVisibility(true);
                        break;
                    case PREPARED:
                        // PREPARED clears the loading flag, tells the view the video is ready,
                        // then calls play.
                        mIsLoading = false;

                        mHolder.resizeableVideoView.onVideoPrepared();

                        player.play();
                        break;
                    case BUFFERING_START:
                        setProgressViewVisibility(true);
                        break;
                    case PLAYING:
                        mIsLoading = false;
                        setProgressViewVisibility(false);
                        break;
                }
            }
        });

        // A new player starts unpinned, so the live-thumbnail rule applies again.
        mIsLiveThumbAlwaysVisible = false;

        setProgressViewVisibility(true);
    }

    /**
     * Does nothing when no player exists, so callers may call it repeatedly.
     */
    private void releasePlayer() {
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
    }

    /**
     * Needs mHolder, so it must not run after onDestroyView.
     */
    private void hideAndReleasePlayer() {
        releasePlayer();

        mHolder.resizeableVideoView.setVisibility(View.INVISIBLE);
        mHolder.videoOverlay.setVisibility(View.INVISIBLE);
    }

    @Override
    public void hidePlayer() {
        // The cast requires the controller to be a Fragment; the reference itself is kept.
        getChildFragmentManager().beginTransaction().remove((Fragment) mPlayerController).commit();

        hideAndReleasePlayer();

        setProgressViewVisibility(false);

        ActionBar actionBar = ((ActionBarActivity) getActivity()).getSupportActionBar();
        actionBar.show();
    }

    /**
     * Always installs a new live controller for mCurrentLiveChannel and reuses the player if one
     * exists. Its one-shot listener moves the view into the home slot with animation on PREPARED
     * and shows the live badge.
     */
    private void playLive() {
        LiveControllerFragment liveControllerFragment = LiveControllerFragment.newInstance(mCurrentLiveChannel);
        mPlayerController = liveControllerFragment;
        getChildFragmentManager().beginTransaction().replace(R.id.video_player_controls_content, liveControllerFragment).commit();

        if (mPlayer == null) {
            initPlayer();
        }

        mPlayer.addOnStateChangedListener(new OnStateChangedListener() {

            @Override
            public void onStateChanged(Player player, Status status) {
                switch (status) {
                    case PREPARED:
                        mPlayer.removeOnStateChangedListener(this);
                        mHolder.resizeableVideoView.moveOverAnchorView(R.id.home_video_anchor, true);
                        mHolder.thumbLiveViewGroup.setVisibility(View.VISIBLE);
                        break;
                }
            }
        });

        // Shows the spinner until the permanent listener hides it on PLAYING.
        setProgressViewVisibility(true);
    }

    public boolean areControlsVisible() {
        return mAreControlsVisible;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The volume keys only refresh the volume indicators; this method returns false in every
        // case, reporting the key as not consumed.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_MUTE) {
            // A controller shows the volume only while its views exist: none is installed before
            // the first video, and hidePlayer removes it.
            if (mPlayerController != null && ((Fragment) mPlayerController).getView() != null) {
                mPlayerController.updateVolumeView();
            }

            if (mHolder != null) {
                // The mute icon reflects whether the stream is at exactly 0 %.
                int iconResId = getVolumePercentage() == 0 ? R.drawable.player_sound_mute_music_white : R.drawable.player_sound_full;

                mHolder.liveMute.setImageResource(iconResId);
            }
        }

        return false;
    }

    @Override
    public void reduceVideoSize() {
        // Hides the controls before starting an animated shrink.
        mPlayerController.hideControls();
        mHolder.resizeableVideoView.resizeVideo(false, true);
    }

    @Override
    public Player getPlayer() {
        return mPlayer;
    }

    public boolean onHandleBackPressed() {
        boolean handled;

        // Back is consumed only in full screen, where it shrinks the video; otherwise the caller
        // handles it.
        if (mHolder.resizeableVideoView.isFullScreen()) {
            reduceVideoSize();

            handled = true;
        } else {
            handled = false;
        }

        return handled;
    }

    @Override
    public void setVolume(float volumePercentage) {
        if (mHolder != null) {
            // The icon compares the requested percentage, not the resulting index, with exact
            // zero.
            int iconResId = volumePercentage == 0 ? R.drawable.player_sound_mute_music_white : R.drawable.player_sound_full;

            mHolder.liveMute.setImageResource(iconResId);
        }

        int maxVolumeIndex = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        // Maps a percentage of 0 to 100 to a stream index by truncation; for example, 50 % of a
        // maximum of 15 is 7.5, which becomes 7. Flags of 0 set the volume without showing the
        // system volume panel.
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int) ((volumePercentage / 100f) * maxVolumeIndex), 0);
    }

    @Override
    public int getVolumePercentage() {
        float maxVolumeIndex = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        float currentVolumeIndex = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

        // Truncates as well; index 7 of 15 reads back as 46, not 50, but it is still non-zero for
        // the mute toggle.
        return (int) ((currentVolumeIndex / maxVolumeIndex) * 100);
    }

    /**
     * Holds the views found in onCreateView; the whole holder is dropped in onDestroyView.
     */
    private static class ViewHolder {

        View thumbProgressBar;

        View fullScreenProgressBar;

        ResizeableVideoView resizeableVideoView;

        ViewGroup videoOverlay;

        ViewGroup thumbLiveViewGroup;

        /**
         * The mute button in the live thumbnail; its icon is updated by setVolume and onKeyDown.
         */
        ImageView liveMute;
    }
}
