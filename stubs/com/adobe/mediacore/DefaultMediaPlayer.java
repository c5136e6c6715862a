// Stand-in for the Adobe media core video renderer (outside SDK): checks the address over HTTP on a
// background thread, then plays a position clock; the duration comes from the X-Content-Duration
// header (seconds), else DEFAULT_DURATION_MS; a live stream (negative header) has duration 0 and
// no end. Events arrive on the main looper.
package com.adobe.mediacore;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class DefaultMediaPlayer implements MediaPlayer {

    public static final long DEFAULT_DURATION_MS = 180000;
    private static final long TICK_MS = 500;
    private static final int TIMEOUT_MS = 10000;

    /**
     * In this stub the view is only a black View and nothing is decoded, while the library's
     * player shows the video frames in its view.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final View mView;
    private Listener mListener;
    private Status mStatus = Status.IDLE;
    private long mDuration;
    /** Position when the clock last started or stopped. */
    private long mPosition;
    private long mStartedAt;
    /** Numbers the loads, so a check that ends after another load or a release is dropped. */
    private int mLoadCount;

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            long position = getCurrentTime();
            if (mDuration > 0 && position >= mDuration) {
                mPosition = mDuration;
                setStatus(Status.COMPLETE, 0);
            } else {
                mHandler.postDelayed(this, TICK_MS);
            }
            if (mListener != null) {
                mListener.onTimeChanged(DefaultMediaPlayer.this, position);
            }
        }
    };

    protected DefaultMediaPlayer(Context context) {
        mView = new View(context);
        mView.setBackgroundColor(Color.BLACK);
    }

    public static MediaPlayer create(Context context) {
        return new DefaultMediaPlayer(context);
    }

    @Override
    public void setListener(Listener listener) {
        mListener = listener;
    }

    @Override
    public void load(final String address) {
        if (mStatus == Status.RELEASED) {
            return;
        }
        mHandler.removeCallbacks(mTick);
        mPosition = 0;
        mDuration = 0;
        final int load = ++mLoadCount;
        setStatus(Status.LOADING, 0);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final long[] result = check(address);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (load == mLoadCount && mStatus == Status.LOADING) {
                            if (result[0] != 0) {
                                setStatus(Status.ERROR, (int) result[0]);
                            } else {
                                mDuration = result[1];
                                setStatus(Status.READY, 0);
                            }
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Returns {error code or 0, duration in ms}.
     */
    private static long[] check(String address) {
        try {
            // This stub only checks that the address answers over HTTP, while the library's player
            // fetches and parses the media itself and takes the duration from it.
            HttpURLConnection connection = open(address, "HEAD");
            int code = connection.getResponseCode();
            if (code == HttpURLConnection.HTTP_BAD_METHOD || code == HttpURLConnection.HTTP_NOT_IMPLEMENTED) {
                connection.disconnect();
                connection = open(address, "GET");
                code = connection.getResponseCode();
            }
            String duration = connection.getHeaderField("X-Content-Duration");
            connection.disconnect();
            if (code >= 400) {
                return new long[] {code, 0};
            }
            return new long[] {0, duration == null ? DEFAULT_DURATION_MS : Math.max(0, (long) (Double.parseDouble(duration) * 1000))};
        } catch (IOException | IllegalArgumentException e) {
            return new long[] {ERROR_UNREACHABLE, 0};
        }
    }

    private static HttpURLConnection open(String address, String method) throws IOException {
        URLConnection connection = new URL(address).openConnection();
        if (!(connection instanceof HttpURLConnection)) {
            throw new IOException("Not an HTTP address: " + address);
        }
        HttpURLConnection http = (HttpURLConnection) connection;
        http.setConnectTimeout(TIMEOUT_MS);
        http.setReadTimeout(TIMEOUT_MS);
        http.setRequestMethod(method);
        return http;
    }

    @Override
    public void play() {
        if (mStatus == Status.READY || mStatus == Status.PAUSED || mStatus == Status.COMPLETE) {
            if (mPosition >= mDuration) {
                mPosition = 0;
            }
            mStartedAt = SystemClock.uptimeMillis();
            setStatus(Status.PLAYING, 0);
            mHandler.postDelayed(mTick, TICK_MS);
        }
    }

    @Override
    public void pause() {
        if (mStatus == Status.PLAYING) {
            mPosition = getCurrentTime();
            mHandler.removeCallbacks(mTick);
            setStatus(Status.PAUSED, 0);
        }
    }

    @Override
    public void seek(long positionMs) {
        if (mStatus == Status.READY || mStatus == Status.PLAYING || mStatus == Status.PAUSED || mStatus == Status.COMPLETE) {
            mPosition = Math.max(0, mDuration > 0 ? Math.min(positionMs, mDuration) : positionMs);
            mStartedAt = SystemClock.uptimeMillis();
            final long position = mPosition;
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mListener != null) {
                        mListener.onTimeChanged(DefaultMediaPlayer.this, position);
                    }
                }
            });
        }
    }

    @Override
    public Status getStatus() {
        return mStatus;
    }

    @Override
    public long getCurrentTime() {
        if (mStatus == Status.PLAYING) {
            long position = mPosition + SystemClock.uptimeMillis() - mStartedAt;
            return mDuration > 0 ? Math.min(mDuration, position) : position;
        }
        return mPosition;
    }

    @Override
    public long getDuration() {
        return mDuration;
    }

    @Override
    public View getView() {
        return mView;
    }

    @Override
    public void release() {
        mStatus = Status.RELEASED;
        mHandler.removeCallbacksAndMessages(null);
        mListener = null;
    }

    private void setStatus(final Status status, final int errorCode) {
        mStatus = status;
        // Posted, so a listener that acts on one event never sees the next one before the others
        // have seen this one.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onStatusChanged(DefaultMediaPlayer.this, status, errorCode);
                }
            }
        });
    }
}
