/*
 * Hosts the app's main screen: one action-bar tab per catalog genre plus a home tab, a video
 * player fragment that stays across tab changes, a first-launch notifications prompt, a session
 * check and deep-link handling. onCreate themes the background, builds the tabs and, on a fresh
 * start, stores the launch intent and adds the player. When the player calls
 * videoPlayerFragmentAttached, the stored intent's deep link is parsed, and mDeepLinkCallback
 * selects a tab, plays a program or live channel, or loads the artist of the month. onResume may
 * run a session loader; if that check fails, the session is cleared and the login screen replaces
 * this one.
 */
package fr.m6.m6musicplayer.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBar.Tab;
import android.support.v7.app.ActionBarActivity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.Toast;

import fr.m6.m6musicplayer.R;
import fr.m6.m6musicplayer.fragment.ArtistsFragment;
import fr.m6.m6musicplayer.fragment.GenreFragment;
import fr.m6.m6musicplayer.fragment.HomeFragment;
import fr.m6.m6musicplayer.fragment.dialog.ArtistOfTheMonthDialogFragment;
import fr.m6.m6musicplayer.fragment.dialog.ConfirmationDialogFragment;
import fr.m6.m6musicplayer.fragment.dialog.ErrorDialogFragment;
import fr.m6.m6musicplayer.fragment.player.VideoPlayerFragment;
import fr.m6.m6musicplayer.helper.AnalyticsHelper;
import fr.m6.m6musicplayer.helper.DeeplinkUrlParser;
import fr.m6.m6musicplayer.helper.HSVImageHelper;
import fr.m6.m6musicplayer.helper.ProgramHelper;
import fr.m6.m6musicplayer.loader.ArtistOfTheMonthLoader;
import fr.m6.m6musicplayer.loader.UserSessionLoader;
import fr.m6.m6musicplayer.manager.AppLaunchManager;
import fr.m6.m6musicplayer.manager.CatalogManager;
import fr.m6.m6musicplayer.manager.PreferencesManager;
import fr.m6.m6musicplayer.manager.UserSessionManager;
import fr.m6.m6musicplayer.model.ArtistOfTheMonth;
import fr.m6.m6musicplayer.model.Genre;
import fr.m6.m6musicplayer.model.GenreType;
import fr.m6.m6musicplayer.model.HSVBackground;
import fr.m6.m6musicplayer.model.LiveChannel;
import fr.m6.m6musicplayer.model.Program;
import fr.m6.m6musicplayer.model.SsoResponseStatus;
import fr.m6.m6musicplayer.util.GraphiteStats;
import fr.m6.m6musicplayer.util.LogUtil;

import java.util.HashSet;
import java.util.List;

public class MainActivity extends ActionBarActivity implements ConfirmationDialogFragment.OnConfirmationDialogFragmentListener, VideoPlayerFragment.VideoPlayerFragmentListener {
    /**
     * Id of the session-check loader. It differs from ARTIST_OF_THE_MONTH_LOADER_ID so both
     * loaders can live in the same LoaderManager at once.
     */
    private static final int LOADER_ID = 7;
    /**
     * Passed to the confirmation dialog and matched again in onConfirm and onCancel, so only
     * answers to the first-launch dialog change preferences.
     */
    private static final int FIRST_LAUNCH_DIALOG_ID = 1;
    private static final int ARTIST_OF_THE_MONTH_LOADER_ID = 8;
    /**
     * Static, so isRunning() can be read without an instance. It is set at the end of onCreate and
     * cleared in onDestroy.
     */
    private static boolean sIsRunning = false;

