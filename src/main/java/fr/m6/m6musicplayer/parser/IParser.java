/*
 * Contract: parse consumes an input stream; getResult returns what was built.
 */
package fr.m6.m6musicplayer.parser;

import java.io.InputStream;

public interface IParser<T> {

	public void parse(InputStream in) throws Exception;
	public T getResult();

}
