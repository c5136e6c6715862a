/*
 * Serializable catalog genre holding its programs and a display order; compareTo uses that order,
 * so sorting lists genres from the lowest order up.
 */
package fr.m6.m6musicplayer.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A catalog genre with its programs. Genres sort by ascending order.
 */
public class Genre implements Serializable, Comparable<Genre> {

    private static final long serialVersionUID = 1L;

    private long id;

    private String name;

    private int order;

    /**
     * HITS until set, so a genre built without a type reports HITS.
     */
    private GenreType genreType = GenreType.HITS;

    /**
     * Starts empty, but setPrograms stores whatever it is given, null included.
     */
    private List<Program> programs = new ArrayList<Program>();

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public GenreType getGenreType() {
        return genreType;
    }

    public void setGenreType(GenreType genreType) {
        this.genreType = genreType;
    }

    public List<Program> getPrograms() {
        return programs;
    }

    public void setPrograms(List<Program> programs) {
        this.programs = programs;
    }

    @Override
    public int compareTo(Genre another) {
        // Compares without subtracting, so extreme orders cannot overflow. Example: 1 against 3
        // gives -1, and equal orders give 0, keeping their input order under a stable sort.
        return order < another.order ? -1 : (order == another.order ? 0 : 1);
    }
}
