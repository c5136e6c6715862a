/*
 * Wraps the renderer's MediaPlayer as a Player. Commands go straight through, and a single
 * listener turns its status changes into Player statuses via toStatus and its time changes into
 * ticks. The last error code is kept for getLastErrorCode.
 */
package com.sollevia.m6.media;

import android.net.Uri;
import android.view.View;

import com.adobe.mediacore.MediaPlayer;

/**
 * A {@link Player} over the video renderer's {@link MediaPlayer}: its status events become
 * {@link Player.Status} changes and its time events become ticks.
 */
public class PrimeTimePlayer extends Player {

    private final MediaPlayer mMediaPlayer;
    private int mLastErrorCode;

    /**
     * One listener instance, registered in the constructor, forwards every renderer event to this
     * player's own listeners.
     */
    private final MediaPlayer.Listener mListener = new MediaPlayer.Listener() {
        @Override
        public void onStatusChanged(MediaPlayer player, MediaPlayer.Status status, int errorCode) {
            if (status == MediaPlayer.Status.ERROR) {
                // Only ERROR events change the code, so it stays at the last error, 0 before any,
                // through later recoveries.
                mLastErrorCode = errorCode;
            }
            notifyStateChanged(toStatus(status));
        }

        @Override
        public void onTimeChanged(MediaPlayer player, long positionMs) {
            notifyTick(positionMs);
        }
    };

    /**
     * @param uri the address to load at once, or null to wait for {@link #setUri(Uri)}
     */
    public PrimeTimePlayer(MediaPlayer mediaPlayer, Uri uri) {
        mMediaPlayer = mediaPlayer;
        // The listener is set before any load, so no event caused by the load is missed.
        mMediaPlayer.setListener(mListener);
        if (uri != null) {
            setUri(uri);
        }
    }

    private static Status toStatus(MediaPlayer.Status status) {
        // Renderer statuses not listed here give INITIALIZING; no renderer status gives
        // BUFFERING_START.
        switch (status) {
            case LOADING:
                return Status.PREPARING;
            case READY:
                return Status.PREPARED;
            case PLAYING:
                return Status.PLAYING;
            case PAUSED:
                return Status.PAUSED;
            case COMPLETE:
                return Status.COMPLETED;
            case ERROR:
                return Status.ERROR;
            case RELEASED:
                return Status.STOPPED;
            default:
                return Status.INITIALIZING;
        }
    }

    @Override
    public void setUri(Uri uri) {
        // uri must not be null here.
        mMediaPlayer.load(uri.toString());
    }

    @Override
    public void play() {
        mMediaPlayer.play();
    }

    @Override
    public void pause() {
        mMediaPlayer.pause();
    }

    @Override
    public void seekTo(long position) {
        mMediaPlayer.seek(position);
    }

    @Override
    public Status getStatus() {
        // Read from the renderer at each call, not cached.
        return toStatus(mMediaPlayer.getStatus());
    }

    @Override
    public long getDuration() {
        return mMediaPlayer.getDuration();
    }

    /**
     * The renderer holds the whole item once prepared.
     */
    @Override
    public int getBufferPercentage() {
        // Example: while PREPARING it reports 0; once READY maps to PREPARED it reports 100.
        switch (getStatus()) {
            case PREPARED:
            case PLAYING:
            case PAUSED:
            case COMPLETED:
                return 100;
            default:
                return 0;
        }
    }

    @Override
    public View getView() {
        return mMediaPlayer.getView();
    }

    @Override
    public int getLastErrorCode() {
        return mLastErrorCode;
    }

    /**
     * Stops the renderer for good: listeners hear STOPPED, then nothing more.
     */
    @Override
    public void release() {
        mMediaPlayer.release();
        // Notifying before removeAllListeners is what lets listeners hear STOPPED; swapping the
        // two lines would silence it.
        notifyStateChanged(Status.STOPPED);
        removeAllListeners();
    }
}
