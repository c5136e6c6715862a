/*
 * Drives the on-screen controls for a live channel stream inside a parent fragment that supplies
 * the shared Player. The view is a bare FrameLayout whose content updateTheme re-inflates under
 * the channel genre's theme, keeping the channels toggle state across rebuilds. The first
 * onShowControls opens the channel list for ten seconds through a delayed runnable, and every show
 * starts the EPG loader that fills in the current program title; onHideControls slides the list
 * out and destroys that loader. A player state listener, registered from onAttach to onDetach,
 * swaps the play/pause icon, and playLive hands the channel URL to the player on a later handler
 * turn.
 */
package fr.m6.m6musicplayer.fragment.player;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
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

import com.sollevia.m6.media.Player;

import fr.m6.m6musicplayer.R;
import fr.m6.m6musicplayer.helper.EStatHelper;
import fr.m6.m6musicplayer.helper.ThemeHelper;
import fr.m6.m6musicplayer.loader.LiveEpgLoader;
import fr.m6.m6musicplayer.manager.AppLaunchManager;
import fr.m6.m6musicplayer.model.LiveChannel;
import fr.m6.m6musicplayer.model.LiveEpgProgram;
import fr.m6.m6musicplayer.util.GraphiteStats;

import java.util.HashMap;

public class LiveControllerFragment extends AbstractPlayerControllerFragment {
    /**
     * 10 * 1000 = 10000 ms, how long the initially opened channel list stays before
     * mAutoHideRunnable closes it.
     */
    private static final long AUTO_HIDE_DELAY = 10 * 1000L;

    /**
     * One Bundle key serves both the creation arguments and the saved instance state.
     */
    private static final String ARG_LIVE_CHANNEL = "ARG_LIVE_CHANNEL";

    /**
     * The EPG loader is created in onShowControls and destroyed in onHideControls, so each show
     * after a hide fetches fresh data.
     */
    private static final int EPG_LOADER_ID = 1;

    private ViewHolder mHolder;

    private LiveChannel mCurrentLiveChannel;
    private Fragment mCurrentContentFragment;

    /**
     * Set by showContentFragment and cleared at the start of hideContentFragment; setLiveChannel
     * uses it to decide whether to swap the list at once.
     */
    private boolean mIsContentContainerVisible = false;

    /**
     * Carries both the auto-hide timer and the deferred setUri; onStop removes every pending
     * callback on it.
     */
    private Handler mHandler = new Handler();

    /**
     * True until the first onShowControls, which opens the list with the auto-hide timer instead
     * of restoring earlier content.
     */
    private boolean mHasToShowInitialContent = true;

    /**
     * Limits the stat sent from onShowControls to one per fragment instance; channel switches send
     * their own from setLiveChannel.
     */
    private boolean mSendInteractiveLiveStat = true;

    /**
     * Unchecking the toggle before hiding keeps the button in step with the list, so
     * onShowControls will not reopen it later.
     */
    private Runnable mAutoHideRunnable = new Runnable() {
        @Override
        public void run() {
            mHolder.channels.setChecked(false);
            hideContentFragment();
        }
    };

    /**
     * The channel goes into the arguments so onCreate can read it back when the system recreates
     * the fragment.
     */
    public static LiveControllerFragment newInstance(LiveChannel liveChannel) {
        LiveControllerFragment fragment = new LiveControllerFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_LIVE_CHANNEL, liveChannel);
        fragment.setArguments(args);

