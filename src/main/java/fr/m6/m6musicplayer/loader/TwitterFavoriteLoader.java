/*
 * Marks one tweet as a favorite through the Twitter client from TwitterManager. It returns true
 * once createFavorite returns and false on a TwitterException; other exceptions are not caught
 * here.
 */
package fr.m6.m6musicplayer.loader;

import android.content.Context;

import com.sollevia.common.loader.AbstractAsyncTaskLoader;

import fr.m6.m6musicplayer.twitter.TwitterManager;

import twitter4j.Twitter;
import twitter4j.TwitterException;

public class TwitterFavoriteLoader extends AbstractAsyncTaskLoader<Boolean> {

    private long mTweetId;

    public TwitterFavoriteLoader(Context context, long tweetId) {
        super(context);
        mTweetId = tweetId;
    }

    @Override
    public Boolean loadInBackground() {
        try {
            Twitter twitter = TwitterManager.getInstance().getTwitter(getContext());
            twitter.createFavorite(mTweetId);
        } catch (TwitterException e) {
            return false;
        }
        return true;
    }
}
