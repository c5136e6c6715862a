package fr.m6.m6musicplayer.parser;

/**
 * Lenient helpers for subclasses: malformed numbers become -1 instead of throwing, so a real -1 in
 * the feed cannot be told apart from a parse failure.
 */
public abstract class BaseParser<T> extends AbstractParser<T> {
	
	public static final int DEFAULT_INTEGER_VALUE = -1;
	public static final long DEFAULT_LONG_VALUE = -1;
	
	/**
	 * Parse an int from a string, return -1 in case of exception.
	 * 
	 * @param value
	 * @return
	 */
	protected int parseInt(String value) {
		int intValue = DEFAULT_INTEGER_VALUE;
		try {
			intValue = Integer.parseInt(value);
		} catch (NumberFormatException e) {
			// No value default to -1.
		}
		return intValue;
	}

	/**
	 * Parse a long from a string, return -1 in case of exception.
	 * 
	 * @param value
	 * @return
	 */
	protected long parseLong(String value) {
		long longValue = DEFAULT_LONG_VALUE;
		try {
			longValue = Long.parseLong(value);
		} catch (NumberFormatException e) {
			// No value default to -1.
		}
		return longValue;
	}

	/**
	 * Parse a boolean from a string.
	 * @param value
	 * @return
	 */
	protected boolean parseBoolean(String value) {
		// Case-insensitive. Only "true", "yes" or "1" give true; anything else, including null,
		// gives false.
		return ("true".equalsIgnoreCase(value) || "yes".equalsIgnoreCase(value) || "1".equalsIgnoreCase(value));
	}

}
