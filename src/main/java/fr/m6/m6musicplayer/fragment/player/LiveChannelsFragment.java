/*
 * Lists the app's live channels, pairs each one with its program from an EPG loader, and marks the
 * channel being watched. The starting channel comes from the fragment arguments. onActivityCreated
 * sets the adapter and starts the loader, and the progress view is hidden when results arrive.
 * Tapping a row makes that channel current in the adapter and passes it to the parent
 * LiveControllerFragment.
 */
package fr.m6.m6musicplayer.fragment.player;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import fr.m6.m6musicplayer.R;
import fr.m6.m6musicplayer.adapter.LiveChannelsAdapter;
import fr.m6.m6musicplayer.loader.LiveEpgLoader;
import fr.m6.m6musicplayer.manager.AppLaunchManager;
import fr.m6.m6musicplayer.model.LiveChannel;
import fr.m6.m6musicplayer.model.LiveEpgProgram;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LiveChannelsFragment extends ListFragment {

    private static final int EPG_LOADER_ID = 1;

    private static final String ARG_CURRENT_CHANNEL = "ARG_CURRENT_CHANNEL";

    private LiveChannelsAdapter mAdapter;

    private LiveChannel mCurrentLiveChannel;

    private View mProgressView;

    private LoaderManager.LoaderCallbacks<HashMap<LiveChannel, LiveEpgProgram>> mEpgLoaderCallbacks = new LoaderManager.LoaderCallbacks<HashMap<LiveChannel, LiveEpgProgram>>() {
        @Override
        public void onLoaderReset(Loader<HashMap<LiveChannel, LiveEpgProgram>> loader) {

        }

        @Override
        public void onLoadFinished(Loader<HashMap<LiveChannel, LiveEpgProgram>> loader, HashMap<LiveChannel, LiveEpgProgram> data) {
            // Hidden whatever the outcome, so a null result leaves the list as it was, without a
            // spinner.
            mProgressView.setVisibility(View.GONE);
            if (data != null) {
                List<Pair<LiveChannel, LiveEpgProgram>> list = new ArrayList<>();
                // Rows follow the order of the app-launch channel list, not the map. A channel
                // missing from the map is paired with null, since HashMap.get returns null for an
                // absent key.
                for (LiveChannel liveChannel : AppLaunchManager.getInstance().getAppLaunch(getActivity()).getLiveChannels()) {
                    LiveEpgProgram liveEpgProgram = data.get(liveChannel);
                    list.add(Pair.create(liveChannel, liveEpgProgram));
                }
                mAdapter.setItems(list);
            }
        }

        @Override
        public Loader<HashMap<LiveChannel, LiveEpgProgram>> onCreateLoader(int id, Bundle args) {
            // The loader gets the same channel list that onLoadFinished walks when it builds the
            // rows.
            return new LiveEpgLoader(getActivity(), AppLaunchManager.getInstance().getAppLaunch(getActivity()).getLiveChannels());
        }
    };


    public static LiveChannelsFragment newInstance(LiveChannel currentLiveChannel) {
        LiveChannelsFragment listFragment = new LiveChannelsFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_CURRENT_CHANNEL, currentLiveChannel);
        listFragment.setArguments(args);
        return listFragment;
    }

    public LiveChannelsFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The argument is read only while no channel is set. A channel chosen by a click on this
        // instance is therefore kept if onCreate runs again.
        if (mCurrentLiveChannel == null) {
            mCurrentLiveChannel = (LiveChannel) getArguments().getSerializable(ARG_CURRENT_CHANNEL);
        }
        mAdapter = new LiveChannelsAdapter(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.live_channels_fragment, container, false);
        mProgressView = view.findViewById(R.id.progress);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The current channel is given to the adapter before the list is shown, so the mark is
        // present from the first draw.
        mAdapter.setCurrentChannel(mCurrentLiveChannel);
        setListAdapter(mAdapter);
        getLoaderManager().initLoader(EPG_LOADER_ID, null, mEpgLoaderCallbacks);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Released together with the view that owns it.
        mProgressView = null;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        // Rows are the channel/program pairs built in onLoadFinished.
        Pair<LiveChannel, LiveEpgProgram> item = (Pair<LiveChannel, LiveEpgProgram>) l.getItemAtPosition(position);
        mCurrentLiveChannel = item.first;
        // Moves the adapter's mark to the tapped channel; the next line then tells the parent to
        // switch to it.
        mAdapter.setCurrentChannel(mCurrentLiveChannel);
        ((LiveControllerFragment) getParentFragment()).setLiveChannel(mCurrentLiveChannel);
    }
}
