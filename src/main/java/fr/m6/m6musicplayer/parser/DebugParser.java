/*
 * Reads the entire input stream into one string with FileUtils and returns it from getResult; the
 * result stays null until parse has run.
 */
package fr.m6.m6musicplayer.parser;

import com.sollevia.common.util.FileUtils;

import java.io.InputStream;

/**
 * Parse a String (body directly from InputStream).
 * 
 */
public class DebugParser implements IParser<String> {

	private String result;

	@Override
	public void parse(InputStream is) throws Exception {
		this.result = FileUtils.convertStreamToString(is);
	}

	@Override
	public String getResult() {
		return result;
	}

}
