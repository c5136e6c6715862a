/*
 * Builds one AppLaunch from an XML feed. The base parser calls OnStartElem and OnEndElem for each
 * element with its full slash path, and the end handler copies the text of each known leaf into
 * the AppLaunch or into the entry being built. Channel and live-channel entries are filled in
 * mAppLaunchChannel and mLiveChannel between an item's start and end events, then stored in a map
 * or list when the item closes. getResult must run after the whole document has been parsed,
 * because only then does it resolve the default live channel by id and sort the live channels.
 */
package fr.m6.m6musicplayer.parser;

import android.support.v4.util.LongSparseArray;
import android.util.Log;

import fr.m6.m6musicplayer.model.AppLaunch;
import fr.m6.m6musicplayer.model.AppLaunchChannel;
import fr.m6.m6musicplayer.model.LiveChannel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.xml.sax.Attributes;

/**
 * Used to retrieve AppLaunch attr in the xml file sent by M6 API.
 * 
 */
public class AppLaunchParser extends BaseParser<AppLaunch> {
	
	private AppLaunch mAppLaunch;
	/**
	 * Channel entry being filled; it is replaced at each chaine start, so the child-element
	 * setters rely on a start event having come first.
	 */
	private AppLaunchChannel mAppLaunchChannel;
	/**
	 * Channels keyed by webservice id; a later entry with the same id replaces the earlier one.
	 */
	private LongSparseArray<AppLaunchChannel> mAppLaunchChannelWSIdMap;
	private List<LiveChannel> mLiveChannels;
	/**
	 * Live channel being filled between a url_direct start event and its end event.
	 */
	private LiveChannel mLiveChannel;
	/**
	 * Stays 0 when the feed has no default_channel element, so in that case only a live channel
	 * whose id is 0 would be picked.
	 */
	private long mDefaultLiveChannelId;
	

	/**
	 * Default constructor initialize members.
	 */
	public AppLaunchParser() {
		super();
		this.mAppLaunch = new AppLaunch();
		this.mAppLaunchChannelWSIdMap = new LongSparseArray<AppLaunchChannel>();
		this.mLiveChannels = new ArrayList<LiveChannel>();
	}
	
	/**
	 * Each call sorts and sets the same list on the same AppLaunch, so repeated calls return one
	 * shared object.
	 */
	@Override
	public AppLaunch getResult() {
		// Pick the default live channel, then sort and set the live channels
		for (LiveChannel liveChannel : mLiveChannels) {
			// There is no break, so if several live channels share the id the last one wins; if
			// none match, no default is set here.
			if (mDefaultLiveChannelId == liveChannel.getId()) {
				mAppLaunch.setDefaultLiveChannel(liveChannel);
			}
		}
		
		Collections.sort(mLiveChannels, new LiveChannel.OrderComparator());
		mAppLaunch.setLiveChannels(mLiveChannels);
		
		return mAppLaunch;
	}
	
	@Override
	public void OnStartElem(String name, String path, Attributes atts) {
		if (PATH_APP_LAUNCH_CHANNEL_ITEM.equals(path)) {
			// A new object for each item keeps one item's fields from leaking into the next.
			mAppLaunchChannel = new AppLaunchChannel();
		} else if (PATH_APP_LIVE_CHANNEL_ITEM.equals(path)) {
			mLiveChannel = new LiveChannel();
		}
	}

