/*
 * Static accessors over one private SharedPreferences file holding the notification genres,
 * parental filter, first-launch, tutorial and volume values. Each setter opens an editor, writes
 * one or two keys and commits synchronously. Notification genres are stored as a comma-separated
 * string of ids, and getCheckedGenres and getCheckedGenreIdsString convert between that string and
 * a Set<Long>. Enabling notifications also reports an opt-in to the Capptain agent.
 */
package fr.m6.m6musicplayer.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import com.evriza.capptain.android.sdk.CapptainAgent;

import java.util.HashSet;
import java.util.Set;

public class PreferencesManager {

	public static final String PREFERENCES_NOTIFICATION_ALL_GENRES_KEY = "PREFERENCES_NOTIFICATION_ALL_GENRES_KEY";
	public static final String PREFERENCES_NOTIFICATION_GENRES_KEY = "PREFERENCES_NOTIFICATION_GENRES_KEY";
	public static final String PREFERENCES_PARENTAL_FILTER_KEY = "PREFERENCES_PARENTAL_FILTER_KEY";
	public static final String PREFERENCES_IS_FIRST_LAUNCH_KEY = "PREFERENCES_IS_FIRST_LAUNCH_KEY";

	private static final String PREFERENCES_FILENAME = "prefs.data";
	private static final String HAS_SHOWN_TUTORIAL_KEY = "HAS_SHOWN_TUTORIAL";
	private static final String SYSTEM_VOLUME_KEY = "SYSTEM_VOLUME";

	private PreferencesManager() {
		// Empty on purpose
	}

	public static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREFERENCES_FILENAME, Context.MODE_PRIVATE);
	}

	public static boolean isParentalFilterEnabled(Context context) {
		return context.getSharedPreferences(PREFERENCES_FILENAME, Context.MODE_PRIVATE).getBoolean(PREFERENCES_PARENTAL_FILTER_KEY, false);
	}

	/**
	 * Parses the stored string, so "3,12,40" gives {3, 12, 40}, and a missing or empty value gives
	 * an empty set. A piece that is not numeric makes Long.valueOf throw NumberFormatException.
	 */
	public static Set<Long> getCheckedGenres(SharedPreferences sharedPreferences) {
		Set<Long> checkedGenreIds = new HashSet<Long>();
		String checkedGenreIdsString = sharedPreferences.getString(PREFERENCES_NOTIFICATION_GENRES_KEY, null);
		if (!TextUtils.isEmpty(checkedGenreIdsString)) {
			for (String genreIdString : checkedGenreIdsString.split(",")) {
				checkedGenreIds.add(Long.valueOf(genreIdString));
			}
		}
		return checkedGenreIds;
	}

	/**
	 * Joins the ids with commas and no trailing comma by counting positions. For {3, 12}, a comma
	 * follows only the first id, because index 1 differs from size 2 while index 2 equals it. The
	 * order follows the set's iteration order, and an empty set yields an empty string.
	 */
	public static String getCheckedGenreIdsString(Set<Long> checkedGenreIds) {
		StringBuilder checkedGenreIdsBuilder = new StringBuilder();

		int totalSize = checkedGenreIds.size();
		int currentIndex = 1;

		for (Long checkedGenreId : checkedGenreIds) {
			checkedGenreIdsBuilder.append(checkedGenreId);
			if (currentIndex != totalSize) {
				checkedGenreIdsBuilder.append(',');
			}
			currentIndex++;
		}

		return checkedGenreIdsBuilder.toString();
	}

	/**
	 * Writes the notification flag and clears the first-launch flag in a single commit. Only when
	 * notifications are enabled does it send optin_push_global=true to Capptain; disabling sends
	 * nothing.
	 */
	public static void setNotificationsAndFirstLaunchState(Context context, boolean areNotificationsEnabled) {
		SharedPreferences.Editor sharedPreferencesEditor = context.getSharedPreferences(PREFERENCES_FILENAME, Context.MODE_PRIVATE).edit();
		sharedPreferencesEditor.putBoolean(PREFERENCES_NOTIFICATION_ALL_GENRES_KEY, areNotificationsEnabled);
		sharedPreferencesEditor.putBoolean(PREFERENCES_IS_FIRST_LAUNCH_KEY, false);
		sharedPreferencesEditor.commit();

		if (areNotificationsEnabled) {
			Bundle appInfo = new Bundle();
			appInfo.putString("optin_push_global", "true");
			CapptainAgent.getInstance(context).sendAppInfo(appInfo);
		}
	}

	public static boolean isFirstLaunch(Context context) {
		// Defaults to true, so a fresh install counts as a first launch until false is stored.
		return context.getSharedPreferences(PREFERENCES_FILENAME, Context.MODE_PRIVATE).getBoolean(PREFERENCES_IS_FIRST_LAUNCH_KEY, true);
	}

	public static void setIsFirstLaunch(Context context, boolean isFirstLaunch) {
		SharedPreferences.Editor sharedPreferencesEditor = context.getSharedPreferences(PREFERENCES_FILENAME, Context.MODE_PRIVATE).edit();
		sharedPreferencesEditor.putBoolean(PREFERENCES_IS_FIRST_LAUNCH_KEY, isFirstLaunch);
		sharedPreferencesEditor.commit();
	}

	public static boolean hasShownTutorial(Context context) {
		return context.getSharedPreferences(PREFERENCES_FILENAME, Context.MODE_PRIVATE).getBoolean(HAS_SHOWN_TUTORIAL_KEY, false);
	}

	public static void setHasShownTutorial(Context context, boolean hasShownTutorial) {
		SharedPreferences.Editor sharedPreferencesEditor = context.getSharedPreferences(PREFERENCES_FILENAME, Context.MODE_PRIVATE).edit();
		sharedPreferencesEditor.putBoolean(HAS_SHOWN_TUTORIAL_KEY, hasShownTutorial);
		sharedPreferencesEditor.commit();
	}

	public static int getSystemVolumeInPercent(Context context) {
		// Defaults to 0 when no volume has been stored; the setter stores the value as given, with
		// no range check.
		return context.getSharedPreferences(PREFERENCES_FILENAME, Context.MODE_PRIVATE).getInt(SYSTEM_VOLUME_KEY, 0);
	}

	public static void setSystemVolumeInPercent(Context context, int systemVolume) {
		SharedPreferences.Editor sharedPreferencesEditor = context.getSharedPreferences(PREFERENCES_FILENAME, Context.MODE_PRIVATE).edit();
		sharedPreferencesEditor.putInt(SYSTEM_VOLUME_KEY, systemVolume);
		sharedPreferencesEditor.commit();
	}
}
