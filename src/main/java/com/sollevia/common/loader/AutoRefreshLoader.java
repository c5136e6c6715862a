/*
 * Schedules a reload on the main looper after every delivered result. The runnable calls
 * onContentChanged, which makes the base loader load again while started, and stopping drops the
 * pending call.
 */
package com.sollevia.common.loader;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * An AbstractAsyncTaskLoader that loads again once the given delay (ms) has passed since its last
 * delivered result, for as long as it is started.
 */
public abstract class AutoRefreshLoader<D> extends AbstractAsyncTaskLoader<D> {

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final long mDelay;
    private final Runnable mRefreshRunnable = new Runnable() {
        @Override
        public void run() {
            onContentChanged();
        }
    };

    public AutoRefreshLoader(Context context, long delay) {
        super(context);
        mDelay = delay;
    }

    @Override
    public void deliverResult(D data) {
        super.deliverResult(data);
        // An earlier pending refresh is dropped first, so each delivery leaves one queued; with a
        // delay of 60000, a result at t reloads at t + 60 s.
        mHandler.removeCallbacks(mRefreshRunnable);
        if (isStarted()) {
            mHandler.postDelayed(mRefreshRunnable, mDelay);
        }
    }

    @Override
    protected void onStopLoading() {
        super.onStopLoading();
        // After a restart the cached result is redelivered, which queues the timer again from that
        // moment.
        mHandler.removeCallbacks(mRefreshRunnable);
    }
}
