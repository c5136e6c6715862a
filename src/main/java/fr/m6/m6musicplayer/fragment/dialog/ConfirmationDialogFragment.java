/*
 * Builds a yes/no alert whose title and message come from resource ids in the arguments. The
 * chosen button is reported, with the caller's dialog id, to a listener found when the fragment
 * attaches. The lookup tries the parent fragment, then the target fragment, then the activity, and
 * throws when none implements the listener. Only a confirmation returns the extra bundle.
 */
package fr.m6.m6musicplayer.fragment.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import fr.m6.m6musicplayer.R;

/**
 * Confirmation Dialog fragment
 */
public class ConfirmationDialogFragment extends DialogFragment {

    /* TAG */
    public static final String TAG = "ConfirmationDialogFragment";

    /* Fragment arguments keys */
    private static final String ARG_DIALOG_ID = "ARG_DIALOG_ID";
    private static final String ARG_TITLE = "ARG_TITLE";
    private static final String ARG_MESSAGE = "ARG_MESSAGE";
    private static final String ARG_EXTRA = "ARG_EXTRA";

    /**
     * dialogId lets one listener tell several confirmation dialogs apart. The extra bundle is
     * returned unchanged through onConfirm.
     */
    public static ConfirmationDialogFragment newInstance(int dialogId, int titleResourceId, int messageResourceId, Bundle extra) {
        ConfirmationDialogFragment fragment = new ConfirmationDialogFragment();

        Bundle args = new Bundle();
        args.putInt(ARG_DIALOG_ID, dialogId);
        args.putInt(ARG_TITLE, titleResourceId);
        args.putInt(ARG_MESSAGE, messageResourceId);
        args.putBundle(ARG_EXTRA, extra);

        fragment.setArguments(args);

        return fragment;
    }

    public static ConfirmationDialogFragment newInstance(int dialogId, int titleResourceId, int messageResourceId) {
        // An empty bundle stands in for a missing extra, so onConfirm receives a bundle even when
        // the caller gave none.
        return newInstance(dialogId, titleResourceId, messageResourceId, new Bundle());
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Confirmation dialog
        final int dialogId = getArguments().getInt(ARG_DIALOG_ID);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle(getArguments().getInt(ARG_TITLE));
        builder.setMessage(getArguments().getInt(ARG_MESSAGE));

        // Add the "No" button
        builder.setNegativeButton(R.string.dialog_no,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                       // Only the "No" button reaches onCancel; closing the dialog with back or an
                       // outside touch calls neither callback.
                       mListener.onCancel(dialogId);
                    }
                }
        );

        // Add the "Yes" button
        builder.setPositiveButton(R.string.dialog_yes,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The extra is read from the arguments at click time, so it is the bundle
                        // saved with the fragment.
                        mListener.onConfirm(dialogId, getArguments().getBundle(ARG_EXTRA));
                    }
                }
        );

        return builder.create();
    }

    /**
     * Callback to implement when you launch a ConfirmationDialogFragment
     */
    public static interface OnConfirmationDialogFragmentListener {
        /**
         * Callback method when user confirms the dialog
         * @param dialogId
         * @param extras
         */
        public void onConfirm(int dialogId, Bundle extras);

        /**
         * Callback method when user cancels the dialog
         * @param dialogId
         */
        public void onCancel(int dialogId);
    }

    /* Member for the listener */
    private OnConfirmationDialogFragmentListener mListener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The parent fragment wins over the target fragment, and both win over the activity.
        if (getParentFragment() instanceof OnConfirmationDialogFragmentListener) {
            mListener = (OnConfirmationDialogFragmentListener)getParentFragment();
        } else if (getTargetFragment() instanceof OnConfirmationDialogFragmentListener) {
            mListener = (OnConfirmationDialogFragmentListener)getTargetFragment();
        } else if (activity instanceof OnConfirmationDialogFragmentListener) {
            mListener = (OnConfirmationDialogFragmentListener)activity;
        } else {
            // Throwing in onAttach makes a missing listener fail as soon as the dialog is shown,
            // not at the first click.
            throw new IllegalArgumentException("The parent fragment of the ConfirmationDialogFragment, " +
                    "its target fragment or its activity should implement OnConfirmationDialogFragmentListener !");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach so the dialog keeps no reference to its listener afterwards.
        mListener = null;
    }
}
