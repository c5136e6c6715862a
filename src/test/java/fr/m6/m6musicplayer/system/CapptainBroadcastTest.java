/*
 * Checks that the push service started at launch relays its connection state and incoming messages
 * to the app's receiver as broadcasts. The test registers a live receiver for five actions under
 * one prefix. It also declares that receiver in the package manager with the same filter. It then
 * runs the service through create, start, three kinds of message and destroy, and expects five
 * intents in a fixed order. A second run lists only the service's own process as running: the
 * connect and disconnect broadcasts still arrive, but the push message is not delivered.
 */
package fr.m6.m6musicplayer.system;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;

import com.evriza.capptain.PushMessage;
import com.evriza.capptain.XmppMessage;
import com.evriza.capptain.XmppProperty;
import com.evriza.capptain.android.service.CapptainService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import fr.m6.m6musicplayer.AppTestCase;

public class CapptainBroadcastTest extends AppTestCase {

    /**
     * Action prefix; extra keys are built from it by replacing "action" with "extra".
     */
    private static final String ACTION = "com.evriza.capptain.intent.action.";

    @Test
    public void theServiceStartedByTheLaunchBroadcastsItsConnectionAndMessages() throws Exception {
        // The service is built from the same intent the launch used, so both runs follow that
        // start path.
        Intent started = launchedService(CapptainService.class);

        // A receiver of the app, declared for the connection actions, and running.
        final List<Intent> received = new ArrayList<>();
        IntentFilter filter = new IntentFilter();
        // The filter takes the prefix plus each of the five suffixes, covering connection,
        // disconnection and the three message kinds.
        for (String action : new String[] {"CONNECTED", "DISCONNECTED", "MESSAGE", "DEVICE_MESSAGE", "XMPP_MESSAGE"}) {
            filter.addAction(ACTION + action);
        }
        app().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, filter, Context.RECEIVER_NOT_EXPORTED);
        ActivityInfo declared = new ActivityInfo();
        declared.name = "fr.m6.m6musicplayer.CapptainReceiver";
        declared.packageName = app().getPackageName();
        declared.processName = app().getPackageName();
        // Declaring the receiver as well makes it known to the package manager as an installed
        // receiver, in addition to being registered and running.
        shadowOf(app().getPackageManager()).addOrUpdateReceiver(declared);
        shadowOf(app().getPackageManager()).addIntentFilterForReceiver(new ComponentName(declared.packageName, declared.name), filter);

        // Flags 0 and start id 1, as a first start from the system would pass.
        ServiceController<CapptainService> service = Robolectric.buildService(CapptainService.class, started).create().startCommand(0, 1);
        service.get().receivePushMessage(app().getPackageName(), new PushMessage("p1", "hello", "sig", "me"));
        service.get().receiveDeviceMessage(app().getPackageName(), "device-2", "ping", "c1");
        XmppMessage xmpp = new XmppMessage("x1", "server", XmppMessage.Type.CHAT, "news", "body", "t1");
        xmpp.addExtension(new XmppProperty("packageName", "urn:evriza:ermin:0", app().getPackageName()));
        xmpp.addExtension(new XmppProperty("campaign", "urn:other", "c7"));
        service.get().receiveXmppMessage(xmpp);
        service.destroy();
        // Five intents are expected: one connection, the three messages and one disconnection from
        // destroy.
        waitFor(() -> received.size() == 5);

        // The connection broadcast names the service's package in an extra under the extra prefix.
        assertEquals(app().getPackageName(), received.get(0).getStringExtra(ACTION.replace("action", "extra") + "SERVICE_PACKAGE"));
        assertEquals("hello", received.get(1).getBundleExtra(ACTION.replace("action", "extra") + "MESSAGE").getString("payload"));
        // The device message is handed on as flat string extras for its sender and payload.
        assertEquals("device-2 ping", received.get(2).getStringExtra("from") + " " + received.get(2).getStringExtra("payload"));
        // The package property steers the message and is not handed on with the other extensions.
        assertEquals("chat body [campaign]", received.get(3).getStringExtra("type") + " " + received.get(3).getStringExtra("body") + " "
                + new ArrayList<>(received.get(3).getBundleExtra("extensions").keySet()));
        List<String> actions = new ArrayList<>();
        for (Intent intent : received) {
            actions.add(intent.getAction().substring(ACTION.length()));
        }
        // Suffixes stripped of the prefix show connection first and disconnection last, with the
        // messages in the order they were received.
        assertEquals("[CONNECTED, MESSAGE, DEVICE_MESSAGE, XMPP_MESSAGE, DISCONNECTED]", actions.toString());

        // The receiver's process stopped, the service's runs on: the connection events still reach it, a message no longer.
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(
                Collections.singletonList(new ActivityManager.RunningAppProcessInfo(app().getPackageName() + ":capptain", 2, null)));
        // This run only creates the service, without a start command.
        service = Robolectric.buildService(CapptainService.class, started).create();
        service.get().receivePushMessage(app().getPackageName(), new PushMessage("p2", "hello", "sig", "me"));
        service.destroy();
        // Seven means two more intents arrived; had the push message got through, there would be
        // eight.
        waitFor(() -> received.size() == 7);
        assertEquals(ACTION + "CONNECTED " + ACTION + "DISCONNECTED", received.get(5).getAction() + " " + received.get(6).getAction());
    }
}
