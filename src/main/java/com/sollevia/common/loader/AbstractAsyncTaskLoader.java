/*
 * A loader base that caches its last result. deliverResult stores it, onStartLoading hands it back
 * and reloads only when content changed or nothing is cached, and onReset cancels work and forgets
 * it.
 */
package com.sollevia.common.loader;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

/**
 * Loads when started, keeps the result (null included) and hands it back on each later start
 * until the content changes or the loader is reset.
 */
public abstract class AbstractAsyncTaskLoader<D> extends AsyncTaskLoader<D> {

    private D mData;
    /**
     * Kept apart from mData so that a null result still counts as loaded.
     */
    private boolean mHasData;

    public AbstractAsyncTaskLoader(Context context) {
        super(context);
    }

    @Override
    public void deliverResult(D data) {
        if (isReset()) {
            return;
        }
        mData = data;
        // Stored even while stopped, so the next start can deliver it at once.
        mHasData = true;
        if (isStarted()) {
            super.deliverResult(data);
        }
    }

    @Override
    protected void onStartLoading() {
        if (mHasData) {
            deliverResult(mData);
        }
        // Example: the first start has no data and loads; a restart after a stop only redelivers,
        // unless onContentChanged was called meanwhile.
        if (takeContentChanged() || !mHasData) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    protected void onReset() {
        super.onReset();
        onStopLoading();
        mData = null;
        mHasData = false;
    }
}
