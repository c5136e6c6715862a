/*
 * Base class for video player overlays. Their top and bottom control bars slide in and out
 * together, and they carry a volume seek bar and a speaker icon, while subclasses supply the views
 * and the theme. The bars start invisible; after the first layout they are slid off screen at once
 * and, if a show was requested earlier, slid back in. Volume is read and written through the
 * parent fragment as a VideoVolumeManager, and the parent must also be a VideoPlayerController
 * whose player reports state changes here. The first player error retries automatically; a later
 * error opens a confirmation dialog, where confirm retries and cancel hides the player.
 */
package fr.m6.m6musicplayer.fragment.player;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.sollevia.m6.media.Player;

import fr.m6.m6musicplayer.R;
import fr.m6.m6musicplayer.fragment.dialog.ConfirmationDialogFragment;
import fr.m6.m6musicplayer.helper.ThemeHelper;
import fr.m6.m6musicplayer.manager.PreferencesManager;
import fr.m6.m6musicplayer.util.GraphiteStats;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractPlayerControllerFragment extends Fragment implements PlayerControls, ConfirmationDialogFragment.OnConfirmationDialogFragmentListener {

    /**
     * The no-argument showControls and hideControls use this duration; the first-layout hide uses
     * 0 instead.
     */
    private static final long SLIDE_ANIMATION_DURATION = 300;

    private static final int PLAYER_ERROR_DIALOG_ID = 300;

    /**
     * Kept so onConfirm and onCancel can dismiss the dialog that called them.
     */
    private DialogFragment mPlayerErrorDialogFragment;

    public abstract View getBottomControlsContainer();

    public abstract View getTopControlsContainer();

    public abstract SeekBar getVolumeSeekBar();

    public abstract ImageView getLowVolumeIndicator();

    public abstract void onShowControls();

    public abstract void onHideControls();

    public abstract int getThemeId();

    /**
     * Records whether the controls should appear once the view is first laid out. Every show sets
     * it and every hide clears it.
     */
    private boolean mShouldShowControlsOnFirstLayout = false;
    /**
     * Starts true although the containers begin invisible. This lets the first-layout hide pass
     * its visibility check and move them off screen.
     */
    private boolean mAreControlsVisible = true;

    /**
     * Counts player errors. Only while it is still zero does an error retry without asking.
     */
    private int mRetryOnErrorCount = 0;

    /**
     * Static, so the system-volume default is applied at most once per process, across all
     * instances.
     */
    private static boolean sSetDefaultSoundVolume = true;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Both bars stay hidden until the first layout has moved them off screen.
        getTopControlsContainer().setVisibility(View.INVISIBLE);
        getBottomControlsContainer().setVisibility(View.INVISIBLE);
        // An error dialog restored with this fragment is the one its buttons dismiss.
        mPlayerErrorDialogFragment = (DialogFragment) getChildFragmentManager().findFragmentByTag("PlayerErrorDialogFragment");

        // Wait for the view to be layout for determining controls heights
        getView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (getView() != null) {
                    // Removed at once so this runs only for the first layout.
                    getView().getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    if (mShouldShowControlsOnFirstLayout) {
                        // A zero-length hide moves both bars off screen by their measured heights.
                        // Its end listener then slides them back in with the normal duration.
                        hideControls(0, new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                showControls();
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {
                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {
                            }
                        });
                    } else {
                        // Leaves the bars off screen and invisible until a later show.
                        hideControls(0, null);
                    }
                }
            }
        });
        // Sets up the volume range and listener once the view exists. Subclasses can call it again
        // because it is protected.
        onThemeUpdated();
    }

    protected void onThemeUpdated() {
        // A range of 100 makes progress equal the volume percentage, so progress 40 means 40%.
        getVolumeSeekBar().setMax(100);
        getVolumeSeekBar().setProgress(getVolumePercentage());

        getVolumeSeekBar().setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Programmatic changes are ignored, such as the setProgress in updateVolumeView,
                // so they never write the volume back.
                if (fromUser) {
                    // The seek bar is in percent
                    setVolume(progress);
                    // The volume is read back from the parent rather than taken from progress, so
                    // the icon matches the value the parent reports.
                    int volumePercentage = getVolumePercentage();
                    updateSpeakersViews(volumePercentage);
                }
            }
        });
    }

    protected int getVolumePercentage() {
        // The parent is cast without a check, so it must implement VideoVolumeManager.
        return ((VideoVolumeManager) getParentFragment()).getVolumePercentage();
    }

    protected void setVolume(float volume) {
        ((VideoVolumeManager) getParentFragment()).setVolume(volume);
    }

    @Override
    public void showControls() {
        showControls(SLIDE_ANIMATION_DURATION, null);
    }

    private void showControls(long duration, Animator.AnimatorListener listener) {
        // Set even when the bars are already visible. This lets a show requested before layout be
        // replayed by the first-layout listener.
        mShouldShowControlsOnFirstLayout = true;
        // A repeated show does nothing, so animations do not stack.
        if (!mAreControlsVisible) {
            mAreControlsVisible = true;
            AnimatorSet animatorSet = new AnimatorSet();
            if (listener != null) {
                animatorSet.addListener(listener);
            }

            List<Animator> animations = new ArrayList<>();
            // The bottom bar moves up by its height and the top bar down by its height, each back
            // to where the hide left it.
            animations.add(getTranslationUpAnimator(getBottomControlsContainer(), true, duration));
            animations.add(getTranslationDownAnimator(getTopControlsContainer(), true, duration));
            animatorSet.playTogether(animations);
            animatorSet.start();
            onShowControls();

            /**
             * The first time the controls are shown with a muted volume, the system volume
             * level is applied instead */
            if (sSetDefaultSoundVolume && getVolumePercentage() == 0) {
                setVolume(PreferencesManager.getSystemVolumeInPercent(getActivity()));
                sSetDefaultSoundVolume = false;
            }
            // Refreshes the seek bar and icon, including after the default volume above has been
            // applied.
            updateVolumeView();
        }
    }

    @Override
    public void hideControls() {
        hideControls(SLIDE_ANIMATION_DURATION, null);
    }

    private void hideControls(long duration, Animator.AnimatorListener listener) {
        mShouldShowControlsOnFirstLayout = false;
        // Before the first layout, as for a show, only the flag is recorded.
        if (mAreControlsVisible && getView() != null && getView().isLaidOut()) {
            // Cleared before animating, so toggleControls sees the new state at once.
            mAreControlsVisible = false;
            AnimatorSet animatorSet = new AnimatorSet();
            if(listener != null) {
                animatorSet.addListener(listener);
            }

            List<Animator> animations = new ArrayList<>();
            // Example: a bottom bar at y 500 with height 80 goes from 500 to 580, and the next
            // show brings it from 580 back to 500.
            animations.add(getTranslationDownAnimator(getBottomControlsContainer(), false, duration));
            animations.add(getTranslationUpAnimator(getTopControlsContainer(), false, duration));
            animatorSet.playTogether(animations);
            animatorSet.start();
            onHideControls();
        }
    }

    @Override
    public void toggleControls() {
        // The decision rests on the flag, not on the views, so it follows the last show or hide
        // even while that slide is still running.
        if (mAreControlsVisible) {
            hideControls();
        } else {
            showControls();
        }
    }

    public boolean areControlsVisible() {
        return mAreControlsVisible;
    }

    @Override
    public void updateVolumeView() {
        int volumePercentage = getVolumePercentage();
        getVolumeSeekBar().setProgress(volumePercentage);
        updateSpeakersViews(volumePercentage);
    }

    private void updateSpeakersViews(int volumePercentage) {
        final int loudSpeakerAttr;
        // Zero selects the mute icon; any other level up to 100 selects the same low-volume icon.
        if (volumePercentage == 0) {
            loudSpeakerAttr = R.attr.video_player_speaker_mute;
        } else {
            loudSpeakerAttr = R.attr.video_player_speaker_low;
        }
        // The drawable is resolved from the subclass theme through the attribute, so each theme
        // supplies its own icons.
        Drawable speaker = ThemeHelper.getDrawableFromTheme(getActivity(), getThemeId(),
                loudSpeakerAttr);
        getLowVolumeIndicator().setImageDrawable(speaker);
    }

    private static ObjectAnimator getTranslationUpAnimator(final View view, final boolean isVisible, long duration) {
        // The target is the view's current y minus its height, so the move is relative to wherever
        // the view is now.
        return getTranslationYAnimator(view, isVisible, view.getY() - view.getHeight(), duration);
    }

    private static ObjectAnimator getTranslationDownAnimator(final View view, final boolean isVisible, long duration) {
        return getTranslationYAnimator(view, isVisible, view.getY() + view.getHeight(), duration);
    }

    private static ObjectAnimator getTranslationYAnimator(final View view, final boolean isVisible, float toY, long duration) {

        // A view being shown is made visible before it moves, so the slide in can be seen.
        if (isVisible) {
            view.setVisibility(View.VISIBLE);
        }

        // Animates the y property from the current position to toY over the given duration.
        ObjectAnimator animation = ObjectAnimator.ofFloat(view, "y", view.getY(), toY);
        animation.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // A view being hidden becomes INVISIBLE only after the slide out ends. INVISIBLE
                // keeps the view's layout space.
                if (!isVisible) {
                    view.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animation.setDuration(duration);
        return animation;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Attaching fails at once unless the parent is a VideoPlayerController, since the listener
        // registration here and onCancel both cast to it.
        if (!(getParentFragment() instanceof VideoPlayerController)) {
            throw new IllegalArgumentException("The parent fragment should implement VideoPlayerHolder !");
        }

        Player player = ((VideoPlayerController) getParentFragment()).getPlayer();
        // Registered here and removed in onDetach, so state changes arrive only while the fragment
        // is attached.
        player.addOnStateChangedListener(mPlayerOnStateChangedListener);
    }

    @Override
    public void onDetach() {
        super.onDetach();

        Player player = ((VideoPlayerController) getParentFragment()).getPlayer();
        if (player != null) {
            player.removeOnStateChangedListener(mPlayerOnStateChangedListener);
        }
    }

    private Player.OnStateChangedListener mPlayerOnStateChangedListener = new Player.OnStateChangedListener() {
        @Override
        public void onStateChanged(Player player, Player.Status status) {
            switch (status) {
                case ERROR: {
                    // Every error is reported with the player's code, whether or not it is
                    // retried.
                    GraphiteStats.errorVideo(player.getLastErrorCode());
                    // On the first error the count is 0, so playback retries silently. On the
                    // second and later errors the count is 1 or more, and the user is asked
                    // through the dialog.
                    if (mRetryOnErrorCount == 0) {
                        onRetryOnError();
                    } else {
                        mPlayerErrorDialogFragment = ConfirmationDialogFragment
                                .newInstance(PLAYER_ERROR_DIALOG_ID, R.string.error_dialog_title, R.string.error_player_playing);
                        // Shown on the child manager under the tag that onViewCreated looks up
                        // after the fragment is recreated.
                        mPlayerErrorDialogFragment.show(AbstractPlayerControllerFragment.this.getChildFragmentManager(), "PlayerErrorDialogFragment");
                    }
                    mRetryOnErrorCount++;
                    break;
                }
            }
        }
    };

    @Override
    public void onConfirm(int dialogId, Bundle args) {
        // Checking the dialog id skips results from any other confirmation dialog that reports to
        // this listener.
        if(PLAYER_ERROR_DIALOG_ID == dialogId) {
            mPlayerErrorDialogFragment.dismissAllowingStateLoss();
            onRetryOnError();
        }
    }

    @Override
    public void onCancel(int dialogId) {
        if(PLAYER_ERROR_DIALOG_ID == dialogId) {
            // Cancelling dismisses the dialog, and the next line asks the parent controller to
            // hide the player instead of retrying.
            mPlayerErrorDialogFragment.dismissAllowingStateLoss();
            ((VideoPlayerController) getParentFragment()).hidePlayer();
        }
    }
}
