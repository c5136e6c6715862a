/*
 * Serializable holder for the artist of the month, filled through setters. compareTo orders
 * instances by publication date, newest first, so sorting a list puts the latest artist at index
 * 0.
 */
package fr.m6.m6musicplayer.model;

import java.io.Serializable;
import java.util.Date;

/**
 * The artist of the month. The most recently published one sorts first.
 */
public class ArtistOfTheMonth implements Serializable, Comparable<ArtistOfTheMonth> {

    /**
     * Fixed, so serialized instances stay readable while the fields stay the same.
     */
    private static final long serialVersionUID = 1L;

    private String name;

    private long playlistId;

    private String twitterUsername;

    private String biography;

    /**
     * Written only through setPublicationDate; it drives compareTo and must be set before sorting.
     */
    private Date publicationDate;

    private String facebookPageId;

    private String imageTemporaryUrl;

    private String imageUrl;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getPlaylistId() {
        return playlistId;
    }

    public void setPlaylistId(long playlistId) {
        this.playlistId = playlistId;
    }

    public String getTwitterUsername() {
        return twitterUsername;
    }

    public void setTwitterUsername(String twitterUsername) {
        this.twitterUsername = twitterUsername;
    }

    public String getBiography() {
        return biography;
    }

    public void setBiography(String biography) {
        this.biography = biography;
    }

    public void setPublicationDate(Date publicationDate) {
        this.publicationDate = publicationDate;
    }

    public String getFacebookPageId() {
        return facebookPageId;
    }

    public void setFacebookPageId(String facebookPageId) {
        this.facebookPageId = facebookPageId;
    }

    public String getImageTemporaryUrl() {
        return imageTemporaryUrl;
    }

    public void setImageTemporaryUrl(String imageTemporaryUrl) {
        this.imageTemporaryUrl = imageTemporaryUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    @Override
    public int compareTo(ArtistOfTheMonth another) {
        // The arguments are swapped to sort descending: for this dated March and another dated
        // January, January.compareTo(March) is negative, so this sorts first. A null date on
        // either side throws.
        return another.publicationDate.compareTo(publicationDate);
    }
}
