/*
 * Enumerates the genres, tying each numeric id to display resources (logo drawable, theme style,
 * background) and to tagging data. That data is a settings key, activity and event tag strings, a
 * statistics screen constant and a live name, each returned as given by its getter. getGenresMap
 * builds an id-to-genre lookup from values(), and getGenreType uses it to resolve ids coming from
 * data, as LiveChannel does.
 */
package fr.m6.m6musicplayer.model;

import android.support.v4.util.LongSparseArray;

import fr.m6.m6musicplayer.R;

public enum GenreType {
    /**
     * HOME uses id -1 and, like ARTISTS, has no settings key and no live name, so those two
     * getters return null for both genres.
     */
    HOME(-1, R.drawable.logo_home_selector, R.style.HomeTheme, HSVBackground.BG_HOME,
            null, "accueil_M6MP", "accueil", EStatTagEnum.HOME_PAGE, null),
    /**
     * Ids 1 to 5 are the keys that getGenreType looks up. Each id must stay unique, since a
     * duplicate would overwrite the earlier genre in the map.
     */
    HITS(1, R.drawable.logo_hits_selector, R.style.HitsTheme, HSVBackground.BG_HITS,
            "optin_push_hits", "accueil_hits", "hits", EStatTagEnum.HITS, "hits"),
    BLACK(2, R.drawable.logo_black_selector, R.style.BlackTheme, HSVBackground.BG_BLACK,
            "optin_push_black", "accueil_black", "black", EStatTagEnum.BLACK, "black"),
    CLUB(3, R.drawable.logo_club_selector, R.style.ClubTheme, HSVBackground.BG_CLUB,
            "optin_push_club", "accueil_club", "club", EStatTagEnum.CLUB, "club"),
    ROCK(4, R.drawable.logo_rock_selector, R.style.RockTheme, HSVBackground.BG_ROCK,
            "optin_push_rock", "accueil_rock", "rock", EStatTagEnum.ROCK, "rock"),
    ARTISTS(5, R.drawable.logo_artists_selector, R.style.ArtistsTheme, HSVBackground.BG_ARTISTS,
            null, "accueil_artistes", "artistes", EStatTagEnum.ARTISTS, null);

    private long id;

    private int logo;

    private int theme;

    private HSVBackground hsvBackground;

    private String appInfoKey;

    private String capptainActivityTag;

    private String capptainEventTag;

    /**
     * Links each genre to its screen in EStatTagEnum.
     */
    private EStatTagEnum eStatTag;

    private String eStatLiveName;

    private GenreType(long id,
                      int logo,
                      int theme,
                      HSVBackground hsvBackground,
                      String appInfoKey,
                      String capptainActivityTag,
                      String capptainEventTag,
                      EStatTagEnum eStatTag,
                      String eStatLiveName) {
        this.id = id;
        this.logo = logo;
        this.theme = theme;
        this.hsvBackground = hsvBackground;
        this.appInfoKey = appInfoKey;
        this.capptainActivityTag = capptainActivityTag;
        this.capptainEventTag = capptainEventTag;
        this.eStatTag = eStatTag;
        this.eStatLiveName = eStatLiveName;
    }

    public int getLogo() {
        return logo;
    }

    public long getId() {
        return id;
    }

    public int getTheme() {
        return this.theme;
    }

    public HSVBackground getHsvBackground() {
        return hsvBackground;
    }

    public String getAppInfoKey() {
        return appInfoKey;
    }

    public String getCapptainActivityTag() {
        return capptainActivityTag;
    }

    public String getCapptainEventTag() {
        return capptainEventTag;
    }

    public EStatTagEnum getEStatTag() {
        return eStatTag;
    }

    public String getEStatLiveName() {
        return eStatLiveName;
    }

    /**
     * Builds a fresh map on every call, with one entry per constant keyed by getId. Nothing is
     * cached, so each getGenreType call rebuilds the whole map.
     */
    public static LongSparseArray<GenreType> getGenresMap() {
        LongSparseArray<GenreType> genres = new LongSparseArray<GenreType>();
        for (GenreType type : values()) {
            genres.put(type.getId(), type);
        }
        return genres;
    }

    /**
     * Returns null for ids without a genre: 3 gives CLUB, -1 gives HOME, and 0 or 6 give null.
     */
    public static GenreType getGenreType(long genreId) {
        return getGenresMap().get(genreId);
    }
}
