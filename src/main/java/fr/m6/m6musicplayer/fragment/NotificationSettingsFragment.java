/*
 * Lets the user choose which push notifications to get: either all genres or a chosen set of genre
 * ids. onActivityCreated loads the saved choice into two toggles and a set of ids. The toggles'
 * listeners keep them from both staying checked, and turning on the by-genre toggle builds one
 * checkbox row per genre, each editing the set directly. In onStop the choice is sent as app info
 * through CapptainAgent and then written to shared preferences.
 */
package fr.m6.m6musicplayer.fragment;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evriza.capptain.android.sdk.CapptainAgent;

import fr.m6.m6musicplayer.R;
import fr.m6.m6musicplayer.helper.EStatHelper;
import fr.m6.m6musicplayer.manager.PreferencesManager;
import fr.m6.m6musicplayer.model.EStatTagEnum;
import fr.m6.m6musicplayer.model.GenreType;

import java.util.Set;

public class NotificationSettingsFragment extends Fragment {

    private ViewHolder mViewHolder;
    private SharedPreferences mPreferences;

    /**
     * Ids of the genres chosen for notifications. The set is loaded in onActivityCreated and
     * changed only by the row checkboxes and the by-genre toggle, and it is what save and
     * sendAppInfo read.
     */
    private Set<Long> mCheckedGenreIds;

    private CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // The tag is the genre id set in fillGenresContainer; adding an id that is already in
            // the set changes nothing.
            Long genreId = (Long) buttonView.getTag();
            if (isChecked) {
                mCheckedGenreIds.add(genreId);
            } else {
                mCheckedGenreIds.remove(genreId);
            }
        }
    };

    private CompoundButton.OnCheckedChangeListener mOnAllGenresCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                // Checking all genres unchecks by-genre, whose own listener then clears the chosen
                // ids and hides the genre list.
                mViewHolder.byGenre.setChecked(false);
            }
        }
    };

    private CompoundButton.OnCheckedChangeListener mOnByGenreCheckedChange = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                // The rows are rebuilt each time by-genre turns on, so every checkbox reflects the
                // current set.
                fillGenresContainer();
                mViewHolder.allGenres.setChecked(false);

                mViewHolder.genresContainer.setVisibility(View.VISIBLE);
            } else {
                // Turning by-genre off drops every chosen id, so turning it back on starts with no
                // boxes ticked.
                mCheckedGenreIds.clear();

                mViewHolder.genresContainer.setVisibility(View.GONE);
            }
        }
    };

    public static NotificationSettingsFragment newInstance() {
        NotificationSettingsFragment f = new NotificationSettingsFragment();
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.notification_settings_fragment, container, false);

        mViewHolder = new ViewHolder();
        mViewHolder.allGenres = (CompoundButton) v.findViewById(R.id.all_genres);
        mViewHolder.byGenre = (CompoundButton) v.findViewById(R.id.by_genre);
        mViewHolder.genresContainer = (LinearLayout) v.findViewById(R.id.genres_container);

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mPreferences = PreferencesManager.getPreferences(getActivity());
        // The set must be loaded before the setChecked calls below, because they fire the
        // listeners that read it.
        mCheckedGenreIds = PreferencesManager.getCheckedGenres(mPreferences);

        // Order matters when the saved state has both options on, for example all genres true and
        // ids {3}: all genres is checked first, then by-genre is checked, builds the rows and
        // unchecks all genres, so by-genre wins.
        mViewHolder.allGenres.setOnCheckedChangeListener(mOnAllGenresCheckedChangeListener);
        mViewHolder.allGenres.setChecked(mPreferences.getBoolean(PreferencesManager.PREFERENCES_NOTIFICATION_ALL_GENRES_KEY, false));
        mViewHolder.byGenre.setOnCheckedChangeListener(mOnByGenreCheckedChange);
        mViewHolder.byGenre.setChecked(!mCheckedGenreIds.isEmpty());

        EStatHelper.sendHit(EStatTagEnum.SETTINGS_NOTIFICATIONS);
    }

    private void fillGenresContainer() {
        mViewHolder.genresContainer.removeAllViews();

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        boolean isFirst = true;
        for (final GenreType genre : GenreType.values()) {

            // Do not handle Home and Artists genres
            if (genre == GenreType.ARTISTS || genre == GenreType.HOME) {
                // These two genre types never get a row, so they can never enter the set through
                // this screen.
                continue;
            }

            View v = inflater.inflate(R.layout.settings_genre_item, mViewHolder.genresContainer, false);

            ImageView genreIcon = (ImageView) v.findViewById(R.id.genre_icon);
            final CheckBox checkBox = (CheckBox) v.findViewById(R.id.genre_checkbox);
            // The checked state and tag are set before the listener is attached, so restoring
            // state does not go through the listener.
            checkBox.setChecked(mCheckedGenreIds.contains(genre.getId()));
            checkBox.setTag(genre.getId());
            checkBox.setOnCheckedChangeListener(mOnCheckedChangeListener);
            genreIcon.setSelected(true);
            genreIcon.setImageResource(genre.getLogo());

            // Only the first row hides its divider, so no line appears above the top row.
            if (isFirst) {
                isFirst = false;
                v.findViewById(R.id.divider).setVisibility(View.GONE);
            }

            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap anywhere on the row toggles the checkbox, which runs
                    // mOnCheckedChangeListener to update the set.
                    checkBox.toggle();
                }
            });

            mViewHolder.genresContainer.addView(v);
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // Both calls read mViewHolder, which is still set here because onDestroyView comes after
        // onStop.
        sendAppInfo();
        save();
    }

    private void save() {
        SharedPreferences.Editor editor = mPreferences.edit();
        editor.putBoolean(PreferencesManager.PREFERENCES_NOTIFICATION_ALL_GENRES_KEY, mViewHolder.allGenres.isChecked());
        editor.putString(PreferencesManager.PREFERENCES_NOTIFICATION_GENRES_KEY, PreferencesManager.getCheckedGenreIdsString(mCheckedGenreIds));
        // commit writes to storage before returning, so the choice is saved by the time onStop
        // ends.
        editor.commit();
    }

    private void sendAppInfo() {
        Bundle appInfo = new Bundle();
        appInfo.putString("optin_push_global", mViewHolder.allGenres.isChecked() ? "true" : "false");
        for (GenreType genreType : GenreType.values()) {
            // Genres with no app-info key are skipped; every other genre reports "true" or "false"
            // depending on whether its id is in the set.
            if (genreType.getAppInfoKey() != null) {
                appInfo.putString(genreType.getAppInfoKey(),
                        mCheckedGenreIds.contains(genreType.getId()) ? "true" : "false");
            }
        }
        CapptainAgent.getInstance(getActivity()).sendAppInfo(appInfo);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mViewHolder = null;
    }

    private static class ViewHolder {
        CompoundButton allGenres;
        CompoundButton byGenre;
        LinearLayout genresContainer;
    }
}
