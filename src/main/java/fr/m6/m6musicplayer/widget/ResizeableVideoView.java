/*
 * Hosts one video view inside a FrameLayout and moves it between two states: the full area it
 * fills when first laid out, and a smaller rectangle over an anchor view or, lacking one, in the
 * bottom-right corner. Dragging the top-left corner resizes the video between those two sizes. A
 * mostly horizontal drag in the small state slides it sideways instead. On release the view
 * animates to a full, small, slid-in or slid-out position and reports to a listener. setVideoView
 * must come first, then onVideoPrepared once the video view has been laid out, since resizing
 * reads the rectangles and child list they capture.
 */
package fr.m6.m6musicplayer.widget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.sollevia.m6.media.Player;

import fr.m6.m6musicplayer.R;

import java.util.ArrayList;
import java.util.List;

public class ResizeableVideoView extends FrameLayout {

    /**
     * Static, so one call to enableLogs switches logging for every instance.
     */
    private static boolean sAreLogsEnabled = false;

    private static final String LOG_TAG = "ResizeableVideoView";

    public static void enableLogs(boolean enable) {
        sAreLogsEnabled = enable;
    }

    private final static int REQUESTED_RESIZED_WIDTH = 600;

    private final static int REQUESTED_RESIZED_HEIGHT = 400;

    /**
     * In dp, converted to pixels in init; a final drag step at least this fast throws the video
     * off screen instead of bringing it back.
     */
    private final static int SLIDE_OUT_DISTANCE_THRESOLD_DP = 75;

    private View mVideoView;

    /**
     * Every descendant of the video view, captured when it is set; their bottom and right edges
     * move with the video so inner content follows the resize. Views added inside the video view
     * later are not in this list.
     */
    private List<View> mVideoViewChildren;

    /**
     * Width over height, used to derive a height from a dragged width; replaced on preparation by
     * the laid-out video's ratio, then by the anchor's if one is found.
     */
    private float mAspectRatio = 16f / 9f;

    /**
     * -1 means no anchor, so onVideoPrepared falls back to the corner rectangle.
     */
    private int mAnchorViewId = -1;

    /**
     * Bounds of the small state in this layout's coordinates; null until an anchor is found or
     * onVideoPrepared computes the fallback.
     */
    private Rect mResizedRect;

    /**
     * Bounds of the video view when first prepared; the fullscreen target and the upper size limit
     * while dragging.
     */
    private Rect mInitialRect;

    private float mSlideOutDistanceThresoldPx;

    private ResizableVideoViewListener mResizableVideoViewListener;

    private Player mPlayer;

    private boolean isFullscreen = false;

    private GestureDetector mGestureDetector;

    /**
     * Latest per-step deltas from the gesture detector, previous minus current position, so
     * positive X means the finger moved left and positive Y means it moved up. Release handling
     * reads them to choose the target.
     */
    private float mScrollDistanceX;

    private float mScrollDistanceY;

    /**
     * Offset from the video's left edge to the touch-down point, so a slid video keeps the grabbed
     * point under the finger.
     */
    private float mTouchDistanceX;

    private enum AnimationType {
        RESIZE, SLIDE;
    }

    /**
     * Drag mode chosen by the first qualifying scroll of a gesture; once set, the other mode is
     * excluded until an animation end resets it to null.
     */
    private AnimationType mAnimationType;

    /**
     * True from a touch-down inside the video until release; scrolls are ignored otherwise.
     */
    private boolean mIsDown = false;

    private boolean mIsPrepared = false;

    private ViewTreeObserver.OnGlobalLayoutListener mOverlayViewGlobalLayoutListener;

    /**
     * Held here because setOnClickListener is overridden; it only fires on taps that do not toggle
     * the size.
     */
    private OnClickListener mOnClickListener;

    private Handler mHandler = new Handler();

    public ResizeableVideoView(Context context) {
        super(context);
        init(null);
    }

    public ResizeableVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public ResizeableVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    /**
     * Collects all descendants of v in depth-first pre-order, excluding v itself; a view that is
     * not a group yields an empty list.
     */
    private List<View> getAllChildren(View v) {
        return getAllChildren(v, new ArrayList<View>(), 0);
    }

