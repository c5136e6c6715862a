/*
 * Downloads and parses the catalog, passing the loader's context to both the URL builder and the
 * parser. Any exception is printed and null is returned, so callers must handle a missing catalog.
 */
package fr.m6.m6musicplayer.loader;

import android.content.Context;

import com.sollevia.common.loader.AbstractAsyncTaskLoader;

import fr.m6.m6musicplayer.model.Catalog;
import fr.m6.m6musicplayer.parser.CatalogParser;
import fr.m6.m6musicplayer.webservice.DataProvider;
import fr.m6.m6musicplayer.webservice.WebService;

public class CatalogLoader extends AbstractAsyncTaskLoader<Catalog> {

    public CatalogLoader(Context context) {
        super(context);
    }

    @Override
    public Catalog loadInBackground() {
        Catalog catalog = null;
        try {
            catalog = DataProvider.downloadAndParse(WebService.getCatalogUrl(getContext()), new CatalogParser(getContext()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return catalog;
    }
}
