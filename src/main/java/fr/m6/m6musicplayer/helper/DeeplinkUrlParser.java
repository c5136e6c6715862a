/*
 * Maps a deep-link URI to one app action by reading its host and, for some hosts, a numeric first
 * path segment. The matching action on the callback is invoked, and a host that matches none of
 * the constants does nothing.
 */
package fr.m6.m6musicplayer.helper;

import android.content.Context;
import android.net.Uri;

import fr.m6.m6musicplayer.model.GenreType;

import java.util.List;

public class DeeplinkUrlParser {

    private static final String HOME = "Home";
    private static final String CHANNEL = "chaine";
    private static final String ARTIST = "artiste";
    private static final String VIDEO = "video";
    private static final String LIVE = "live";

    /**
     * Receives the action decoded from a URI; exactly one method is called for each recognised
     * host.
     */
    public interface DeeplinkCallback {
        void selectTab(long genreId);

        void playVideo(long videoId);

        void playLive(long channelId);

        void showArtistOfTheMonth();
    }

    public static void parseDeepLinkUri(Context context, Uri intentUri, DeeplinkCallback callback) {
        String host = intentUri.getHost();
        List<String> pathSegments = intentUri.getPathSegments();

        // Home, chaine and artiste match in any letter case, while live and video below must match
        // exactly; a null host matches none.
        if (HOME.equalsIgnoreCase(host)) {
            callback.selectTab(GenreType.HOME.getId());
        } else if (CHANNEL.equalsIgnoreCase(host)) {
            // Needs a first segment such as 12 in a path /12, which gives selectTab(12); a missing
            // segment throws IndexOutOfBoundsException, and a non-numeric one throws
            // NumberFormatException.
            long genreId = Long.parseLong(pathSegments.get(0));
            callback.selectTab(genreId);
        } else if (ARTIST.equalsIgnoreCase(host)) {
            callback.showArtistOfTheMonth();
        } else if (LIVE.equals(host)) {
            long channelId = Long.parseLong(pathSegments.get(0));
            callback.playLive(channelId);
        } else if (VIDEO.equals(host)) {
            long videoId = Long.parseLong(pathSegments.get(0));
            callback.playVideo(videoId);
        }
    }

}
