/*
 * Builds home-screen items from an XML feed and groups them by a type derived from each item's
 * link. The start of an item creates the current item with a default genre, child end callbacks
 * fill it, and the item's end files it under its type in the map. getResult then links every item
 * to the clip ids of the other items in its group, so it should be read after the whole document
 * has been parsed.
 */
package fr.m6.m6musicplayer.parser;

import android.content.Context;

import fr.m6.m6musicplayer.manager.AppLaunchManager;
import fr.m6.m6musicplayer.model.GenreType;
import fr.m6.m6musicplayer.model.HomeItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xml.sax.Attributes;

public class HomeParser extends BaseParser<Map<HomeItem.Type, List<HomeItem>>> {

    /**
     * Joins the images base URL and the relative image path with a slash.
     */
    private static final String IMAGE_FORMAT = "%s/%s";

    private Context mContext;

    private Map<HomeItem.Type, List<HomeItem>> mHomeItemsMap;

    private HomeItem mCurrentHomeItem;

    public HomeParser(Context context) {
        mContext = context;
        mHomeItemsMap = new HashMap<HomeItem.Type, List<HomeItem>>();
    }

    @Override
    public Map<HomeItem.Type, List<HomeItem>> getResult() {
        // Post process home item data (set related program in each HomeItem)
        for (HomeItem.Type type : mHomeItemsMap.keySet()) {
            List<HomeItem> homeItems = mHomeItemsMap.get(type);
            List<Long> relatedHomeItemIds;
            // Each item's related ids are the clip ids of every other item of the same type; for
            // example three items with clip ids 1, 2 and 3 give the first one [2, 3]. The lists
            // are rebuilt on each call, so calling getResult again gives the same links.
            for (HomeItem homeItem : homeItems) {
                relatedHomeItemIds = new ArrayList<Long>(homeItems.size());
                for (HomeItem relatedProgram : homeItems) {
                    // Items equal to the current one under equals are all excluded, not just the
                    // item itself.
                    if (!relatedProgram.equals(homeItem)) {
                        relatedHomeItemIds.add(relatedProgram.getClipId());
                    }
                }
                homeItem.setRelatedProgramIds(relatedHomeItemIds);
            }
        }

        return mHomeItemsMap;
    }

    @Override
    public void OnStartElem(String name, String path, Attributes attributes) {
        if ("/mea/service/item".equals(path)) {
            mCurrentHomeItem = new HomeItem();
            // By default, set the artist genre
            mCurrentHomeItem.setGenreType(GenreType.ARTISTS);
        }
    }

    @Override
    public void OnEndElem(String name, String path, String content) {
        if ("/mea/service/item".equals(path)) {
            // The type comes from the url child, which has to close before the item does; a url
            // that matched no known prefix gives a null key, which HashMap accepts.
            List<HomeItem> homeItems = mHomeItemsMap.get(mCurrentHomeItem.getType());
            if (homeItems == null) {
                homeItems = new ArrayList<HomeItem>();
                mHomeItemsMap.put(mCurrentHomeItem.getType(), homeItems);
            }
            homeItems.add(mCurrentHomeItem);
        } else if ("/mea/service/item/title".equals(path)) {
            mCurrentHomeItem.setName(content);
        } else if ("/mea/service/item/subTitle1".equals(path)) {
            mCurrentHomeItem.setSubTitle(content);
        } else if ("/mea/service/item/url".equals(path)) {
            mCurrentHomeItem.setUrl(content);
            mCurrentHomeItem.setType(parseType(content));
            // Only replay links carry a clip id in their path, so other types never get one set
            // here.
            if (mCurrentHomeItem.getType() == HomeItem.Type.VIDEO) {
                mCurrentHomeItem.setClipId(parseClipId(content));
            }
        } else if ("/mea/service/item/bkgImg".equals(path)) {
            // The images base URL is read from the app launch configuration each time an image
            // element closes.
            mCurrentHomeItem.setSmallImageUrl(String.format(IMAGE_FORMAT, AppLaunchManager.getInstance().getAppLaunch(mContext).getImagesBaseUrl(), content));
        } else if ("/mea/service/item/zone".equals(path)) {
            mCurrentHomeItem.setArea(parseInt(content));
        }
    }

    private HomeItem.Type parseType(String url) {
        HomeItem.Type type = null;
        if (url != null) {
            if (url.startsWith("m6mp://replay")
                    || url.startsWith("/replay")) {
                type = HomeItem.Type.VIDEO;
            } else if (url.startsWith("http")) {
                type = HomeItem.Type.CONTEST;
            } else if (url.startsWith("m6mp://artiste")) {
                type = HomeItem.Type.ARTIST;
            }
        }
        return type;
    }

    private long parseClipId(String url) {
        long clipId = 0;
        int lastSlash = url.lastIndexOf("/");
        int firstDash = url.indexOf("-", lastSlash);
        String clipIdStr;
        if (lastSlash != -1 && firstDash != -1) {
            if (firstDash - lastSlash > 0) {
                // get id between last slash and first dash
                clipIdStr = url.substring(lastSlash + 1, firstDash);
                clipId = Long.parseLong(clipIdStr);
            }
        }
        return clipId;
    }
}
