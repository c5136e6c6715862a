/*
 * A DialogFragment that shows an indeterminate ProgressDialog; the message travels in the fragment
 * arguments, so it is shown again when the fragment is recreated.
 */
package fr.m6.m6musicplayer.fragment.dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * A spinning progress dialog with an optional message. The user cannot cancel it: whoever shows it
 * dismisses it when the work ends.
 */
public class ProgressDialogFragment extends DialogFragment {

    /* Keys for fragment args */
    private static final String ARG_MESSAGE = "ARG_MESSAGE";

    public static ProgressDialogFragment newInstance() {
        // No message: the dialog shows only the spinner.
        return newInstance(null);
    }

    public static ProgressDialogFragment newInstance(String message) {
        ProgressDialogFragment f = new ProgressDialogFragment();

        Bundle args = new Bundle();
        args.putString(ARG_MESSAGE, message);
        f.setArguments(args);
        // Set on the fragment, so back presses do not close the dialog.
        f.setCancelable(false);

        return f;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setIndeterminate(true);
        // Build only through newInstance: the arguments read here exist only when set there.
        dialog.setMessage(getArguments().getString(ARG_MESSAGE));
        return dialog;
    }
}
