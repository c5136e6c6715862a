/*
 * Decides on each check whether to show an app update prompt, and shows it as a dialog fragment. A
 * descriptor supplies the newest version code, how often to prompt, whether the update is forced,
 * and the dialog texts and target Uri. shouldShowUpdateDialog compares the installed version code
 * with the descriptor. It keeps a check counter and the last frequency in private shared
 * preferences. checkUpdate calls it and then either shows UpdaterDialogFragment or tells a
 * listener at once that checking is over; when the dialog is shown, the dialog calls the listener
 * itself on skip or cancel.
 */
package fr.m6.m6musicplayer.helper;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import fr.m6.m6musicplayer.R;

public class Updater {

    /**
     * These preference file and key strings identify values already saved on devices. Changing any
     * of them makes earlier counters and frequencies unreadable, so the next outdated check
     * prompts at once.
     */
    private static final String PREFERENCES_NAME = "UPDATE_PREFERENCES_NAME";
    private static final String PREFERENCE_UPDATE_COUNTER = "UPDATE_COUNTER";
    private static final String PREFERENCE_UPDATE_FREQUENCY = "UPDATE_FREQUENCEY";

    /**
     * Supplies everything one check needs. getUpdateFrequency is read as "prompt on every Nth
     * check", and values of zero or below are treated as 1.
     */
    public interface UpdaterDescriptor {
        public String getUpdateTitle();

        public String getUpdateMessage();

        public Uri getUpdateUri();

        public int getUpdateFrequency();

        public int getLatestVersionCode();

        public boolean shouldForceUpdate();
    }

    /**
     * Called once the update flow ends without opening the update: straight away when no dialog is
     * needed, or after the dialog is skipped or cancelled.
     */
    public interface UpdaterListener {
        public void updateChecked();
    }

    /**
     * Returns true when the installed version is older and either the update is forced or the
     * stored counter wraps to zero. It writes the counter on every outdated check, so each call
     * counts as one check. If the app is current, the stored values are removed so that a later
     * release starts a fresh cycle. A failed package lookup returns false.
     */
    public static final boolean shouldShowUpdateDialog(Context context, UpdaterDescriptor descriptor) {
        boolean shouldOpenDialog = false;
        try {
            int versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
            if (versionCode < descriptor.getLatestVersionCode()) {
                int updateFrequency = descriptor.getUpdateFrequency();
                int counter= 0;
                // Keeps the modulo below from dividing by zero, and makes non-positive frequencies
                // prompt on every check.
                updateFrequency = updateFrequency > 0 ? updateFrequency : 1;
                if (updateFrequency != getPrefsUpdateFrequency(context)) {
                    // If the update frequency has changed according to the descriptor we reset the
                    // counter
                    setPrefsUpdateFrequency(context, updateFrequency);
                } else {
                    // Otherwise, we increment the counter
                    counter = getPrefsCheckCounter(context) + 1;
                }

                // Worked example with frequency 3: on the first check the stored frequency is -1,
                // so 3 is saved, counter stays 0 and a prompt follows. The next checks give 1,
                // then 2, then 3 % 3 = 0 and a prompt again. With frequency 1 the counter is
                // always 0.
                counter %= updateFrequency;

                // The counter is saved even when the update is forced, so the cycle keeps running
                // if the descriptor later stops forcing.
                setPrefsCheckCounter(context, counter);

                // Is the update forced?
                if (descriptor.shouldForceUpdate()) {
                    shouldOpenDialog = true;
                } else {
                    // Has the counter reached its max?
                    if (counter == 0) {
                        shouldOpenDialog = true;
                    }
                }
            } else {
                // The update is done, we can erase the preferences
                removePrefs(context);
            }
        } catch (NameNotFoundException e) {
            // This shouldn't happen, skip updating, do not take any risks
        }

        return shouldOpenDialog;
    }

    public static final void checkUpdate(FragmentActivity activity, UpdaterDescriptor updaterDesc) {
        Updater.checkUpdate(activity, null, updaterDesc);
    }

    /**
     * When the dialog is shown, the listener is not called here. The dialog calls it on skip or
     * cancel, and tapping the update button does not call it at all.
     */
    public static final void checkUpdate(FragmentActivity activity, Fragment targetFragment, UpdaterDescriptor updaterDesc) {
        boolean shouldOpenDialog = shouldShowUpdateDialog(activity, updaterDesc);
        if (shouldOpenDialog) {
            UpdaterDialogFragment dialog = UpdaterDialogFragment.newInstance(updaterDesc.getUpdateTitle(), updaterDesc.getUpdateMessage(), updaterDesc.getUpdateUri(), updaterDesc.shouldForceUpdate());
            if (targetFragment != null) {
                dialog.setTargetFragment(targetFragment, 0);
            }
            // Runs only on the branch that shows the dialog, just before show.
            AnalyticsHelper.endJob(activity, AnalyticsHelper.JOB_LAUNCH);
            dialog.show(activity.getSupportFragmentManager(), "update_dialog");
        } else {
            UpdaterListener listener = getListener(targetFragment, activity);
            if (listener != null) {
                listener.updateChecked();
            }
        }
    }

