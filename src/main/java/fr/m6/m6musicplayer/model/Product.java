package fr.m6.m6musicplayer.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Product implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;

    private List<Chapter> chapters = new ArrayList<>();

    private String videoUrl;

    private EStatTag eStatTag;

    private int duration;

    private GenreType genreType;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<Chapter> getChapters() {
        return chapters;
    }

    /**
     * May store null. getChapterForPositionInSecond copes with that.
     */
    public void setChapters(List<Chapter> chapters) {
        this.chapters = chapters;
    }

    public void addChapter(Chapter chapter) {
        chapters.add(chapter);
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public EStatTag getEStatTag() {
        return eStatTag;
    }

    public void setEStatTag(EStatTag eStatTag) {
        this.eStatTag = eStatTag;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    /**
     * Falls back to ARTISTS when no genre was set.
     */
    public GenreType getGenreType() {
        return genreType == null
                       ? GenreType.ARTISTS
                       : genreType;
    }

    public void setGenreType(GenreType genreType) {
        this.genreType = genreType;
    }

    @Override
    public String toString() {
        return "Product [name=" + name + ", chapters=" + chapters + "]";
    }

    /**
     * Compute and returns the chapter matching the passed {@code position} in seconds. Returns null
     * if no chapter can be computed for this {@code position}.
     * 
     * @param position The position to be used to compute the chapter
     * @return the chapter corresponding to the passed position, or null if no chapter can be found
     *         for this position
     */
    public Chapter getChapterForPositionInSecond(final long position) {
        Chapter result = null;

        if (chapters != null) {
            Chapter previousChapter = null;

            // Assumes chapters are sorted by ascending position. The last chapter runs to the end.
            // Example: with chapters at 0, 30 and 90 s, position 45 gives the chapter at 30, 90 or
            // 120 give the chapter at 90, while -5 gives null.
            for (final Chapter chapter : chapters) {
                if (previousChapter != null && position >= previousChapter.getPosition() && position < chapter.getPosition()) {
                    result = previousChapter;
                    break;
                }
                previousChapter = chapter;
            }
            if (result == null && previousChapter != null && position >= previousChapter.getPosition()) {
                result = previousChapter;
            }
        }

        return result;
    }
}
