/*
 * Describes a playable clip as a serializable bean whose identity is its clip id alone. equals and
 * hashCode ignore the name, image, genre, area and related programs. Two items for the same clip
 * therefore match in lists, sets and maps, whatever their other fields hold.
 */
package fr.m6.m6musicplayer.model;

import java.io.Serializable;
import java.util.List;

/**
 * A clip that can be played. Two items are equal when they have the same clip id.
 */
public class PlayableItem implements Serializable {

    private static final long serialVersionUID = 1L;

    private long clipId;

    private String name;

    private String smallImageUrl;

    private GenreType genreType;

    private int area;

    /**
     * Serializing an item serializes this list too, so it must be a serializable List
     * implementation or writeObject throws NotSerializableException.
     */
    private List<Long> relatedProgramIds;

    public long getClipId() {
        return clipId;
    }

    public void setClipId(long clipId) {
        this.clipId = clipId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSmallImageUrl() {
        return smallImageUrl;
    }

    public void setSmallImageUrl(String smallImageUrl) {
        this.smallImageUrl = smallImageUrl;
    }

    public GenreType getGenreType() {
        return genreType;
    }

    public void setGenreType(GenreType genreType) {
        this.genreType = genreType;
    }

    public int getArea() {
        return area;
    }

    public void setArea(int area) {
        this.area = area;
    }

    public List<Long> getRelatedProgramIds() {
        return relatedProgramIds;
    }

    public void setRelatedProgramIds(List<Long> relatedProgramIds) {
        this.relatedProgramIds = relatedProgramIds;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into 32 bits by xoring its high and low halves, as Long.hashCode
        // does. For example, clipId 5000000000 (0x12A05F200) gives 0x1 ^ 0x2A05F200 = 0x2A05F201.
        return (int) (clipId ^ (clipId >>> 32));
    }

    @Override
    public boolean equals(Object obj) {
        // instanceof also rejects null, so equals(null) is false. An instance of a subclass with
        // the same clip id counts as equal.
        return obj instanceof PlayableItem && ((PlayableItem) obj).clipId == clipId;
    }
}
