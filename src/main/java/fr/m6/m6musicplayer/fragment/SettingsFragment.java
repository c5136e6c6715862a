/*
 * Settings screen whose menu entries each swap a detail fragment into settings_details_fragment,
 * plus a tutorial entry that opens a dialog. Each menu entry's click clears the selected state of
 * the three menu entries, logs an analytics event, marks itself selected and replaces the detail
 * fragment. onActivityCreated attaches the listeners and then clicks the notification entry in
 * code, so notification settings are the first detail shown.
 */
package fr.m6.m6musicplayer.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import fr.m6.m6musicplayer.R;
import fr.m6.m6musicplayer.fragment.dialog.TutorialDialogFragment;
import fr.m6.m6musicplayer.helper.AnalyticsHelper;
import fr.m6.m6musicplayer.helper.EStatHelper;
import fr.m6.m6musicplayer.model.EStatTagEnum;

public class SettingsFragment extends Fragment {

    private ViewHolder mViewHolder;

    private View.OnClickListener mOnNotificationClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            unselectAll();
            AnalyticsHelper.sendEvent(getActivity(), "notifications_parametres");
            mViewHolder.notification.setSelected(true);
            replaceFragment(NotificationSettingsFragment.newInstance());
        }
    };

    private View.OnClickListener mOnTrustSpaceClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            unselectAll();
            AnalyticsHelper.sendEvent(getActivity(), "confiance_parametres");
            mViewHolder.trustSpace.setSelected(true);
            replaceFragment(TrustSpaceSettingsFragment.newInstance());
        }
    };

    private View.OnClickListener mOnInformationsClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            unselectAll();
            AnalyticsHelper.sendEvent(getActivity(), "informations_parametres");
            mViewHolder.informations.setSelected(true);
            replaceFragment(InformationsSettingsFragment.newInstance());
        }
    };

    private View.OnClickListener mOnTutorialClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tutorial opens as a child dialog and leaves the selected entry and the detail
            // pane as they were.
            TutorialDialogFragment tutorialDialogFragment = TutorialDialogFragment.newInstance();
            tutorialDialogFragment.show(getChildFragmentManager(), TutorialDialogFragment.TAG);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.settings_fragment, container, false);

        mViewHolder = new ViewHolder();
        mViewHolder.notification = (TextView) v.findViewById(R.id.notification);
        mViewHolder.trustSpace = (TextView) v.findViewById(R.id.trust_space);
        mViewHolder.informations = (TextView) v.findViewById(R.id.informations);
        mViewHolder.tutorial = (TextView) v.findViewById(R.id.tutorial);

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mViewHolder.notification.setOnClickListener(mOnNotificationClick);
        mViewHolder.trustSpace.setOnClickListener(mOnTrustSpaceClick);
        mViewHolder.informations.setOnClickListener(mOnInformationsClick);
        mViewHolder.tutorial.setOnClickListener(mOnTutorialClick);

        // This must come after the listeners are set, because performClick only runs a listener
        // that is already attached.
        mViewHolder.notification.performClick();

        EStatHelper.sendHit(EStatTagEnum.SETTINGS);
    }

    private void replaceFragment(Fragment fragment) {
        // The transaction goes through the manager that holds this fragment, not the child
        // manager, so the detail fragment sits beside this one and replace removes whatever detail
        // was in the container.
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.replace(R.id.settings_details_fragment, fragment);
        // commit is asynchronous, so the new detail appears when the manager next runs its pending
        // transactions.
        ft.commit();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mViewHolder = null;
    }

    /**
     * The tutorial entry is left out because it is never marked selected.
     */
    private void unselectAll() {
        mViewHolder.notification.setSelected(false);
        mViewHolder.trustSpace.setSelected(false);
        mViewHolder.informations.setSelected(false);
    }

    private static class ViewHolder {
        TextView notification;
        TextView trustSpace;
        TextView informations;
        TextView tutorial;
    }

}
