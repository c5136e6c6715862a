/*
 * Follows one Twitter account from a background loader and returns true when createFriendship
 * completes, false when twitter4j throws a TwitterException.
 */
package fr.m6.m6musicplayer.loader;

import android.content.Context;

import com.sollevia.common.loader.AbstractAsyncTaskLoader;

import fr.m6.m6musicplayer.twitter.TwitterManager;

import twitter4j.Twitter;
import twitter4j.TwitterException;

public class TwitterFollowLoader extends AbstractAsyncTaskLoader<Boolean> {

    private String mUsernameToFollow;

    public TwitterFollowLoader(Context context, String usernameToFollow) {
        super(context);
        this.mUsernameToFollow = usernameToFollow;
    }

    @Override
    public Boolean loadInBackground() {
        // The result starts as success and only a TwitterException turns it to false; any other
        // exception propagates out of the loader.
        Boolean result = true;
        try {
            Twitter twitter = TwitterManager.getInstance().getTwitter(getContext());
            twitter.createFriendship(mUsernameToFollow);
        } catch (TwitterException e) {
            result = false;
        }
        return result;
    }
}
