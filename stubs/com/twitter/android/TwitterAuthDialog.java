// Stand-in for the Twitter sign-in SDK's dialog (outside SDK): asks for an account name; signing in
// stores a token for it (TwitterUtils), cancelling reports onCancel.
package com.twitter.android;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.widget.EditText;

public class TwitterAuthDialog extends AlertDialog {

    public TwitterAuthDialog(final Context context, String consumerKey, String consumerSecret,
                             final TwitterDialogListener listener) {
        super(context);
        final EditText account = new EditText(context);
        account.setHint("@");
        account.setInputType(InputType.TYPE_CLASS_TEXT);
        setTitle("Twitter");
        setView(account);
        setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok), new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String name = account.getText().toString().trim().replaceFirst("^@", "");
                if (name.isEmpty()) {
                    listener.onError(new TwitterDialogError("No account name"));
                } else {
                    TwitterUtils.storeToken(context, name);
                    listener.onComplete();
                }
            }
        });
        setButton(BUTTON_NEGATIVE, context.getString(android.R.string.cancel), new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.onCancel();
            }
        });
        // Back key or a touch outside
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                listener.onCancel();
            }
        });
    }
}
