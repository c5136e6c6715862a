/*
 * Fetches web-service answers over HTTP and runs an IParser over them, returning the parser's
 * result. One variant keeps the raw answer in the app cache dir and reuses it for a given number
 * of minutes. Every path goes through the private parse, which closes the stream and then reads
 * getResult. Any network, parse or file error is thrown to the caller.
 */
package fr.m6.m6musicplayer.webservice;

import android.content.Context;

import com.sollevia.common.util.HttpUtils;

import fr.m6.m6musicplayer.R;
import fr.m6.m6musicplayer.parser.IParser;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Downloads the web services' answers and hands them to the app's parsers. Failures are thrown to the loaders.
 */
public final class DataProvider {

    /**
     * The server setting, read once by init; WebService builds the fixed addresses from it.
     */
    static String sServerBaseUrl;

    private DataProvider() {
    }

    /**
     * Must run before any WebService address is built; until then the base is null, and
     * concatenation makes the addresses start with "null".
     */
    public static void init(Context context) {
        sServerBaseUrl = context.getString(R.string.server_base_url);
    }

    public static <T> T downloadAndParse(String url, IParser<T> parser) throws Exception {
        return parse(new ByteArrayInputStream(HttpUtils.get(url)), parser);
    }

    /**
     * POSTs the XML parameters and parses the answer.
     */
    public static <T> T postAndParse(String url, IParser<T> parser, String parameters) throws Exception {
        return parse(new ByteArrayInputStream(HttpUtils.post(url, parameters)), parser);
    }

    /**
     * Parses the answer kept in the cache dir while it is younger than validityMinutes; otherwise downloads it, parses
     * it and keeps it.
     */
    public static <T> T downLoadAndParseWithDiskCache(Context context, String url, IParser<T> parser, int validityMinutes) throws Exception {
        // One address always maps to the same file: "ws_" followed by its hashCode in hex.
        File file = new File(context.getCacheDir(), "ws_" + Integer.toHexString(url.hashCode()));
        // A missing file has lastModified 0, so the test fails and the answer is downloaded. The
        // long literal keeps the product in long arithmetic; for example, 15 minutes gives 900000
        // ms of validity.
        if (file.lastModified() + validityMinutes * 60000L > System.currentTimeMillis()) {
            return parse(new FileInputStream(file), parser);
        }
        byte[] data = HttpUtils.get(url);
        T result = parse(new ByteArrayInputStream(data), parser);
        // Written only after parsing succeeded, so an answer that fails to parse is never cached.
        // A write failure is still thrown, and the parsed result is then not returned.
        OutputStream out = new FileOutputStream(file);
        try {
            out.write(data);
        } finally {
            out.close();
        }
        return result;
    }

    private static <T> T parse(InputStream in, IParser<T> parser) throws Exception {
        try {
            // The finally closes the stream even when the parser throws.
            parser.parse(in);
        } finally {
            in.close();
        }
        return parser.getResult();
    }
}
