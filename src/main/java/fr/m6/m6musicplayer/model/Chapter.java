/*
 * Serializable holder for one chapter, filled through setters, so it can travel in an Intent or
 * Bundle.
 */
package fr.m6.m6musicplayer.model;

import com.sollevia.m6.data.rating.CsaContentRating;

import java.io.Serializable;

/**
 * One song of a product; its position is in seconds from the start of the video.
 */
public class Chapter implements Serializable {

    private static final long serialVersionUID = 1L;

    private String title;

    private String singer;

    private long position;

    private String imagePath;

    /**
     * Defaults to all audiences, so a chapter whose rating is never set shows no icon.
     */
    private CsaContentRating contentRating = CsaContentRating.CSA_TP;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSinger() {
        return singer;
    }

    public void setSinger(String singer) {
        this.singer = singer;
    }

    public long getPosition() {
        return position;
    }

    public void setPosition(long position) {
        // Seconds, unlike Player positions, which are milliseconds: multiply by 1000 before
        // passing it to seekTo.
        this.position = position;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public CsaContentRating getContentRating() {
        return contentRating;
    }

    public void setContentRating(CsaContentRating contentRating) {
        this.contentRating = contentRating;
    }
}
