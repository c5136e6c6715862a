/*
 * Shows the programs of one genre, passed in as a serialized argument, in a horizontal list whose
 * header holds the first three. Each resume picks the genre's programs, filtered by CSA rating
 * when the parental filter is on. If none are left it shows the empty view. Otherwise it restarts
 * a loader that fetches the Product for the first program's clip id. When that arrives non-null,
 * displayPrograms puts the first program (large, with its Product) and the next two in the header,
 * and the rest in the adapter. Header and list clicks both go through onProgramClick, which plays
 * the program or shows a geolocation error.
 */
package fr.m6.m6musicplayer.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ViewAnimator;

import fr.m6.m6musicplayer.R;
import fr.m6.m6musicplayer.activity.MainActivity;
import fr.m6.m6musicplayer.adapter.ProgramsAdapter;
import fr.m6.m6musicplayer.fragment.dialog.ErrorDialogFragment;
import fr.m6.m6musicplayer.fragment.player.VideoPlayerFragment;
import fr.m6.m6musicplayer.helper.AnalyticsHelper;
import fr.m6.m6musicplayer.helper.EStatHelper;
import fr.m6.m6musicplayer.helper.ProgramHelper;
import fr.m6.m6musicplayer.loader.ProductLoader;
import fr.m6.m6musicplayer.manager.AppLaunchManager;
import fr.m6.m6musicplayer.manager.PreferencesManager;
import fr.m6.m6musicplayer.model.Genre;
import fr.m6.m6musicplayer.model.Product;
import fr.m6.m6musicplayer.model.Program;
import fr.m6.m6musicplayer.widget.M6MusicProgramView;

import it.sephiroth.android.library.widget.AbsHListView;
import it.sephiroth.android.library.widget.AdapterView;
import it.sephiroth.android.library.widget.HListView;

import java.util.ArrayList;
import java.util.List;

public class GenreFragment extends Fragment {

    /**
     * Key under which newInstance stores the Genre and onCreate reads it back.
     */
    private static final String ARG_GENRE = "ARG_GENRE";

    /**
     * Loader id for the first-program Product; it lives in this fragment's own LoaderManager.
     */
    private static final int LOADER_ID = 8;

    /**
     * Child indexes of the switcher; a ViewAnimator starts on child 0, so the loading view shows
     * until onResume or the loader picks another.
     */
    private static final int VIEW_LOADING = 0;
    private static final int VIEW_CONTENT = 1;
    private static final int VIEW_EMPTY = 2;

