/*
 * Keeps the loaded catalog in memory. Programs are indexed by id in a map that is filled one at a
 * time through putProgram, while the genres and a second map of related playable items are set
 * whole. getRelatedPlayableItems resolves an item's related ids against the program map first and
 * the related map second.
 */
package fr.m6.m6musicplayer.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class Catalog implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Stored as given; toString prints it, but nothing here updates it.
     */
    private Date lastUpdateDate;

    /**
     * All the programs indexed by their ids
     */
    private final HashMap<Long, Program> programsMap = new HashMap<>();

    /**
     * All the genres easily accessible from this catalog
     */
    private List<Genre> genres;

    /**
     * Related playable items indexed by their ids
     */
    private HashMap<Long, PlayableItem> relatedProgramsMap;

    public Date getLastUpdateDate() {
        return lastUpdateDate;
    }

    public void setLastUpdateDate(Date lastUpdateDate) {
        this.lastUpdateDate = lastUpdateDate;
    }

    public List<Genre> getGenres() {
        return genres;
    }

    public void setGenres(List<Genre> genres) {
        this.genres = genres;
    }

    /**
     * Replaces any program already stored under the same id.
     */
    public void putProgram(long programId, Program item) {
        programsMap.put(programId, item);
    }

    /**
     * Returns null for an id that was never put.
     */
    public Program getProgram(long programId) {
        return programsMap.get(programId);
    }

    public HashMap<Long, PlayableItem> getRelatedProgramsMap() {
        return relatedProgramsMap;
    }

    public void setRelatedProgramsMap(HashMap<Long, PlayableItem> relatedProgramsMap) {
        this.relatedProgramsMap = relatedProgramsMap;
    }

    /**
     * Walks the item's related ids in order. Each id takes the program with that id if one exists,
     * and otherwise the entry in relatedProgramsMap; ids found in neither map are skipped, and
     * repeated ids give repeated entries. relatedProgramsMap must be set before any id misses the
     * program map. Example: ids [4, 8, 9], with program 4 stored and only 8 in the related map,
     * give [program 4, item 8].
     */
    public List<PlayableItem> getRelatedPlayableItems(PlayableItem playableItem) {
        final ArrayList<PlayableItem> relatedPlayableItems = new ArrayList<>();

        for (Long relatedPlayableItemId : playableItem.getRelatedProgramIds()) {
            final Program relatedProgram = programsMap.get(relatedPlayableItemId);

            if (relatedProgram != null) {
                relatedPlayableItems.add(relatedProgram);
            } else {
                final PlayableItem relatedPlayableItem = relatedProgramsMap.get(relatedPlayableItemId);

                if (relatedPlayableItem != null) {
                    relatedPlayableItems.add(relatedPlayableItem);
                }
            }
        }

        return relatedPlayableItems;
    }

    @Override
    public String toString() {
        // Prints only the date and the genres, not either map.
        return "Catalog [lastUpdateDate=" + lastUpdateDate + ", genres=" + genres + "]";
    }
}