    private List<View> getAllChildren(View v, List<View> visited, int level) {
        if (level > 0) {
            visited.add(v);
        }

        if (v instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) v;
            for (int i = 0; i < vg.getChildCount(); i++) {
                View child = vg.getChildAt(i);
                getAllChildren(child, visited, level + 1);
            }
        } else {
            return visited;
        }
        return visited;
    }

    private void init(AttributeSet attrs) {
        // Example: at a display density of 2.0 the 75 dp threshold becomes 150 px.
        mSlideOutDistanceThresoldPx = TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, SLIDE_OUT_DISTANCE_THRESOLD_DP,
                        getResources().getDisplayMetrics());
        mGestureDetector = new GestureDetector(getContext(), mGestureListener);
        // Stays hidden until onVideoPrepared has placed the video in its small state.
        setVisibility(View.INVISIBLE);
        log("init");
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.ResizeableVideoView, 0, 0);
            mAnchorViewId = a.getResourceId(R.styleable.ResizeableVideoView_anchorViewId, -1);
            a.recycle();
        }

        // Routes every touch through onVideoTouch; its coordinates are in this layout's space, the
        // same space as the video view's bounds.
        super.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return onVideoTouch(v, event);
            }
        });
    }

    public void setVideoView(View videoView) {
        // Only one video view is hosted; any previous one is removed.
        removeAllViews();
        this.mVideoView = videoView;
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        this.mVideoView.setLayoutParams(lp);
        this.mVideoViewChildren = this.getAllChildren(mVideoView);
        addView(this.mVideoView);
    }

    /**
     * @param anchorViewId the id of the view the video is placed over when it is not fullscreen
     */
    public void setAnchorViewId(int anchorViewId) {
        this.mAnchorViewId = anchorViewId;
    }

    public int getAnchorViewId() {
        return mAnchorViewId;
    }

    /**
     * To be called when videoPlayer is prepared
     */
    public void onVideoPrepared() {
        // Runs once; later calls are ignored, so the initial rectangle is never re-captured.
        if (!mIsPrepared) {
            log("videoView prepared");
            mIsPrepared = true;
            // Reads the current layout bounds, so the video view must already have been laid out.
            mInitialRect = new Rect(mVideoView.getLeft(), mVideoView.getTop(), mVideoView.getRight(), mVideoView.getBottom());
            this.mAspectRatio = (float) mInitialRect.width() / (float) mInitialRect.height();
            log("aspect ratio " + mAspectRatio);

            if (this.mAnchorViewId != -1) {
                updateAnchorViewRect();
            }
            // No anchor, or an anchor missing from the screen shown (a video started by a deep
            // link before the home screen has placed the live preview)
            if (mResizedRect == null) {
                // Resized rect in the bottom right corner, keeping the aspect ratio
                int fixedHeight = (int) ((float) REQUESTED_RESIZED_WIDTH / mAspectRatio);
                // Example: a 1920x1080 initial rectangle gives a ratio of about 1.78 and a height
                // of 600/1.78 truncated to 337, so the small rectangle is the 600x337 area ending
                // at the initial bottom-right corner.
                mResizedRect = new Rect(mInitialRect.right - REQUESTED_RESIZED_WIDTH, mInitialRect.bottom - fixedHeight, mInitialRect.right, mInitialRect.bottom);
            }
            // Jumps without animation to the small state, then shows the layout.
            resizeVideo(false, false);
            setVisibility(View.VISIBLE);
        }
    }

    public boolean isPrepared() {
        return mIsPrepared;
    }

    private void updateAnchorViewRect() {
        // The context must be an Activity, or this cast throws ClassCastException.
        View anchorView = ((Activity) getContext()).findViewById(mAnchorViewId);
        if (anchorView != null) {
            // The small state takes the anchor's shape rather than the video's.
            mAspectRatio = (float) anchorView.getWidth() / (float) anchorView.getHeight();
            log("achorview aspect ratio " + mAspectRatio);
            Rect rect = new Rect();
            // The visible rectangle is in window coordinates; subtracting the status bar height
            // maps it into this layout when the layout starts right below the status bar. Example:
            // a visible top of 300 px with a 72 px status bar gives a resized top of 228.
            anchorView.getGlobalVisibleRect(rect);
            int statusBarHeightInpx = getStatusBarHeightInPixels();
            mResizedRect = new Rect();
            mResizedRect.left = rect.left;
            mResizedRect.top = rect.top - statusBarHeightInpx;
            mResizedRect.bottom = rect.bottom - statusBarHeightInpx;
            mResizedRect.right = rect.right;
            log(rect.toShortString());
        } else {
            // mResizedRect keeps whatever it held before, possibly null.
            log("Anchor view with id " + mAnchorViewId + " is null");
        }
    }

    public void updateAnchorViewRect(int anchorViewId) {
        mAnchorViewId = anchorViewId;
        updateAnchorViewRect();
    }

    public void moveOverAnchorView(int anchorViewId, boolean animate) {
        // Always targets the small state; before preparation it only records the anchor rectangle
        // for onVideoPrepared.
        updateAnchorViewRect(anchorViewId);
        if (mIsPrepared) resizeVideo(false, animate);
    }

    public void updateOverlayView(int overlayViewId) {
        // Needs an Activity context and a non-null mResizedRect, so call it after onVideoPrepared
        // or a successful anchor update.
        final View overlayView = ((Activity) getContext()).findViewById(overlayViewId);
        if (overlayView != null) {
            ViewGroup.LayoutParams lp = overlayView.getLayoutParams();
            lp.width = mResizedRect.width();
            lp.height = mResizedRect.height();

            // Only one layout listener is kept; the previous one is detached before a new one is
            // added.
            if (mOverlayViewGlobalLayoutListener != null)
                overlayView.getViewTreeObserver().removeGlobalOnLayoutListener(mOverlayViewGlobalLayoutListener);

            mOverlayViewGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // A layout pass would reset the overlay's bounds, so they are forced back to
                    // mResizedRect, read at that moment so later anchor moves are picked up.
                    overlayView.setTop(mResizedRect.top);
                    overlayView.setBottom(mResizedRect.bottom);
                    overlayView.setLeft(mResizedRect.left);
                    overlayView.setRight(mResizedRect.right);
                    overlayView.forceLayout();
                }
            };
            overlayView.getViewTreeObserver().addOnGlobalLayoutListener(mOverlayViewGlobalLayoutListener);

            // Triggers the layout pass that fires the listener above.
            overlayView.requestLayout();
            log("overlay view force layout " + mResizedRect.toShortString());
        }
    }

    public void setResizableVideoViewListener(ResizableVideoViewListener resizableVideoViewListener) {
        this.mResizableVideoViewListener = resizableVideoViewListener;
    }

    public boolean isFullScreen() {
        return isFullscreen;
    }

    public void onPause() {
        // Drops every pending callback and message on mHandler.
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * @return the player, may be null
     */
    public Player getPlayer() {
        return mPlayer;
    }

    /**
     * toTop in onResize is true while the finger moves up and left; toLeft gives the slide
     * direction.
     */
    public interface ResizableVideoViewListener {
        void onResize(boolean toTop);

        void onSlide(float distanceX);

        void onVideoSlidedIn(boolean toLeft);

        void onVideoSlidedOut(boolean toLeft);

        void onResizeAnimationStarted(boolean toFullscreen);

        void onResizeAnimationFinished(boolean toFullscreen);
    }

    private GestureDetector.OnGestureListener mGestureListener = new GestureDetector.OnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            // Returning false leaves ACTION_DOWN unhandled by the detector, so onVideoTouch
            // records the touch-down itself.
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {

        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {

            // With the matching flag on, a tap toggles between fullscreen and small; otherwise the
            // click listener receives the video view.
            if (mFlagHandleClickToThumb && isFullscreen ||
                    mFlagHandleClickToFullscreen && !isFullscreen) {
                resizeVideo(!isFullscreen, true);
            } else {
                if (mOnClickListener != null) {
                    mOnClickListener.onClick(mVideoView);
                }
            }

            // Consuming the tap keeps onVideoTouch from also running its release snapping for this
            // ACTION_UP.
            return true;
        }


        @Override
        public void onLongPress(MotionEvent e) {
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (mIsDown) {
                mScrollDistanceX = distanceX;
                mScrollDistanceY = distanceY;
                float eventX = e2.getX();
                float eventY = e2.getY();
                // Positions at or beyond this layout's left or top edge are ignored.
                if (eventX > 0 && eventY > 0) {
                    // Resizing keeps the bottom-right corner fixed and puts the left edge at the
                    // finger. Example: right edge 1080 and finger at x 480 give width 600 and, at
                    // 16:9, height 337.5.
                    float left = eventX;
                    float width = mVideoView.getRight() - left;
                    float height = width / mAspectRatio;

                    // Detect which motion is predominant
                    if (mFlagHandleSlide && mAnimationType != AnimationType.RESIZE && !isFullscreen &&
                            Math.abs(distanceX) > Math.abs(distanceY / 5 + distanceY)) {
                        // A step counts as horizontal when |dx| exceeds 1.2 times |dy|, e.g. dx 10
                        // and dy 8 give 10 > 9.6; sliding needs the small state and no resize
                        // already under way.
                        mAnimationType = AnimationType.SLIDE;
                        // The left edge follows the finger minus the touch-down offset while the
                        // width stays that of the small rectangle.
                        mVideoView.setLeft((int) (left - mTouchDistanceX));
                        mVideoView.setRight((int) (mResizedRect.width() + left - mTouchDistanceX));

                        if (mResizableVideoViewListener != null) {
                            mResizableVideoViewListener.onSlide(mScrollDistanceX);
                        }

                    } else if (mAnimationType != AnimationType.SLIDE && !(isFullscreen && mScrollDistanceX > 0 && mScrollDistanceY > 0)) {
                        // Reached unless a slide is under way; in fullscreen a step up and left is
                        // excluded since the video cannot grow further.
                        mAnimationType = AnimationType.RESIZE;
                        float top = mVideoView.getBottom() - height;
                        // Child edges are in the video view's own coordinates, measured from the
                        // new top-left to the small rectangle's bottom-right corner.
                        float childBottom = mResizedRect.bottom - top;
                        float childRight = mResizedRect.right - left;
                        // Keep the size between the resized and the initial size
                        if (height > mResizedRect.height() &&
                                width > mResizedRect.height() * mAspectRatio &&
                                height <= mInitialRect.height() &&
                                width <= mInitialRect.width()) {
                            // Applied only while strictly larger than the small size and no larger
                            // than the initial one, so dragging past either limit leaves the last
                            // valid size.
                            mVideoView.setLeft((int) (left));
                            mVideoView.setTop((int) (top));
                            for (View view : mVideoViewChildren) {
                                view.setBottom((int) (childBottom));
                                view.setRight((int) (childRight));
                            }

                            if (mResizableVideoViewListener != null) {
                                mResizableVideoViewListener.onResize(mScrollDistanceX > 0 && mScrollDistanceY > 0);
                            }
                        }
                    }
                }
            }
            return false;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // An ACTION_UP after a fling stays unhandled, so onVideoTouch still snaps the video on
            // release.
            return false;
        }
    };

    /**
     * Let tap-to-grow, tap-to-shrink and horizontal slides be switched off independently.
     */
    private boolean mFlagHandleClickToFullscreen = true;
    private boolean mFlagHandleClickToThumb = true;
    private boolean mFlagHandleSlide = true;

    public void setHandleClickToFullscreen(boolean activated) {
        mFlagHandleClickToFullscreen = activated;
    }

    public void setHandleSlideVideo(boolean enabled) {
        mFlagHandleSlide = enabled;
    }

    public void setHandleClickToThumb(boolean activated) {
        mFlagHandleClickToThumb = activated;
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        mOnClickListener = l;
    }

    private boolean onVideoTouch(View v, MotionEvent event) {
        if (!mGestureDetector.onTouchEvent(event)) {
            if (MotionEvent.ACTION_UP == event.getActionMasked()) {
                mIsDown = false;

                if (mAnimationType == AnimationType.SLIDE) {
                    // Slides back in when the video is right of its home and the last step moved
                    // left, or left of home and moved right, and that step was under the
                    // threshold. Example: with a 150 px threshold, a 40 px step toward home slides
                    // in, a 200 px one throws it out.
                    boolean slideIn = ((mVideoView.getLeft() > mResizedRect.left && mScrollDistanceX > 0) ||
                            (mVideoView.getLeft() < mResizedRect.left && mScrollDistanceX < 0)) &&
                            Math.abs(mScrollDistanceX) < mSlideOutDistanceThresoldPx;
                    slideVideo(slideIn);
                } else if (mAnimationType == AnimationType.RESIZE) {
                    // Grows to fullscreen when the last step moved up and left, and shrinks
                    // otherwise.
                    resizeVideo(mScrollDistanceX > 0 && mScrollDistanceY > 0, true);
                }

            }

            if (isPositionWithinVideoView(event.getX(), event.getY())) {
                // Only a down inside the video starts a gesture; returning true keeps the
                // gesture's later events coming here, while touches elsewhere pass through.
                if (MotionEvent.ACTION_DOWN == event.getActionMasked()) {
                    mIsDown = true;
                    mTouchDistanceX = event.getX() - mVideoView.getLeft();
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    public void slideVideo(final boolean slideIn) {
        // The direction comes from the latest scroll step, so this follows a drag.
        final boolean slideRight = mScrollDistanceX < 0;
        int left;
        if (slideIn) {
            left = mResizedRect.left;
        } else if (slideRight) {
            // Example: left at 480 with a 600-wide small rectangle moves to 1680, past the right
            // side.
            left = mVideoView.getLeft() + 2 * mResizedRect.width();
        } else {
            // Moves left by the full initial width.
            left = mVideoView.getLeft() - mInitialRect.width();
        }
        int right = left + mResizedRect.width();

        List<Animator> animatorList = new ArrayList<>();
        ObjectAnimator animLeft = ObjectAnimator.ofInt(mVideoView, "left", mVideoView.getLeft(), left);
        animatorList.add(animLeft);
        ObjectAnimator animRight = ObjectAnimator.ofInt(mVideoView, "right", mVideoView.getRight(), right);
        animatorList.add(animRight);

        AnimatorSet animSetX = new AnimatorSet();
        animSetX.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Clears the drag mode so the next gesture can choose again.
                mAnimationType = null;
                if (mResizableVideoViewListener != null) {
                    if (slideIn) {
                        mResizableVideoViewListener.onVideoSlidedIn(!slideRight);
                    } else {
                        mResizableVideoViewListener.onVideoSlidedOut(!slideRight);
                    }
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animSetX.playTogether(animatorList);
        animSetX.start();
    }


    public void resizeVideo(final boolean fullscreen, boolean animate) {
        // Does nothing until onVideoPrepared has set mInitialRect.
        if (mInitialRect != null) {
            int top, left, right, bottom, childBottom, childRight;
            if (fullscreen) {
                top = mInitialRect.top;
                left = mInitialRect.left;
                right = mInitialRect.right;
                bottom = mInitialRect.bottom;
                childBottom = mInitialRect.bottom;
                childRight = mInitialRect.right;
            } else {
                top = mResizedRect.top;
                left = mResizedRect.left;
                right = mResizedRect.right;
                bottom = mResizedRect.bottom;
                // Children are sized in the video view's own coordinates, so their bottom and
                // right equal the small rectangle's height and width.
                childBottom = mResizedRect.bottom - top;
                childRight = mResizedRect.right - left;
            }

            List<Animator> animatorList = new ArrayList<>();
            ObjectAnimator animTop = ObjectAnimator.ofInt(mVideoView, "top", mVideoView.getTop(), top);
            animatorList.add(animTop);
            ObjectAnimator animLeft = ObjectAnimator.ofInt(mVideoView, "left", mVideoView.getLeft(), left);
            animatorList.add(animLeft);
            ObjectAnimator animRight = ObjectAnimator.ofInt(mVideoView, "right", mVideoView.getRight(), right);
            animatorList.add(animRight);
            ObjectAnimator animBottom = ObjectAnimator.ofInt(mVideoView, "bottom", mVideoView.getBottom(), bottom);
            animatorList.add(animBottom);
            // Every captured descendant is animated alongside, so inner content tracks the video's
            // size.
            for (View view : mVideoViewChildren) {
                ObjectAnimator animChildBottom = ObjectAnimator.ofInt(view, "bottom", view.getBottom(), childBottom);
                ObjectAnimator animChilRight = ObjectAnimator.ofInt(view, "right", view.getRight(), childRight);
                animatorList.add(animChildBottom);
                animatorList.add(animChilRight);
            }
            AnimatorSet animSetXY = new AnimatorSet();
            animSetXY.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    if (mResizableVideoViewListener != null)
                        mResizableVideoViewListener.onResizeAnimationStarted(fullscreen);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // isFullscreen changes only when the animation ends, so isFullScreen reports
                    // the previous state while it runs.
                    isFullscreen = fullscreen;
                    mAnimationType = null;

                    if (mResizableVideoViewListener != null)
                        mResizableVideoViewListener.onResizeAnimationFinished(isFullscreen);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            animSetXY.playTogether(animatorList);
            // Without animation the set still runs, with zero duration, so the start and finish
            // callbacks fire and isFullscreen is updated.
            if (!animate) animSetXY.setDuration(0);
            animSetXY.start();
        }
    }

    private boolean isPositionWithinVideoView(float x, float y) {
        // Strict comparisons, so a point exactly on an edge counts as outside.
        return mVideoView.getLeft() < x && x < mVideoView.getRight() &&
                mVideoView.getTop() < y && mVideoView.getBottom() > y;
    }

    private int getStatusBarHeightInPixels() {
        int result = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // Looks the platform status bar dimension up by name; the result stays 0 below Jelly
            // Bean or when the resource is absent.
            int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                result = getResources().getDimensionPixelSize(resourceId);
            }
        }
        return result;
    }

    private void log(String msg) {
        if (sAreLogsEnabled) {
            Log.d(LOG_TAG, msg);
        }
    }
}