    /**
     * Returns the first argument that implements UpdaterListener, in the order given, so a target
     * fragment wins over the activity. Returns null when none does, including when both are null.
     */
    private static UpdaterListener getListener(Object... argumentsList) {
        for (Object argument : argumentsList) {
            if (argument != null && argument instanceof UpdaterListener) {
                return (UpdaterListener) argument;
            }
        }
        return null;
    }

    private static SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    private static void removePrefs(Context context) {
        SharedPreferences prefs = getSharedPreferences(context);
        prefs.edit().remove(PREFERENCE_UPDATE_COUNTER).remove(PREFERENCE_UPDATE_FREQUENCY).commit();
    }

    private static int getPrefsCheckCounter(Context context) {
        SharedPreferences prefs = getSharedPreferences(context);
        // The -1 default becomes 0 after the caller adds 1, so a missing counter triggers a
        // prompt.
        return prefs.getInt(PREFERENCE_UPDATE_COUNTER, -1);
    }

    private static void setPrefsCheckCounter(Context context, int updateCounter) {
        SharedPreferences prefs = getSharedPreferences(context);
        prefs.edit().putInt(PREFERENCE_UPDATE_COUNTER, updateCounter).commit();
    }

    private static int getPrefsUpdateFrequency(Context context) {
        SharedPreferences prefs = getSharedPreferences(context);
        // The -1 default never equals a frequency that has been raised to at least 1, so a missing
        // value always counts as a changed frequency.
        return prefs.getInt(PREFERENCE_UPDATE_FREQUENCY, -1);
    }

    private static void setPrefsUpdateFrequency(Context context, int updateFrequency) {
        SharedPreferences prefs = getSharedPreferences(context);
        prefs.edit().putInt(PREFERENCE_UPDATE_FREQUENCY, updateFrequency).commit();
    }

    /**
     * Dialog that offers the update. Its settings travel in the fragment arguments, so they are
     * available again when the framework recreates the fragment.
     */
    public static class UpdaterDialogFragment extends DialogFragment {

        final private static String ARGS_TITLE = "ARGS_TITLE";
        final private static String ARGS_MESSAGE = "ARGS_MESSAGE";
        final private static String ARGS_UPDATE_URI = "ARGS_UPDATE_URI";
        final private static String ARGS_FORCE_UPDATE = "ARGS_FORCE_UPDATE";

        public static UpdaterDialogFragment newInstance(String title, String message, Uri updateUri, boolean forceUpdate) {
            UpdaterDialogFragment frag = new UpdaterDialogFragment();
            Bundle args = new Bundle();
            args.putString(ARGS_TITLE, title);
            args.putString(ARGS_MESSAGE, message);
            args.putParcelable(ARGS_UPDATE_URI, updateUri);
            args.putBoolean(ARGS_FORCE_UPDATE, forceUpdate);
            frag.setArguments(args);
            return frag;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final Bundle args = getArguments();
            final boolean forceUpdate = args.getBoolean(ARGS_FORCE_UPDATE);
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setTitle(args.getString(ARGS_TITLE))
                    .setMessage(args.getString(ARGS_MESSAGE)).setPositiveButton(R.string.update_btn_ok, new OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (forceUpdate) {
                                AnalyticsHelper.sendEvent(getActivity(), "popup_MAJ_forcee_clic", Updater.getAnalyticsBundle(getActivity()));
                            } else {
                                AnalyticsHelper.sendEvent(getActivity(), "popup_MAJ_non_forcee_clic_ok", Updater.getAnalyticsBundle(getActivity()));
                            }
                            final Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(args.getParcelable(ARGS_UPDATE_URI));
                            startActivity(intent);
                        }
                    });
            // A forced update gets no skip button, and setCancelable(false) stops back presses and
            // outside touches from dismissing it, so the only way out is the update button.
            if (!forceUpdate) {
                builder.setNegativeButton(R.string.update_btn_skip, new OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        AnalyticsHelper.sendEvent(getActivity(), "popup_MAJ_non_forcee_clic_annuler", Updater.getAnalyticsBundle(getActivity()));
                        updateChecked();
                    }
                });
            } else {
                AnalyticsHelper.sendEvent(getActivity(), "popup_MAJ_forcee", Updater.getAnalyticsBundle(getActivity()));
                setCancelable(false);
            }
            return builder.create();
        }

        /**
         * Looks up the listener at call time, checking the target fragment first and then the
         * hosting activity.
         */
        final void updateChecked() {
            UpdaterListener listener = Updater.getListener(getTargetFragment(), getActivity());
            if (listener != null) {
                listener.updateChecked();
            }
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            super.onCancel(dialog);
            updateChecked();
        }
    }

    /**
     * Builds the event parameters: the installed version code as a string, and the device model.
     * If the package lookup fails, only the model is put.
     */
    static Bundle getAnalyticsBundle(Context context) {
        Bundle bundle = new Bundle();
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            bundle.putString("numero_version_appli", String.valueOf(packageInfo.versionCode));
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
        bundle.putString("device", Build.MODEL);
        return bundle;
    }
}
