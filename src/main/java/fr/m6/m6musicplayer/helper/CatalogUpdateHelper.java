/*
 * Stores the timestamp of the last catalog update in private preferences and decides whether a
 * newer server timestamp calls for a refresh. checkAndSetUpdateTimeStamp checks the timestamp and
 * records it in one call, while isUpdateNeeded only checks.
 */
package fr.m6.m6musicplayer.helper;

import android.content.Context;
import android.content.SharedPreferences;

public class CatalogUpdateHelper {

    private static final String PREFERENCE_FILE = "catalog.prefs";

    private static final String TIME_STAMP = "TIME_STAMP";

    private CatalogUpdateHelper() {
    }

    private static void saveUpdateTimeStamp(Context context, long timeStamp) {
        SharedPreferences prefs = context.getSharedPreferences(PREFERENCE_FILE,
                Context.MODE_PRIVATE);
        // commit() writes synchronously, so the new value is on disk before the caller continues.
        prefs.edit().putLong(TIME_STAMP, timeStamp).commit();
    }

    private static long getUpdateTimeStamp(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFERENCE_FILE,
                Context.MODE_PRIVATE);
        // Returns 0 when nothing was ever saved, so any positive server timestamp counts as newer
        // the first time.
        return prefs.getLong(TIME_STAMP, 0);
    }

    public static boolean checkAndSetUpdateTimeStamp(Context context, long wsTimeStamp) {
        boolean rep = isUpdateNeeded(context, wsTimeStamp);
        // Saves only when newer, so the stored value never goes down: with 100 stored, 150 returns
        // true and stores 150, and a second call with 150 returns false.
        if (rep) {
            saveUpdateTimeStamp(context, wsTimeStamp);
        }
        return rep;
    }

    public static boolean isUpdateNeeded(Context context, long wsTimeStamp) {
        long timeStamp = getUpdateTimeStamp(context);
        // Strictly newer only; an equal timestamp means no update.
        return (timeStamp < wsTimeStamp);
    }
}
