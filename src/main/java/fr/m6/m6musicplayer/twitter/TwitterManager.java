/*
 * Keeps one process-wide Twitter session. connect shows an authorization dialog. On success, a
 * background task fetches the user's screen name and avatar URL, saves them to a private file and
 * caches both the client and these details in the singleton. getTwitter and getTwitterInfos reload
 * from TwitterUtils storage and from the serialized file whenever their in-memory fields are null,
 * and isConnected needs both to be non-null. disconnect clears the fields, the stored credentials,
 * the file and all WebView cookies. Results reach callers through TwitterConnectionCallback.
 */
package fr.m6.m6musicplayer.twitter;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.sollevia.common.util.DebugLog;
import fr.m6.m6musicplayer.util.SerializationUtils;
import com.twitter.android.TwitterAuthDialog;
import com.twitter.android.TwitterDialogError;
import com.twitter.android.TwitterDialogListener;
import com.twitter.android.TwitterUtils;

import fr.m6.m6musicplayer.R;

import java.lang.ref.WeakReference;

import twitter4j.Twitter;
import twitter4j.TwitterException;

public class TwitterManager {
    
    private static final String TWITTER_INFOS_FILE = "twitterinfos.file";
    
    private static final TwitterManager INSTANCE = new TwitterManager();

    private Twitter mTwitter;
    private TwitterInfos mTwitterInfos;

    private TwitterManager()
	{}

    public static TwitterManager getInstance() {
        return INSTANCE;
    }
    
    public void connect(Context context, TwitterConnectionCallback connectionCallback) {
        // The requestCode of -1, together with the null extra added by the next overload, is
        // handed back unchanged to onConnected.
        connect(context, connectionCallback, -1);
    }
    
    public void connect(Context context, final TwitterConnectionCallback connectionCallback, int requestCode) {
        connect(context, connectionCallback, requestCode, null);
    }
    
    public void connect(final Context context, final TwitterConnectionCallback connectionCallback, final int requestCode, final Bundle extra) {
        final TwitterAuthDialog twitterDialog = new TwitterAuthDialog(context,
                context.getString(R.string.config_twitter_consumer_key),
                context.getString(R.string.config_twitter_consumer_secret), 
                new TwitterDialogListener() {
            @Override
            public void onTwitterkError(TwitterException e) {
                DebugLog.e("onTwitterError() " + e.getMessage());
                // Every failure path of the dialog reports through onConnectionError. Only
                // onComplete can lead to onConnected, and only after the info task succeeds.
                connectionCallback.onConnectionError(e.getMessage());
            }
            
            @Override
            public void onError(TwitterDialogError e) {
                DebugLog.e("onError() " + e.getMessage());
                connectionCallback.onConnectionError(e.getMessage());
            }
            
            @Override
            public void onComplete() {
                
                DebugLog.d("onComplete()");
                // The task is given the application context, so it does not keep the dialog's
                // context alive while it runs.
                new TwitterInfosAsyncTask(context.getApplicationContext(), connectionCallback, requestCode, extra).execute();
            }
            
            @Override
            public void onCancel() {
                DebugLog.d("onCancel()");
                connectionCallback.onConnectionError("Canceled");
            }
        });
        twitterDialog.show();
    }
    
    public void disconnect(Context context) {
        mTwitter = null;
        mTwitterInfos = null;
        TwitterUtils.deleteTwitter(context);
        SerializationUtils.deleteFile(context, TWITTER_INFOS_FILE);
        // Clears every WebView cookie. createInstance is called first because older Android
        // releases require the sync manager to exist before CookieManager is used.
        CookieSyncManager.createInstance(context);
        CookieManager.getInstance().removeAllCookie();
    }
    
    public boolean isConnected(Context context) {
        // Either getter may load from storage, so the first call can read from disk.
        return getTwitter(context) != null && getTwitterInfos(context) != null;
    }
    
    public Twitter getTwitter(Context context) {
        if (mTwitter == null) {
            mTwitter = loadTwitter(context);
        }
        return mTwitter;
    }
    
    private Twitter loadTwitter(Context context) {
        return TwitterUtils.getTwitterObject(context, context.getString(R.string.config_twitter_consumer_key),
                context.getString(R.string.config_twitter_consumer_secret));
    }
    
    public TwitterInfos getTwitterInfos(Context context) {
        if (mTwitterInfos == null) {
            // A missing or unreadable file makes loadObject return null, which leaves
            // mTwitterInfos null so the next call tries again.
            Object loadedObject = SerializationUtils.loadObject(context, TWITTER_INFOS_FILE); 
            if (loadedObject != null) {
                mTwitterInfos = (TwitterInfos) loadedObject;
            }
        }
        return mTwitterInfos;
    }
    
    private class TwitterInfosAsyncTask extends AsyncTask<Void, Void, TwitterInfos> {
        
        private Context mContext;
        /**
         * Held weakly so a callback whose owner has gone can be collected; in that case
         * onPostExecute skips the callback but still saves the result.
         */
        private WeakReference<TwitterConnectionCallback> mConnectionCallback;
        private int mRequestCode;
        private Bundle mExtra;
        
        public TwitterInfosAsyncTask(Context context, TwitterConnectionCallback connectionCallback, int requestCode, Bundle extra) {
            mContext = context;
            mConnectionCallback = new WeakReference<TwitterConnectionCallback>(connectionCallback);
            mRequestCode = requestCode;
            mExtra = extra;
        }
        
        @Override
        protected TwitterInfos doInBackground(Void... args) {
            Twitter twitter = loadTwitter(mContext);
            if (twitter != null) {
                try {
                    String name = twitter.getScreenName();
                    // Looks up the account by its own id to read its profile image URL.
                    String avatarUrl = twitter.showUser(twitter.getId()).getProfileImageURL();
                    return new TwitterInfos(name, avatarUrl);
                } catch (Exception e) {
                    // Any failure returns null, and onPostExecute then saves nothing and calls
                    // onConnectionError.
                    e.printStackTrace();
                }
            }
            return null;
        }
        
        @Override
        protected void onPostExecute(TwitterInfos result) {
            super.onPostExecute(result);
            TwitterConnectionCallback callback = mConnectionCallback.get();
            // Runs on the main thread. On success the file is written before the fields are set,
            // and the client is rebuilt from TwitterUtils storage rather than reused from
            // doInBackground.
            if (result != null) {
                SerializationUtils.saveObject(mContext, TWITTER_INFOS_FILE, result);
                mTwitter = loadTwitter(mContext);
                mTwitterInfos = result;
                if (callback != null) {
                    callback.onConnected(mRequestCode, mExtra);
                }
            } else if (callback != null) {
                callback.onConnectionError(mContext.getString(R.string.error_generic));
            }
        }
    }
    
    public interface TwitterConnectionCallback {
        void onConnectionError(String message);
        void onConnected(int requestCode, Bundle extra);
    }
}
