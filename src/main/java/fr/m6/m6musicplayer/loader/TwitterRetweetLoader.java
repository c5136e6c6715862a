/*
 * Retweets one status, identified by its numeric id, from a background loader thread, returning
 * true on success and false when twitter4j raises a TwitterException.
 */
package fr.m6.m6musicplayer.loader;

import android.content.Context;

import com.sollevia.common.loader.AbstractAsyncTaskLoader;

import fr.m6.m6musicplayer.twitter.TwitterManager;

import twitter4j.Twitter;
import twitter4j.TwitterException;

public class TwitterRetweetLoader extends AbstractAsyncTaskLoader<Boolean> {

    private long mTweetId;

    public TwitterRetweetLoader(Context context, long tweetId) {
        super(context);
        this.mTweetId = tweetId;
    }

    @Override
    public Boolean loadInBackground() {
        Boolean result = true;
        try {
            // The Twitter client comes from the shared TwitterManager singleton, obtained with
            // this loader's context.
            Twitter twitter = TwitterManager.getInstance().getTwitter(getContext());
            twitter.retweetStatus(mTweetId);
        } catch (TwitterException e) {
            result = false;
        }
        return result;
    }
}