        return fragment;
    }

    private Player mPlayer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A fresh fragment reads the arguments; a recreated one reads the saved state, which holds
        // the latest channel.
        if (savedInstanceState == null) {
            mCurrentLiveChannel = (LiveChannel) getArguments().getSerializable(ARG_LIVE_CHANNEL);
        } else {
            mCurrentLiveChannel = (LiveChannel) savedInstanceState.getSerializable(ARG_LIVE_CHANNEL);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The channel playing, which setLiveChannel may have changed since the arguments.
        outState.putSerializable(ARG_LIVE_CHANNEL, mCurrentLiveChannel);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returning a plain container lets updateTheme swap the themed layout inside it later
        // without replacing the fragment's root view.
        ViewGroup rootViewGroup = new FrameLayout(getActivity());
        mHolder = new ViewHolder();
        mHolder.rootViewGroup = rootViewGroup;

        // The layout is inflated here through a themed context rather than the given inflater,
        // because the theme depends on the channel's genre.
        updateTheme(mCurrentLiveChannel.getGenreType().getTheme());

        return rootViewGroup;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Only a fresh fragment prepares a list; after recreation the field stays null until the
        // controls are shown.
        if (savedInstanceState == null) {
            mCurrentContentFragment = LiveChannelsFragment.newInstance(mCurrentLiveChannel);
        }

        // Runs on every activity creation, so a recreated fragment restarts the stream for the
        // saved channel.
        playLive();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The Player comes from the parent, so the parent must implement VideoPlayerController;
        // pairing with onDetach keeps the listener registered exactly while attached.
        if (!(getParentFragment() instanceof VideoPlayerController)) {
            throw new IllegalArgumentException("The parent fragment should implement VideoPlayerHolder !");
        }

        mPlayer = ((VideoPlayerController) getParentFragment()).getPlayer();
        mPlayer.addOnStateChangedListener(mPlayerStateChangedListener);
    }

    @Override
    public void onDetach() {
        super.onDetach();

        mPlayer.removeOnStateChangedListener(mPlayerStateChangedListener);
        mPlayer = null;
    }

    /**
     * The toggle state is read from the old view before removeAllViews and put back on the new
     * one; on the first call mHolder.channels is null, so the toggle starts unchecked.
     */
    private void updateTheme(int theme) {
        boolean isChannelsChecked = false;
        if (mHolder.channels != null) {
            isChannelsChecked = mHolder.channels.isChecked();
        }

        mHolder.rootViewGroup.removeAllViews();

        ContextThemeWrapper contextWrapper = new ContextThemeWrapper(getActivity(), theme);
        LayoutInflater themedInflater = LayoutInflater.from(contextWrapper);
        // The container is passed for layout params with attachToRoot false, and the view is then
        // added explicitly.
        View view = themedInflater.inflate(R.layout.player_live_controls, mHolder.rootViewGroup, false);
        mHolder.rootViewGroup.addView(view);

        mHolder.contentContainer = (ViewGroup) view.findViewById(R.id.video_player_content);

        mHolder.videoPlayerControls = (ViewGroup) view.findViewById(R.id.video_player_controls);
        mHolder.videoPlayerTopControls = (ViewGroup) view.findViewById(R.id.video_player_top_header);

        mHolder.artistName = (TextView) view.findViewById(R.id.video_player_artist);

        mHolder.play = (ImageView) view.findViewById(R.id.video_player_play);
        mHolder.play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // PLAYING pauses, PAUSED resumes, STOPPED only calls EStatHelper.stopLive, and any
                // other status does nothing.
                switch (mPlayer.getStatus()) {
                    case STOPPED:
                        EStatHelper.stopLive();
                        break;
                    case PLAYING:
                        mPlayer.pause();
                        break;
                    case PAUSED:
                        mPlayer.play();
                        break;
                }
            }
        });

        mHolder.volumeSeekBar = (SeekBar) view.findViewById(R.id.video_player_volume_seek_bar);

        View reduceVideoSizeView = view.findViewById(R.id.video_player_reduce_size);
        reduceVideoSizeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((VideoPlayerController) getParentFragment()).reduceVideoSize();
            }
        });

        mHolder.lowVolumeIndicator = (ImageView) view.findViewById(R.id.low_volume_indicator);

        mHolder.channels = (CheckedTextView) view.findViewById(R.id.video_player_channels);
        mHolder.channels.setChecked(isChannelsChecked);
        mHolder.channels.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggling first makes isChecked report the new state; unchecking also clears
                // mCurrentContentFragment so onShowControls will not bring the list back.
                mHolder.channels.toggle();
                if (mHolder.channels.isChecked()) {
                    showContentFragment(LiveChannelsFragment.newInstance(mCurrentLiveChannel), true);
                } else {
                    hideContentFragment();
                    mCurrentContentFragment = null;
                }
            }
        });

        onThemeUpdated();
    }

    /**
     * The auto-hide is posted after showContentFragment because that method removes any pending
     * auto-hide first.
     */
    private void shownInitialContentFragment() {
        mHolder.channels.setChecked(true);
        showContentFragment(LiveChannelsFragment.newInstance(mCurrentLiveChannel), true);

        mHandler.postDelayed(mAutoHideRunnable, AUTO_HIDE_DELAY);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // The state listener and the EPG callbacks test mHolder for null, so events arriving after
        // the view is gone are ignored.
        mHolder = null;
    }

    @Override
    public void onStop() {
        super.onStop();

        // Leaving the screen records the live stop and drops any pending auto-hide or deferred
        // setUri.
        EStatHelper.stopLive();
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public SeekBar getVolumeSeekBar() {
        return mHolder.volumeSeekBar;
    }

    @Override
    public View getTopControlsContainer() {
        return mHolder.videoPlayerTopControls;
    }

    @Override
    public View getBottomControlsContainer() {
        return mHolder.videoPlayerControls;
    }

    @Override
    public void onShowControls() {
        // After the first show, the remembered list reopens only while the channels toggle is
        // still checked.
        if (mHasToShowInitialContent) {
            shownInitialContentFragment();
            mHasToShowInitialContent = false;
        } else if (mCurrentContentFragment != null && mHolder.channels.isChecked()) {
            showContentFragment(mCurrentContentFragment, true);
        }

        // initLoader reuses a running loader with this ID; because onHideControls destroys it, a
        // show after a hide creates a new one.
        getLoaderManager().initLoader(EPG_LOADER_ID, null, mEpgLoaderCallbacks);

        // Send interactive live stat
        if (mSendInteractiveLiveStat) {
            mSendInteractiveLiveStat = false;
            sendPlayLiveStats();
        }
    }

    @Override
    public void onHideControls() {
        hideContentFragment();
        getLoaderManager().destroyLoader(EPG_LOADER_ID);
    }

    /**
     * Null and the channel already playing (by equals) are ignored; otherwise the controls are
     * re-themed, the list is rebuilt and swapped in without animation if visible, and playback and
     * stats restart.
     */
    public void setLiveChannel(LiveChannel liveChannel) {
        if (liveChannel != null && !liveChannel.equals(mCurrentLiveChannel)) {
            updateTheme(liveChannel.getGenreType().getTheme());

            mCurrentLiveChannel = liveChannel;
            mCurrentContentFragment = LiveChannelsFragment.newInstance(mCurrentLiveChannel);

            if (mIsContentContainerVisible) {
                showContentFragment(mCurrentContentFragment, false);
            }
            playLive();
            sendPlayLiveStats();
        }
    }

    private void playLive() {
        // The URI is parsed now but handed to the player in a posted runnable, so setUri runs
        // after the current callback returns; onStop cancels it if still pending.
        final Uri videoUri = Uri.parse(mCurrentLiveChannel.getUrl());

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mPlayer.setUri(videoUri);
            }
        });
    }

    private void showContentFragment(Fragment fragment, boolean animate) {
        // Showing any content cancels the auto-hide, so only the initial list closes by itself.
        mHandler.removeCallbacks(mAutoHideRunnable);

        mCurrentContentFragment = fragment;
        mIsContentContainerVisible = true;

        Fragment oldFragment = getChildFragmentManager().findFragmentById(R.id.video_player_content);

        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        if (animate) {
            transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_right);
        }
        // Reshowing the instance already in the container commits nothing; a new instance from
        // newInstance always replaces the old one.
        if (oldFragment != mCurrentContentFragment) {
            transaction.replace(R.id.video_player_content, fragment).commit();
        }
    }

    private void hideContentFragment() {
        mHandler.removeCallbacks(mAutoHideRunnable);

        // The visible flag is cleared before the animation ends, so a second call during the slide
        // does nothing.
        if (mCurrentContentFragment != null && mIsContentContainerVisible) {
            // The fragment is captured now, so the removal at animation end targets this one even
            // if mCurrentContentFragment changes meanwhile.
            final Fragment currentContent = mCurrentContentFragment;

            Animation hideAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_right);
            hideAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Removal waits for the end of the slide so the list stays drawn while it
                    // moves out.
                    getChildFragmentManager().beginTransaction().remove(currentContent).commit();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            mIsContentContainerVisible = false;
            mHolder.contentContainer.startAnimation(hideAnimation);
        }
    }

    /**
     * The loader maps each live channel from the app launch configuration to its current program;
     * a null map leaves the label unchanged.
     */
    private LoaderManager.LoaderCallbacks<HashMap<LiveChannel, LiveEpgProgram>> mEpgLoaderCallbacks = new LoaderManager.LoaderCallbacks<HashMap<LiveChannel, LiveEpgProgram>>() {
        @Override
        public Loader<HashMap<LiveChannel, LiveEpgProgram>> onCreateLoader(int id, Bundle args) {
            return new LiveEpgLoader(getActivity(), AppLaunchManager.getInstance().getAppLaunch(getActivity()).getLiveChannels());
        }

        @Override
        public void onLoadFinished(Loader<HashMap<LiveChannel, LiveEpgProgram>> loader, HashMap<LiveChannel, LiveEpgProgram> liveEpgProgramMap) {
            if (liveEpgProgramMap != null) {
                // HashMap lookup relies on LiveChannel's equals and hashCode, the same equality
                // setLiveChannel uses to detect a new channel.
                LiveEpgProgram currentLiveEpgProgram = liveEpgProgramMap.get(mCurrentLiveChannel);
                if (mHolder != null && currentLiveEpgProgram != null) {
                    mHolder.artistName.setText(currentLiveEpgProgram.getTitle());
                } else if (mHolder != null && currentLiveEpgProgram == null) {
                    mHolder.artistName.setText(R.string.video_player_live_epg_info_not_available);
                }
            }
        }

        @Override
        public void onLoaderReset(Loader<HashMap<LiveChannel, LiveEpgProgram>> loader) {
        }
    };

    private Player.OnStateChangedListener mPlayerStateChangedListener = new Player.OnStateChangedListener() {
        @Override
        public void onStateChanged(Player player, Player.Status status) {
            // Only PLAYING and PAUSED change the icon, which is taken from the current channel's
            // theme. The player outlives this fragment's view, so the icon waits for a view.
            if (mHolder == null) {
                return;
            }
            switch (status) {
                case PLAYING:
                    mHolder.play.setImageDrawable(ThemeHelper.getDrawableFromTheme(getActivity(), mCurrentLiveChannel.getGenreType().getTheme(), R.attr.video_player_ic_pause));
                    break;
                case PAUSED:
                    mHolder.play.setImageDrawable(ThemeHelper.getDrawableFromTheme(getActivity(), mCurrentLiveChannel.getGenreType().getTheme(), R.attr.video_player_ic_play));
                    break;
            }
        }
    };

    /**
     * Sends a hit tagged with the genre's stat name, a live play event for the channel, and a
     * video play count.
     */
    private void sendPlayLiveStats() {
        String interactiveLiveType = mCurrentLiveChannel.getGenreType().getEStatLiveName();
        EStatHelper.sendHit("live", interactiveLiveType, interactiveLiveType, "M6_music_hits");

        EStatHelper.playLive(mCurrentLiveChannel);

        GraphiteStats.playVideo();
    }

    @Override
    public ImageView getLowVolumeIndicator() {
        return mHolder.lowVolumeIndicator;
    }

    @Override
    public int getThemeId() {
        // Derived from the current channel's genre each time rather than stored.
        return mCurrentLiveChannel.getGenreType().getTheme();
    }

    @Override
    public void onRetryOnError() {
        // A retry reloads the current channel's URL through the same deferred path as the initial
        // start.
        playLive();
    }

    /**
     * References into the themed layout; updateTheme refills them on each rebuild and
     * onDestroyView drops the holder.
     */
    private static class ViewHolder {
        ViewGroup rootViewGroup;
        ViewGroup videoPlayerControls;
        ViewGroup videoPlayerTopControls;

        TextView artistName;

        ImageView play;

        SeekBar volumeSeekBar;
        ImageView lowVolumeIndicator;

        CheckedTextView channels;

        ViewGroup contentContainer;
    }
}
