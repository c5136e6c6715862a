// Stand-in for the Capptain analytics SDK (outside SDK): an XMPP message extension in a namespace.
package com.evriza.capptain;

public class XmppProperty extends XmppExtension {

    private final String mNamespace;

    public XmppProperty(String name, String namespace, String content) {
        super(name, content);
        mNamespace = namespace;
    }

    public String getNamespace() {
        return mNamespace;
    }

    public String getContent() {
        return getValue();
    }
}
