/*
 * Fetches the artist list, sorts it in place by the model's natural order and keeps the first
 * entry. It then makes a second request to that artist's temporary image address to get the final
 * image URL. Null is returned when the list is empty or the first request fails.
 */
package fr.m6.m6musicplayer.loader;

import android.content.Context;

import com.sollevia.common.loader.AbstractAsyncTaskLoader;
import com.sollevia.common.parser.AbstractJsonParser;

import fr.m6.m6musicplayer.model.ArtistOfTheMonth;
import fr.m6.m6musicplayer.parser.ArtistOfTheMonthParser;
import fr.m6.m6musicplayer.webservice.DataProvider;
import fr.m6.m6musicplayer.webservice.WebService;

import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

public class ArtistOfTheMonthLoader extends AbstractAsyncTaskLoader<ArtistOfTheMonth> {

    public ArtistOfTheMonthLoader(Context context) {
        super(context);
    }

    @Override
    public ArtistOfTheMonth loadInBackground() {
        ArtistOfTheMonth artist = null;
        try {
            List<ArtistOfTheMonth> artistOfTheMonths = DataProvider.downloadAndParse(WebService.getArtistOfTheMonthUrl(), new ArtistOfTheMonthParser());
            if (!artistOfTheMonths.isEmpty()) {
                Collections.sort(artistOfTheMonths);
                artist = artistOfTheMonths.get(0);
                // artist is already assigned here, so if this second request fails the artist is
                // still returned, only without an image URL.
                String imageUrl = DataProvider.downloadAndParse(artist.getImageTemporaryUrl(), new ArtistOfTheMonthImageParser());
                artist.setImageUrl(imageUrl);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return artist;
    }

    /**
     * Reads only the "url" field of the JSON object returned by the temporary image address.
     */
    private class ArtistOfTheMonthImageParser extends AbstractJsonParser<String, JSONObject> {

        @Override
        public String parseJson(JSONObject artistOfTheMonth) throws Exception {
            return artistOfTheMonth.optString("url");
        }
    }
}
