/*
 * Fetches live feed items for a set of hashtags, and passes 1 * 60 * 1000 = 60000 to
 * AutoRefreshLoader as its delay so the load repeats. Hashtags are joined with single spaces and
 * URL-encoded in UTF-8: ["#a", "#b"] becomes "#a #b", sent as "%23a+%23b". An empty list sends an
 * empty query. Any failure returns null.
 */
package fr.m6.m6musicplayer.loader;

import android.content.Context;

import com.sollevia.common.loader.AutoRefreshLoader;

import fr.m6.m6musicplayer.model.LivefeedItem;
import fr.m6.m6musicplayer.parser.LivefeedParser;
import fr.m6.m6musicplayer.webservice.DataProvider;
import fr.m6.m6musicplayer.webservice.WebService;

import java.net.URLEncoder;
import java.util.List;

public class LivefeedLoader extends AutoRefreshLoader<List<LivefeedItem>> {

    private static final long DELAY = 1 * 60 * 1000;

    private List<String> mHashtags;

    public LivefeedLoader(Context context, List<String> hashtags) {
        super(context, DELAY);
        mHashtags = hashtags;
    }

    @Override
    public List<LivefeedItem> loadInBackground() {
        StringBuilder builder = new StringBuilder();

        int hashtagsCount = mHashtags.size();
        for (int i = 0; i < hashtagsCount; i++) {
            builder.append(mHashtags.get(i));
            if (i < hashtagsCount - 1) {
                builder.append(' ');
            }
        }

        List<LivefeedItem> livefeeds = null;
        try {
            livefeeds = DataProvider.downloadAndParse(WebService.getLiveFeedUrl(URLEncoder.encode(builder.toString(), "UTF-8")), new LivefeedParser());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return livefeeds;
    }
}
