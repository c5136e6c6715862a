/*
 * Sends counters to a statsd-style HTTP endpoint. Each event method builds a URL from the base
 * URL, the metric key, the method name and an MD5 token. It queues that URL on a HandlerThread,
 * which performs a blocking GET and ignores the outcome. init must run before any event method. It
 * sets the base URL from the app launch data and creates the handler. It also installs a default
 * uncaught-exception handler that reports the exception's class as an error counter and then
 * passes the crash to the previous handler.
 */
package fr.m6.m6musicplayer.util;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.sollevia.common.util.DebugLog;

import fr.m6.m6musicplayer.manager.AppLaunchManager;
import fr.m6.m6musicplayer.model.AppLaunch;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;

/**
* Graphite sends simple statistics of the app to a
* Graphite / Statsd stat servlet over HTTP.
*/
public final class GraphiteStats {

	private static Handler sHandler;
	private static Handler.Callback sCallback;
	private static Thread.UncaughtExceptionHandler sDefaultHandler;
	/**
	 * Overwritten by init and by setBaseUrl; every URL built afterwards uses the new value.
	 */
	private static String sBaseUrl = GraphiteStats.DEFAULT_BASE_URL;
	private static final String DEFAULT_BASE_URL = "http://stats.example/statsd";
	private static final int MSG_HIT = 1;
	
	private static final String SECRET_KEY = "SECRET_KEY_PLACEHOLDER";
	
	private static final String APP_LAUNCH = "service.m6mp.android.app.launch";
	private static final String ERROR_APP = "service.m6mp.android.error.app";
	private static final String ERROR_VIDEO = "service.m6mp.android.error.video";
	private static final String PLAY_VIDEO = "service.m6mp.android.video.startup";
	
	private enum Method {

		INCREMENT() {
			@Override
			public String makeUrl(String key, long delta) {
				// The token is computed with value 1 whatever delta is passed, and delta never
				// appears in the URL. For example, key k gives base/k/increment?token=md5hex("k1"
				// + SECRET_KEY).
				return String.format(Locale.ROOT, "%s/%s/%s?token=%s", sBaseUrl, key, toString().toLowerCase(Locale.ROOT), makeToken(key, 1));
			}
		},

		TIMER() {
			@Override
			public String makeUrl(String key, long time) {
				// Unlike INCREMENT, the value appears both in the path and in the token. For
				// example, time 250 gives base/k/timer/250?token=md5hex("k250" + SECRET_KEY).
				return String.format(Locale.ROOT, "%s/%s/%s/%d?token=%s", sBaseUrl, key, toString().toLowerCase(Locale.ROOT), time, makeToken(key, time));
			}

		};

		private static String makeToken(String key, long value) {
			// Hex-encoded MD5 of the key, the decimal value and SECRET_KEY, joined in that order.
			return String.valueOf(CryptoUtils.encodeHex(CryptoUtils.md5Digest(String.format(Locale.ROOT, "%s%d%s", key, value, SECRET_KEY))));
		}

		/**
		 * Make url for stat servlet
		 *
		 * @param key Key  of the targeted graphite
		 * @param value New value for {@link Method#TIMER}, ignored by {@link Method#INCREMENT}
		 */
		public abstract String makeUrl(String key, long value);
	}
	
	private GraphiteStats() {
		// nop
	}
	
	static void defaultUncaughtException(Thread t, Throwable e) {
		if (sDefaultHandler != null) {
			sDefaultHandler.uncaughtException(t, e);
		} else {
			// With no previous handler saved, the process exits with status 0.
			System.exit(0);
		}
	}
	
	private static void sendHit(String url) {
		sHandler.sendMessage(Message.obtain(sHandler, MSG_HIT, url));
	}

	static void sendHitSync(String url) {
		try {
			final URL urlParsed = new URL(url);
			final HttpURLConnection connection = (HttpURLConnection) urlParsed.openConnection();
			connection.setUseCaches(false);
			connection.connect();
			// Reading the response code makes the request complete. The code itself is ignored,
			// any URL or I/O failure is swallowed, and the log line runs either way.
			connection.getResponseCode();
		} catch (MalformedURLException e) {
			// Nop
		} catch (IOException e) {
			// Nop
		}
		DebugLog.i(String.format("Graphite sent hit : %s", url));
	}
	
	static String makeUrl(String key) {
		return makeUrl(key, Method.INCREMENT);
	}
	
	private static String makeUrl(String key, Method method) {
		return makeUrl(key, method, 0L);
	}
	
	private static String makeUrl(String key, Method method, long value) {
		return method.makeUrl(key, value);
	}

	/**
	 * Setup Graphite
	 *
	 * @param context Context
	 */
	public static void init(Context context) {
		final AppLaunch appLaunch = AppLaunchManager.getInstance().getAppLaunch(context);
		if (appLaunch != null) {
			sBaseUrl = appLaunch.getGraphiteUrl();
		} else {
			sBaseUrl = DEFAULT_BASE_URL;
		}
		
		HandlerThread thread = new HandlerThread(GraphiteStats.class.getName());
		thread.start();

		// Returning true marks MSG_HIT as handled, so the Handler does not fall through to its own
		// handleMessage. Other message codes return false.
		sCallback = new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				boolean consumed = false;

				switch (msg.what) {
					case MSG_HIT:
						if (msg.obj != null) {
							String url = (String) msg.obj;
							sendHitSync(url);
						}
						consumed = true;
						break;
				}

				return consumed;
			}
		};

		sHandler = new Handler(thread.getLooper(), sCallback);

        // The previous handler is saved before it is replaced, so defaultUncaughtException can
        // chain to it.
        sDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                try {
					DebugLog.i("Graphite uncaughtException");
					final Thread threadCopy = t;
					final Throwable exCopy = e;
					// The hit is sent from a fresh thread instead of through sHandler. The finally
					// block hands the crash on even if building or sending the URL throws.
					Thread hit = new Thread() {
						@Override
						public void run() {
							try {
								String url = makeUrl(String.format("%s.%s", ERROR_APP, exCopy.getClass().getName()), Method.INCREMENT);
								sendHitSync(url);
							} finally {
								defaultUncaughtException(threadCopy, exCopy);
							}
						}
					};
					hit.start();
				} catch (Exception ee) {
					DebugLog.i("Graphite exception in uncaughtException handler ! FATAL : " + ee.getClass().getName() + ee.getMessage());
					defaultUncaughtException(t, e);
				}
            }
        });
        
    }

	/**
	 * Set base url of the statistic servlet.
	 *
	 * @param baseUrl
	 */
	public static void setBaseUrl(String baseUrl) {
		sBaseUrl = baseUrl;
	}
	
	/**
	 * Video error with the given error code
	 */
	public static void errorVideo(long code) {
		String url = makeUrl(String.format(Locale.ROOT, "%s.%d", ERROR_VIDEO, code), Method.INCREMENT);
		sendHit(url);
	}
	
	/**
	 * App launch
	 */
	public static void appLaunch() {
		String url = makeUrl(APP_LAUNCH, Method.INCREMENT);
		sendHit(url);
	}
	
	/**
	 * Video startup
	 */
	public static void playVideo() {
		String url = makeUrl(PLAY_VIDEO, Method.INCREMENT);
		sendHit(url);
	}
	
}
