// Stand-in for the Capptain analytics SDK (outside SDK): what the service reports to its listener.
package com.evriza.capptain;

public interface ServiceListener {

    void onConnected();

    void onDisconnected();

    void onPushMessage(String packageName, PushMessage message);

    void onDeviceMessage(String packageName, String fromDevice, String payload, String payloadCid);

    void onXmppMessage(XmppMessage message);
}
