/*
 * Runs a repeating background job for a started service. onCreate starts a dedicated HandlerThread
 * and posts an immediate refresh message. Each refresh calls the subclass's loadInBackground and
 * then posts itself again after mRefreshDelay milliseconds. onDestroy drops the pending message
 * and stops the looper, which ends the cycle. Subclasses supply the delay through the constructor
 * and the work through loadInBackground, which is only called from the background handler.
 */
package fr.m6.m6musicplayer.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

@SuppressLint("HandlerLeak")
public abstract class AbstractRefreshService extends Service {
	
	private static final int MSG_REFRESH = 1;
	
	private Looper mLooper;
	private Handler mBackgroundHandler;
	
	/**
	 * Defaults to ten minutes (10 * 60 * 1000 ms), but the only constructor always replaces it.
	 */
	private long mRefreshDelay = 10 * 60 * 1000;
	
	public AbstractRefreshService(long refreshDelay) {
		mRefreshDelay = refreshDelay;
	}
	
	public static void startService(Context context, Class<? extends AbstractRefreshService> serviceClass) {
		Intent intent = new Intent(context, serviceClass);
		context.startService(intent);
	}

    @Override
    public void onCreate() {
        super.onCreate();
		HandlerThread handlerThread = new HandlerThread(AbstractRefreshService.class.getSimpleName());
		handlerThread.start();
		
		mLooper = handlerThread.getLooper();
		mBackgroundHandler = new Handler(mLooper) {
			@Override
			public void handleMessage(Message msg) {
				switch(msg.what) {
					case MSG_REFRESH:
						// Clears any queued refresh so a duplicate message cannot start a second
						// chain. The next delay is counted from the end of the load, not its
						// start.
						mBackgroundHandler.removeMessages(MSG_REFRESH);
						loadInBackground();
						mBackgroundHandler.sendEmptyMessageDelayed(MSG_REFRESH, mRefreshDelay);
						break;
				}
			}
		};
		
		// start it
		mBackgroundHandler.sendEmptyMessage(MSG_REFRESH);
		
    }
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		mBackgroundHandler.removeMessages(MSG_REFRESH);
		mLooper.quit();
	}

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed, which runs
        // onCreate again and restarts the cycle.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
	
	protected abstract void loadInBackground();
}
