/*
 * Holds the launch configuration as a serializable bean: update settings, base URLs, channel and
 * live-channel data, and a few tuning numbers. Each value has a getter and setter and is stored as
 * given, except the channel map. The setter wraps that map in a SerializableLongSparseArray and
 * the getter unwraps it, so callers see a LongSparseArray while the bean stores the wrapper.
 * getGenreType reads that map to turn a channel id into a genre, with HITS as the fallback.
 */
package fr.m6.m6musicplayer.model;

import android.support.v4.util.LongSparseArray;

import fr.m6.m6musicplayer.util.SerializableLongSparseArray;

import java.io.Serializable;
import java.util.List;

public class AppLaunch implements Serializable {

    /**
     * Explicit version id: a stored instance is only read back when this value matches, so change
     * it if the fields change incompatibly.
     */
    private static final long serialVersionUID = 1L;

    /**
     * The six updater fields are stored and returned unchanged; this class applies no rule between
     * them, such as comparing the version code to anything.
     */
    private String updaterTitle;

    private String updaterMessage;

    private String updaterUri;

    private boolean updaterForceUpdate;

    private int updaterLatestVersionCode;

    private int updaterUpdateFrequency;

    private String mention;

    private String capptainAppId;

    private String imagesBaseUrl;

    /**
     * Null until setChannelsMap runs. getGenreType tolerates that, while getAppLaunchChannelMap
     * needs the setter to have been called first.
     */
    private SerializableLongSparseArray<AppLaunchChannel> channelsMap;

    private long ssoRefreshRate;

    /**
     * Kept by reference, as the setter assigns the caller's list, so later changes to that list
     * show through here.
     */
    private List<Integer> authorizedAreas;

    private String catalogBaseUrl;

    private String videoBaseUrl;

    private String geolocErrorMessage;

    private String mediametrieUrl;

    /**
     * Held apart from liveChannels; nothing in this class checks that the default is one of the
     * listed channels.
     */
    private LiveChannel defaultLiveChannel;

    private List<LiveChannel> liveChannels;

    private String graphiteUrl;

    private int chapterStartOffset;

    public String getUpdaterTitle() {
        return updaterTitle;
    }

    public void setUpdaterTitle(final String updaterTitle) {
        this.updaterTitle = updaterTitle;
    }

    public String getUpdaterMessage() {
        return updaterMessage;
    }

    public void setUpdaterMessage(final String updaterMessage) {
        this.updaterMessage = updaterMessage;
    }

    public String getUpdaterUri() {
        return updaterUri;
    }

    public void setUpdaterUri(final String updaterUri) {
        this.updaterUri = updaterUri;
    }

    public boolean isUpdaterForceUpdate() {
        return updaterForceUpdate;
    }

    public void setUpdaterForceUpdate(final boolean updaterForceUpdate) {
        this.updaterForceUpdate = updaterForceUpdate;
    }

    public int getUpdaterLatestVersionCode() {
        return updaterLatestVersionCode;
    }

    public void setUpdaterLatestVersionCode(final int updaterLatestVersionCode) {
        this.updaterLatestVersionCode = updaterLatestVersionCode;
    }

    public int getUpdaterUpdateFrequency() {
        return updaterUpdateFrequency;
    }

    public void setUpdaterUpdateFrequency(final int updaterUpdateFrequency) {
        this.updaterUpdateFrequency = updaterUpdateFrequency;
    }

    public String getMention() {
        return mention;
    }

    public void setMention(final String mention) {
        this.mention = mention;
    }

    public String getCapptainAppId() {
        return capptainAppId;
    }

    public void setCapptainAppId(String capptainAppId) {
        this.capptainAppId = capptainAppId;
    }

    public String getImagesBaseUrl() {
        return imagesBaseUrl;
    }

    public void setImagesBaseUrl(String imagesBaseUrl) {
        this.imagesBaseUrl = imagesBaseUrl;
    }

    /**
     * Unwraps the stored wrapper and returns its LongSparseArray keyed by channel id. Must follow
     * a call to setChannelsMap, because channelsMap is null until then.
     */
    public LongSparseArray<AppLaunchChannel> getAppLaunchChannelMap() {
        return channelsMap.getLongSparseArray();
    }

    /**
     * Builds a new wrapper on each call, replacing any earlier one; all reads then go through
     * getLongSparseArray on that wrapper.
     */
    public void setChannelsMap(LongSparseArray<AppLaunchChannel> channelsMap) {
        this.channelsMap = new SerializableLongSparseArray<AppLaunchChannel>(channelsMap);
    }

