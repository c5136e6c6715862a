/*
 * Shows the artist passed in the arguments in a dialog: picture, name, biography, a share button,
 * optional Twitter and Facebook buttons, a playlist button and a nested live feed filtered on the
 * artist's Twitter username. Following on Twitter runs as a chain. The click strips a leading "@",
 * connects through TwitterManager first if needed, and carries a request code and an extra bundle.
 * launchFollowOnTwitterProcess then shows a progress dialog in the child fragment manager and
 * starts a loader whose result dismisses that dialog and shows a toast. Analytics tracking starts
 * in onResume and ends in onPause.
 */
package fr.m6.m6musicplayer.fragment.dialog;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import fr.m6.m6musicplayer.R;
import fr.m6.m6musicplayer.fragment.LivefeedFragment;
import fr.m6.m6musicplayer.fragment.player.VideoPlayerFragment;
import fr.m6.m6musicplayer.helper.AnalyticsHelper;
import fr.m6.m6musicplayer.helper.EStatHelper;
import fr.m6.m6musicplayer.helper.ProgramHelper;
import fr.m6.m6musicplayer.helper.UniversalImageLoaderHelper;
import fr.m6.m6musicplayer.loader.TwitterFollowLoader;
import fr.m6.m6musicplayer.manager.AppLaunchManager;
import fr.m6.m6musicplayer.manager.CatalogManager;
import fr.m6.m6musicplayer.model.ArtistOfTheMonth;
import fr.m6.m6musicplayer.model.EStatTagEnum;
import fr.m6.m6musicplayer.model.Program;
import fr.m6.m6musicplayer.twitter.TwitterManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Artist of the month dialog
 */
public class ArtistOfTheMonthDialogFragment extends DialogFragment {

    /* Constants for intent extra */
    private static final String TWITTER_EXTRA_USERNAME = "TWITTER_EXTRA_USERNAME";

    /* Fragment args keys */
    private static final String ARG_ARTIST_OF_THE_MONTH = "ARG_ARTIST_OF_THE_MONTH";

    // Request codes
    private static final int TWITTER_FOLLOW_ON_TWITTER_REQUEST_CODE = 1;

    // Loaders ID
    private static final int FOLLOW_LOADER_ID = 32;

    /**
     * The artist travels as a Serializable argument, so it is restored with the fragment; onCreate
     * reads it back.
     */
    public static ArtistOfTheMonthDialogFragment newInstance(ArtistOfTheMonth artistOfTheMonth) {
        ArtistOfTheMonthDialogFragment f = new ArtistOfTheMonthDialogFragment();

        Bundle args = new Bundle();
        args.putSerializable(ARG_ARTIST_OF_THE_MONTH, artistOfTheMonth);

        f.setArguments(args);

        return f;
    }

    /* Fragment members */
    private ArtistOfTheMonth mArtistOfTheMonth;

