/*
 * Runs a namespace-aware SAX parse with the parser object itself as the handler. The current
 * element path and text live in two builders that the start, characters and end callbacks share,
 * and the two abstract hooks receive them.
 */
package fr.m6.m6musicplayer.parser;

import java.io.InputStream;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX parser that hands each element to its subclass with the element's full path, such as
 * "/channel/item/updateTitle": on its start tag with its attributes, and on its end tag with its
 * trimmed text (the text after its last child for an element that has children).
 */
public abstract class AbstractParser<T> extends DefaultHandler implements IParser<T> {

    private final StringBuilder mPath = new StringBuilder();
    private final StringBuilder mContent = new StringBuilder();

    public abstract void OnStartElem(String localname, String xpath, Attributes atts);

    public abstract void OnEndElem(String localname, String xpath, String content);

    @Override
    public void parse(InputStream in) throws Exception {
        SAXParserFactory factory = SAXParserFactory.newInstance();
        factory.setNamespaceAware(true);
        factory.newSAXParser().parse(in, this);
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        // With namespace awareness the parser fills localName; qName is the fallback when a parser
        // leaves it empty.
        String name = localName == null || localName.length() == 0 ? qName : localName;
        mPath.append('/').append(name);
        // Clearing here drops any text seen before this child, which is why a parent's content
        // keeps only the text after its last child.
        mContent.setLength(0);
        OnStartElem(name, mPath.toString(), attributes);
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        // SAX may split one text node over several calls, so the pieces are appended rather than
        // assigned.
        mContent.append(ch, start, length);
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        String name = localName == null || localName.length() == 0 ? qName : localName;
        OnEndElem(name, mPath.toString(), mContent.toString().trim());
        mContent.setLength(0);
        // Cuts off the last "/name" segment, so "/channel/item/title" goes back to
        // "/channel/item". After the root's end tag the path is empty again.
        mPath.setLength(mPath.lastIndexOf("/"));
    }
}
