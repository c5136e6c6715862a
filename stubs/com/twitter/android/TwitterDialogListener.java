// Stand-in for the Twitter sign-in SDK (outside SDK): how the sign-in dialog ends.
package com.twitter.android;

import twitter4j.TwitterException;

public interface TwitterDialogListener {

    void onComplete();

    void onTwitterkError(TwitterException e);

    void onError(TwitterDialogError e);

    void onCancel();
}
