/*
 * Serializable holder for a product's eStat tagging values, all strings filled through setters and
 * read back unchanged.
 */
package fr.m6.m6musicplayer.model;

import java.io.Serializable;

/**
 * eStat levels, video type and stream name of a product.
 */
public class EStatTag implements Serializable {

    /**
     * Fixed, so serialized instances stay readable while the fields stay the same.
     */
    private static final long serialVersionUID = 1L;

    /**
     * The five levels are independent fields; any one left unset stays null.
     */
    private String level1;

    private String level2;

    private String level3;

    private String level4;

    private String level5;

    /**
     * Like the levels, videoType and stream are plain strings with no check of their content.
     */
    private String videoType;

    private String stream;

    public String getLevel1() {
        return level1;
    }

    public void setLevel1(String level1) {
        this.level1 = level1;
    }

    public String getLevel2() {
        return level2;
    }

    public void setLevel2(String level2) {
        this.level2 = level2;
    }

    public String getLevel3() {
        return level3;
    }

    public void setLevel3(String level3) {
        this.level3 = level3;
    }

    public String getLevel4() {
        return level4;
    }

    public void setLevel4(String level4) {
        this.level4 = level4;
    }

    public String getLevel5() {
        return level5;
    }

    public void setLevel5(String level5) {
        this.level5 = level5;
    }

    public String getVideoType() {
        return videoType;
    }

    public void setVideoType(String videoType) {
        this.videoType = videoType;
    }

    public String getStream() {
        return stream;
    }

    public void setStream(String stream) {
        this.stream = stream;
    }
}
