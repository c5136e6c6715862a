/*
 * Downloads the app launch data from the web service URL and parses it with AppLaunchParser. Any
 * exception is printed and swallowed, so the loader delivers null on failure and callers must
 * treat null as a failed load.
 */
package fr.m6.m6musicplayer.loader;

import android.content.Context;

import com.sollevia.common.loader.AbstractAsyncTaskLoader;

import fr.m6.m6musicplayer.model.AppLaunch;
import fr.m6.m6musicplayer.parser.AppLaunchParser;
import fr.m6.m6musicplayer.webservice.DataProvider;
import fr.m6.m6musicplayer.webservice.WebService;

public class AppLaunchLoader extends AbstractAsyncTaskLoader<AppLaunch> {

    public AppLaunchLoader(Context context) {
        super(context);
    }

    @Override
    public AppLaunch loadInBackground() {
        AppLaunch appLaunch = null;
        try {
            appLaunch = DataProvider.downloadAndParse(WebService.getAppLaunchUrl(), new AppLaunchParser());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return appLaunch;
    }
}
