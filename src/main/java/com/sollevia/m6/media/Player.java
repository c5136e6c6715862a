/*
 * Base for video players. Subclasses implement playback and report through notifyStateChanged and
 * notifyTick, which call every registered listener in the order it was added. removeAllListeners
 * lets a subclass cut them all off, as PrimeTimePlayer does on release.
 */
package com.sollevia.m6.media;

import android.net.Uri;
import android.view.View;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A video player seen through its status and position. Listeners are called on the main thread
 * and may add or remove listeners while they are called.
 */
public abstract class Player {

    public enum Status {
        INITIALIZING, PREPARING, PREPARED, BUFFERING_START, PLAYING, PAUSED, COMPLETED, STOPPED, ERROR
    }

    public interface OnStateChangedListener {
        void onStateChanged(Player player, Status status);
    }

    public interface OnTickListener {
        /**
         * @param playerPosition position in milliseconds
         */
        void onTick(long playerPosition);
    }

    /**
     * Copy-on-write lists: each notify walks a snapshot, so a listener added during a call is
     * first called on the next notify, and one removed still gets the current call.
     */
    private final List<OnStateChangedListener> mOnStateChangedListeners = new CopyOnWriteArrayList<>();
    private final List<OnTickListener> mOnTickListeners = new CopyOnWriteArrayList<>();

    public abstract void setUri(Uri uri);

    public abstract void play();

    public abstract void pause();

    /**
     * @param position in milliseconds
     */
    public abstract void seekTo(long position);

    public abstract Status getStatus();

    /**
     * @return the duration in milliseconds, 0 until prepared
     */
    public abstract long getDuration();

    public abstract int getBufferPercentage();

    public abstract View getView();

    public abstract int getLastErrorCode();

    public abstract void release();

    public void addOnStateChangedListener(OnStateChangedListener listener) {
        // Adding a listener already present does nothing, so each one is called once per event.
        if (!mOnStateChangedListeners.contains(listener)) {
            mOnStateChangedListeners.add(listener);
        }
    }

    public void removeOnStateChangedListener(OnStateChangedListener listener) {
        // Removing an absent listener does nothing.
        mOnStateChangedListeners.remove(listener);
    }

    public void addOnTickListener(OnTickListener listener) {
        if (!mOnTickListeners.contains(listener)) {
            mOnTickListeners.add(listener);
        }
    }

    public void removeOnTickListener(OnTickListener listener) {
        mOnTickListeners.remove(listener);
    }

    protected void notifyStateChanged(Status status) {
        for (OnStateChangedListener listener : mOnStateChangedListeners) {
            listener.onStateChanged(this, status);
        }
    }

    protected void notifyTick(long position) {
        for (OnTickListener listener : mOnTickListeners) {
            listener.onTick(position);
        }
    }

    protected void removeAllListeners() {
        // Clears both lists; listeners must register again to hear later events.
        mOnStateChangedListeners.clear();
        mOnTickListeners.clear();
    }
}
