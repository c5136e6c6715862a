/*
 * Runs the on-screen controls for one chaptered program played through the Player taken from the
 * parent VideoPlayerController. Tick and state listeners are registered on that player in onAttach
 * and removed in onDetach. A loader started in onActivityCreated fetches the Product for the
 * item's clip id; on success the first chapter is selected and the video URI is handed to the
 * player, whose state callbacks then seek or play, report to the stats helpers and may offer to
 * resume from a saved time code. One content area holds either a playlist or a related-videos
 * child fragment, swapped with slide animations and auto-hidden by a Handler runnable.
 */
package fr.m6.m6musicplayer.fragment.player;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.sollevia.m6.media.Player;

import fr.m6.m6musicplayer.R;
import fr.m6.m6musicplayer.fragment.dialog.ConfirmationDialogFragment;
import fr.m6.m6musicplayer.helper.AnalyticsHelper;
import fr.m6.m6musicplayer.helper.EStatHelper;
import fr.m6.m6musicplayer.helper.ThemeHelper;
import fr.m6.m6musicplayer.loader.ProductLoader;
import fr.m6.m6musicplayer.manager.PlayabledItemPositionManager;
import fr.m6.m6musicplayer.model.Chapter;
import fr.m6.m6musicplayer.model.GenreType;
import fr.m6.m6musicplayer.model.PlayableItem;
import fr.m6.m6musicplayer.model.Product;
import fr.m6.m6musicplayer.util.GraphiteStats;

import mme.mobile.tag.EStmPositionCallback;

/**
 * Implements the confirmation-dialog listener so the resume dialog's buttons arrive in onConfirm
 * and onCancel, where the dialog id tells this fragment's dialog apart.
 */
public class ProgramControllerFragment extends AbstractPlayerControllerFragment implements ConfirmationDialogFragment.OnConfirmationDialogFragmentListener {

    // Loaders
    private static final int PRODUCT_LOADER_ID = 0;

    // Dialogs
    private static final int PLAYER_RESUME_PROGRAM_DIALOG_ID = 1;

    /**
     * Bundle key for the serialized PlayableItem; newInstance writes it and onCreate reads it
     * back.
     */
    private static final String ARG_SELECTED_PLAYABLE_ITEM = "ARG_SELECTED_PLAYABLE_ITEM";

    /**
     * Last position in milliseconds reported by the tick listener; stop, pause and play reporting
     * send it cast to int, and onStop saves it as the program time code.
     */
    private long mCurrentPlayerPosition;

    // Custom
    private PlayableItem mPlayabledItem;
    /**
     * Supplies the theme resource used to inflate the controls and to pick the play and pause
     * drawables.
     */
    private GenreType mGenreType;
    /**
     * Taken from the parent in onAttach and set to null in onDetach, so it is only usable between
     * those two calls.
     */
    private Player mPlayer;
    /**
     * Null until the loader finishes, which is why the button and show-controls handlers check it
     * first.
     */
    private Product mProduct;
    /**
     * Chapter under the playhead; stays null when the product has no chapters, and
     * updateChapterViews then falls back to the item name.
     */
    private Chapter mCurrentChapter;
    private ViewHolder mHolder;
    /**
     * Kept so onConfirm and onCancel can dismiss the dialog; onCreate also picks it up by tag when
     * the fragment is recreated.
     */
    private DialogFragment mProgramResumePositionDialogFragment;
    /**
     * Fragment shown, or being shown, in the content area; set to null when a hide animation
     * finishes or when the user unchecks a panel button.
     */
    private Fragment mCurrentContentFragment;

