/*
 * Shows the mention text taken from the app-launch data and sends a settings-information hit.
 */
package fr.m6.m6musicplayer.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import fr.m6.m6musicplayer.R;
import fr.m6.m6musicplayer.helper.EStatHelper;
import fr.m6.m6musicplayer.manager.AppLaunchManager;
import fr.m6.m6musicplayer.model.EStatTagEnum;

public class InformationsSettingsFragment extends Fragment {

    private ViewHolder mViewHolder;

    public static InformationsSettingsFragment newInstance() {
        InformationsSettingsFragment f = new InformationsSettingsFragment();
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.informations_settings_fragment, container, false);

        mViewHolder = new ViewHolder();
        mViewHolder.mention = (TextView) v.findViewById(R.id.mention);

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Set here rather than in onCreateView, after the holder exists and with the activity
        // available for the app-launch lookup.
        mViewHolder.mention.setText(
                AppLaunchManager.getInstance().getAppLaunch(getActivity()).getMention());

        // Sent each time the fragment's activity is created, including after recreation.
        EStatHelper.sendHit(EStatTagEnum.SETTINGS_INFORMATIONS);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Releases the view reference, which a later onCreateView rebuilds.
        mViewHolder = null;
    }

    private static class ViewHolder {
        TextView mention;
    }
}
