/*
 * Static logging entry points whose bodies are empty, so every call produces no output.
 */
package fr.m6.m6musicplayer.util;

public class LogUtil {
	
	private LogUtil() {
		super();
	}
	
	public static void log(final String log) {
	}

    public static void debugLog(String log) {
    }
}