	@Override
	public void OnEndElem(String name, String path, String content) {
		// updater
		if (PATH_APP_LAUNCH_UPDATE_FREQUENCY.equals(path)) {
			// parseInt falls back to -1 on empty or non-numeric text.
			mAppLaunch.setUpdaterUpdateFrequency(parseInt(content));
			
		} else if (PATH_APP_LAUNCH_UPDATE_URI.equals(path)) {
			mAppLaunch.setUpdaterUri(content);
			
		} else if (PATH_APP_LAUNCH_UPDATE_LATEST_VERSION.equals(path)) {
			mAppLaunch.setUpdaterLatestVersionCode(parseInt(content));
			
		} else if (PATH_APP_LAUNCH_UPDATER_TITLE.equals(path)) {
			mAppLaunch.setUpdaterTitle(content);
			
		} else if (PATH_APP_LAUNCH_UPDATE_FORCE.equals(path)) {
			mAppLaunch.setUpdaterForceUpdate(parseBoolean(content));
			
		} else if (PATH_APP_LAUNCH_UPDATE_MESSAGE.equals(path)) {
			mAppLaunch.setUpdaterMessage(content);
		
		} else if (PATH_APP_LAUNCH_CAPPTAIN_APP_ID.equals(path)) {
			mAppLaunch.setCapptainAppId(content);
		
		} else if (PATH_APP_LAUNCH_WS_IMAGE_PREFIX.equals(path)) {
			mAppLaunch.setImagesBaseUrl(content);
		
		} else if (PATH_APP_LAUNCH_CHANNEL_WS_ID.equals(path)) {
			// Long.parseLong throws NumberFormatException on empty or non-numeric text, unlike the
			// -1 fallback of parseLong.
			mAppLaunchChannel.setWebserviceId(Long.parseLong(content));
			
		} else if (PATH_APP_LAUNCH_CHANNEL_ORDER.equals(path)) {
			mAppLaunchChannel.setOrder(Integer.parseInt(content));
			
		} else if (PATH_APP_LAUNCH_CHANNEL_ID.equals(path)) {
			mAppLaunchChannel.setId(Long.parseLong(content));
		
		} else if (PATH_APP_LAUNCH_CHANNEL_TITLE.equals(path)) {
			mAppLaunchChannel.setTitle(content);
			
		} else if (PATH_APP_LAUNCH_CHANNEL_ITEM.equals(path)) {
			// Runs at the chaine end event, after its child elements, so the webservice id read
			// from id_chaine is already set when used as the key.
			mAppLaunchChannelWSIdMap.put(mAppLaunchChannel.getWebserviceId(), mAppLaunchChannel);
			
		} else if (PATH_APP_LAUNCH_CHANNEL_LIST.equals(path)) {
			// The map object itself is handed over, so entries put into it afterwards also appear
			// in the AppLaunch.
			mAppLaunch.setChannelsMap(mAppLaunchChannelWSIdMap);
			
		} else if (PATH_APP_LAUNCH_MENTION.equals(path)) {
			mAppLaunch.setMention(content);

		} else if (PATH_APP_LAUNCH_SSO_REFRESH_RATE.equals(path)) {
			// A value of 30 gives 30000; unparsable text gives -1 * 1000 = -1000.
			mAppLaunch.setSsoRefreshRate(parseLong(content) * 1000);
			// The parsed value is overridden by a fixed rate
			mAppLaunch.setSsoRefreshRate(60000L);
			
		} else if (PATH_APP_LIVE_DEFAULT_CHANNEL.equals(path)) {
			// Kept aside and matched against the live channel ids only in getResult, since the
			// channels may come later in the feed.
			mDefaultLiveChannelId = Long.parseLong(content);
			
		} else if (PATH_APP_LIVE_CHANNEL_ID.equals(path)) {
			mLiveChannel.setId(Long.parseLong(content));
			
		} else if (PATH_APP_LIVE_CHANNEL_URL.equals(path)) {
			mLiveChannel.setUrl(content);
			
		} else if (PATH_APP_LIVE_CHANNEL_ITEM.equals(path)) {
			// Added only at the item's end, once its id and url have been read.
			mLiveChannels.add(mLiveChannel);
			
		} else if (PATH_APP_LAUNCH_CATALOG_BASE_URL.equals(path)) {
			String catalogBaseUrl = content;
			// Only one trailing slash is removed: "a/b/" becomes "a/b", while "a//" becomes "a/".
			if (catalogBaseUrl.endsWith("/")) {
				catalogBaseUrl = catalogBaseUrl.substring(0, catalogBaseUrl.length() - 1);
			}
			Log.i("SOLLEVIA", "catalog base url : " + catalogBaseUrl);
			
			mAppLaunch.setCatalogBaseUrl(catalogBaseUrl);
			
		} else if (PATH_APP_LAUNCH_GEOLOC_ERROR_MESSAGE.equals(path)) {
			mAppLaunch.setGeolocErrorMessage(content);
	
		} else if (PATH_APP_LAUNCH_MEDIA_METRIE_URL.equals(path)) {
			mAppLaunch.setMediametrieUrl(content);
			
		} else if (PATH_APP_LAUNCH_VIDEO_BASE_URL.equals(path)) {
			// Same trimming as for the catalog base url: "v/" becomes "v".
			String videoBaseUrl = content;
			if (videoBaseUrl.endsWith("/")) {
				videoBaseUrl = videoBaseUrl.substring(0, videoBaseUrl.length() - 1);
			}
			Log.i("SOLLEVIA", "video base url : " + videoBaseUrl);
			
			mAppLaunch.setVideoBaseUrl(videoBaseUrl);
			
		} else if (PATH_APP_LAUNCH_CHAPTER_START_OFFSET.equals(path)) {
			// Integer.parseInt throws on empty or non-numeric text, so a bad tcin value ends the
			// parse.
			mAppLaunch.setChapterStartOffset(Integer.parseInt(content));

		} else if (PATH_APP_LAUNCH_GRAPHITE_URL.equals(path)) {
			mAppLaunch.setGraphiteUrl(content);
		}
	}
	
