/*
 * Turns a JSON array into a list of ArtistOfTheMonth, one per object and in array order. The name
 * and playlist id both come from the lastname field, while the Twitter username, biography, date
 * and image data come from their own fields. A missing image, _links or url object, or an
 * unparsable date, throws and discards the whole list.
 */
package fr.m6.m6musicplayer.parser;

import com.sollevia.common.parser.AbstractJsonParser;

import fr.m6.m6musicplayer.model.ArtistOfTheMonth;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ArtistOfTheMonthParser extends AbstractJsonParser<List<ArtistOfTheMonth>, JSONArray> {
	
	// Constants
	private final static SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	
	@Override
	public List<ArtistOfTheMonth> parseJson(JSONArray json) throws Exception {
		List<ArtistOfTheMonth> artistsOfTheMonth = new ArrayList<ArtistOfTheMonth>();
		
		for (int i=0; i < json.length(); i++) {
			JSONObject artistJson = json.getJSONObject(i);
			
			ArtistOfTheMonth artistOfTheMonth = new ArtistOfTheMonth();
			
			// Artist name and playlist ID
			String[] lastnameParts = artistJson.optString("lastname").split("\\|\\|");
			// The split uses a literal "||": "Name||42" gives name "Name" and playlist 42, and
			// text with no "||" leaves both unset.
			if (lastnameParts.length >= 2) {
				artistOfTheMonth.setName(lastnameParts[0]);
				
				try {
					// A non-numeric playlist part leaves only the playlist id unset; the name is
					// kept.
					artistOfTheMonth.setPlaylistId(Long.parseLong(lastnameParts[1]));
				} catch (NumberFormatException e) {
					// Do nothing
				}
			}
			
			// Artist Twitter Username
			artistOfTheMonth.setTwitterUsername(artistJson.optString("firstname"));
			
			// Artist biography
			artistOfTheMonth.setBiography(artistJson.optString("bio"));
			
			// Publication date
			artistOfTheMonth.setPublicationDate(DATE_FORMAT.parse(artistJson.optString("published_at")));
			
			// Image facebook page ID
			JSONObject imageJson = artistJson.getJSONObject("image");
			// getJSONObject throws when the key is absent, whereas optString returns an empty
			// string.
			artistOfTheMonth.setFacebookPageId(imageJson.optString("copyright"));

            // Image temporary URL
            JSONObject linksJson = imageJson.getJSONObject("_links");
            JSONObject urlJson = linksJson.getJSONObject("url");
            artistOfTheMonth.setImageTemporaryUrl(urlJson.optString("href"));

			artistsOfTheMonth.add(artistOfTheMonth);
		}
		
		return artistsOfTheMonth;
	}

}
