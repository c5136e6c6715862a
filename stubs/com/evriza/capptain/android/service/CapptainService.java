// Stand-in for the Capptain analytics SDK's background service (outside SDK): hands its connection
// and the messages given to it to ServiceBroadcaster.
package com.evriza.capptain.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.evriza.capptain.PushMessage;
import com.evriza.capptain.XmppMessage;

public class CapptainService extends Service {

    private ServiceBroadcaster mBroadcaster;

    @Override
    public void onCreate() {
        super.onCreate();
        // The broadcaster and its logger read the context when they are created.
        AppContext.setContext(this);
        mBroadcaster = new ServiceBroadcaster();
        mBroadcaster.onConnected();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // A client binding late still learns that the service is connected.
        mBroadcaster.sendIfConnected(intent.getPackage());
        return new Binder();
    }

    @Override
    public void onDestroy() {
        mBroadcaster.onDisconnected();
        super.onDestroy();
    }

    public void receivePushMessage(String packageName, PushMessage message) {
        mBroadcaster.onPushMessage(packageName, message);
    }

    public void receiveDeviceMessage(String packageName, String fromDevice, String payload, String payloadCid) {
        mBroadcaster.onDeviceMessage(packageName, fromDevice, payload, payloadCid);
    }

    public void receiveXmppMessage(XmppMessage message) {
        mBroadcaster.onXmppMessage(message);
    }
}
