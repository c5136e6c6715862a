/*
 * Builds one ColorMatrixColorFilter that applies, in order, a hue rotation, a saturation change,
 * then contrast and brightness. Each stage is chained with postConcat, so it acts on the previous
 * stage's output.
 */
package fr.m6.m6musicplayer.helper;

import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;

/**
 * Builds color filters that shift the hue, saturation, contrast and brightness of an image.
 */
public class HSVImageHelper {

    // Luminance weights of red, green and blue used by the hue rotation.
    private static final float LUM_R = 0.213f;
    private static final float LUM_G = 0.715f;
    private static final float LUM_B = 0.072f;

    private HSVImageHelper() {
    }

    /**
     * brightness, contrast and saturation go from -100 to 100 and hue from -180 to 180 degrees; 0
     * everywhere leaves the colors unchanged. Brightness 100 adds full white, saturation -100 gives
     * grey levels, contrast -100 gives flat grey.
     */
    public static ColorFilter adjustColor(float brightness, float contrast, float saturation, float hue) {
        double radians = Math.toRadians(hue);
        float cos = (float) Math.cos(radians);
        float sin = (float) Math.sin(radians);
        // Hue rotation around the grey axis. At hue 0 (cos 1, sin 0) the first row is LUM_R + (1 -
        // LUM_R), 0, 0, that is 1, 0, 0, and likewise for the others, giving the identity. Each
        // row sums to 1 at any angle, so greys stay grey.
        ColorMatrix matrix = new ColorMatrix(new float[]{
                LUM_R + cos * (1 - LUM_R) - sin * LUM_R, LUM_G - cos * LUM_G - sin * LUM_G, LUM_B - cos * LUM_B + sin * (1 - LUM_B), 0, 0,
                LUM_R - cos * LUM_R + sin * 0.143f, LUM_G + cos * (1 - LUM_G) + sin * 0.140f, LUM_B - cos * LUM_B - sin * 0.283f, 0, 0,
                LUM_R - cos * LUM_R - sin * (1 - LUM_R), LUM_G - cos * LUM_G + sin * LUM_G, LUM_B + cos * (1 - LUM_B) + sin * LUM_B, 0, 0,
                0, 0, 0, 1, 0});

        ColorMatrix saturationMatrix = new ColorMatrix();
        // Factor 0 removes all colour, 1 keeps it and 2 doubles it: saturation -100, 0 and 100.
        saturationMatrix.setSaturation(1 + saturation / 100f);
        matrix.postConcat(saturationMatrix);

        // Contrast scales around mid grey (128), brightness then offsets every channel.
        float scale = 1 + contrast / 100f;
        // Example: contrast 50 gives scale 1.5 and offset -64, so 128 stays 128 and 200 becomes
        // 236; brightness 100 then adds 255 more to every channel.
        float offset = 128 * (1 - scale) + brightness * 255 / 100f;
        matrix.postConcat(new ColorMatrix(new float[]{
                scale, 0, 0, 0, offset,
                0, scale, 0, 0, offset,
                0, 0, scale, 0, offset,
                0, 0, 0, 1, 0}));
        return new ColorMatrixColorFilter(matrix);
    }
}
