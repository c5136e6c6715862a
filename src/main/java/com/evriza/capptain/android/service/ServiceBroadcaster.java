/*
 * Turns Capptain service events into Android broadcast intents: connection changes, push messages,
 * device messages and XMPP messages each become an intent with their fields as extras. Every path
 * ends in sendToPackages. It either broadcasts once, optionally limited to one package, or, when
 * told to skip stopped apps, sends one copy to each package whose matching receiver runs in a live
 * process. The connected flag is the only shared state. It is set after the CONNECTED broadcast
 * and cleared after DISCONNECTED, and sendIfConnected uses it to replay CONNECTED to a single
 * package.
 */
package com.evriza.capptain.android.service;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;

import com.evriza.capptain.PushMessage;
import com.evriza.capptain.ServiceListener;
import com.evriza.capptain.XmppExtension;
import com.evriza.capptain.XmppMessage;
import com.evriza.capptain.XmppProperty;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * {@link ServiceListener} implementation that broadcasts Capptain service
 * events.
 */
public final class ServiceBroadcaster implements ServiceListener {
	private final TestLogger log = new TestLogger("");
	/**
	 * True between onConnected and onDisconnected; sendIfConnected reads it to decide whether a
	 * package still needs the CONNECTED intent.
	 */
	private boolean connected = false;

	@Override
	protected final void finalize() {
		String msg = "finalize() " + this;
	}

	/**
	 * Shared by onConnected and sendIfConnected; the extra carries this app's own package name as
	 * the service package.
	 */
	private static Intent createConnectedIntent() {
		Context ctxt = AppContext.getContext();
		Intent st = new Intent("com.evriza.capptain.intent.action.CONNECTED");
		st.putExtra("com.evriza.capptain.intent.extra.SERVICE_PACKAGE", ctxt.getPackageName());
		return st;
	}

	/**
	 * Does nothing while disconnected; otherwise sends CONNECTED to the given package only,
	 * without filtering out stopped apps.
	 */
	final void sendIfConnected(String packageName) {
		if (connected) {
			sendToPackages(createConnectedIntent(), packageName, false);
		}
	}

	@Override
	public final void onConnected() {
		sendToPackages(createConnectedIntent(), null, false);
		connected = true;
	}

	@Override
	public final void onDisconnected() {
		Context ctxt = AppContext.getContext();
		Intent st = new Intent("com.evriza.capptain.intent.action.DISCONNECTED");
		st.putExtra("com.evriza.capptain.intent.extra.SERVICE_PACKAGE", ctxt.getPackageName());
		sendToPackages(st, null, false);
		connected = false;
	}

	@Override
	public final void onPushMessage(String packageName, PushMessage m) {
		Bundle b = new Bundle();
		b.putString("id", m.getId());
		b.putString("payload", m.getPayload());
		b.putString("signature", m.getSignature());
		b.putString("replyto", m.getReplyTo());

		Intent i = new Intent("com.evriza.capptain.intent.action.MESSAGE");
		i.putExtra("com.evriza.capptain.intent.extra.MESSAGE", b);

		log.i(packageName + ": Received push message id=" + m.getId());
		ServiceBroadcaster.sendToPackages(i, packageName, true);
	}

	@Override
	public final void onDeviceMessage(String packageName, String fromDevice,
			String payload, String payloadCid) {
		Intent i = new Intent("com.evriza.capptain.intent.action.DEVICE_MESSAGE");
		i.putExtra("payload", payload);
		i.putExtra("from", fromDevice);
		i.putExtra("id", payloadCid);

		log.i(packageName + ": Received device message from '" + fromDevice + "'");
		ServiceBroadcaster.sendToPackages(i, packageName, true);
	}

	@Override
	public final void onXmppMessage(XmppMessage msg) {
		// The packageName property, when present, picks the target client and is removed from the
		// message before the rest is copied into the intent; without it packageName stays null and
		// the intent goes to every receiver.
		XmppProperty pkgProp = (XmppProperty) msg.getProperty(
				"packageName", "urn:evriza:ermin:0");
		String packageName = null;
		if (pkgProp != null) {
			packageName = pkgProp.getContent();
			msg.removeProperty(pkgProp);
		}

		Intent i = new Intent("com.evriza.capptain.intent.action.XMPP_MESSAGE");
		i.putExtra("body", msg.getBody());
		i.putExtra("from", msg.getFrom());
		i.putExtra("id", msg.getId());
		i.putExtra("subject", msg.getSubject());
		i.putExtra("thread", msg.getThread());
		i.putExtra("type", msg.getType().toString());
		Bundle b = new Bundle();
		// Each extension becomes a string keyed by its name, so two extensions with the same name
		// leave only the later value.
		for (XmppExtension ext : (Collection<XmppExtension>) msg.getExtensions()) {
			b.putString(ext.getName(), ext.getValue());
		}
		i.putExtra("extensions", b);

		if (TestLogger.logEnabled) {
			String logPrefix = packageName == null ? "Connection" : packageName;
			log.i(logPrefix + ": Received XMPP message from '" + msg.getFrom() + "'");
		}

		if (packageName == null) {
			// Message sent to the connection, not to a client, broadcast to
			// everyone
			AppContext.getContext().sendBroadcast(i);
		} else {
			sendToPackages(i, packageName, true);
		}
	}

	/**
	 * Mutates the given intent: its package is set to packageName, where null means any package,
	 * and in the filtered case it is left set to the last package sent to.
	 */
	public static void sendToPackages(Intent intent, String packageName, boolean excludeStopped) {
		intent.setPackage(packageName);
		Set<String> packageNames = null;

		if (excludeStopped) {
			Context ctxt = AppContext.getContext();
			ActivityManager am = (ActivityManager) ctxt
					.getSystemService(Context.ACTIVITY_SERVICE);
			List<ActivityManager.RunningAppProcessInfo> procInfos = am.getRunningAppProcesses();
			packageNames = new HashSet<String>();
			PackageManager pm = ctxt.getPackageManager();
			// Receivers are resolved with the package restriction already on the intent, so a
			// non-null packageName limits the scan to that package. A package is kept when some
			// running process has the same name as its receiver's process, and the set collapses
			// duplicates.
			List<ResolveInfo> ris = pm.queryBroadcastReceivers(intent, 0);
			for (ResolveInfo ri : ris) {
				ActivityInfo info = ri.activityInfo;
				for (ActivityManager.RunningAppProcessInfo procInfo : procInfos) {
					if (procInfo.processName.equals(info.processName)) {
						packageNames.add(info.packageName);
						break;
					}
				}
			}
		}

		// Without filtering, broadcast once; otherwise send once to each
		// package whose receiver runs in a live process.
		if (packageNames == null) {
			AppContext.getContext().sendBroadcast(intent);
		} else {
			// If no matching receiver runs in a live process, the set is empty and nothing is sent
			// at all.
			for (String p : packageNames) {
				intent.setPackage(p);
				AppContext.getContext().sendBroadcast(intent);
			}
		}
	}
}
