/*
 * Shows the items related to one playable item as swipeable pages of grids, and plays whichever
 * cell is tapped. newInstance stores the item in the fragment arguments. onCreate reads it back
 * and asks the catalog for its related items. onCreateView hands that list to ProgramGridAdapter,
 * which cuts it into fixed-size pages for the ViewPager. A tap on a grid cell goes to
 * VideoPlayerFragment.playProgram.
 */
package fr.m6.m6musicplayer.fragment.player;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import fr.m6.m6musicplayer.R;
import fr.m6.m6musicplayer.adapter.RelatedProgramsAdapter;
import fr.m6.m6musicplayer.manager.CatalogManager;
import fr.m6.m6musicplayer.model.PlayableItem;

import java.util.ArrayList;
import java.util.List;

public class RelatedVideosFragment extends Fragment {

    /**
     * Bundle key shared by newInstance, which writes the item, and onCreate, which reads it.
     */
    private static final String ARG_PLAYABLE_ITEM = "ARG_PLAYABLE_ITEM";

    private PlayableItem mPlayableItem;
    /**
     * Related items as the catalog returns them; it stays null if the catalog returns null, and
     * the adapter then shows no pages.
     */
    private List<PlayableItem> mPlayableItems;

    /**
     * Create the fragment through this factory: onCreate reads the item from the arguments, and
     * with no arguments getArguments() is null and onCreate throws.
     */
    public static RelatedVideosFragment newInstance(PlayableItem item) {
        RelatedVideosFragment fragment = new RelatedVideosFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_PLAYABLE_ITEM, item);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mPlayableItem = (PlayableItem) getArguments().getSerializable(ARG_PLAYABLE_ITEM);
        // Runs in onCreate, before onCreateView, so the list is ready when the adapter is built.
        mPlayableItems = CatalogManager.getInstance().getCatalog(getActivity()).getRelatedPlayableItems(mPlayableItem);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.player_related_videos, container, false);

        // The adapter splits the list into pages as soon as it is constructed, so a later change
        // to mPlayableItems does not reach it.
        ProgramGridAdapter adapter = new ProgramGridAdapter(getActivity(), mPlayableItems);

        ViewPager viewpager = (ViewPager) view.findViewById(R.id.viewpager);
        viewpager.setAdapter(adapter);

        return view;
    }

    /**
     * Pages a flat list into groups, one GridView per group.
     */
    static class ProgramGridAdapter extends PagerAdapter {

        /**
         * One inner list per page, in the original order; null when no items were given.
         */
        private List<List<PlayableItem>> mPlayableItems;

        Context mContext;

        public ProgramGridAdapter(Context context, List<PlayableItem> playableItems) {
            mContext = context;

            // Split the playable items in groups
            int groupCount = mContext.getResources().getInteger(R.integer.related_videos_count);

            if (playableItems != null) {
                mPlayableItems = new ArrayList<>();
                List<PlayableItem> group = null;
                for (int i = 0; i < playableItems.size(); i++) {
                    PlayableItem playableItem = playableItems.get(i);
                    // A new group starts at every multiple of groupCount; with 10 items and a size
                    // of 4 the pages hold 4, 4 and 2 items.
                    if (i == 0 || i % groupCount == 0) {
                        group = new ArrayList<>(groupCount);
                        mPlayableItems.add(group);
                    }
                    group.add(playableItem);
                }
            }
        }

        @Override
        public int getCount() {
            // A null source list gives zero pages, so instantiateItem is never asked for a page.
            return mPlayableItems == null ? 0 : mPlayableItems.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // Each page's key object is its GridView itself, as returned by instantiateItem.
            return view == o;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Undoes the addView done in instantiateItem.
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Inflated without attaching so the view can be added explicitly below and returned as
            // the page key.
            GridView gridView = (GridView) LayoutInflater.from(mContext).inflate(R.layout.player_related_videos_grid, container, false);

            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Here position is the cell within this grid, not the page index; the cast
                    // expects the grid adapter to return PlayableItem objects.
                    PlayableItem item = (PlayableItem) parent.getItemAtPosition(position);
                    VideoPlayerFragment.playProgram(mContext, item);
                }
            });

            RelatedProgramsAdapter adapter = new RelatedProgramsAdapter(mContext);
            // Each page gets its own adapter over only that page's group.
            adapter.setItems(mPlayableItems.get(position));
            gridView.setAdapter(adapter);

            container.addView(gridView);

            return gridView;
        }
    }
}
