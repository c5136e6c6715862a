/*
 * Caches the Catalog in a singleton and mirrors it to a serialized file, reloading it from that
 * file whenever the in-memory copy is null.
 */
package fr.m6.m6musicplayer.manager;

import android.content.Context;

import fr.m6.m6musicplayer.util.SerializationUtils;

import fr.m6.m6musicplayer.model.Catalog;

public class CatalogManager {
    private static final String CATALOG_FILE_NAME = "CATALOG_FILE_NAME";
    private static final CatalogManager instance = new CatalogManager();

    private Catalog mCatalog;

    public static CatalogManager getInstance() {
        return instance;
    }

    public Catalog getCatalog(Context context) {
        ensureData(context);
        return mCatalog;
    }

    /**
     * Every set writes through to disk, so after a process restart ensureData recovers the latest
     * catalog.
     */
    public void setCatalog(Context context, Catalog catalog) {
        mCatalog = catalog;
        SerializationUtils.saveObject(context, CATALOG_FILE_NAME, mCatalog);
    }

    private void ensureData(Context context) {
        if (mCatalog == null) {
            mCatalog = (Catalog) SerializationUtils.loadObject(context, CATALOG_FILE_NAME);
        }
    }
}
