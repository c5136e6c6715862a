/*
 * Holds the app-launch configuration in a process-wide singleton that is mirrored to a serialized
 * file. setAppLaunch updates memory and disk together, and getAppLaunch reloads from the file
 * whenever the in-memory value is null.
 */
package fr.m6.m6musicplayer.manager;

import android.content.Context;

import fr.m6.m6musicplayer.util.SerializationUtils;

import fr.m6.m6musicplayer.model.AppLaunch;

public final class AppLaunchManager {
	private static final String APP_LAUNCH_FILE_NAME = "APP_LAUNCH_FILE_NAME";
	private static final AppLaunchManager instance = new AppLaunchManager();

	private AppLaunch mAppLaunch;

	public static AppLaunchManager getInstance() {
		return instance;
	}

	private AppLaunchManager() {
	}

	public AppLaunch getAppLaunch(Context context) {
		ensureData(context);
		return mAppLaunch;
	}

	public void setAppLaunch(Context context, AppLaunch appLaunch) {
		mAppLaunch = appLaunch;
		// Sauvegarde les informations de l'application reçues
		SerializationUtils.saveObject(context, APP_LAUNCH_FILE_NAME, mAppLaunch);
	}

	/**
	 * The file is read only while the cached value is null, so after a null has been set, every
	 * get reads the file again.
	 */
	private void ensureData(Context context) {
		// Si l'instance de l'objet Application est null, on l'initialise par la sauvegarde
		if (mAppLaunch == null) {
			mAppLaunch = (AppLaunch) SerializationUtils.loadObject(context, APP_LAUNCH_FILE_NAME);
		}
	}
}
