/*
 * Shows feed items fetched for a list of hashtags and lets the user post, reply, retweet or
 * favorite through Twitter. The hashtags come in as fragment arguments, are read in onCreate and
 * drive a LivefeedLoader, whose result switches a ViewAnimator between its loading, content and
 * empty children. Each Twitter action first asks TwitterManager whether the user is connected. If
 * not, it starts a sign-in with a request code and an extras Bundle, and onConnected uses that
 * code to pick the action to resume. Retweet and favorite each run in their own loader behind a
 * progress dialog, which the finishing callback dismisses before destroying that loader.
 */
package fr.m6.m6musicplayer.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewAnimator;

import fr.m6.m6musicplayer.R;
import fr.m6.m6musicplayer.adapter.LivefeedAdapter;
import fr.m6.m6musicplayer.fragment.dialog.ProgressDialogFragment;
import fr.m6.m6musicplayer.fragment.dialog.TwitterSendMessageDialogFragment;
import fr.m6.m6musicplayer.loader.LivefeedLoader;
import fr.m6.m6musicplayer.loader.TwitterFavoriteLoader;
import fr.m6.m6musicplayer.loader.TwitterRetweetLoader;
import fr.m6.m6musicplayer.model.LivefeedItem;
import fr.m6.m6musicplayer.twitter.TwitterManager;

import java.util.ArrayList;
import java.util.List;

public class LivefeedFragment extends Fragment {

    /**
     * Key under which newInstance stores the hashtag list and onCreate reads it back.
     */
    private static final String ARG_HASHTAGS = "ARG_HASHTAGS";

    /**
     * Keys for the extras Bundle that is carried through a sign-in and into the action loaders;
     * the id key holds a long item id and the username key holds a screen name.
     */
    private static final String TWITTER_EXTRA_ID = "TWITTER_EXTRA_ID";
    private static final String TWITTER_EXTRA_USERNAME = "TWITTER_EXTRA_USERNAME";

    /**
     * Request codes passed to TwitterManager.connect and switched on in onConnected to choose
     * which action to resume after sign-in, so each must differ from the others.
     */
    private static final int TWITTER_WRITE_NEW_MESSAGE_REQUEST_CODE = 1;
    private static final int TWITTER_REPLY_REQUEST_CODE = 2;
    private static final int TWITTER_RETWEET_REQUEST_CODE = 3;
    private static final int TWITTER_FAVORITE_REQUEST_CODE = 4;

    /**
     * Loader ids within this fragment's LoaderManager; they must all differ so the feed, retweet
     * and favorite loaders never pick up one another's loader.
     */
    private static final int LOADER_ID = 35;
    private static final int RETWEET_LOADER_ID = 36;
    private static final int FAVORITE_LOADER_ID = 37;

    /**
     * Child indices of the ViewAnimator in livefeed_fragment, so their order must match that
     * layout's children; index 0 is the child a ViewAnimator shows before anything is set.
     */
    private static final int VIEW_LOADING = 0;
    private static final int VIEW_CONTENT = 1;
    private static final int VIEW_EMPTY = 2;

    private ViewHolder mViewHolder;
    private LivefeedAdapter mAdapter;

    private List<String> mHashtags;

    /**
     * Holds the progress dialog from the latest retweet or favorite launch; the loader callbacks
     * dismiss whichever dialog this field points to when they finish.
     */
    private ProgressDialogFragment mProgressDialogFragment;

