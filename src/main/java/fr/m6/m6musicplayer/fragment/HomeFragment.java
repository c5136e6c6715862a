/*
 * Builds the home screen from two chained loads. On activity creation it starts the home-items
 * loader; its result starts the artist-of-the-month loader. When that finishes, displayData fills
 * the slots, the switcher shows content and the player moves to the home anchor. Videos 0–2 fill
 * slots 1–3. The fourth slot shows the artist image when artist items and an artist of the month
 * both exist, otherwise video 3. The fifth slot shows a contest if one exists, else the next
 * video. One click listener maps each slot back to its video and checks area, CSA rating and clip
 * id before playing.
 */
package fr.m6.m6musicplayer.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import fr.m6.m6musicplayer.R;
import fr.m6.m6musicplayer.activity.MainActivity;
import fr.m6.m6musicplayer.fragment.dialog.ArtistOfTheMonthDialogFragment;
import fr.m6.m6musicplayer.fragment.dialog.ErrorDialogFragment;
import fr.m6.m6musicplayer.fragment.player.VideoPlayerFragment;
import fr.m6.m6musicplayer.helper.AnalyticsHelper;
import fr.m6.m6musicplayer.helper.EStatHelper;
import fr.m6.m6musicplayer.helper.ProgramHelper;
import fr.m6.m6musicplayer.helper.UniversalImageLoaderHelper;
import fr.m6.m6musicplayer.loader.ArtistOfTheMonthLoader;
import fr.m6.m6musicplayer.loader.HomeLoader;
import fr.m6.m6musicplayer.manager.AppLaunchManager;
import fr.m6.m6musicplayer.model.ArtistOfTheMonth;
import fr.m6.m6musicplayer.model.GenreType;
import fr.m6.m6musicplayer.model.HomeItem;
import fr.m6.m6musicplayer.widget.M6MusicImageView;

import java.util.List;
import java.util.Map;

public class HomeFragment extends Fragment {

    /**
     * Switcher child indexes; the loading view is child 0, which a ViewAnimator shows first.
     */
    private static final int VIEW_LOADING = 0;
    private static final int VIEW_CONTENT = 1;

    /**
     * The home-items loader always runs first; the artist loader is started only from its result.
     */
    private static final int HOME_ITEMS_LOADER_ID = 8;
    private static final int ARTIST_OF_THE_MONTH_LOADER_ID = 9;

    private ViewHolder mViewHolder;
    /**
     * Items grouped by type; a type may be absent, so each lookup in displayData is null-checked.
     */
    private Map<HomeItem.Type, List<HomeItem>> mHomeItems;
    /**
     * The indexes used by the click listener must match where displayData placed each video.
     */
    private List<HomeItem> mVideos;
    private ArtistOfTheMonth mArtistOfTheMonth;

