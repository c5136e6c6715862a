/*
 * Describes one live stream by id and URL, and derives its genre from the id when the id is set.
 * Equality and hashing use the id alone, so two channels with the same id but different URLs count
 * as equal. OrderComparator sorts channels by id, and getEpgId maps the derived genre to a short
 * code.
 */
package fr.m6.m6musicplayer.model;

import java.io.Serializable;
import java.util.Comparator;

public class LiveChannel implements Serializable {

    private static final long serialVersionUID = 4095052149131130546L;

    private long id;

    private String url;

    /**
     * Only set by setId, as GenreType.getGenreType(id); it stays null when the id matches no genre
     * or when setId was never called.
     */
    private GenreType genreType;

    public long getId() {
        return id;
    }

    /**
     * Keeps genreType in step with id. Example: id 1 gives HITS, id 3 gives CLUB, and id 9 gives
     * null.
     */
    public void setId(long id) {
        this.id = id;
        this.genreType = GenreType.getGenreType(id);
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public GenreType getGenreType() {
        return genreType;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Folds the 64-bit id into an int by xoring its high and low halves. This matches equals,
        // which compares only ids.
        result = prime * result + (int)(id ^ (id >>> 32));
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        boolean result = true;

        if (this == obj) {
            result = true;
        } else if (obj == null) {
            result = false;
        } else if (getClass() != obj.getClass()) {
            result = false;
        } else {
            LiveChannel other = (LiveChannel)obj;
            if (id != other.id) {
                result = false;
            }
        }
        return result;
    }

    public static class OrderComparator implements Comparator<LiveChannel> {
        @Override
        public int compare(final LiveChannel lhs, final LiveChannel rhs) {
            // Sorts by ascending id, so channel 1 comes before channel 3.
            return (int)(lhs.id - rhs.id);
        }
    }

    /**
     * Returns a code only for HITS, BLACK and CLUB; HOME, ROCK, ARTISTS and a null genre all give
     * null.
     */
    public String getEpgId() {
        String result;

        if (genreType == null) {
            return null;
        }
        switch (genreType) {
            case HITS:
                result = "MH";
                break;
            case BLACK:
                result = "BL";
                break;
            case CLUB:
                result = "CL";
                break;
            default:
                result = null;
                break;

        }

        return result;
    }
}
