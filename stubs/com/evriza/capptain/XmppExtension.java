// Stand-in for the Capptain analytics SDK (outside SDK): a named value carried by an XMPP message.
package com.evriza.capptain;

public class XmppExtension {

    private final String mName;
    private final String mValue;

    public XmppExtension(String name, String value) {
        mName = name;
        mValue = value;
    }

    public String getName() {
        return mName;
    }

    public String getValue() {
        return mValue;
    }
}
