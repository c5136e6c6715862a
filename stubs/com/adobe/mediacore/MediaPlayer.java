// Stand-in for the Adobe media core video renderer (outside SDK): a player that checks its address,
// runs a position clock and shows a blank view; no decoding, no pictures.
package com.adobe.mediacore;

import android.view.View;

public interface MediaPlayer {

    /** Code given with ERROR when the address cannot be reached (otherwise the HTTP status). */
    int ERROR_UNREACHABLE = -1;

    enum Status {
        IDLE, LOADING, READY, PLAYING, PAUSED, COMPLETE, ERROR, RELEASED
    }

    /**
     * Called on the main looper.
     */
    interface Listener {
        void onStatusChanged(MediaPlayer player, Status status, int errorCode);

        void onTimeChanged(MediaPlayer player, long positionMs);
    }

    void setListener(Listener listener);

    /** Drops the current item and loads the one at this address: LOADING, then READY or ERROR. */
    void load(String address);

    void play();

    void pause();

    void seek(long positionMs);

    Status getStatus();

    long getCurrentTime();

    long getDuration();

    View getView();

    void release();
}
