/*
 * Edits a StringBuilder in place and returns nothing. The char replacements keep its length, while
 * the string replacement can grow or shrink it.
 */
package fr.m6.m6musicplayer.util;

/**
 * In-place replacements on a StringBuilder.
 */
public class StringUtils {

    private StringUtils() {
    }

    /**
     * Replaces every char of the builder that appears in chars by replacement; for example "é-è"
     * with chars "éè" and 'e' gives "e-e".
     */
    public static void multiReplace(StringBuilder builder, String chars, char replacement) {
        for (int i = 0; i < builder.length(); i++) {
            if (chars.indexOf(builder.charAt(i)) != -1) {
                // setCharAt keeps the length unchanged, so the loop bound and index stay valid.
                builder.setCharAt(i, replacement);
            }
        }
    }

    public static void replace(StringBuilder builder, char oldChar, char newChar) {
        multiReplace(builder, String.valueOf(oldChar), newChar);
    }

    /**
     * Replaces every occurrence of target, left to right; the inserted text is not searched again.
     */
    public static void replace(StringBuilder builder, String target, String replacement) {
        int index = builder.indexOf(target);
        while (index != -1) {
            builder.replace(index, index + target.length(), replacement);
            // The search restarts after the inserted text, so replacing "a" by "aa" in "aXa" ends
            // as "aaXaa" instead of looping. Text before that point is not looked at again, so
            // removing "ab" from "aabb" leaves "ab".
            index = builder.indexOf(target, index + replacement.length());
        }
    }
}
