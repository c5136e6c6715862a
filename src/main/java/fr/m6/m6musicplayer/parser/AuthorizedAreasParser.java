/*
 * Collects the integer text of every area item element in the geolocation response into a list, in
 * document order, and returns that list from getResult.
 */
package fr.m6.m6musicplayer.parser;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

public class AuthorizedAreasParser extends BaseParser<List<Integer>> {

	private List<Integer> mAuthorizedAreas;

	public AuthorizedAreasParser() {
		super();
		this.mAuthorizedAreas = new ArrayList<Integer>();

	}

	@Override
	public List<Integer> getResult() {
		return mAuthorizedAreas;
	}

	@Override
	public void OnStartElem(String name, String path, Attributes atts) {

	}

	@Override
	public void OnEndElem(String name, String path, String content) {
		if (PATH_AUTHORIZED_AREA_ID.equals(path)) {
			// Non-numeric text is added as -1 through parseInt.
			mAuthorizedAreas.add(parseInt(content));
		}
	}

	// XML Tags
	private static final String PATH_AUTHORIZED_AREA_ID = "/Backstage_Webservices_User_Geolocalisation/GetGeo/content/area/item";
}
