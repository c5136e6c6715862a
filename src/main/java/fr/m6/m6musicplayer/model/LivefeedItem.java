/*
 * Holds one social-network post of the live feed as a plain bean: a reader fills it through the
 * setters, and the getters give back its id, author name, screen name, avatar address and text.
 * SocialNetwork turns a network name found in the data into one of its constants by a
 * case-insensitive match over its values.
 */
package fr.m6.m6musicplayer.model;

import java.util.Date;

/**
 * A post of the livefeed.
 */
public class LivefeedItem {

    public enum SocialNetwork {
        TWITTER, FACEBOOK, INSTAGRAM;

        /**
         * Case-insensitive; null when the name matches no network.
         */
        public static SocialNetwork getSocialNetworkFromString(String name) {
            // Tries TWITTER, FACEBOOK and INSTAGRAM in declaration order, so "Instagram" and
            // "INSTAGRAM" both give INSTAGRAM. Unlike valueOf, this does not throw on an unknown
            // name. A null name matches nothing, because equalsIgnoreCase(null) is false.
            for (SocialNetwork socialNetwork : values()) {
                if (socialNetwork.name().equalsIgnoreCase(name)) {
                    return socialNetwork;
                }
            }
            return null;
        }
    }

    private long id;

    private String authorName;

    private String authorScreenName;

    private String authorUrl;

    private String authorAvatarUrl;

    private String text;

    private Date publicationDate;

    private SocialNetwork socialNetwork;

    private String source;

    private String type;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getAuthorName() {
        return authorName;
    }

    public void setAuthorName(String authorName) {
        this.authorName = authorName;
    }

    public String getAuthorScreenName() {
        return authorScreenName;
    }

    public void setAuthorScreenName(String authorScreenName) {
        this.authorScreenName = authorScreenName;
    }

    public void setAuthorUrl(String authorUrl) {
        this.authorUrl = authorUrl;
    }

    public String getAuthorAvatarUrl() {
        return authorAvatarUrl;
    }

    public void setAuthorAvatarUrl(String authorAvatarUrl) {
        this.authorAvatarUrl = authorAvatarUrl;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setPublicationDate(Date publicationDate) {
        this.publicationDate = publicationDate;
    }

    public void setSocialNetwork(SocialNetwork socialNetwork) {
        this.socialNetwork = socialNetwork;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setType(String type) {
        this.type = type;
    }
}