    /* Fragment views */
    private ViewHolder mViewHolder;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Requires creation through newInstance, because getArguments() is read without a check.
        mArtistOfTheMonth = (ArtistOfTheMonth)getArguments().getSerializable(ARG_ARTIST_OF_THE_MONTH);
        // A progress dialog restored with this fragment is the one the follow result dismisses.
        mProgressDialogFragment = (ProgressDialogFragment) getChildFragmentManager().findFragmentByTag("ProgressDialogFragment");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // requestFeature must run before the window gets its content, which the dialog fragment
        // sets later. Returning the dialog from here keeps that order.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Removes the title bar
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with endActivity in onPause, so each visible period is tracked once.
        AnalyticsHelper.startActivity(getActivity(), "accueil_artistes");
    }

    @Override
    public void onPause() {
        super.onPause();
        AnalyticsHelper.endActivity(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.artist_of_the_month_dialog_fragment, container, false);

        // View holder
        mViewHolder = new ViewHolder();
        mViewHolder.share = v.findViewById(R.id.share);
        mViewHolder.followOnTwitter = v.findViewById(R.id.follow_on_twitter);
        mViewHolder.facebookPage = v.findViewById(R.id.facebook_page);
        mViewHolder.picture = (ImageView)v.findViewById(R.id.picture);
        mViewHolder.name = (TextView)v.findViewById(R.id.name);
        mViewHolder.biography = (TextView)v.findViewById(R.id.biography);
        mViewHolder.artistPlaylist = v.findViewById(R.id.play_playlist);

        mViewHolder.artistPlaylist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes first and the playlist opens after. dismissAllowingStateLoss
                // lets the click work even if the activity state was already saved.
                dismissAllowingStateLoss();

                // Retrieve the playlist
                Program program = CatalogManager.getInstance().getCatalog(getActivity())
                        .getProgram(mArtistOfTheMonth.getPlaylistId());
                // When the catalog has no program for the playlist id, the click only closes the
                // dialog.
                if (program != null) {
                    // For a program the user's area may not watch, a geolocation error from the
                    // launch configuration is shown instead. It goes in the parent fragment
                    // manager, because this dialog has just been dismissed.
                    if (ProgramHelper.isUserAreaAllowedToWatch(getActivity(), program)) {
                        VideoPlayerFragment.playProgram(getActivity(), program);
                    } else {
                        ErrorDialogFragment errorDialogFragment = ErrorDialogFragment.newInstance(AppLaunchManager.getInstance()
                                .getAppLaunch(getActivity()).getGeolocErrorMessage());
                        errorDialogFragment.show(getFragmentManager(), ErrorDialogFragment.TAG);
                    }
                }
            }
        });

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Image
        UniversalImageLoaderHelper.loadImageAfterLayout(mArtistOfTheMonth.getImageUrl(), mViewHolder.picture, R.drawable.placeholder_small);

        // Name
        mViewHolder.name.setText(mArtistOfTheMonth.getName());

        // Biography
        mViewHolder.biography.setText(mArtistOfTheMonth.getBiography());

        // Share
        mViewHolder.share.setOnClickListener(mOnShareClick);

        // Follow on twitter
        if (!TextUtils.isEmpty(mArtistOfTheMonth.getTwitterUsername())) {
            // The button is only wired when a username exists, so the follow click never sees a
            // null or empty name.
            mViewHolder.followOnTwitter.setOnClickListener(mOnFollowOnTwitterClick);
        } else {
            mViewHolder.followOnTwitter.setVisibility(View.GONE);
        }

        // Facebook page
        if (mArtistOfTheMonth.getFacebookPageId() != null) {
            mViewHolder.facebookPage.setOnClickListener(mOnFacebookPageClick);
        } else {
            mViewHolder.facebookPage.setVisibility(View.GONE);
        }

        // The username goes into the live feed as stored, without the "@" stripping the follow
        // click does.
        List<String> hashtags = new ArrayList<String>();
        hashtags.add(mArtistOfTheMonth.getTwitterUsername());
        // replace keeps a single live feed in the container when onActivityCreated runs again
        // after recreation.
        getChildFragmentManager().beginTransaction()
                .replace(R.id.livefeed_fragment_container, LivefeedFragment.newInstance(hashtags))
                .commit();

        // A hit is sent each time the dialog's views are filled.
        EStatHelper.sendHit(EStatTagEnum.ARTIST_OF_THE_MONTH);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mViewHolder = null;
    }

    /* Click listeners */
    private View.OnClickListener mOnShareClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.share_subject));
            // The body string is formatted with the artist name, which fills the share_body
            // resource.
            sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, getString(R.string.share_body, mArtistOfTheMonth.getName()));
            startActivity(sharingIntent);
        }
    };

    private View.OnClickListener mOnFollowOnTwitterClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Bundle extra = new Bundle();
            String username = mArtistOfTheMonth.getTwitterUsername();
            // For example, "@artist" becomes "artist" before it is passed on.
            if (username.startsWith("@")) {
                username = username.substring(1);
            }
            extra.putString(TWITTER_EXTRA_USERNAME, username);

            // When already connected, the follow starts at once. Otherwise connect carries the
            // request code and the extra, and onConnected hands them back.
            if (TwitterManager.getInstance().isConnected(getActivity())) {
                launchFollowOnTwitterProcess(extra);
            } else {
                TwitterManager.getInstance().connect(getActivity(), mTwitterConnectionCallback, TWITTER_FOLLOW_ON_TWITTER_REQUEST_CODE, extra);
            }
        }
    };

    private View.OnClickListener mOnFacebookPageClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            startActivity(getOpenFacebookIntent());
        }
    };

    /* Private member for Twitter */
    private TwitterManager.TwitterConnectionCallback mTwitterConnectionCallback = new TwitterManager.TwitterConnectionCallback() {
        @Override
        public void onConnectionError(String errorMessage) {
            // The toast needs an attached activity, so errors that arrive after detach are
            // dropped.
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
            // Only the follow request code is handled; any other code is ignored.
            switch (requestCode) {
                case TWITTER_FOLLOW_ON_TWITTER_REQUEST_CODE:
                    launchFollowOnTwitterProcess(extra);
                    break;
            }
        }
    };

    // Progress dialog
    private ProgressDialogFragment mProgressDialogFragment;

    // Follow loader callbacks
    private LoaderManager.LoaderCallbacks<Boolean> mFollowLoaderCallbacks = new LoaderManager.LoaderCallbacks<Boolean>() {
        @Override
        public Loader<Boolean> onCreateLoader(int id, Bundle args) {
            // args is the extra bundle given to initLoader, which holds the username without "@".
            return new TwitterFollowLoader(getActivity(), args.getString(TWITTER_EXTRA_USERNAME));
        }

        @Override
        public void onLoadFinished(Loader<Boolean> loader, Boolean isSuccess) {
            // The dialog was set in launchFollowOnTwitterProcess, or restored by tag in onCreate
            // after recreation.
            mProgressDialogFragment.dismiss();
            // Without this, a later initLoader with the same id would reuse the finished loader
            // and deliver the old result instead of following again.
            getLoaderManager().destroyLoader(FOLLOW_LOADER_ID);

            // The result is unboxed, so the loader must deliver a non-null Boolean.
            if (isSuccess) {
                AnalyticsHelper.sendEvent(getActivity(), "suivre_twitter_success");
                Toast.makeText(getActivity(), R.string.livefeed_follow_success, Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(getActivity(), R.string.error_follow, Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onLoaderReset(Loader<Boolean> loader) {
        }
    };

    /**
     * Shows the progress dialog, then starts the follow loader. The loader's onLoadFinished
     * dismisses the dialog.
     */
    private void launchFollowOnTwitterProcess(Bundle extra) {
        mProgressDialogFragment = ProgressDialogFragment.newInstance();
        mProgressDialogFragment.show(getChildFragmentManager(), "ProgressDialogFragment");

        // If a loader with this id still exists, initLoader reuses it and ignores the new extra.
        getLoaderManager().initLoader(FOLLOW_LOADER_ID, extra, mFollowLoaderCallbacks);
    }

    /**
     * Get an intent to open the Facebook page, in the Facebook application if it is installed
     * @return {@link android.content.Intent}
     */
    private Intent getOpenFacebookIntent() {
        String facebookPageId = mArtistOfTheMonth.getFacebookPageId();

        try {
            // getPackageInfo throws when the Facebook app is not installed. Catching Exception
            // sends that case, and any other failure here, to the web address.
            getActivity().getPackageManager().getPackageInfo("com.facebook.katana", 0);
            return new Intent(Intent.ACTION_VIEW, Uri.parse("fb://profile/" + facebookPageId));
        } catch (Exception e) {
            return new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/" + facebookPageId));
        }
    }

    /* Class to hold views */
    private static class ViewHolder {
        View share;
        View followOnTwitter;
        View facebookPage;
        ImageView picture;
        TextView name;
        TextView biography;
        View artistPlaylist;
    }
}
