package fr.m6.m6musicplayer.fragment.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import fr.m6.m6musicplayer.R;

/**
 * An alert error dialog fragment
 */
public class ErrorDialogFragment extends DialogFragment {

    /* TAG */
    public static final String TAG = "ErrorDialogFragment";

    /* Keys for fragment args */
    private static final String ARG_ERROR = "ARG_ERROR";
    private static final String ARG_ERROR_RESOURCE_ID = "ARG_ERROR_RESOURCE_ID";

    /**
     * The message is resolved to a string in onCreate. Both factories end up feeding mError.
     */
    public static ErrorDialogFragment newInstance(int errorResourceId) {
        ErrorDialogFragment f = new ErrorDialogFragment();

        Bundle args = new Bundle();
        args.putInt(ARG_ERROR_RESOURCE_ID, errorResourceId);
        f.setArguments(args);

        return f;
    }

    public static ErrorDialogFragment newInstance(String error) {
        ErrorDialogFragment f = new ErrorDialogFragment();

        Bundle args = new Bundle();
        args.putString(ARG_ERROR, error);
        f.setArguments(args);

        return f;
    }

    /* Fragment members */
    private String mError;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A string argument takes precedence. Without one, the resource id is used, and it
        // defaults to the generic error when only newInstance(String) was called with null.
        mError = getArguments().getString(ARG_ERROR);
        if (mError == null) {
            mError = getString(getArguments().getInt(ARG_ERROR_RESOURCE_ID, R.string.error_generic));
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle(R.string.error_dialog_title);
        builder.setMessage(mError);
        // With no listener, the button only dismisses the dialog.
        builder.setPositiveButton(android.R.string.ok, null /* no listener */);

        return builder.create();
    }
}