    private ViewHolder mViewHolder;
    private Genre mGenre;
    private List<Program> mPrograms;
    private ProgramsAdapter mAdapter;
    private Product mHeaderProduct;

    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            // The list position counts header views, so the header count is subtracted to index
            // the adapter; with one header, position 1 is adapter item 0.
            onProgramClick(mAdapter.getItem(position - mViewHolder.programsList.getHeaderViewsCount()));
        }
    };

    /**
     * Reads mPrograms.get(0), so it relies on onResume starting this loader only when mPrograms is
     * non-empty.
     */
    private LoaderManager.LoaderCallbacks<Product> mFirstProductLoaderCallbacks = new LoaderManager.LoaderCallbacks<Product>() {
        @Override
        public Loader<Product> onCreateLoader(int loaderId, Bundle bundle) {
            return new ProductLoader(getActivity(), mPrograms.get(0).getClipId());
        }

        @Override
        public void onLoadFinished(Loader<Product> loader, Product product) {
            // A null Product leaves the switcher on whatever child it shows, so the list is never
            // filled for that load.
            if (product != null) {
                mHeaderProduct = product;
                displayPrograms();
            }
        }

        @Override
        public void onLoaderReset(Loader<Product> loader) {
            // Intentionally left blank.
        }
    };

    /**
     * The Genre goes through the arguments Bundle, which the system restores when it recreates the
     * fragment.
     */
    public static GenreFragment newInstance(Genre genre) {
        GenreFragment f = new GenreFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_GENRE, genre);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mAdapter = new ProgramsAdapter(getActivity());
        // The Genre must be present and Serializable; a missing argument makes the next lines
        // throw.
        mGenre = (Genre) getArguments().getSerializable(ARG_GENRE);

        // Set the theme
        getActivity().setTheme(mGenre.getGenreType().getTheme());
        ((MainActivity) getActivity()).updateGenreTheme(mGenre.getGenreType());

        EStatHelper.sendHit(mGenre.getGenreType().getEStatTag());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.genre_fragment, container, false);

        mViewHolder = new ViewHolder();
        mViewHolder.switcher = (ViewAnimator) v.findViewById(R.id.switcher);
        mViewHolder.programsList = (HListView) v.findViewById(R.id.programs_list);

        // Adds a footer spacer as wide as activity_vertical_margin and full height. Passing false
        // as the last argument makes it non-selectable, so it adds trailing space without acting
        // as an item.
        View footerMarginView = new View(getActivity());
        AbsHListView.LayoutParams layoutParams = new AbsHListView.LayoutParams(
                getResources().getDimensionPixelSize(R.dimen.activity_vertical_margin), AbsHListView.LayoutParams.MATCH_PARENT);
        footerMarginView.setLayoutParams(layoutParams);
        mViewHolder.programsList.addFooterView(footerMarginView, null, false);

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mViewHolder.programsList.setOnItemClickListener(mOnItemClickListener);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Each attach moves the shared player to the main screen's video_anchor.
        VideoPlayerFragment.changePlayerPosition(getActivity(), R.id.video_anchor);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Paired with endActivity in onStop.
        AnalyticsHelper.startActivity(getActivity(), mGenre.getGenreType().getCapptainActivityTag());

        // Display programs
        if (PreferencesManager.isParentalFilterEnabled(getActivity())) {
            mPrograms = ProgramHelper.getCsaFilteredPrograms(mGenre.getPrograms());
        } else {
            mPrograms = mGenre.getPrograms();
        }
        if (mPrograms == null || mPrograms.isEmpty()) {
            mViewHolder.switcher.setDisplayedChild(VIEW_EMPTY);
        } else {
            // restartLoader, not initLoader, so each resume loads the Product again for the
            // possibly new first program instead of reusing an old result.
            getLoaderManager().restartLoader(LOADER_ID, null, mFirstProductLoaderCallbacks);
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        AnalyticsHelper.endActivity(getActivity());
    }

    private void displayPrograms() {
        List<Program> headerPrograms;
        List<Program> otherPrograms;
        // Example: 5 programs give header 0–2 and list 3–4; 2 programs give header 0–1 and an
        // empty list. The subList results are views backed by mPrograms.
        if (mPrograms.size() >= 3) {
            headerPrograms = mPrograms.subList(0, 3);
            otherPrograms = mPrograms.subList(3, mPrograms.size());
        } else {
            headerPrograms = mPrograms.subList(0, mPrograms.size());
            otherPrograms = new ArrayList<Program>();
        }

        // Drops the header from the previous display before adding the new one, so repeated loads
        // do not stack headers.
        mViewHolder.programsList.removeHeaderView(mViewHolder.headerView);
        mViewHolder.programsList.addHeaderView(getHeaderView(headerPrograms), null, false);
        mViewHolder.programsList.setAdapter(mAdapter);
        mAdapter.setItems(otherPrograms);
        mViewHolder.switcher.setDisplayedChild(VIEW_CONTENT);
    }

    /**
     * Shared by header-slot clicks and list-item clicks.
     */
    private void onProgramClick(Program program) {
        // Check the country
        if (ProgramHelper.isUserAreaAllowedToWatch(getActivity(), program)) {
            // Launch player
            VideoPlayerFragment.playProgram(getActivity(), program);
        } else {
            // Show the geolocation error message
            ErrorDialogFragment errorDialogFragment = ErrorDialogFragment.newInstance(
                    AppLaunchManager.getInstance().getAppLaunch(getActivity()).getGeolocErrorMessage());
            // The child fragment manager ties the dialog to this fragment.
            errorDialogFragment.show(getChildFragmentManager(), ErrorDialogFragment.TAG);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Drops the view references, which a later onCreateView rebuilds.
        mViewHolder = null;
    }

    /**
     * Re-inflates the header each time and keeps it in the holder so displayPrograms can remove it
     * later. Slot 1 is always filled, so the list must be non-empty. Missing slots 2 and 3 become
     * INVISIBLE rather than GONE, which keeps their space in the row.
     */
    private View getHeaderView(List<Program> programs) {
        mViewHolder.headerView = LayoutInflater.from(getActivity()).inflate(R.layout.programs_header_row_item, mViewHolder.programsList, false);
        fillHeaderProgram(mViewHolder.headerView.findViewById(R.id.program_1), programs.get(0), mHeaderProduct, true);
        if (programs.size() > 1) {
            fillHeaderProgram(mViewHolder.headerView.findViewById(R.id.program_2), programs.get(1), null, false);
        } else {
            mViewHolder.headerView.findViewById(R.id.program_2).setVisibility(View.INVISIBLE);
        }
        if (programs.size() > 2) {
            fillHeaderProgram(mViewHolder.headerView.findViewById(R.id.program_3), programs.get(2), null, false);
        } else {
            mViewHolder.headerView.findViewById(R.id.program_3).setVisibility(View.INVISIBLE);
        }
        return mViewHolder.headerView;
    }

    /**
     * Only the big slot gets the Product. The click listener captures this program, so the slot
     * plays what it shows.
     */
    private void fillHeaderProgram(View v, final Program program, Product product, boolean isBig) {
        M6MusicProgramView programView = (M6MusicProgramView) v;
        if (!isBig) {
            programView.setProgram(program);
        } else {
            programView.setProgramLarge(program, product);
        }
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onProgramClick(program);
            }
        });
    }

    private static class ViewHolder {
        ViewAnimator switcher;
        HListView programsList;
        View headerView;
    }
}
