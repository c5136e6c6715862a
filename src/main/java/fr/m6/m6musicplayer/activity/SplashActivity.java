/*
 * Runs the startup sequence for the music player behind a splash screen that shows the app
 * version. After a connectivity check it chains three loaders: the app-launch configuration, then
 * the authorized areas, then the catalog. Each step starts the next from its onLoadFinished, and a
 * step that ends with no stored result shows a retry dialog that restarts the chain. Once a
 * catalog is available, a hit URL is requested in the background and an update check runs; its
 * listener callback configures Capptain and either validates a saved auth token through an SSO
 * loader or opens the login screen.
 */
package fr.m6.m6musicplayer.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.widget.TextView;

import com.sollevia.common.util.ConnectivityUtils;
import com.sollevia.common.util.HttpUtils;
import com.evriza.capptain.CapptainConfiguration;
import com.evriza.capptain.android.sdk.CapptainAgent;

import fr.m6.m6musicplayer.R;
import fr.m6.m6musicplayer.fragment.dialog.ConfirmationDialogFragment;
import fr.m6.m6musicplayer.helper.AnalyticsHelper;
import fr.m6.m6musicplayer.helper.CatalogUpdateHelper;
import fr.m6.m6musicplayer.helper.Updater;
import fr.m6.m6musicplayer.loader.AppLaunchLoader;
import fr.m6.m6musicplayer.loader.AuthorizedAreasLoader;
import fr.m6.m6musicplayer.loader.CatalogLoader;
import fr.m6.m6musicplayer.loader.UserSessionLoader;
import fr.m6.m6musicplayer.manager.AppLaunchManager;
import fr.m6.m6musicplayer.manager.CatalogManager;
import fr.m6.m6musicplayer.manager.UserSessionManager;
import fr.m6.m6musicplayer.model.AppLaunch;
import fr.m6.m6musicplayer.model.Catalog;
import fr.m6.m6musicplayer.model.SsoResponseStatus;
import fr.m6.m6musicplayer.model.UserSession;
import fr.m6.m6musicplayer.service.CatalogRefreshService;
import fr.m6.m6musicplayer.util.GraphiteStats;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SplashActivity extends FragmentActivity implements Updater.UpdaterListener,
        ConfirmationDialogFragment.OnConfirmationDialogFragmentListener {
    /**
     * Key for an optional deep-link Uri. It is read from the incoming intent and copied onto the
     * intent for whichever screen follows.
     */
    public static final String EXTRA_DEEPLINK_URI = "EXTRA_DEEPLINK_URI";

    private static final String EXTRA_CONNECT_WITH_TOKEN = "EXTRA_CONNECT_WITH_TOKEN";
    private static final String EXTRA_AUTH_TOKEN = "EXTRA_AUTH_TOKEN";

    /**
     * Each loader uses its own id so the LoaderManager keeps the four results apart. The dialog
     * ids are checked in onConfirm and onCancel.
     */
    private static final int CATALOG_LOADER_ID = 6;
    private static final int APP_LAUNCH_LOADER_ID = 5;
    private static final int SSO_LOADER_ID = 8;
    private static final int AUTHORIZED_AREAS_LOADER_ID = 7;
    private static final int CONNECTIVITY_DIALOG_ID = 2;
    private static final int RETRY_DIALOG_ID = 1;
    /**
     * Created when the activity is constructed and shared by every deferred post. onStop clears
     * it, so a post still pending when the activity stops never runs.
     */
    private Handler mHandler = new Handler();

    private final LoaderManager.LoaderCallbacks<AppLaunch> mAppLaunchLoaderCallbacks = new LoaderManager.LoaderCallbacks<AppLaunch>() {
        @Override
        public Loader<AppLaunch> onCreateLoader(int loaderId, Bundle bundle) {
            AnalyticsHelper.startJob(getApplicationContext(), AnalyticsHelper.JOB_APPLAUNCH);
            return new AppLaunchLoader(getApplicationContext());
        }

        @Override
        public void onLoadFinished(Loader<AppLaunch> loader, AppLaunch appLaunch) {
            AnalyticsHelper.endJob(getApplicationContext(), AnalyticsHelper.JOB_APPLAUNCH);
            // A null result does not end the sequence by itself. The check below falls back on
            // whatever AppLaunch the manager already holds.
            if (appLaunch != null) {
                AppLaunchManager.getInstance().setAppLaunch(getApplicationContext(), appLaunch);
                GraphiteStats.setBaseUrl(appLaunch.getGraphiteUrl());
            } else {
                AnalyticsHelper.sendError(getApplicationContext(), "applaunch_not_responding");
            }
            if (AppLaunchManager.getInstance().getAppLaunch(getApplicationContext()) != null) {
                // restartLoader rather than initLoader, so a retry runs a fresh load instead of
                // redelivering an earlier result.
                getSupportLoaderManager().restartLoader(AUTHORIZED_AREAS_LOADER_ID, null, mAuthorizedAreasLoaderCallbacks);
            } else {
                showRetryDialog();
            }
        }

        @Override
        public void onLoaderReset(Loader<AppLaunch> loader) {

        }
    };

    private final LoaderManager.LoaderCallbacks<Catalog> mCatalogLoaderCallbacks = new LoaderManager.LoaderCallbacks<Catalog>() {
        @Override
        public Loader<Catalog> onCreateLoader(int loaderId, Bundle bundle) {
            AnalyticsHelper.startJob(getApplicationContext(), AnalyticsHelper.JOB_CATALOG);
            return new CatalogLoader(getApplicationContext());
        }

        @Override
        public void onLoadFinished(Loader<Catalog> loader, Catalog catalog) {
            AnalyticsHelper.endJob(getApplicationContext(), AnalyticsHelper.JOB_CATALOG);
            if (catalog != null) {
                long updateTimeStamp = catalog.getLastUpdateDate().getTime();
                // The stored catalog is replaced only when the helper accepts the new update
                // timestamp. Otherwise the manager keeps its current catalog.
                if (CatalogUpdateHelper.checkAndSetUpdateTimeStamp(getApplicationContext(), updateTimeStamp)) {
                    CatalogManager.getInstance().setCatalog(getApplicationContext(), catalog);
                }
            }

            if (CatalogManager.getInstance().getCatalog(getApplicationContext()) != null) {
                // Deferred through the handler, so it is dropped if the activity stops before it
                // runs.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // call mediametrie hit ws
                        mMediametrieHitAsyncTask.execute();
                        handleAppLaunch();
                    }
                });
            } else {
                showRetryDialog();
            }
        }

        @Override
        public void onLoaderReset(Loader<Catalog> loader) {

        }
    };

    private final LoaderManager.LoaderCallbacks<List<Integer>> mAuthorizedAreasLoaderCallbacks = new LoaderManager.LoaderCallbacks<List<Integer>>() {
        @Override
        public Loader<List<Integer>> onCreateLoader(int id, Bundle args) {
            AnalyticsHelper.startJob(getApplicationContext(), AnalyticsHelper.JOB_LOCATION);
            return new AuthorizedAreasLoader(getApplicationContext());
        }

        @Override
        public void onLoadFinished(Loader<List<Integer>> loader, List<Integer> areas) {
            AnalyticsHelper.endJob(getApplicationContext(), AnalyticsHelper.JOB_LOCATION);

            // When the areas lookup fails, the sequence continues with a one-element list
            // containing 10 instead of stopping.
            if (areas == null) {
                areas = new ArrayList<Integer>();
                areas.add(10);
            }

            // This loader is only started from the AppLaunch callback after a non-null AppLaunch
            // was confirmed, so the dereference relies on that order.
            AppLaunchManager.getInstance().getAppLaunch(getApplicationContext()).setAuthorizedAreas(areas);
            getSupportLoaderManager().restartLoader(CATALOG_LOADER_ID, null, mCatalogLoaderCallbacks);
        }

        @Override
        public void onLoaderReset(Loader<List<Integer>> loader) {

        }
    };

    /**
     * A single task instance, executed from the catalog callback once a catalog is available.
     */
    private AsyncTask<Void, Void, Void> mMediametrieHitAsyncTask = new AsyncTask<Void, Void, Void>() {
        @Override
        protected Void doInBackground(Void... params) {
            // Runs off the main thread. An empty or null URL skips the request, and an I/O failure
            // is only printed, so the hit never blocks startup.
            String mediametrieUrl = AppLaunchManager.getInstance().getAppLaunch(getApplicationContext()).getMediametrieUrl();
            if (!TextUtils.isEmpty(mediametrieUrl)) {
                try {
                    HttpUtils.get(mediametrieUrl);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }
    };

    private final LoaderManager.LoaderCallbacks<SsoResponseStatus> mUserSessionLoaderCallbacks = new LoaderManager.LoaderCallbacks<SsoResponseStatus>() {

        @Override
        public Loader<SsoResponseStatus> onCreateLoader(int id, Bundle args) {
            // Args must be non-null and carry EXTRA_AUTH_TOKEN. updateChecked always supplies such
            // a bundle when it starts this loader.
            return new UserSessionLoader(getApplicationContext(), args.getString(EXTRA_AUTH_TOKEN));
        }

        @Override
        public void onLoadFinished(Loader<SsoResponseStatus> loader, SsoResponseStatus status) {
            // Destroying the loader before navigating stops its result from being delivered to
            // these callbacks again.
            getSupportLoaderManager().destroyLoader(SSO_LOADER_ID);
            // Any status other than SUCCESS, including null, sends the user to the login screen.
            if (status == SsoResponseStatus.SUCCESS) {
                goToNextScreen(MainActivity.class);
            } else {
                goToNextScreen(LoginActivity.class);
            }
        }

        @Override
        public void onLoaderReset(Loader<SsoResponseStatus> loader) {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_activity);

        TextView versionNameTextView = (TextView) findViewById(R.id.version_name);
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            String versionName = pInfo.versionName;
            // If the package lookup fails, the label keeps its layout text.
            versionNameTextView.setText(getString(R.string.version_name, versionName));
        } catch (PackageManager.NameNotFoundException e) {
            // do nothing
        }
        // Started here and ended in goToNextScreen, so the measured span covers the whole splash
        // sequence up to navigation.
        AnalyticsHelper.startJob(getApplicationContext(), AnalyticsHelper.JOB_LAUNCH);

        loadApplaunchConfig();
    }

    private void loadApplaunchConfig() {
        // Without connectivity, no loader starts. The dialog's confirm and cancel lead back
        // through onConfirm and onCancel.
        if (ConnectivityUtils.checkConnectivity(SplashActivity.this)) {
            getSupportLoaderManager().restartLoader(APP_LAUNCH_LOADER_ID, null, mAppLaunchLoaderCallbacks);
        } else {
            ConfirmationDialogFragment noConnectivityDialogFragment = ConfirmationDialogFragment.newInstance(CONNECTIVITY_DIALOG_ID, R.string.error_no_connectivity,
                    R.string.error_retry);
            noConnectivityDialogFragment.show(getSupportFragmentManager(), "NoConnectivityDialogFragment");
        }
    }

    private void handleAppLaunch() {
        // Captured once; every descriptor method below reads from this snapshot.
        final AppLaunch appLaunch = AppLaunchManager.getInstance().getAppLaunch(getApplicationContext());
        Updater.checkUpdate(SplashActivity.this, new Updater.UpdaterDescriptor() {
            @Override
            public boolean shouldForceUpdate() {
                return appLaunch.isUpdaterForceUpdate();
            }

            @Override
            public Uri getUpdateUri() {
                // A missing updater URI makes Uri.parse throw. The exception is swallowed and null
                // is returned.
                Uri uri = null;
                try {
                    uri = Uri.parse(appLaunch.getUpdaterUri());
                } catch (Exception e) {

                }
                return uri;
            }

            @Override
            public String getUpdateTitle() {
                return appLaunch.getUpdaterTitle();
            }

            @Override
            public String getUpdateMessage() {
                return appLaunch.getUpdaterMessage();
            }

            @Override
            public int getUpdateFrequency() {
                return appLaunch.getUpdaterUpdateFrequency();
            }

            @Override
            public int getLatestVersionCode() {
                return appLaunch.getUpdaterLatestVersionCode();
            }
        });
    }

    /**
     * Invoked through Updater.UpdaterListener after the update check. It relies on the stored
     * AppLaunch, which is present whenever the catalog path reached handleAppLaunch.
     */
    @Override
    public void updateChecked() {
        // configuring capptain :
        CapptainConfiguration capptainConfiguration = new CapptainConfiguration();
        capptainConfiguration.setAppId(AppLaunchManager.getInstance().getAppLaunch(getApplicationContext()).getCapptainAppId());
        CapptainAgent.getInstance(getApplicationContext()).configure(capptainConfiguration);

        UserSession userSession = UserSessionManager.getInstance().getUserSession(getApplicationContext());
        // A stored token is checked with the server before the main screen opens. Without a
        // session or token, the login screen opens directly.
        if (userSession != null && userSession.getAuthToken() != null) {
            Bundle bundle = new Bundle();
            bundle.putBoolean(EXTRA_CONNECT_WITH_TOKEN, true);
            bundle.putString(EXTRA_AUTH_TOKEN, userSession.getAuthToken());
            // initLoader with this bundle; the callbacks read only the token from it.
            getSupportLoaderManager().initLoader(SSO_LOADER_ID, bundle, mUserSessionLoaderCallbacks);
        } else {
            goToNextScreen(LoginActivity.class);
        }
    }

    private void goToNextScreen(Class<? extends Activity> activityClass) {
        // The catalog refresh service starts on every exit path, whether the next screen is the
        // main screen or login.
        getApplicationContext().startService(new Intent(getApplicationContext(), CatalogRefreshService.class));
        Intent intent = new Intent(this, activityClass);
        // Only a non-null deep link is forwarded, so the next screen sees the extra only when the
        // splash received one.
        Uri deeplinkUri = getIntent().getParcelableExtra(SplashActivity.EXTRA_DEEPLINK_URI);
        if (deeplinkUri != null) {
            intent.putExtra(SplashActivity.EXTRA_DEEPLINK_URI, deeplinkUri);
        }
        startActivity(intent);
        AnalyticsHelper.endJob(getApplicationContext(), AnalyticsHelper.JOB_LAUNCH);
        // The splash is finished so that going back does not return to it.
        finish();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Passing null removes every pending post, including the retry dialog and the catalog
        // follow-up. This avoids touching fragments after the activity has stopped.
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Shows the retry dialog through the handler rather than directly
     * from the loader callback.
     */
    private void showRetryDialog() {
        // Also cleared by onStop, so a failure reported while the activity is stopped shows no
        // dialog.
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                ConfirmationDialogFragment confirmationDialogFragment = ConfirmationDialogFragment.newInstance(RETRY_DIALOG_ID, R.string.error_dialog_title,
                        R.string.error_retry);
                confirmationDialogFragment.show(getSupportFragmentManager(), ConfirmationDialogFragment.TAG);
            }
        });
    }

    @Override
    public void onConfirm(int dialogId, Bundle extra) {
        // Both dialogs restart the whole chain from the connectivity check, not just the failed
        // step.
        if (dialogId == RETRY_DIALOG_ID || dialogId == CONNECTIVITY_DIALOG_ID) {
            loadApplaunchConfig();
        }
    }

    @Override
    public void onCancel(int dialogId) {
        // Dismissing either dialog abandons startup by closing the splash screen.
        if (dialogId == RETRY_DIALOG_ID || dialogId == CONNECTIVITY_DIALOG_ID) {
            finish();
        }
    }
}