	// XML Tags
	private static final String PATH_APP_LAUNCH_UPDATE_FREQUENCY = "/channel/item/updateFrequency";
	private static final String PATH_APP_LAUNCH_UPDATE_URI = "/channel/item/updateAppStoreUrl";
	private static final String PATH_APP_LAUNCH_UPDATE_LATEST_VERSION = "/channel/item/updateLatestVersion";
	private static final String PATH_APP_LAUNCH_UPDATER_TITLE = "/channel/item/updateTitle";
	private static final String PATH_APP_LAUNCH_UPDATE_FORCE = "/channel/item/updateForce";
	private static final String PATH_APP_LAUNCH_UPDATE_MESSAGE = "/channel/item/updateMessage";
	private static final String PATH_APP_LAUNCH_CAPPTAIN_APP_ID = "/channel/item/capptain_appid";
	private static final String PATH_APP_LAUNCH_WS_IMAGE_PREFIX = "/channel/item/wsImagePrefix";
	private static final String PATH_APP_LAUNCH_CHANNEL_LIST = "/channel/item/chaines";
	private static final String PATH_APP_LAUNCH_CHANNEL_ITEM = "/channel/item/chaines/chaine";
	private static final String PATH_APP_LAUNCH_CHANNEL_TITLE = "/channel/item/chaines/chaine/title";
	private static final String PATH_APP_LAUNCH_CHANNEL_WS_ID = "/channel/item/chaines/chaine/id_chaine";
	private static final String PATH_APP_LAUNCH_CHANNEL_ID = "/channel/item/chaines/chaine/id_app";
	private static final String PATH_APP_LAUNCH_CHANNEL_ORDER = "/channel/item/chaines/chaine/order";
	private static final String PATH_APP_LAUNCH_MENTION = "/channel/item/mention";
	private static final String PATH_APP_LAUNCH_SSO_REFRESH_RATE = "/channel/item/SSO_refresh";
	private static final String PATH_APP_LIVE_DEFAULT_CHANNEL = "/channel/item/default_channel";
	private static final String PATH_APP_LIVE_CHANNEL_ITEM = "/channel/item/urls_direct/url_direct";
	private static final String PATH_APP_LIVE_CHANNEL_ID = "/channel/item/urls_direct/url_direct/id_app";
	private static final String PATH_APP_LIVE_CHANNEL_URL = "/channel/item/urls_direct/url_direct/url";
	private static final String PATH_APP_LAUNCH_CATALOG_BASE_URL = "/channel/item/catalogue_base_url";
	private static final String PATH_APP_LAUNCH_GEOLOC_ERROR_MESSAGE = "/channel/item/text_geobloc";
	private static final String PATH_APP_LAUNCH_MEDIA_METRIE_URL = "/channel/item/url_mediametrie";
	private static final String PATH_APP_LAUNCH_VIDEO_BASE_URL = "/channel/item/video_base_url";
	private static final String PATH_APP_LAUNCH_CHAPTER_START_OFFSET = "/channel/item/tcin";
	private static final String PATH_APP_LAUNCH_GRAPHITE_URL = "/channel/item/graphite_url";
}
