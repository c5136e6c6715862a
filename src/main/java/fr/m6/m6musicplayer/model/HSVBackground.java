/*
 * Fixed per-genre presets read through getters. BG_HOME is all zero, the setting under which
 * HSVImageHelper.adjustColor leaves colours unchanged.
 */
package fr.m6.m6musicplayer.model;

/**
 * Colour adjustment of the main background per genre: brightness and saturation from -100 to 100,
 * hue rotation in degrees from -180 to 180.
 */
public enum HSVBackground {
    BG_HOME(0, 0, 0),
    BG_HITS(0, 30, -30),
    /**
     * The only preset with a non-zero value: it lowers it by 30 as well as rotating hue by 120
     * degrees.
     */
    BG_BLACK(-30, 10, 120),
    BG_CLUB(0, 30, -150),
    BG_ROCK(0, 30, 40),
    BG_ARTISTS(0, 30, 90);

    private final int value;

    private final int saturation;

    private final int hue;

    HSVBackground(int value, int saturation, int hue) {
        this.value = value;
        this.saturation = saturation;
        this.hue = hue;
    }

    public int getValue() {
        return value;
    }

    public int getSaturation() {
        return saturation;
    }

    public int getHue() {
        return hue;
    }
}
