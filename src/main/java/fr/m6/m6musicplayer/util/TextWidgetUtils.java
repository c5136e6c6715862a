/*
 * Gives text views shared typefaces and case transformations. A typeface is loaded from the
 * assets' fonts folder into a static map on first request, and every later call for the same name
 * reuses it. The two transformation methods are single shared instances of one class, which a flag
 * switches between uppercasing everything and uppercasing word starts.
 */
package fr.m6.m6musicplayer.util;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.method.TransformationMethod;
import android.view.View;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Typefaces from the assets and case transformations for text views.
 */
public class TextWidgetUtils {

    private static final String FONTS_FOLDER = "fonts/";

    /**
     * Lives as long as the process. It is keyed by the file name as given, so "a.ttf" and "A.ttf"
     * are separate entries.
     */
    private static final Map<String, Typeface> sTypefaces = new HashMap<String, Typeface>();

    private static final TransformationMethod UPPERCASE = new CaseTransformationMethod(false);

    private static final TransformationMethod CAPITALIZE = new CaseTransformationMethod(true);

    private TextWidgetUtils() {
    }

    /**
     * Loads assets/fonts/fontName once and keeps it. Returns null for a null name or a font that
     * cannot be loaded.
     */
    public static Typeface getTypeFace(Context context, String fontName) {
        if (fontName == null) {
            return null;
        }
        Typeface typeface = sTypefaces.get(fontName);
        if (typeface == null) {
            try {
                // The name is appended to FONTS_FOLDER, so "title.ttf" loads
                // assets/fonts/title.ttf.
                typeface = Typeface.createFromAsset(context.getAssets(), FONTS_FOLDER + fontName);
                // A failed load is not stored, so each later call for that name tries the asset
                // again.
                sTypefaces.put(fontName, typeface);
            } catch (RuntimeException e) {
                // Missing or unreadable font file: null tells the caller to keep its typeface.
            }
        }
        return typeface;
    }

    /**
     * Shows the whole text in uppercase.
     */
    public static TransformationMethod getUppercaseTransformationMethod() {
        return UPPERCASE;
    }

    /**
     * Shows the first letter of each word in uppercase, for example "hello big world" as "Hello Big
     * World".
     */
    public static TransformationMethod getCapitalizeTransformationMethod() {
        return CAPITALIZE;
    }

    private static class CaseTransformationMethod implements TransformationMethod {
        private final boolean mCapitalize;

        CaseTransformationMethod(boolean capitalize) {
            mCapitalize = capitalize;
        }

        @Override
        public CharSequence getTransformation(CharSequence source, View view) {
            if (source == null) {
                return null;
            }
            if (!mCapitalize) {
                // Case rules follow the device locale; in a Turkish locale, for example, "i"
                // becomes "İ".
                return source.toString().toUpperCase(Locale.getDefault());
            }
            // Only the first char of each word is changed, and other letters are not lowercased,
            // so "rOCK and roll" gives "ROCK And Roll".
            StringBuilder builder = new StringBuilder(source);
            boolean wordStart = true;
            for (int i = 0; i < builder.length(); i++) {
                char c = builder.charAt(i);
                if (wordStart) {
                    builder.setCharAt(i, Character.toUpperCase(c));
                }
                // Only whitespace starts a new word, so "hip-hop" gives "Hip-hop". A run of spaces
                // keeps the flag set until the next non-space char.
                wordStart = Character.isWhitespace(c);
            }
            return builder.toString();
        }

        /**
         * The text is transformed the same way whether or not the view has focus.
         */
        @Override
        public void onFocusChanged(View view, CharSequence sourceText, boolean focused, int direction, Rect previouslyFocusedRect) {
        }
    }
}
