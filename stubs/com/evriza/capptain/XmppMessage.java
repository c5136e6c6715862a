// Stand-in for the Capptain analytics SDK (outside SDK): an XMPP message received by the service.
package com.evriza.capptain;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

public class XmppMessage {

    public enum Type {
        NORMAL, CHAT, GROUPCHAT, HEADLINE, ERROR;

        @Override
        public String toString() {
            // The XMPP "type" attribute value
            return name().toLowerCase(Locale.US);
        }
    }

    private final String mId;
    private final String mFrom;
    private final Type mType;
    private final String mSubject;
    private final String mBody;
    private final String mThread;
    /**
     * Properties are extensions too: ServiceBroadcaster removes the ones it reads before copying
     * the rest.
     */
    private final List<XmppExtension> mExtensions = new ArrayList<>();

    public XmppMessage(String id, String from, Type type, String subject, String body, String thread) {
        mId = id;
        mFrom = from;
        mType = type;
        mSubject = subject;
        mBody = body;
        mThread = thread;
    }

    public void addExtension(XmppExtension extension) {
        mExtensions.add(extension);
    }

    public XmppExtension getProperty(String name, String namespace) {
        for (XmppExtension extension : mExtensions) {
            if (extension instanceof XmppProperty && extension.getName().equals(name)
                    && namespace.equals(((XmppProperty) extension).getNamespace())) {
                return extension;
            }
        }
        return null;
    }

    public void removeProperty(XmppProperty property) {
        mExtensions.remove(property);
    }

    public Collection<XmppExtension> getExtensions() {
        return mExtensions;
    }

    public String getId() {
        return mId;
    }

    public String getFrom() {
        return mFrom;
    }

    public Type getType() {
        return mType;
    }

    public String getSubject() {
        return mSubject;
    }

    public String getBody() {
        return mBody;
    }

    public String getThread() {
        return mThread;
    }
}
