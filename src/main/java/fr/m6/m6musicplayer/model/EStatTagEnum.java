/*
 * Lists the screens that get a statistics tag; each constant carries four level strings that the
 * getters return unchanged. In every constant all four levels hold the same string, so a caller
 * gets the screen's single name whichever level it reads. GenreType refers to these constants to
 * tie each genre to its screen.
 */
package fr.m6.m6musicplayer.model;

public enum EStatTagEnum {
    /**
     * Constructor arguments go in order from level1 to level4, so every constant needs exactly
     * four strings.
     */
    LOGIN("ecran_connexion", "ecran_connexion", "ecran_connexion", "ecran_connexion"),
    HOME_PAGE("accueil_HP", "accueil_HP", "accueil_HP", "accueil_HP"),
    HITS("accueil_hits", "accueil_hits", "accueil_hits", "accueil_hits"),
    BLACK("accueil_black", "accueil_black", "accueil_black", "accueil_black"),
    CLUB("accueil_club", "accueil_club", "accueil_club", "accueil_club"),
    ROCK("accueil_rock", "accueil_rock", "accueil_rock", "accueil_rock"),
    ARTISTS("accueil_artistes", "accueil_artistes", "accueil_artistes", "accueil_artistes"),
    ARTIST_OF_THE_MONTH("page_artistedumois", "page_artistedumois", "page_artistedumois", "page_artistedumois"),
    SETTINGS("parametres", "parametres", "parametres", "parametres"),
    SETTINGS_NOTIFICATIONS("parametres_notifications", "parametres_notifications", "parametres_notifications", "parametres_notifications"),
    SETTINGS_TRUST_SPACE("parametres_confiance", "parametres_confiance", "parametres_confiance", "parametres_confiance"),
    SETTINGS_INFORMATIONS("parametres_informations", "parametres_informations", "parametres_informations", "parametres_informations");

    /**
     * Assigned only by the constructor; the enum has no setters.
     */
    private String level1;
    private String level2;
    private String level3;
    private String level4;

    EStatTagEnum(final String level1, final String level2, final String level3, final String level4) {
        this.level1 = level1;
        this.level2 = level2;
        this.level3 = level3;
        this.level4 = level4;
    }

    public String getLevel1() {
        return level1;
    }

    public String getLevel2() {
        return level2;
    }

    public String getLevel3() {
        return level3;
    }

    public String getLevel4() {
        return level4;
    }
}
