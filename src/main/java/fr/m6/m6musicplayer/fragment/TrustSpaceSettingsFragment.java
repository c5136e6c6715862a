/*
 * Shows one switch for the parental filter. The switch starts from the value stored in the app's
 * shared preferences and is written back on every pause. onActivityCreated reads mViewHolder, so
 * it relies on onCreateView having run first. onPause reports the switch state as app info to
 * Capptain and then saves it, while mViewHolder is still set.
 */
package fr.m6.m6musicplayer.fragment;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.evriza.capptain.android.sdk.CapptainAgent;

import fr.m6.m6musicplayer.R;
import fr.m6.m6musicplayer.helper.EStatHelper;
import fr.m6.m6musicplayer.manager.PreferencesManager;
import fr.m6.m6musicplayer.model.EStatTagEnum;

/**
 * Trust space settings
 */
public class TrustSpaceSettingsFragment extends Fragment {

    public static TrustSpaceSettingsFragment newInstance() {
        TrustSpaceSettingsFragment f = new TrustSpaceSettingsFragment();
        return f;
    }

    /* Private members */
    private ViewHolder mViewHolder;
    private SharedPreferences mPreferences;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.trust_space_settings_fragment, container, false);

        // View holder
        mViewHolder = new ViewHolder();

        mViewHolder.parentalFilter = (CompoundButton)v.findViewById(R.id.parent_filter);

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Preferences are loaded here, after the view exists, because the switch below is set from
        // them at once.
        mPreferences = PreferencesManager.getPreferences(getActivity());

        // A key that was never saved reads as false, so the filter starts off.
        mViewHolder.parentalFilter.setChecked(mPreferences.getBoolean(PreferencesManager.PREFERENCES_PARENTAL_FILTER_KEY, false));

        EStatHelper.sendHit(EStatTagEnum.SETTINGS_TRUST_SPACE);
    }

    private void save() {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putBoolean(PreferencesManager.PREFERENCES_PARENTAL_FILTER_KEY, mViewHolder.parentalFilter.isChecked());
        // commit() writes synchronously, so the value is stored before onPause returns.
        editor.commit();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mViewHolder = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        sendAppInfo();
        // onPause runs before onDestroyView, so mViewHolder is still non-null for both calls.
        save();
    }

    /**
     * Send application info
     */
    private void sendAppInfo() {
        Bundle appInfo = new Bundle();
        // The flag is sent as the text "true" or "false", not as a boolean.
        appInfo.putString("activation_espaceconfiance", mViewHolder.parentalFilter.isChecked() ? "true" : "false");
        CapptainAgent.getInstance(getActivity()).sendAppInfo(appInfo);
    }

    /* Private class to hold view references */
    private static class ViewHolder {
        CompoundButton parentalFilter;
    }
}
