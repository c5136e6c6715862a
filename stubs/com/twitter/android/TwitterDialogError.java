// Stand-in for the Twitter sign-in SDK (outside SDK): an error of the sign-in dialog.
package com.twitter.android;

public class TwitterDialogError extends Exception {

    private static final long serialVersionUID = 1L;

    public TwitterDialogError(String message) {
        super(message);
    }
}
