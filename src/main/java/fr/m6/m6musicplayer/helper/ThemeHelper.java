/*
 * Both methods read a one-attribute TypedArray from the given style resource, copy out index 0 and
 * recycle the array.
 */
package fr.m6.m6musicplayer.helper;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

/**
 * Reads attribute values from a theme style that is not necessarily the current one, such as a
 * genre theme.
 */
public class ThemeHelper {

    private ThemeHelper() {
    }

    /**
     * Returns the drawable that the theme style gives to attr, or null when it gives none.
     */
    public static Drawable getDrawableFromTheme(Context context, int theme, int attr) {
        TypedArray array = context.obtainStyledAttributes(theme, new int[]{attr});
        Drawable drawable = array.getDrawable(0);
        // The value is taken before recycle, since the pooled array must not be read after it.
        array.recycle();
        return drawable;
    }

    /**
     * Returns the color that the theme style gives to attr, or 0 (transparent) when it gives none.
     */
    public static int getColorFromTheme(Context context, int theme, int attr) {
        TypedArray array = context.obtainStyledAttributes(theme, new int[]{attr});
        // With the default 0, a missing attribute and an explicit transparent color look the same.
        int color = array.getColor(0, 0);
        array.recycle();
        return color;
    }
}
