/*
 * Downloads the list of authorized area codes from the web service and parses it with
 * AuthorizedAreasParser. Exceptions are printed and swallowed, so a failed download is signalled
 * by null, not by an empty list.
 */
package fr.m6.m6musicplayer.loader;

import android.content.Context;

import com.sollevia.common.loader.AbstractAsyncTaskLoader;

import fr.m6.m6musicplayer.parser.AuthorizedAreasParser;
import fr.m6.m6musicplayer.webservice.DataProvider;
import fr.m6.m6musicplayer.webservice.WebService;

import java.util.List;

public class AuthorizedAreasLoader extends AbstractAsyncTaskLoader<List<Integer>> {

    public AuthorizedAreasLoader(Context context) {
        super(context);
    }

    @Override
    public List<Integer> loadInBackground() {
        List<Integer> areas = null;
        try {
            areas = DataProvider.downloadAndParse(WebService.getAuthorizedAreasUrl(), new AuthorizedAreasParser());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return areas;
    }
}