    /**
     * Used only to post and cancel the auto-hide runnable.
     */
    private Handler mHandler = new Handler();
    /**
     * Called with the player position in milliseconds; it refreshes the seek bar, buffer bar, both
     * time labels and the current chapter.
     */
    private Player.OnTickListener mOnTickListener = new Player.OnTickListener() {
        @Override
        public void onTick(long playerPosition) {

            // Skips the update while the seek bar or either time label is missing.
            if(mHolder.seekBar == null || mHolder.currentTime == null || mHolder.endTime == null){
                return;
            }

            setPlayerSeekBarProgress(playerPosition);

            // Set buffered time
            mHolder.seekBar.setSecondaryProgress(mPlayer.getBufferPercentage());

            mHolder.currentTime.setText(getTimeText(playerPosition));
            mHolder.endTime.setText(getTimeText(mPlayer.getDuration()));

            if (mProduct != null) {
                // Chapters are looked up by whole seconds, so a tick at 125400 ms asks for the
                // chapter at second 125.
                mCurrentChapter = mProduct.getChapterForPositionInSecond(playerPosition / 1000);
                updateChapterViews();
            }
            // Stored last, so stats callbacks and onStop read the position whose views were just
            // drawn.
            mCurrentPlayerPosition = playerPosition;
        }
    };
    private Player.OnStateChangedListener mPlayerStateChangedListener = new Player.OnStateChangedListener() {
        @Override
        public void onStateChanged(Player player, Player.Status status) {
            switch (status) {
                case STOPPED:
                   // Reports the stop with the last tick position.
                   EStatHelper.stopProduct((int) mCurrentPlayerPosition);
                    break;
                case PREPARED:
                    // The seek bar listener is attached only once the player is prepared, so drags
                    // made earlier never trigger a seek.
                    mHolder.seekBar.setOnSeekBarChangeListener(mOnSeekBarChangeListener);
                    if (mCurrentChapter != null) {
                        // Chapter positions are in seconds, so a chapter starting at 90 s seeks to
                        // 90000 ms; with no chapter, play is called directly.
                        mPlayer.seekTo(mCurrentChapter.getPosition() * 1000L);
                    } else {
                        mPlayer.play();
                    }

                    // A non-zero saved time code means an earlier session was left part-way; the
                    // dialog offers to jump back to it, and onConfirm does the seek.
                    if (PlayabledItemPositionManager.getProgramTimeCode(getActivity(), mPlayabledItem) != 0) {
                        mProgramResumePositionDialogFragment = ConfirmationDialogFragment.newInstance(PLAYER_RESUME_PROGRAM_DIALOG_ID, R.string.video_player_resume_last_video_title, R.string.video_player_resume_last_video);
                        mProgramResumePositionDialogFragment.show(getChildFragmentManager(), "ProgramResumePositionDialogFragment");
                    }
                    break;
                case PLAYING:
                    mHolder.play.setImageDrawable(ThemeHelper.getDrawableFromTheme(getActivity(), mGenreType.getTheme(), R.attr.video_player_ic_pause));
                    // The callback lets the EStat reporter read the latest tick position whenever
                    // it asks, not only the value at play time.
                    EStatHelper.playProduct(mProduct, new EStmPositionCallback() {
                        @Override
                        public int getPosition() {
                            return (int) mCurrentPlayerPosition;
                        }
                    });
                    AnalyticsHelper.endJobVideoLoading(getActivity());
                    break;
                case PAUSED:
                    mHolder.play.setImageDrawable(ThemeHelper.getDrawableFromTheme(getActivity(), mGenreType.getTheme(), R.attr.video_player_ic_play));
                    EStatHelper.pauseProduct((int) mCurrentPlayerPosition);
                    break;
                case COMPLETED:
                    // Dropping the time code means the next open starts without the resume dialog,
                    // and onStop skips saving while the status is COMPLETED.
                    PlayabledItemPositionManager.removeTimeCode(getActivity(), mPlayabledItem);
                    // Show recommendation videos
                    showRecommendedVideos();
                    break;
            }

        }
    };

