/*
 * Builds service addresses by string concatenation. The fixed ones are appended directly to
 * DataProvider's base, which must end with a slash and be set by init first. The catalog, home and
 * clip ones are appended with a leading slash to the catalog base of the app launch that
 * AppLaunchManager returns.
 */
package fr.m6.m6musicplayer.webservice;

import android.content.Context;

import fr.m6.m6musicplayer.manager.AppLaunchManager;

/**
 * Addresses of the web services: the fixed ones hang off the server setting read by DataProvider.init, the catalog,
 * home and clip ones off the catalog base address of the stored app launch.
 */
public final class WebService {

    private WebService() {
    }

    public static String getAppLaunchUrl() {
        return DataProvider.sServerBaseUrl + "applaunch.xml";
    }

    public static String getAuthorizedAreasUrl() {
        return DataProvider.sServerBaseUrl + "geoloc.xml";
    }

    public static String getLiveEpgUrl(String epgId) {
        // The id is inserted as given, without any encoding.
        return DataProvider.sServerBaseUrl + "epg/" + epgId + ".xml";
    }

    /**
     * The hashtags come URL-encoded already.
     */
    public static String getLiveFeedUrl(String encodedHashtags) {
        return DataProvider.sServerBaseUrl + "livefeed.json?q=" + encodedHashtags;
    }

    public static String getArtistOfTheMonthUrl() {
        return DataProvider.sServerBaseUrl + "artists.json";
    }

    public static String getSsoUrl() {
        return DataProvider.sServerBaseUrl + "sso";
    }

    public static String getCatalogUrl(Context context) {
        return getCatalogBaseUrl(context) + "/catalog.xml";
    }

    public static String getHomeUrl(Context context) {
        return getCatalogBaseUrl(context) + "/home.xml";
    }

    public static String getClipInfoUrl(Context context, long clipId) {
        // For clip 42 this gives the catalog base followed by "/clip/42.xml".
        return getCatalogBaseUrl(context) + "/clip/" + clipId + ".xml";
    }

    private static String getCatalogBaseUrl(Context context) {
        return AppLaunchManager.getInstance().getAppLaunch(context).getCatalogBaseUrl();
    }
}
