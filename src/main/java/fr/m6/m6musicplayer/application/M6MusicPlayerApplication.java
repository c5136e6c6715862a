/*
 * Sets up process-wide services when the application starts. The two statistics helpers are always
 * initialised. The data provider and the shared image loader are set up only outside the dedicated
 * Capptain process, with memory and disk caching as the default for every image load.
 */
package fr.m6.m6musicplayer.application;

import android.app.Application;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.evriza.capptain.android.sdk.CapptainAgentUtils;

import fr.m6.m6musicplayer.helper.EStatHelper;
import fr.m6.m6musicplayer.util.GraphiteStats;
import fr.m6.m6musicplayer.webservice.DataProvider;

public class M6MusicPlayerApplication extends Application {

    public static final boolean IS_DEV               = false;

    public static final boolean CRASHLYTICS_ENABLED  = false;
    public static final boolean SSO_ENABLED          = true;
    public static final boolean GEO_BLOCK_ENABLED    = true;

    public static final String LOG_TAG = "M6MP";

    /**
     * 8388608 bytes is 8 × 1024 × 1024, so the image loader's memory cache gets 8 MiB.
     */
    private static final int IMAGE_MEMORY_CACHE_SIZE = 8388608; // 8Mo

    @SuppressWarnings("deprecation")
    @Override
    public void onCreate() {
        super.onCreate();

        GraphiteStats.init(getApplicationContext());
        EStatHelper.init(getApplicationContext());

        // Don't initialize application in special capptain process
        if (!CapptainAgentUtils.isInDedicatedCapptainProcess(this)) {
            DataProvider.init(getApplicationContext());

            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .cacheInMemory(true)
                    .cacheOnDisc(true)
                    .build();

            ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
                    .defaultDisplayImageOptions(options)
                    .memoryCacheSize(IMAGE_MEMORY_CACHE_SIZE)
                    .build();
            // The ImageLoader singleton is configured once here, so loads anywhere in the app
            // inherit the caching options above as their defaults.
            ImageLoader.getInstance().init(config);
        }
    }
}
