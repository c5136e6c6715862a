/*
 * Loads the home sections through a disk-cached download, as a map from item type to items. It
 * then fills in a clip id and a CSA content rating for each video item. The rating comes from
 * matching the clip id against the programs of the catalog held by CatalogManager. Any exception
 * leaves null as the result.
 */
package fr.m6.m6musicplayer.loader;

import android.content.Context;
import android.text.TextUtils;

import com.sollevia.common.loader.AbstractAsyncTaskLoader;
import com.sollevia.m6.data.rating.CsaContentRating;

import fr.m6.m6musicplayer.manager.CatalogManager;
import fr.m6.m6musicplayer.model.Genre;
import fr.m6.m6musicplayer.model.HomeItem;
import fr.m6.m6musicplayer.model.Program;
import fr.m6.m6musicplayer.parser.HomeParser;
import fr.m6.m6musicplayer.webservice.DataProvider;
import fr.m6.m6musicplayer.webservice.WebService;

import java.util.List;
import java.util.Map;

public class HomeLoader extends AbstractAsyncTaskLoader<Map<HomeItem.Type, List<HomeItem>>> {

    /**
     * Passed to the download as the disk cache validity; the name gives its unit as minutes.
     */
    private static final int DISK_CACHE_VALIDITY_MINUTES = 5 /* minutes */;

    public HomeLoader(Context context) {
        super(context);
    }

    @Override
    public Map<HomeItem.Type, List<HomeItem>> loadInBackground() {
        Map<HomeItem.Type, List<HomeItem>> home = null;

        final String url = WebService.getHomeUrl(getContext());
        try {
            home = DataProvider.downLoadAndParseWithDiskCache(getContext(), url, new HomeParser(getContext()), DISK_CACHE_VALIDITY_MINUTES);
            if (home != null) {
                // Only VIDEO items get a clip id and rating; other types are returned as parsed.
                List<HomeItem> videos = home.get(HomeItem.Type.VIDEO);
                if (videos != null) {
                    setClipIdAndCsaContentRating(videos);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return home;
    }

    /**
     * The clip id is the number before the first '-' of the last '/' segment. For
     * ".../12345-live-show" the segment is "12345-live-show" and the id is 12345. Items with empty
     * URLs are skipped. A non-numeric start throws NumberFormatException and leaves the item
     * unchanged.
     */
    private void setClipIdAndCsaContentRating(List<HomeItem> homeItems) {
        String[] parts;

        for (HomeItem homeItem : homeItems) {
            if (!TextUtils.isEmpty(homeItem.getUrl())) {
                parts = homeItem.getUrl().split("/");

                // A URL made only of slashes splits to an empty array, and this check skips it.
                if (parts.length > 0) {
                    String lastPathSegment = parts[parts.length - 1];
                    parts = lastPathSegment.split("-");

                    if (parts.length > 0) {
                        try {
                            homeItem.setClipId(Long.parseLong(parts[0]));
                            homeItem.setCsaContentRating(getCsaContentRatingFromClipId(homeItem.getClipId()));
                        } catch (NumberFormatException e) {
                            // Ignore: the url does not start with a clip id.
                        }
                    }
                }
            }
        }
    }

    /**
     * Scans every program of every genre and returns the rating of the first one with the same
     * clip id. With no match it falls back to CSA_TP.
     */
    private CsaContentRating getCsaContentRatingFromClipId(long clipId) {
        List<Genre> genres = CatalogManager.getInstance().getCatalog(getContext()).getGenres();
        for (Genre genre : genres) {
            for (Program program : genre.getPrograms()) {
                if (clipId == program.getClipId()) {
                    return program.getCsaContentRating();
                }
            }

        }

        return CsaContentRating.CSA_TP;
    }

}