    /**
     * Looks the channel up in the stored map and returns that channel's genre. HITS is returned
     * when no map was set or the id has no entry, but a channel whose own genre is null yields
     * null. Example: with a map holding only channel 2, getGenreType(2) returns channel 2's genre
     * and getGenreType(9) returns HITS.
     */
    public GenreType getGenreType(long channelId) {
        GenreType result = GenreType.HITS;

        if (channelsMap != null) {
            AppLaunchChannel appLaunchChannel = channelsMap.getLongSparseArray().get(channelId);
            if (appLaunchChannel != null) {
                result = appLaunchChannel.getGenreType();
            }
        }

        return result;
    }

    public long getSsoRefreshRate() {
        return ssoRefreshRate;
    }

    public void setSsoRefreshRate(long ssoRefreshRate) {
        this.ssoRefreshRate = ssoRefreshRate;
    }

    public LiveChannel getDefaultLiveChannel() {
        return defaultLiveChannel;
    }

    public void setDefaultLiveChannel(LiveChannel defaultLiveChannel) {
        this.defaultLiveChannel = defaultLiveChannel;
    }

    public List<LiveChannel> getLiveChannels() {
        return liveChannels;
    }

    /**
     * Stores the caller's list by reference, like the other list setter.
     */
    public void setLiveChannels(List<LiveChannel> liveChannels) {
        this.liveChannels = liveChannels;
    }

    public List<Integer> getAuthorizedAreas() {
        return authorizedAreas;
    }

    public void setAuthorizedAreas(List<Integer> authorizedAreas) {
        this.authorizedAreas = authorizedAreas;
    }

    public String getCatalogBaseUrl() {
        return catalogBaseUrl;
    }

    public void setCatalogBaseUrl(String catalogBaseUrl) {
        this.catalogBaseUrl = catalogBaseUrl;
    }

    public String getGeolocErrorMessage() {
        return geolocErrorMessage;
    }

    public void setGeolocErrorMessage(String geolocErrorMessage) {
        this.geolocErrorMessage = geolocErrorMessage;
    }

    public String getMediametrieUrl() {
        return mediametrieUrl;
    }

    public void setMediametrieUrl(String mediametrieUrl) {
        this.mediametrieUrl = mediametrieUrl;
    }

    public String getVideoBaseUrl() {
        return videoBaseUrl;
    }

    public void setVideoBaseUrl(String videoBaseUrl) {
        this.videoBaseUrl = videoBaseUrl;
    }

    public int getChapterStartOffset() {
        return chapterStartOffset;
    }

    public void setChapterStartOffset(int chapterStartOffset) {
        this.chapterStartOffset = chapterStartOffset;
    }

    public String getGraphiteUrl() {
        return graphiteUrl;
    }

    public void setGraphiteUrl(String graphiteUrl) {
        this.graphiteUrl = graphiteUrl;
    }

    @Override
    public String toString() {
        // Lists every field in declaration order. The channel map prints through the wrapper's own
        // toString, not as individual channels.
        return "AppLaunch [updaterTitle=" + updaterTitle
                                + ", updaterMessage=" + updaterMessage
                                + ", updaterUri=" + updaterUri
                                + ", updaterForceUpdate=" + updaterForceUpdate
                                + ", updaterLatestVersionCode=" + updaterLatestVersionCode
                                + ", updaterUpdateFrequency=" + updaterUpdateFrequency
                                + ", mention=" + mention
                                + ", capptainAppId=" + capptainAppId
                                + ", imagesBaseUrl=" + imagesBaseUrl
                                + ", channelsMap=" + channelsMap
                                + ", ssoRefreshRate=" + ssoRefreshRate
                                + ", authorizedAreas=" + authorizedAreas
                                + ", catalogBaseUrl=" + catalogBaseUrl
                                + ", videoBaseUrl=" + videoBaseUrl
                                + ", geolocErrorMessage=" + geolocErrorMessage
                                + ", mediametrieUrl=" + mediametrieUrl
                                + ", defaultLiveChannel=" + defaultLiveChannel
                                + ", liveChannels=" + liveChannels
                                + ", graphiteUrl=" + graphiteUrl
                                + ", chapterStartOffset=" + chapterStartOffset
                                + "]";
    }
}
