/*
 * Trims characters at or below ' ' from both ends, returning the same String when nothing is
 * removed.
 */
package fr.m6.m6musicplayer.util;

public class TextUtils {
	private TextUtils() {

	}

	public static String trim(String s) {
		int start = 0;
		int end = s.length() - 1;

		while (start <= end && s.charAt(start) <= ' ') {
			start++;
		}

		while (end >= start && s.charAt(end) <= ' ') {
			end--;
		}

		// For example, "  " ends the loops with start 2 and end 1, giving substring(2, 2), the
		// empty string.
		if (start != 0 || end != s.length() - 1) {
			return s.substring(start, end + 1);
		} else {
			return s;
		}
	}
}
