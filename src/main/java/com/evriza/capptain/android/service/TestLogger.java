/*
 * Gates debug logging on the boolean meta-data "capptain:log:test" declared on CapptainService,
 * which is read once when the class loads; each instance prepends its tagPrefix and writes under
 * one fixed tag.
 */
package com.evriza.capptain.android.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.util.Log;

public final class TestLogger {
	/**
	 * Public and static, so callers such as ServiceBroadcaster can test it and skip building log
	 * strings.
	 */
	public static boolean logEnabled;

	static {
		// AppContext must be ready before this class is first used; a missing service entry or
		// missing meta-data leaves logging off.
		Context ctxt = AppContext.getContext();
		ComponentName capptainServiceName = new ComponentName(ctxt,
				CapptainService.class);
		boolean logValue = false;
		try {
			PackageManager pm = ctxt.getPackageManager();
			ServiceInfo si = pm.getServiceInfo(capptainServiceName, PackageManager.GET_META_DATA);
			Bundle meta = si.metaData;
			if (meta != null) {
				logValue = meta.getBoolean("capptain:log:test", false);
			}
		} catch (PackageManager.NameNotFoundException e) {
		}
		logEnabled = logValue;
	}

	public String tagPrefix;

	public TestLogger(String tagPrefix) {
		this.tagPrefix = tagPrefix;
	}

	public final void v(String msg) {
		if (logEnabled) Log.v("capptain-test", tagPrefix + msg);
	}

	public final void d(String msg) {
		if (logEnabled) Log.d("capptain-test", tagPrefix + msg);
	}

	public final void i(String msg) {
		if (logEnabled) Log.i("capptain-test", tagPrefix + msg);
	}

	public final void w(String msg) {
		if (logEnabled) Log.w("capptain-test", tagPrefix + msg);
	}

	public final void e(String msg) {
		if (logEnabled) Log.e("capptain-test", tagPrefix + msg);
	}
}
