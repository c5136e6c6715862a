/*
 * Reads a stream with an Android XmlPullParser. parse(InputStream) sets up the parser, hands it to
 * the subclass, and keeps what the subclass returns for getResult. Every helper moves the one
 * parser held in mParser, so each starts where the previous call left it. Calls the subclass makes
 * directly on the parser shift that position as well.
 */
package fr.m6.m6musicplayer.parser;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Pull parser whose subclass walks the document with the helpers below. Whitespace-only text is
 * skipped when moving on. A reading helper moves to the next text, returns it and leaves the
 * parser on the end tag of the element holding it, so a loop on isNextEndTag reads one value per
 * child element: &lt;vi&gt;&lt;id&gt;1&lt;/id&gt;&lt;id&gt;2&lt;/id&gt;&lt;/vi&gt;.
 */
public abstract class AbstractPullParser<T> implements IParser<T> {

    private XmlPullParser mParser;
    private T mResult;

    protected abstract T parse(XmlPullParser parser) throws Exception;

    @Override
    public void parse(InputStream in) throws Exception {
        mParser = Xml.newPullParser();
        // A null encoding lets the parser detect the encoding from the XML declaration or from the
        // stream itself.
        mParser.setInput(in, null);
        // If the subclass throws, the assignment is skipped and getResult keeps its earlier value,
        // which is null on first use.
        mResult = parse(mParser);
    }

    @Override
    public T getResult() {
        return mResult;
    }

    protected boolean isEndDocument() throws XmlPullParserException {
        return mParser.getEventType() == XmlPullParser.END_DOCUMENT;
    }

    /**
     * True when the parser stands on the start tag of the named element; does not move.
     */
    protected boolean isStartTag(String name) throws XmlPullParserException {
        return mParser.getEventType() == XmlPullParser.START_TAG && name.equals(mParser.getName());
    }

    /**
     * Moves to the next event and tells whether it is the end tag of the named element. The end of
     * the document also answers true, so a loop on a truncated document stops.
     */
    protected boolean isNextEndTag(String name) throws XmlPullParserException, IOException {
        // Trace over <vi><id>1</id><id>2</id></vi>: after the first read the parser stands on the
        // first </id>. This call then moves to the second <id>, not </vi>, so it returns false and
        // the loop reads "2". The next call reaches </vi> and returns true.
        int eventType = next();
        return eventType == XmlPullParser.END_DOCUMENT
                || (eventType == XmlPullParser.END_TAG && name.equals(mParser.getName()));
    }

    /**
     * Text of the next element holding text, from the current start tag (or the one before it);
     * "" when an end tag comes first, and the parser then stays on that end tag.
     */
    protected String readNextTextAsString() throws XmlPullParserException, IOException {
        int eventType = next();
        // Skips nested start tags, so over <clip><title>Hi</title></clip> a call made from <clip>
        // descends to the text "Hi".
        while (eventType == XmlPullParser.START_TAG) {
            eventType = next();
        }
        String text = "";
        // If the event here is an end tag or the end of the document, the parser stays on it and
        // "" is returned.
        if (eventType == XmlPullParser.TEXT) {
            text = mParser.getText();
            // Moves past the text to the next event, normally the closing tag of the element
            // holding it, so a following isNextEndTag tests the tag after that.
            next();
        }
        return text;
    }

    /**
     * @throws NumberFormatException when the text is not an int
     */
    protected int readNextTextAsInt() throws XmlPullParserException, IOException {
        // The trim allows surrounding spaces, so " 42 " gives 42. An empty element yields "",
        // which throws NumberFormatException.
        return Integer.parseInt(readNextTextAsString().trim());
    }

    /**
     * @throws NumberFormatException when the text is not a long
     */
    protected long readNextTextAsLong() throws XmlPullParserException, IOException {
        return Long.parseLong(readNextTextAsString().trim());
    }

    private int next() throws XmlPullParserException, IOException {
        int eventType = mParser.next();
        // isWhitespace is asked only for TEXT events, where it is defined. Indentation between
        // tags never reaches the helpers, while text such as " 7 " that has other characters is
        // kept whole.
        while (eventType == XmlPullParser.TEXT && mParser.isWhitespace()) {
            eventType = mParser.next();
        }
        return eventType;
    }
}