    /**
     * Intent whose deep link is still pending. It is null after it has been consumed, and also on
     * a recreated activity until onNewIntent sets it.
     */
    private Intent mIntent;
    /**
     * A set, so adding the same listener twice has no effect. Iteration order is not defined, so
     * when several listeners could handle a key, which one runs first is not fixed.
     */
    private HashSet<OnKeyDownListener> mOnKeyDownListeners = new HashSet<>();
    private ImageView mMainBackground;
    /**
     * Only assigned on a fresh creation. After a recreation it stays null, and onBackPressed then
     * goes straight to the default behaviour.
     */
    private VideoPlayerFragment mVideoPlayerFragment;
    /**
     * Posts run on the main thread. onPause drops any that have not yet run.
     */
    private Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);

        GraphiteStats.appLaunch();

        mMainBackground = (ImageView) findViewById(R.id.main_background);
        // Must come after findViewById, because updateGenreTheme writes to mMainBackground.
        updateGenreTheme(GenreType.HOME);

        createTabs();

        // Either answer in the dialog clears the first-launch state through onConfirm() or
        // onCancel(). A recreated activity gets the unanswered dialog back with its fragments.
        if (savedInstanceState == null && PreferencesManager.isFirstLaunch(getApplicationContext())) {
            showFirstLaunchDialog();
        }

        // 1st launch of onCreate
        if (savedInstanceState == null) {
            mIntent = getIntent();
            // The player starts on the default live channel taken from the app launch data.
            mVideoPlayerFragment = VideoPlayerFragment.newInstance(AppLaunchManager.getInstance().getAppLaunch(this).getDefaultLiveChannel());
            // Only added on a fresh creation; on a recreation the fragment manager restores the
            // existing player, so adding it again would create a second one.
            getSupportFragmentManager().beginTransaction().add(R.id.video_player_container, mVideoPlayerFragment).commit();
        }

        sIsRunning = true;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // the deep link is not parsed here: the intent is stored and parsed
        // once the video player fragment is attached
        mIntent = intent;
    }

    private void createTabs() {
        // Set up the action bar.
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        // Clears any existing tabs first, so calling createTabs again does not duplicate them.
        actionBar.removeAllTabs();

        // Add home tabs
        Tab home = actionBar.newTab();
        // The tag holds the genre type id; selectTab in the deep-link callback finds a tab by
        // comparing this tag with a Long.
        home.setTag(GenreType.HOME.getId());
        home.setIcon(GenreType.HOME.getLogo());
        home.setTabListener(new TabListener(GenreType.HOME));
        actionBar.addTab(home);

        // Onglets
        for (Genre genre : CatalogManager.getInstance().getCatalog(getApplicationContext()).getGenres()) {
            Tab tab = actionBar.newTab();
            tab.setTag(genre.getGenreType().getId());
            tab.setIcon(genre.getGenreType().getLogo());
            tab.setTabListener(new TabListener(genre.getGenreType() == GenreType.ARTISTS ? GenreType.ARTISTS : genre.getGenreType(), genre));
            actionBar.addTab(tab);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retVal;

        // Only the settings item is handled here; every other item goes to the superclass.
        if (item.getItemId() == R.id.action_settings) {
            AnalyticsHelper.sendEvent(getApplicationContext(), "parametres");

            Intent intent = new Intent(this, SettingsActivity.class);
            startActivity(intent);
            retVal = true;
        } else {
            retVal = super.onOptionsItemSelected(item);
        }
        return retVal;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The loader runs only when the session manager asks for a refresh. Because onLoadFinished
        // destroys it, each later resume that needs a refresh starts a new check instead of
        // getting the old result again.
        if (UserSessionManager.getInstance().shouldRefresh(getApplicationContext())) {
            LogUtil.debugLog("refreshing the sso");
            getSupportLoaderManager().initLoader(LOADER_ID, null, mUserSessionLoaderCallbacks);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Drops any pending artist-of-the-month dialog post. Showing a dialog fragment after the
        // state has been saved would throw IllegalStateException.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        sIsRunning = false;
    }

    public static boolean isRunning() {
        return sIsRunning;
    }

    public void addOnKeyDownListener(OnKeyDownListener onKeyDownListener) {
        mOnKeyDownListeners.add(onKeyDownListener);
    }

    public void removeOnKeyDownListener(OnKeyDownListener onKeyDownListener) {
        mOnKeyDownListeners.remove(onKeyDownListener);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;

        // The first listener that returns true stops the loop, and the remaining listeners do not
        // see the key.
        for (OnKeyDownListener onKeyDownListener : mOnKeyDownListeners) {
            if (onKeyDownListener.onKeyDown(keyCode, event)) {
                handled = true;
                break;
            }
        }

        // The superclass only gets the key when no listener claimed it.
        if (!handled) {
            handled = super.onKeyDown(keyCode, event);
        }

        return handled;
    }

    private LoaderManager.LoaderCallbacks<SsoResponseStatus> mUserSessionLoaderCallbacks = new LoaderManager.LoaderCallbacks<SsoResponseStatus>() {
        @Override
        public Loader<SsoResponseStatus> onCreateLoader(int id, Bundle args) {
            // The loader checks the auth token currently stored in the user session.
            return new UserSessionLoader(getApplicationContext(), UserSessionManager.getInstance().getUserSession(getApplicationContext()).getAuthToken());
        }

        @Override
        public void onLoadFinished(Loader<SsoResponseStatus> loader, SsoResponseStatus ssoResponseStatus) {
            // Destroyed at once, so the next refresh creates a new loader instead of having the
            // cached status delivered again.
            getSupportLoaderManager().destroyLoader(LOADER_ID);

            // Any status other than SUCCESS, including null, logs the user out. The toast is
            // shown, the session is cleared, login is opened and this activity finishes.
            if (ssoResponseStatus != SsoResponseStatus.SUCCESS) {
                Toast.makeText(getApplicationContext(), R.string.error_please_enter_credentials, Toast.LENGTH_LONG).show();
                UserSessionManager.getInstance().clearUserSession(MainActivity.this);
                Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                startActivity(intent);
                finish();
            }
        }

        @Override
        public void onLoaderReset(Loader<SsoResponseStatus> loader) {
        }
    };

    /**
     * Builds a color filter from the genre's HSV background and applies it to the main background
     * image. invalidate makes the view redraw with the new filter.
     */
    public void updateGenreTheme(GenreType genreType) {
        HSVBackground hsvBackground = genreType.getHsvBackground();
        mMainBackground.setColorFilter(HSVImageHelper.adjustColor(hsvBackground.getValue(), 0, hsvBackground.getSaturation(), hsvBackground.getHue()));
        mMainBackground.invalidate();
    }


    /**
     * Swaps the content fragment to match the selected tab and reports the change to analytics.
     */
    private class TabListener implements ActionBar.TabListener {
        private GenreType mGenreType;
        private Genre mGenre;

        /**
         * Used for the home tab, which has no catalog genre, so mGenre stays null.
         */
        public TabListener(GenreType genreType) {
            this(genreType, null);
        }

        public TabListener(GenreType genreType, Genre genre) {
            super();
            mGenreType = genreType;
            mGenre = genre;
        }

        @Override
        public void onTabSelected(Tab tab, FragmentTransaction ft) {
            Bundle properties = new Bundle();
            properties.putString("genre_destination", mGenreType.getCapptainEventTag());
            AnalyticsHelper.sendEvent(getApplicationContext(), "changement_chaine",properties);

            // No enter animation; only the outgoing content fades out.
            ft.setCustomAnimations(0, android.R.anim.fade_out);

            // Genre types not listed below leave the transaction empty, so the previous content
            // stays on screen.
            switch (mGenreType) {
                case HOME:
                    ft.replace(R.id.fragment_content, HomeFragment.newInstance());
                    break;

                case HITS:
                case ROCK:
                case CLUB:
                case BLACK:
                    ft.replace(R.id.fragment_content, GenreFragment.newInstance(mGenre));
                    break;

                case ARTISTS:
                    ft.replace(R.id.fragment_content, ArtistsFragment.newInstance(mGenre));
                    break;

                default:
                    break;
            }
        }

        @Override
        public void onTabUnselected(Tab tab, FragmentTransaction ft) {
        }

        @Override
        public void onTabReselected(Tab tab, FragmentTransaction ft) {
        }
    }

    /**
     * The dialog id comes back through onConfirm or onCancel, which store the answer.
     */
    private void showFirstLaunchDialog() {
        ConfirmationDialogFragment confirmationDialogFragment = ConfirmationDialogFragment.newInstance(FIRST_LAUNCH_DIALOG_ID,
                R.string.enable_notifications_title, R.string.enable_notifications_message);
        confirmationDialogFragment.show(getSupportFragmentManager(), ConfirmationDialogFragment.TAG);
    }

    @Override
    public void onConfirm(int dialogId, Bundle extra) {
        if (dialogId == FIRST_LAUNCH_DIALOG_ID) {
            PreferencesManager.setNotificationsAndFirstLaunchState(getApplicationContext(), true);
        }
    }

    @Override
    public void onCancel(int dialogId) {
        if (dialogId == FIRST_LAUNCH_DIALOG_ID) {
            PreferencesManager.setNotificationsAndFirstLaunchState(getApplicationContext(), false);
        }
    }

    @Override
    public void onBackPressed() {
        // The player gets the first chance to consume back, for example to leave a state of its
        // own; otherwise the default back behaviour applies.
        if (mVideoPlayerFragment == null || !mVideoPlayerFragment.onHandleBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    public void videoPlayerFragmentAttached() {
        // parsing deep link URI

        if (mIntent != null) {
            // The key comes from SplashActivity. An intent without this extra is consumed without
            // any effect.
            Uri deeplinkUri = mIntent.getParcelableExtra(SplashActivity.EXTRA_DEEPLINK_URI);
            if (deeplinkUri != null) {
                DeeplinkUrlParser.parseDeepLinkUri(this, deeplinkUri, mDeepLinkCallback);
            }
            // Cleared so a later attach does not apply the same link again.
            mIntent = null;
        }
    }

    private DeeplinkUrlParser.DeeplinkCallback mDeepLinkCallback = new DeeplinkUrlParser.DeeplinkCallback() {
        @Override
        public void selectTab(long deeplinkChannelId) {
            ActionBar actionBar = getSupportActionBar();
            // The loop does not stop at a match, so if several tabs share the tag, the last one
            // ends up selected.
            for (int i = 0; i < actionBar.getTabCount(); i++) {
                Tab tab = actionBar.getTabAt(i);
                if (Long.valueOf(deeplinkChannelId).equals(tab.getTag())) {
                    actionBar.selectTab(tab);
                }
            }
        }

        @Override
        public void playVideo(long videoId) {
            // check for the program in catalog
            Program program = CatalogManager.getInstance().getCatalog(MainActivity.this).getProgram(videoId);
            // An id that is not in the catalog is ignored.
            if (program != null) {
                // check for the geoloc
                if (ProgramHelper.isUserAreaAllowedToWatch(MainActivity.this, program)) {
                    VideoPlayerFragment.playProgram(MainActivity.this, program);
                } else {
                    // show geoloc error
                    ErrorDialogFragment errorDialogFragment = ErrorDialogFragment.newInstance(AppLaunchManager.getInstance().getAppLaunch(MainActivity.this).getGeolocErrorMessage());
                    errorDialogFragment.show(getSupportFragmentManager(), ErrorDialogFragment.TAG);
                }
            }
        }

        @Override
        public void playLive(long liveChannelId) {
            List<LiveChannel> liveChannels = AppLaunchManager.getInstance().getAppLaunch(MainActivity.this).getLiveChannels();
            for (LiveChannel liveChannel : liveChannels) {
                // Live channels are matched by their genre type id. The first match plays, and an
                // id with no match does nothing.
                if (liveChannel.getGenreType().getId() == liveChannelId) {
                    VideoPlayerFragment.playLiveChannel(MainActivity.this, liveChannel);
                    break;
                }
            }
        }

        @Override
        public void showArtistOfTheMonth() {
            // Switches to the home tab before loading, so the dialog opens over home content.
            selectTab(GenreType.HOME.getId());

            getSupportLoaderManager().initLoader(ARTIST_OF_THE_MONTH_LOADER_ID, null, mArtistOfTheMonthLoaderCallbacks);
        }
    };

    private LoaderManager.LoaderCallbacks<ArtistOfTheMonth> mArtistOfTheMonthLoaderCallbacks = new LoaderManager.LoaderCallbacks<ArtistOfTheMonth>() {
        @Override
        public Loader<ArtistOfTheMonth> onCreateLoader(int id, Bundle args) {
            return new ArtistOfTheMonthLoader(MainActivity.this);
        }

        @Override
        public void onLoadFinished(Loader<ArtistOfTheMonth> loader, final ArtistOfTheMonth artistOfTheMonth) {
            // Destroyed so a later deep link starts a fresh load instead of getting this result
            // again.
            getSupportLoaderManager().destroyLoader(ARTIST_OF_THE_MONTH_LOADER_ID);

            // A null result shows nothing.
            if (artistOfTheMonth != null) {
                // the artist of the month dialog CANNOT be shown in the onLoadFinished,
                // we *must* use a Handler to get back in the async mode
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        ArtistOfTheMonthDialogFragment artistOfTheMonthDialogFragment = ArtistOfTheMonthDialogFragment.newInstance(artistOfTheMonth);
                        artistOfTheMonthDialogFragment.show(getSupportFragmentManager(), "ArtistOfTheMonthDialogFragment");
                    }
                });
            }
        }

        @Override
        public void onLoaderReset(Loader<ArtistOfTheMonth> loader) {
            // nothing to do
        }

    };

}