    /**
     * Treats the seek bar progress as a percentage of the player duration, the same scale
     * setPlayerSeekBarProgress writes.
     */
    private SeekBar.OnSeekBarChangeListener mOnSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Progress set by setPlayerSeekBarProgress arrives with fromUser false, so only user
            // drags seek and ticks cannot feed back into seeks.
            if (fromUser) {
                if (mPlayer.getStatus() == Player.Status.PLAYING || mPlayer.getStatus() == Player.Status.PAUSED) {
                    // Example: progress 25 with a 200000 ms duration gives 0.25 × 200000 = 50000
                    // ms.
                    float percentage = ((float) progress) / 100;
                    // Convert the seekbar progress to a player position
                    long playerPosition = (long) (percentage * mPlayer.getDuration());

                    // Seek to seekbar value
                    mPlayer.seekTo(playerPosition);

                    mHolder.currentTime.setText(getTimeText(playerPosition));
                    if (mProduct != null) {
                        // Keeps the title labels and the playlist highlight in step with the
                        // dragged position before the next tick arrives.
                        mCurrentChapter = mProduct.getChapterForPositionInSecond(playerPosition / 1000);
                    }
                    updateChapterViews();
                    PlaylistFragment.setCurrentChapter(getActivity(), mCurrentChapter);
                }
            }
        }
    };

    /**
     * Set true as soon as a show starts and false as soon as a hide starts, before its animation
     * ends, so repeated hide calls do nothing.
     */
    private boolean isContentContainerVisible;
    /**
     * True until the playlist has been opened once after the product loads; a failed load clears
     * it so nothing opens.
     */
    private boolean mShowInitialContent = true;
    /**
     * Posted by shownInitialContentFragment; unchecks the playlist button and slides the content
     * area out.
     */
    private Runnable mAutoHideRunnable = new Runnable() {
        @Override
        public void run() {
            mHolder.playlistButton.setChecked(false);
            hideContentFragment();
        }
    };
    /**
     * Handles the single product load used to fill the chapters and start playback.
     */
    private LoaderManager.LoaderCallbacks<Product> mProductLoaderCallbacks = new LoaderManager.LoaderCallbacks<Product>() {
        @Override
        public void onLoaderReset(Loader<Product> loader) {

        }

        @Override
        public void onLoadFinished(Loader<Product> loader, Product data) {
            // Destroying the loader means this result is handled once, and a later initLoader call
            // starts a fresh load.
            getLoaderManager().destroyLoader(PRODUCT_LOADER_ID);
            mProduct = data;
            // A null product or a null chapter list counts as a failure: panel and chapter buttons
            // are hidden, an error toast is shown and the parent closes the player.
            if (data == null || (data !=null && data.getChapters()==null)) {
                // Error
                mShowInitialContent = false;
                mHolder.playlistButton.setVisibility(View.GONE);
                mHolder.previous.setVisibility(View.GONE);
                mHolder.next.setVisibility(View.GONE);
                Toast.makeText(getActivity(), getString(R.string.error_generic), Toast.LENGTH_SHORT).show();
                // Close player if loading failed
                ((VideoPlayerController) getParentFragment()).hidePlayer();
            } else {
                // Select first chapter

                if (data.getChapters()!=null && data.getChapters().size()>0) {
                    // Chapter 0 is selected before playProduct, so the PREPARED handler seeks to
                    // its start.
                    mCurrentChapter = mProduct.getChapters().get(0);
                } else {
                    // No chapter
                    mHolder.playlistButton.setVisibility(View.GONE);
                    // With an empty chapter list, previous and next are hidden along with the
                    // playlist button.
                    mHolder.previous.setVisibility(View.GONE);
                    mHolder.next.setVisibility(View.GONE);
                }

                // Play product
                playProduct();
                // Runs after the first chapter is picked so the labels show its singer and title.
                updateChapterViews();

                // If controls are already on screen the playlist opens now; otherwise
                // onShowControls opens it later because mShowInitialContent is still true.
                if (areControlsVisible()) {
                    shownInitialContentFragment();
                    mShowInitialContent = false;
                }

            }
        }

        @Override
        public Loader<Product> onCreateLoader(int id, Bundle args) {
            // Loads by the selected item's clip id.
            return new ProductLoader(getActivity(), mPlayabledItem.getClipId());
        }
    };

    /**
     * Only path that fills the arguments onCreate reads, so instances must be created here.
     */
    public static ProgramControllerFragment newInstance(PlayableItem selectedPlayableItem) {
        ProgramControllerFragment programPlayerControllerFragment = new ProgramControllerFragment();

        // Arguments
        Bundle args = new Bundle();
        args.putSerializable(ARG_SELECTED_PLAYABLE_ITEM, selectedPlayableItem);

        programPlayerControllerFragment.setArguments(args);

        return programPlayerControllerFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getArguments must hold the item, so the fragment cannot be built without newInstance.
        mPlayabledItem = (PlayableItem) getArguments().getSerializable(ARG_SELECTED_PLAYABLE_ITEM);

        mGenreType = mPlayabledItem.getGenreType();

        // A resume dialog restored with this fragment is the one its buttons dismiss.
        mProgramResumePositionDialogFragment = (DialogFragment) getChildFragmentManager().findFragmentByTag("ProgramResumePositionDialogFragment");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflating through the genre theme lets the layout resolve theme attributes for this
        // genre.
        ContextThemeWrapper wrappedContext = new ContextThemeWrapper(getActivity(), mGenreType.getTheme());
        View rootView = LayoutInflater.from(wrappedContext).inflate(R.layout.player_program_controls, container, false);

        mHolder = new ViewHolder();

        mHolder.playerTopControls = rootView.findViewById(R.id.video_player_top_header);
        mHolder.playerBottomControls = rootView.findViewById(R.id.video_player_controls);

        // Headers
        // See also
        mHolder.relatedVideosButton = (CheckedTextView) rootView.findViewById(R.id.video_player_see_also);
        // CheckedTextView does not change its checked state on click, so the handler toggles it
        // and acts on the new state.
        mHolder.relatedVideosButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mHolder.relatedVideosButton.toggle();
                if (mHolder.relatedVideosButton.isChecked()) {
                    // The two panel buttons are exclusive: checking one unchecks the other before
                    // its panel replaces the content.
                    mHolder.playlistButton.setChecked(false);
                    // Show related videos list
                    hideAndShowContentFragment(RelatedVideosFragment.newInstance(mPlayabledItem), true);
                } else {
                    hideContentFragment();
                    // Cleared at once; the hide animation still removes the fragment it captured
                    // when it started.
                    mCurrentContentFragment = null;
                }
            }
        });
        // The related-videos button is shown only when the item lists at least one related program
        // id.
        if (mPlayabledItem.getRelatedProgramIds() == null || mPlayabledItem.getRelatedProgramIds().size() == 0) {
            mHolder.relatedVideosButton.setVisibility(View.GONE);
        } else {
            mHolder.relatedVideosButton.setVisibility(View.VISIBLE);
        }

        // Playlist
        mHolder.playlistButton = (CheckedTextView) rootView.findViewById(R.id.video_player_playlist);
        mHolder.playlistButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mHolder.playlistButton.toggle();
                // Show playlist
                if (mHolder.playlistButton.isChecked()) {
                    mHolder.relatedVideosButton.setChecked(false);
                    hideAndShowContentFragment(PlaylistFragment.newInstance(mProduct, mCurrentChapter), true);
                } else {
                    hideContentFragment();
                    mCurrentContentFragment = null;
                }
            }
        });

        // Share
        mHolder.shareButton = (TextView) rootView.findViewById(R.id.video_player_share);
        mHolder.shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share();
            }
        });

        mHolder.playerContent = (FrameLayout) rootView.findViewById(R.id.video_player_content);


        mHolder.artist = (TextView) rootView.findViewById(R.id.video_player_artist);
        mHolder.songName = (TextView) rootView.findViewById(R.id.video_player_song_name);

        // Bottom bar buttons
        mHolder.previous = (ImageView) rootView.findViewById(R.id.video_player_previous);
        mHolder.previous.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mProduct != null) {
                    // With no current chapter indexOf returns -1, so previous asks for index -2,
                    // which playChapterAtIndex ignores.
                    int currentChapterIndex = mProduct.getChapters().indexOf(mCurrentChapter);
                    playChapterAtIndex(currentChapterIndex - 1);
                }
            }
        });

        mHolder.play = (ImageView) rootView.findViewById(R.id.video_player_play);
        mHolder.play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Statuses other than PLAYING and PAUSED leave the button with no effect.
                switch (mPlayer.getStatus()) {
                    case PLAYING:
                        mPlayer.pause();

                        // Pausing also opens the related-videos panel.
                        showRecommendedVideos();
                        break;

                    case PAUSED:
                        mPlayer.play();

                        // Resuming unchecks both panel buttons but closes only the related-videos
                        // panel; a visible playlist stays on screen.
                        mHolder.relatedVideosButton.setChecked(false);
                        mHolder.playlistButton.setChecked(false);

                        // If recommendations were shown
                        if (mCurrentContentFragment instanceof RelatedVideosFragment) {
                            hideContentFragment();
                        }

                        break;
                }
            }
        });
        mHolder.next = (ImageView) rootView.findViewById(R.id.video_player_next);
        mHolder.next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mProduct != null) {
                    // With no current chapter, -1 + 1 gives index 0, so next starts the first
                    // chapter.
                    int currentChapterIndex = mProduct.getChapters().indexOf(mCurrentChapter);
                    playChapterAtIndex(currentChapterIndex + 1);
                }
            }
        });
        // Time seekBar
        mHolder.currentTime = (TextView) rootView.findViewById(R.id.video_player_current_time);
        // Both labels start at 00:00 until the first tick.
        mHolder.currentTime.setText(getTimeText(0));
        mHolder.seekBar = (SeekBar) rootView.findViewById(R.id.video_player_seek_bar);
        mHolder.lowVolumeIndicator = (ImageView) rootView.findViewById(R.id.low_volume_indicator);
        mHolder.endTime = (TextView) rootView.findViewById(R.id.video_player_end_time);
        mHolder.endTime.setText(getTimeText(0));

        // Handed to callers through getVolumeSeekBar, along with the low-volume indicator through
        // getLowVolumeIndicator.
        mHolder.volumeSeekBar = (SeekBar) rootView.findViewById(R.id.video_player_volume_seek_bar);

        // Shrinking the video is handled by the parent controller.
        View reduceVideoSizeView = rootView.findViewById(R.id.video_player_reduce_size);
        reduceVideoSizeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((VideoPlayerController) getParentFragment()).reduceVideoSize();
            }
        });

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs after onCreateView, so the load callbacks can rely on mHolder being set.
        getLoaderManager().initLoader(PRODUCT_LOADER_ID, null, mProductLoaderCallbacks);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The parent must be a VideoPlayerController; registering here means every state change
        // after attach reaches this fragment.
        if (getParentFragment() instanceof VideoPlayerController) {

            mPlayer = ((VideoPlayerController) getParentFragment()).getPlayer();
            mPlayer.addOnTickListener(mOnTickListener);
            mPlayer.addOnStateChangedListener(mPlayerStateChangedListener);

        } else {
            throw new IllegalArgumentException("The parent fragment should implement VideoPlayerHolder !");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Mirrors onAttach so the player holds no listener into a detached fragment.
        mPlayer.removeOnTickListener(mOnTickListener);
        mPlayer.removeOnStateChangedListener(mPlayerStateChangedListener);
        mPlayer = null;
    }

    @Override
    public void onStop() {
        super.onStop();

        // Save program timecode, unless the item played to its end and COMPLETED removed it
        if (mPlayer.getStatus() != Player.Status.COMPLETED) {
            PlayabledItemPositionManager.saveProgramTimeCode(getActivity(), mPlayabledItem, mCurrentPlayerPosition);
        }
        // Cancels a pending auto-hide so it cannot run on a stopped fragment.
        mHandler.removeCallbacksAndMessages(null);
        // Reports a stop with the last tick position each time the fragment stops.
        EStatHelper.stopProduct((int) mCurrentPlayerPosition);
    }

    /**
     * Shows the chapter's singer and title, or the item name and an empty song name when no
     * chapter is current.
     */
    private void updateChapterViews() {
        if (mCurrentChapter != null) {
            mHolder.artist.setText(mCurrentChapter.getSinger());
            mHolder.songName.setText(mCurrentChapter.getTitle());
        } else {
            mHolder.artist.setText(mPlayabledItem.getName());
            mHolder.songName.setText("");
        }
    }

    /**
     * These accessors return views from mHolder, so they are null-safe only after onCreateView has
     * run.
     */
    @Override
    public SeekBar getVolumeSeekBar() {
        return mHolder.volumeSeekBar;
    }

    @Override
    public View getTopControlsContainer() {
        return mHolder.playerTopControls;
    }

    @Override
    public View getBottomControlsContainer() {
        return mHolder.playerBottomControls;
    }

    /**
     * Acts only once the product is loaded and no panel is showing: the first call opens the
     * initial playlist, later calls rebuild whichever panel's button is still checked.
     */
    @Override
    public void onShowControls() {
        if (mProduct != null && !isContentContainerVisible) {

            if (mShowInitialContent) {
                shownInitialContentFragment();

            } else if (mHolder.playlistButton.isChecked() || mHolder.relatedVideosButton.isChecked()) {
                // Is no content was visible
                if (mHolder.playlistButton.isChecked()) {
                    mCurrentContentFragment = PlaylistFragment.newInstance(mProduct, mCurrentChapter);
                } else if (mHolder.relatedVideosButton.isChecked()) {
                    mCurrentContentFragment = RelatedVideosFragment.newInstance(mPlayabledItem);
                }
                hideAndShowContentFragment(mCurrentContentFragment, true);

            }
        }
    }

    /**
     * Panel buttons keep their checked state here, which is what lets onShowControls restore the
     * same panel.
     */
    @Override
    public void onHideControls() {
        hideContentFragment();
    }

    /**
     * Checks the related-videos button but leaves the playlist button as it is.
     */
    private void showRecommendedVideos() {
        mHolder.relatedVideosButton.setChecked(true);
        // Show related videos list
        hideAndShowContentFragment(RelatedVideosFragment.newInstance(mPlayabledItem), true);
    }

    /**
     * The playlist opens only when chapters exist, but the auto-hide is always posted; it is
     * posted after the show because showContentFragment cancels pending auto-hide callbacks.
     */
    private void shownInitialContentFragment() {
        // Controls are visible, we should show playlist if any
        mShowInitialContent = false;
        mHolder.relatedVideosButton.setChecked(false);
        // Now show this content and auto hide it
        if (mProduct.getChapters()!=null && mProduct.getChapters().size() > 0) {
            mHolder.playlistButton.setChecked(true);
            hideAndShowContentFragment(PlaylistFragment.newInstance(mProduct, mCurrentChapter), true);
        }
        // Then hide content after 10 seconds
        mHandler.postDelayed(mAutoHideRunnable, 10000);
    }

    /**
     * Sends plain text built from the item name and clip id through the system chooser.
     */
    private void share() {
        // Share link
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
        shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.video_player_share_program, mPlayabledItem.getName(), mPlayabledItem.getClipId()));
        startActivity(Intent.createChooser(shareIntent, getString(R.string.video_player_share)));
    }

    /**
     * Example: 125400 ms gives 125 s, so 02:05; minutes are not wrapped at 60, so 3725000 ms
     * prints 62:05.
     */
    @SuppressLint("DefaultLocale")
    private static String getTimeText(long timeInMilliSeconds) {
        long seconds = (timeInMilliSeconds / 1000) % 60;
        long minutes = (timeInMilliSeconds / 1000) / 60;
        return String.format("%02d:%02d", minutes, seconds);
    }

    /**
     * Any pending auto-hide is cancelled; a visible panel slides out first and the new one is
     * shown from that animation's end callback, otherwise it is shown at once.
     */
    private void hideAndShowContentFragment(final Fragment fragment, final boolean animate) {
        mHandler.removeCallbacks(mAutoHideRunnable);

        if (isContentContainerVisible) {
            // Hide content then show new content
            hideContentFragment(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    showContentFragment(fragment, animate);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        } else {
            // Just show content
            showContentFragment(fragment, animate);
        }
    }

    private void showContentFragment(Fragment fragment, boolean animate) {
        mHandler.removeCallbacks(mAutoHideRunnable);

        // Shows when the fragment differs from the current one, or when it is the current one but
        // its container is flagged hidden during a dismiss.
        if (fragment != mCurrentContentFragment || (fragment == mCurrentContentFragment && !isContentContainerVisible)) {
            // This fragment is not displayed or is currently under dismiss animation
            mCurrentContentFragment = fragment;

            // Show content
            isContentContainerVisible = true;

            // The fragment the manager holds is compared with the target, so the replace and
            // slide-in run only when the target is not already in the container.
            Fragment currentContentFragment = getChildFragmentManager().findFragmentById(R.id.video_player_content);
            final FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            if (currentContentFragment != mCurrentContentFragment) {
                ft.replace(R.id.video_player_content, fragment).commit();

                if (animate) {
                    // Animate content fragment
                    Animation showAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_right);
                    showAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // Sets the flag again at the end of the slide-in.
                            isContentContainerVisible = true;
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });
                    mHolder.playerContent.startAnimation(showAnimation);
                }
            }
        }
    }

    private void hideContentFragment() {
        hideContentFragment(null);
    }

    /**
     * Clears the flag at once, slides the container out, and removes the fragment only when the
     * animation ends; an optional listener is chained after that work.
     */
    private void hideContentFragment(Animation.AnimationListener animationListener) {
        mHandler.removeCallbacks(mAutoHideRunnable);

        if (isContentContainerVisible) {
            // Captured so the fragment removed at the end is the one visible when the hide began,
            // even if the field changes meanwhile.
            final Fragment contentFragment = mCurrentContentFragment;
            // Animate  content fragment
            Animation hideAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_right);
            final Animation.AnimationListener finalAnimationListener = animationListener;
            hideAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    if (finalAnimationListener != null) {
                        finalAnimationListener.onAnimationStart(animation);
                    }
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (contentFragment != null) {
                        getChildFragmentManager().beginTransaction().remove(contentFragment).commit();
                        mCurrentContentFragment = null;
                    }
                    isContentContainerVisible = false;

                    // Forwarded after the removal and flag reset, so a chained showContentFragment
                    // finds the container hidden and its fragment survives the reset of
                    // mCurrentContentFragment.
                    if (finalAnimationListener != null) {
                        finalAnimationListener.onAnimationEnd(animation);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                    if (finalAnimationListener != null) {
                        finalAnimationListener.onAnimationRepeat(animation);
                    }
                }
            });
            // Cleared before the animation starts, so a second hide call during the slide-out does
            // nothing.
            isContentContainerVisible = false;
            mHolder.playerContent.startAnimation(hideAnimation);
        }
    }

    /**
     * Writes the position as a percentage of the duration: 30000 ms of 120000 ms gives 25; a zero
     * or unknown duration leaves the bar as it is.
     */
    private void setPlayerSeekBarProgress(long positionInMilis) {
        if (mPlayer.getDuration() > 0) {
            float percentage = ((float) positionInMilis) / ((float) mPlayer.getDuration()) * 100;
            // Update seekbar
            mHolder.seekBar.setProgress((int) percentage);
        }
    }

    /**
     * Indexes outside the chapter list, such as -1 from previous on the first chapter, are
     * ignored.
     */
    private void playChapterAtIndex(int index) {
        if (index > -1 && index < mProduct.getChapters().size()) {
            final Chapter chapter = mProduct.getChapters().get(index);
            playChapter(chapter);
        }
    }

    /**
     * Updates views and the playlist highlight at once; the seek happens now only when the player
     * is past PREPARING and INITIALIZING, otherwise the PREPARED handler seeks to mCurrentChapter.
     */
    public void playChapter(final Chapter chapter) {
        mCurrentChapter = chapter;
        setPlayerSeekBarProgress(mCurrentChapter.getPosition() * 1000L);
        PlaylistFragment.setCurrentChapter(getActivity(), chapter);
        updateChapterViews();
        // Reset text time
        mHolder.currentTime.setText(getTimeText(chapter.getPosition() * 1000L));
        // Is prepared ?
        if (mPlayer.getStatus()!=Player.Status.PREPARING && mPlayer.getStatus() != Player.Status.INITIALIZING) {
            mPlayer.seekTo(mCurrentChapter.getPosition() * 1000L);
        }
    }

    /**
     * Sends the stats hits and starts the loading job before setUri, since the player's PLAYING
     * state ends that job; onRetryOnError calls it again.
     */
    private void playProduct() {
        // Send EStat hit
        EStatHelper.sendHit(mProduct.getEStatTag());
        // Start Analytics job
        AnalyticsHelper.startJobVideoLoading(getActivity(), mPlayabledItem.getClipId());
        // Send Graphite metrc
        GraphiteStats.playVideo();

        // Play product
        Uri videoUri = Uri.parse(mProduct.getVideoUrl());
        mPlayer.setUri(videoUri);
    }

    @Override
    public ImageView getLowVolumeIndicator() {
        return mHolder.lowVolumeIndicator;
    }

    @Override
    public int getThemeId() {
        return mGenreType.getTheme();
    }

    /**
     * Seeks to the saved time code, which is in milliseconds like the tick positions, then
     * dismisses the dialog, allowing state loss.
     */
    @Override
    public void onConfirm(int dialogId, Bundle bundle) {
        super.onConfirm(dialogId, bundle);

        if (dialogId == PLAYER_RESUME_PROGRAM_DIALOG_ID) {
            // Get program time position
            long programTimeCode = PlayabledItemPositionManager.getProgramTimeCode(getActivity(), mPlayabledItem);
            // Set time code
            mPlayer.seekTo(programTimeCode);

            // Dimiss dialog
            mProgramResumePositionDialogFragment.dismissAllowingStateLoss();
        }
    }

    /**
     * Declining only dismisses the dialog; playback goes on from the chapter position chosen at
     * PREPARED.
     */
    @Override
    public void onCancel(int dialogId) {
        super.onCancel(dialogId);

        if (dialogId == PLAYER_RESUME_PROGRAM_DIALOG_ID) {
            // Dimiss dialog
            mProgramResumePositionDialogFragment.dismissAllowingStateLoss();
        }
    }

    @Override
    public void onRetryOnError() {
        playProduct();
    }

    /**
     * Keeps the views found once in onCreateView so listeners and callbacks need no repeated
     * lookups.
     */
    private static class ViewHolder {
        // Player controls
        View playerTopControls;
        View playerBottomControls;

        CheckedTextView relatedVideosButton;
        CheckedTextView playlistButton;
        TextView shareButton;

        FrameLayout playerContent;

        ImageView previous;
        ImageView play;
        ImageView next;

        TextView currentTime;
        SeekBar seekBar;
        ImageView lowVolumeIndicator;
        TextView endTime;

        SeekBar volumeSeekBar;

        TextView artist;
        TextView songName;
    }
}
