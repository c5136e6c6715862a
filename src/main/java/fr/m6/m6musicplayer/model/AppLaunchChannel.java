/*
 * Serializable holder for one channel of the launch data, filled through setters; setId converts
 * the id to a GenreType at once.
 */
package fr.m6.m6musicplayer.model;

import java.io.Serializable;

/**
 * A channel of the app launch data. Its app id gives its genre type (null when no type has that
 * id); its webservice id is the catalog's genre id.
 */
public class AppLaunchChannel implements Serializable {

    private static final long serialVersionUID = 1L;

    private long webserviceId;

    private String title;

    private int order;

    private GenreType genreType;

    public long getWebserviceId() {
        return webserviceId;
    }

    public void setWebserviceId(long webserviceId) {
        this.webserviceId = webserviceId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public void setId(long id) {
        // Only the GenreType is kept, not the id, so an id with no matching type leaves genreType
        // null and the id itself is not stored.
        this.genreType = GenreType.getGenreType(id);
    }

    public GenreType getGenreType() {
        return genreType;
    }
}
