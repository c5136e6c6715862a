/*
 * Converts a JSON social feed response into a list of feed items, one for each element of the
 * array found inside the response's "data" object. Each field is read with optLong or optString,
 * so a missing field becomes 0 or empty text instead of failing.
 */
package fr.m6.m6musicplayer.parser;

import com.sollevia.common.parser.AbstractJsonParser;

import fr.m6.m6musicplayer.model.LivefeedItem;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LivefeedParser extends AbstractJsonParser<List<LivefeedItem>,JSONObject> {

    private static final String SCREEN_NAME_FORMAT = "@%s";
    
    @Override
    public List<LivefeedItem> parseJson(JSONObject jsonObject) throws Exception {
        LivefeedItem livefeed;
        JSONObject dataJsonObject;
        JSONArray livefeedJsonArray;
        JSONObject livefeedJsonObject;
        String dataKey;
        List<LivefeedItem> livefeeds = new ArrayList<LivefeedItem>();

        // get root of items
        dataJsonObject = jsonObject.getJSONObject("data");

        // get key of livefeed/items list
        dataKey = dataJsonObject.keys().next();

        // get livefeed/items list itself
        livefeedJsonArray = dataJsonObject.getJSONArray(dataKey);

        // The array comes from whichever key the data object's key iterator returns first,
        // whatever its name; an empty data object makes that next() call throw
        // NoSuchElementException.
        for (int i = 0; i < livefeedJsonArray.length(); i++) {
            livefeedJsonObject = livefeedJsonArray.getJSONObject(i);
            livefeed = new LivefeedItem();
            livefeed.setId(livefeedJsonObject.optLong("id"));
            livefeed.setAuthorName(livefeedJsonObject.optString("from"));
            // Screen names get a leading at sign, so "abc" becomes "@abc"; a missing name gives
            // just "@".
            livefeed.setAuthorScreenName(String.format(SCREEN_NAME_FORMAT, livefeedJsonObject.optString("screen_name")));
            livefeed.setAuthorUrl(livefeedJsonObject.optString("url"));
            livefeed.setAuthorAvatarUrl(livefeedJsonObject.optString("avatar"));
            // The date field below is in seconds and is multiplied by 1000 to get milliseconds, so
            // 60 becomes 60000 ms; a missing date yields the epoch.
            livefeed.setText(livefeedJsonObject.optString("text"));
            // convert timestamp to date
            livefeed.setPublicationDate(new Date(livefeedJsonObject.optLong("date") * 1000));
            // The "via" text is mapped to a social network value by the enum's own lookup.
            livefeed.setSocialNetwork(LivefeedItem.SocialNetwork.getSocialNetworkFromString(livefeedJsonObject.optString("via")));
            livefeed.setSource(livefeedJsonObject.optString("source"));
            livefeed.setType(livefeedJsonObject.optString("type"));

            livefeeds.add(livefeed);
        }

        return livefeeds;
    }

}