    /**
     * One listener for all five program slots; the view id selects the video index and the
     * analytics event.
     */
    private View.OnClickListener mOnProgramClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // We get the program depending on the view
            HomeItem homeItem = null;
            if (v.getId() == R.id.program_1) {
                homeItem = mVideos.get(0);
                AnalyticsHelper.sendEvent(getActivity(), "accueil_M6MP_mea1");
            } else if (v.getId() == R.id.program_2) {
                homeItem = mVideos.get(1);
                AnalyticsHelper.sendEvent(getActivity(), "accueil_M6MP_mea2");
            } else if (v.getId() == R.id.program_3) {
                homeItem = mVideos.get(2);
                AnalyticsHelper.sendEvent(getActivity(), "accueil_M6MP_mea3");
            } else if (v.getId() == R.id.program_4) {
                // program_4 is clickable only when displayData filled it, i.e. no artist shown and
                // at least 4 videos.
                homeItem = mVideos.get(3);
                AnalyticsHelper.sendEvent(getActivity(), "accueil_M6MP_mea4");
            } else if (v.getId() == R.id.program_5) {
                // program_5 plays the video displayData put there: index 3 beside the artist
                // image, otherwise index 4.
                int videoIndex = 4;
                // Mirrors isArtist in displayData. With the artist shown, videos 0–2 sit in slots
                // 1–3 and video 3 in slot 5; without it, slot 4 holds video 3 and slot 5 video 4.
                if (mViewHolder.artistOfTheMonth.getVisibility() == View.VISIBLE) {
                    videoIndex = 3;
                }
                homeItem = mVideos.get(videoIndex);
                AnalyticsHelper.sendEvent(getActivity(), "accueil_M6MP_mea5");
            }
            // Check the country
            boolean isUserAreaAllowedToWatch = ProgramHelper.isUserAreaAllowedToWatch(getActivity(), homeItem);
            // Check the CSA
            boolean isUserSettingsAllowedToWatch = ProgramHelper.isUserSettingsAllowedToWatch(getActivity(), homeItem);
            // Plays only if an item was found, both checks pass and the clip id has at least 4
            // characters in decimal. Example: clip id 123 gives "123", length 3, so the generic
            // error is shown.
            if (homeItem == null || !isUserAreaAllowedToWatch || !isUserSettingsAllowedToWatch ||
                    String.valueOf(homeItem.getClipId()).length() < 4) {
                String error;
                // The first failed check picks the message: area, then CSA setting, else the
                // generic text for the remaining conditions.
                if (!isUserAreaAllowedToWatch) {
                    error = AppLaunchManager.getInstance().getAppLaunch(getActivity()).getGeolocErrorMessage();
                } else if (!isUserSettingsAllowedToWatch) {
                    error = getString(R.string.error_csa_rating);
                } else {
                    error = getString(R.string.error_generic);
                }
                ErrorDialogFragment errorDialogFragment = ErrorDialogFragment.newInstance(error);
                errorDialogFragment.show(getChildFragmentManager(), ErrorDialogFragment.TAG);
                return;
            }
            VideoPlayerFragment.playProgram(getActivity(), homeItem);
        }
    };

    /**
     * Attached only when displayData saw a non-null artist of the month, so the dialog always gets
     * a loaded value.
     */
    private View.OnClickListener mOnArtistOfTheMonthClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            AnalyticsHelper.sendEvent(getActivity(), "accueil_M6MP_mea4");
            ArtistOfTheMonthDialogFragment f = ArtistOfTheMonthDialogFragment.newInstance(mArtistOfTheMonth);
            f.show(getChildFragmentManager(), "ArtistOfTheMonthDialogFragment");
        }
    };

    private LoaderManager.LoaderCallbacks<Map<HomeItem.Type, List<HomeItem>>> mHomeItemsLoaderCallbacks = new LoaderManager.LoaderCallbacks<Map<HomeItem.Type, List<HomeItem>>>() {
        @Override
        public Loader<Map<HomeItem.Type, List<HomeItem>>> onCreateLoader(int id, Bundle args) {
            return new HomeLoader(getActivity());
        }

        @Override
        public void onLoadFinished(Loader<Map<HomeItem.Type, List<HomeItem>>> loader, Map<HomeItem.Type, List<HomeItem>> homeItems) {
            // The map is stored before the artist loader starts, so displayData always sees both
            // results. If that loader already holds data, initLoader reuses it and delivers the
            // existing result.
            mHomeItems = homeItems;
            getLoaderManager().initLoader(
                    ARTIST_OF_THE_MONTH_LOADER_ID,
                    null,
                    mArtistOfTheMonthLoaderCallbacks
            );
        }

        @Override
        public void onLoaderReset(Loader<Map<HomeItem.Type, List<HomeItem>>> loader) {
            // Intentionally left blank.
        }
    };

    private LoaderManager.LoaderCallbacks<ArtistOfTheMonth> mArtistOfTheMonthLoaderCallbacks = new LoaderManager.LoaderCallbacks<ArtistOfTheMonth>() {
        @Override
        public Loader<ArtistOfTheMonth> onCreateLoader(int id, Bundle args) {
            return new ArtistOfTheMonthLoader(getActivity());
        }

        @Override
        public void onLoadFinished(Loader<ArtistOfTheMonth> loader, ArtistOfTheMonth artistOfTheMonth) {
            // May be null; displayData then leaves the artist image alone and can put video 3 in
            // slot 4.
            mArtistOfTheMonth = artistOfTheMonth;
            displayData();
            // Content is shown only after displayData has filled the slots.
            mViewHolder.switcher.setDisplayedChild(VIEW_CONTENT);

            // Move the player to the home anchor
            VideoPlayerFragment.changePlayerPosition(getActivity(), R.id.home_video_anchor);
        }

        @Override
        public void onLoaderReset(Loader<ArtistOfTheMonth> loader) {
            // Intentionally left blank.
        }
    };

    public static HomeFragment newInstance() {
        HomeFragment f = new HomeFragment();
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set the theme
        getActivity().setTheme(GenreType.HOME.getTheme());

        EStatHelper.sendHit(GenreType.HOME.getEStatTag());
    }

    @Override
    public void onResume() {
        super.onResume();

        // Paired with endActivity in onPause.
        AnalyticsHelper.startActivity(getActivity(), GenreType.HOME.getCapptainActivityTag());
    }

    @Override
    public void onPause() {
        super.onPause();

        AnalyticsHelper.endActivity(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.home_fragment, container, false);

        mViewHolder = new ViewHolder();
        mViewHolder.switcher = (ViewAnimator) v.findViewById(R.id.switcher);
        mViewHolder.program1 = v.findViewById(R.id.program_1);
        mViewHolder.program2 = v.findViewById(R.id.program_2);
        mViewHolder.program3 = v.findViewById(R.id.program_3);
        mViewHolder.program4 = v.findViewById(R.id.program_4);
        mViewHolder.program5 = v.findViewById(R.id.program_5);
        mViewHolder.artistOfTheMonth = (ImageView) v.findViewById(R.id.artist_of_the_month_image);
        mViewHolder.contestImage = (ImageView) v.findViewById(R.id.contest_image);

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        ((MainActivity) getActivity()).updateGenreTheme(GenreType.HOME);
        // Starts the load chain; on recreation initLoader reconnects to an existing loader rather
        // than starting another.
        getLoaderManager().initLoader(HOME_ITEMS_LOADER_ID, null, mHomeItemsLoaderCallbacks);
    }

    private void displayData() {
        // Any list may be null when the map lacks that type.
        mVideos = mHomeItems.get(HomeItem.Type.VIDEO);
        List<HomeItem> artists = mHomeItems.get(HomeItem.Type.ARTIST);
        final List<HomeItem> contests = mHomeItems.get(HomeItem.Type.CONTEST);

        // Program 1-3
        if (mVideos != null && !mVideos.isEmpty()) {
            fillHomeItem(mViewHolder.program1, mVideos.get(0));
            if (mVideos.size() > 1) {
                fillHomeItem(mViewHolder.program2, mVideos.get(1));
                if (mVideos.size() > 2) {
                    fillHomeItem(mViewHolder.program3, mVideos.get(2));
                } else {
                    // INVISIBLE rather than GONE keeps the empty slot's space in the layout.
                    mViewHolder.program3.setVisibility(View.INVISIBLE);
                }
            } else {
                mViewHolder.program2.setVisibility(View.INVISIBLE);
                mViewHolder.program3.setVisibility(View.INVISIBLE);
            }
        }

        // Artist of the month
        boolean isArtist = false;
        // The artist slot needs both the artist list and the loaded artist of the month; its image
        // comes from the first artist item.
        if (artists != null && !artists.isEmpty() && mArtistOfTheMonth != null) {
            isArtist = true;
            mViewHolder.artistOfTheMonth.setVisibility(View.VISIBLE);
            UniversalImageLoaderHelper.loadImageAfterLayout(artists.get(0).getSmallImageUrl(),
                    mViewHolder.artistOfTheMonth, R.drawable.placeholder_small);
            mViewHolder.artistOfTheMonth.setOnClickListener(mOnArtistOfTheMonthClick);
        } else if (mVideos != null && mVideos.size() >= 4) {
            mViewHolder.program4.setVisibility(View.VISIBLE);
            fillHomeItem(mViewHolder.program4, mVideos.get(3));
        }

        // Contest
        if (contests != null && !contests.isEmpty()) {
            mViewHolder.contestImage.setVisibility(View.VISIBLE);
            UniversalImageLoaderHelper.loadImageAfterLayout(contests.get(0).getSmallImageUrl(),
                    mViewHolder.contestImage, R.drawable.placeholder_small);
            mViewHolder.contestImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AnalyticsHelper.sendEvent(getActivity(), "accueil_M6MP_mea5");
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // Opens the first contest's URL with an ACTION_VIEW intent; contests is final
                    // so the listener can capture it.
                    intent.setData(Uri.parse(contests.get(0).getUrl()));
                    startActivity(intent);
                }
            });
        } else { // Program 5
            // Example: artist shown, 4 videos: index 3, needs size ≥ 4, so video 3 fills slot 5.
            // No artist, 4 videos: index 4, needs 5, so slot 5 stays unfilled.
            int videoIndex = (isArtist ? 3 : 4);
            if (mVideos != null && mVideos.size() >= videoIndex + 1) {
                mViewHolder.program5.setVisibility(View.VISIBLE);
                fillHomeItem(mViewHolder.program5, mVideos.get(videoIndex));
            }
        }
    }

    /**
     * Fills one slot with image, CSA rating, title and subtitle, then wires the shared click
     * listener.
     */
    private void fillHomeItem(View v, HomeItem homeItem) {
        // Image
        View image = v.findViewById(R.id.image);
        // The custom image view draws the CSA rating itself. A plain ImageView needs a separate
        // csa_rating image in the same slot.
        if (image instanceof M6MusicImageView) {
            M6MusicImageView m6MusicImageView = (M6MusicImageView) image;
            m6MusicImageView.loadImageAfterLayout(homeItem.getSmallImageUrl(), R.drawable.placeholder_small);
            m6MusicImageView.setCsa(homeItem.getCsaContentRating());
        } else {
            ImageView imageView = (ImageView) image;
            UniversalImageLoaderHelper.loadImageAfterLayout(homeItem.getSmallImageUrl(), imageView, R.drawable.placeholder_small);
            // CSA
            ImageView csaImageView = (ImageView) v.findViewById(R.id.csa_rating);
            csaImageView.setImageResource(homeItem.getCsaContentRating().getIconResId());
        }
        // Title
        TextView title = (TextView) v.findViewById(R.id.title);
        // Sub-title
        TextView subTitle = (TextView) v.findViewById(R.id.subtitle);
        // Fill it
        title.setText(homeItem.getName());
        subTitle.setText(homeItem.getSubTitle());

        v.setOnClickListener(mOnProgramClickListener);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Drops view references; onCreateView rebuilds them.
        mViewHolder = null;
    }

    private static class ViewHolder {
        ViewAnimator switcher;
        View program1;
        View program2;
        View program3;
        View program4;
        View program5;
        ImageView artistOfTheMonth;
        ImageView contestImage;
    }
}
