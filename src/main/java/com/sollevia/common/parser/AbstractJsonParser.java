/*
 * Base for parsers that turn a JSON response stream into a result. parse reads the stream to a
 * string, takes its first JSON value and passes it to parseJson, whose return getResult then
 * gives.
 */
package com.sollevia.common.parser;

import com.sollevia.common.util.FileUtils;

import fr.m6.m6musicplayer.parser.IParser;

import java.io.InputStream;

import org.json.JSONTokener;

/**
 * Reads the whole stream as one JSON value, a JSONObject or a JSONArray (J), and keeps what
 * parseJson builds from it. A body of the other kind fails with ClassCastException.
 */
public abstract class AbstractJsonParser<T, J> implements IParser<T> {

    private T mResult;

    @Override
    @SuppressWarnings("unchecked")
    public void parse(InputStream in) throws Exception {
        // If reading or parseJson throws, mResult keeps its earlier value, null before any
        // success.
        mResult = parseJson((J) new JSONTokener(FileUtils.convertStreamToString(in)).nextValue());
    }

    @Override
    public T getResult() {
        return mResult;
    }

    public abstract T parseJson(J json) throws Exception;
}
