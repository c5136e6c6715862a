/*
 * Home-screen entry that extends Program with a kind, a link url and a subtitle, all set through
 * setters.
 */
package fr.m6.m6musicplayer.model;

/**
 * An item of the home screen: a video, a contest or an artist, told apart by its url.
 */
public class HomeItem extends Program {

    private static final long serialVersionUID = 1L;

    public enum Type {
        VIDEO, CONTEST, ARTIST
    }

    /**
     * Null until setType is called; nothing here derives it from url.
     */
    private Type type;

    private String url;

    private String subTitle;

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }
}