    /**
     * If the user is signed in, the compose dialog opens at once; otherwise sign-in starts under
     * the new-message code with no extras, and onConnected opens the dialog afterwards.
     */
    private View.OnClickListener mOnWriteMessageButtonClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (TwitterManager.getInstance().isConnected(getActivity())) {
                showWriteMessageDialog();
            } else {
                TwitterManager.getInstance().connect(getActivity(), mTwitterConnectionCallback, TWITTER_WRITE_NEW_MESSAGE_REQUEST_CODE);
            }
        }
    };

    private LivefeedAdapter.OnTwitterActionItemClick mOnTwitterActionItemClick = new LivefeedAdapter.OnTwitterActionItemClick() {
        @Override
        public void onRetweetClick(LivefeedItem livefeedItem) {
            // The id is packed before the connection check because the same Bundle is used either
            // as loader args right away or as sign-in extras handed back later.
            Bundle extra = new Bundle();
            extra.putLong(TWITTER_EXTRA_ID, livefeedItem.getId());

            if (TwitterManager.getInstance().isConnected(getActivity())) {
                launchRetweetProcess(extra);
            } else {
                TwitterManager.getInstance().connect(getActivity(), mTwitterConnectionCallback, TWITTER_RETWEET_REQUEST_CODE, extra);
            }
        }

        @Override
        public void onReplyClick(LivefeedItem livefeedItem) {
            if (TwitterManager.getInstance().isConnected(getActivity())) {
                showReplyDialog(livefeedItem.getAuthorScreenName());
            } else {
                // Only the sign-in path needs a Bundle; the connected path passes the screen name
                // straight to the dialog.
                Bundle extra = new Bundle();
                extra.putString(TWITTER_EXTRA_USERNAME, livefeedItem.getAuthorScreenName());

                TwitterManager.getInstance().connect(getActivity(), mTwitterConnectionCallback, TWITTER_REPLY_REQUEST_CODE, extra);
            }
        }

        @Override
        public void onFavoriteClick(LivefeedItem livefeedItem) {
            Bundle extra = new Bundle();
            extra.putLong(TWITTER_EXTRA_ID, livefeedItem.getId());

            if (TwitterManager.getInstance().isConnected(getActivity())) {
                launchFavoritePrecess(extra);
            } else {
                TwitterManager.getInstance().connect(getActivity(), mTwitterConnectionCallback, TWITTER_FAVORITE_REQUEST_CODE, extra);
            }
        }
    };

    private TwitterManager.TwitterConnectionCallback mTwitterConnectionCallback = new TwitterManager.TwitterConnectionCallback() {
        @Override
        public void onConnectionError(String errorMessage) {
            // The toast needs a host activity, and this callback can arrive after the fragment has
            // been detached.
            if (isAdded()) {
                Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onConnected(int requestCode, Bundle extra) {
            // A sign-in that ends after the screen turned finds this fragment gone. The account is
            // kept, and the action waits for the next tap.
            if (!isAdded()) {
                return;
            }
            // A request code that matches no case is ignored.
            switch (requestCode) {
                case TWITTER_FAVORITE_REQUEST_CODE:
                    launchFavoritePrecess(extra);
                    break;
                case TWITTER_RETWEET_REQUEST_CODE:
                    launchRetweetProcess(extra);
                    break;
                case TWITTER_REPLY_REQUEST_CODE:
                    showReplyDialog(extra.getString(TWITTER_EXTRA_USERNAME));
                    break;
                case TWITTER_WRITE_NEW_MESSAGE_REQUEST_CODE:
                    showWriteMessageDialog();
                    break;
            }
        }
    };

    private LoaderManager.LoaderCallbacks<List<LivefeedItem>> mLivefeedLoaderCallbacks = new LoaderManager.LoaderCallbacks<List<LivefeedItem>>() {
        @Override
        public Loader<List<LivefeedItem>> onCreateLoader(int id, Bundle args) {
            // mHashtags is set in onCreate, so the loader searches the hashtags from the
            // fragment's arguments.
            return new LivefeedLoader(getActivity(), mHashtags);
        }

        @Override
        public void onLoadFinished(Loader<List<LivefeedItem>> loader, List<LivefeedItem> livefeed) {
            // A null result counts as a failed load and shows the generic error, while an empty
            // list shows the empty message; in both cases the adapter keeps whatever items it
            // already had.
            if (livefeed == null) {
                mViewHolder.emptyView.setText(R.string.error_generic);
                mViewHolder.switcher.setDisplayedChild(VIEW_EMPTY);
            } else if (livefeed.isEmpty()) {
                mViewHolder.emptyView.setText(R.string.error_empty);
                mViewHolder.switcher.setDisplayedChild(VIEW_EMPTY);
            } else {
                mAdapter.setItems(livefeed);
                mViewHolder.switcher.setDisplayedChild(VIEW_CONTENT);
            }
        }

        @Override
        public void onLoaderReset(Loader<List<LivefeedItem>> loader) {
            //Do nothing
        }
    };

    private LoaderManager.LoaderCallbacks<Boolean> mRetweetLoaderCallbacks = new LoaderManager.LoaderCallbacks<Boolean>() {
        @Override
        public Loader<Boolean> onCreateLoader(int id, Bundle args) {
            // args is the extras Bundle that launchRetweetProcess passes to initLoader, so it
            // holds the tweet id under TWITTER_EXTRA_ID.
            return new TwitterRetweetLoader(getActivity(), args.getLong(TWITTER_EXTRA_ID));
        }

        @Override
        public void onLoadFinished(Loader<Boolean> loader, Boolean isSuccess) {
            mProgressDialogFragment.dismiss();
            // Destroying the finished loader means the next initLoader with this id builds a new
            // loader with the new args, instead of reusing this one and delivering its old result
            // again.
            getLoaderManager().destroyLoader(RETWEET_LOADER_ID);

            if (isSuccess) {
                Toast.makeText(getActivity(), R.string.livefeed_retweet_success, Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(getActivity(), R.string.error_retweet, Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onLoaderReset(Loader<Boolean> loader) {
            //Do nothing
        }
    };

    private LoaderManager.LoaderCallbacks<Boolean> mFavoriteLoaderCallbacks = new LoaderManager.LoaderCallbacks<Boolean>() {
        @Override
        public Loader<Boolean> onCreateLoader(int id, Bundle args) {
            // args is the Bundle from launchFavoritePrecess, holding the tweet id under
            // TWITTER_EXTRA_ID.
            return new TwitterFavoriteLoader(getActivity(), args.getLong(TWITTER_EXTRA_ID));
        }

        @Override
        public void onLoadFinished(Loader<Boolean> loader, Boolean isSuccess) {
            mProgressDialogFragment.dismiss();
            // Destroying the loader here lets the next favorite start a new loader with its own id
            // argument.
            getLoaderManager().destroyLoader(FAVORITE_LOADER_ID);

            if (isSuccess) {
                Toast.makeText(getActivity(), R.string.livefeed_favorite_success, Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(getActivity(), R.string.error_favorite, Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onLoaderReset(Loader<Boolean> loader) {
            //Do nothing
        }
    };

    public static LivefeedFragment newInstance(List<String> hashtags) {
        LivefeedFragment f = new LivefeedFragment();
        Bundle args = new Bundle();
        // The cast requires the caller to pass an ArrayList; any other List type throws
        // ClassCastException here.
        args.putStringArrayList(ARG_HASHTAGS, (ArrayList<String>) hashtags);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getArguments is set only when the fragment is built through newInstance; a fragment
        // created any other way has no arguments and fails on this line.
        mHashtags = getArguments().getStringArrayList(ARG_HASHTAGS);

        // The adapter is made here, not in onCreateView, so it and its items live on when the view
        // is rebuilt; onActivityCreated attaches it again to each new ListView.
        mAdapter = new LivefeedAdapter(getActivity());
        mAdapter.setOnTwitterActionClickListener(mOnTwitterActionItemClick);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.livefeed_fragment, container, false);

        mViewHolder = new ViewHolder();
        mViewHolder.switcher = (ViewAnimator) v.findViewById(R.id.switcher);
        mViewHolder.livefeed = (ListView) v.findViewById(R.id.livefeed);
        mViewHolder.writeMessageButton = v.findViewById(R.id.write_message_button);
        mViewHolder.emptyView = (TextView) v.findViewById(R.id.empty);

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mViewHolder.writeMessageButton.setOnClickListener(mOnWriteMessageButtonClick);
        mViewHolder.livefeed.setAdapter(mAdapter);

        // With no hashtags there is nothing to search. The empty child shows the no-account
        // message, the write button is hidden and no loader is started.
        if (mHashtags == null || mHashtags.isEmpty()) {
            mViewHolder.emptyView.setText(R.string.error_empty_twitter_account);
            mViewHolder.switcher.setDisplayedChild(VIEW_EMPTY);
            mViewHolder.writeMessageButton.setVisibility(View.GONE);
        } else {
            // If a loader with this id already exists, for example after the view is rebuilt,
            // initLoader reconnects to it and delivers its last result instead of loading again.
            getLoaderManager().initLoader(LOADER_ID, null, mLivefeedLoaderCallbacks);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // View references are dropped with the view; the loader callbacks that use mViewHolder
        // only work while a view exists.
        mViewHolder = null;
    }

    private void showWriteMessageDialog() {
        // The new-message dialog receives the hashtag list, while the reply dialog receives a
        // screen name; both use the same fragment tag.
        TwitterSendMessageDialogFragment.newInstance(mHashtags)
                .show(getChildFragmentManager(), "TwitterSendMessageDialogFragment");
    }

    private void showReplyDialog(String username) {
        TwitterSendMessageDialogFragment.newInstance(username)
                .show(getChildFragmentManager(), "TwitterSendMessageDialogFragment");
    }

    private void launchRetweetProcess(Bundle extra) {
        // The dialog is shown before the loader starts, and mRetweetLoaderCallbacks dismisses it
        // through mProgressDialogFragment when the result arrives.
        mProgressDialogFragment = ProgressDialogFragment.newInstance(getString(R.string.livefeed_loading_retweet));
        mProgressDialogFragment.show(getChildFragmentManager(), "ProgressDialogFragment");

        getLoaderManager().initLoader(RETWEET_LOADER_ID, extra, mRetweetLoaderCallbacks);
    }

    private void launchFavoritePrecess(Bundle extra) {
        // Same steps as the retweet launch, but with the favorite message, loader id and
        // callbacks.
        mProgressDialogFragment = ProgressDialogFragment.newInstance(getString(R.string.livefeed_loading_favorite));
        mProgressDialogFragment.show(getChildFragmentManager(), "ProgressDialogFragment");

        getLoaderManager().initLoader(FAVORITE_LOADER_ID, extra, mFavoriteLoaderCallbacks);
    }

    private static class ViewHolder {
        ListView livefeed;
        ViewAnimator switcher;
        View writeMessageButton;
        TextView emptyView;
    }
}
