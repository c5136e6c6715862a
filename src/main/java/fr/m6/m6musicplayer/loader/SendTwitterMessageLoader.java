/*
 * Posts the given message as a status through the Twitter client from TwitterManager. It returns
 * true once updateStatus returns and false on a TwitterException; other exceptions are not caught
 * here.
 */
package fr.m6.m6musicplayer.loader;

import android.content.Context;

import com.sollevia.common.loader.AbstractAsyncTaskLoader;

import fr.m6.m6musicplayer.twitter.TwitterManager;

import twitter4j.Twitter;
import twitter4j.TwitterException;

public class SendTwitterMessageLoader extends AbstractAsyncTaskLoader<Boolean> {

    private String mMessage;

    public SendTwitterMessageLoader(Context context, String message) {
        super(context);
        mMessage = message;
    }

    @Override
    public Boolean loadInBackground() {
        try {
            Twitter twitter = TwitterManager.getInstance().getTwitter(getContext());
            twitter.updateStatus(mMessage);
        } catch (TwitterException e) {
            return false;
        }
        return true;
    }
}
