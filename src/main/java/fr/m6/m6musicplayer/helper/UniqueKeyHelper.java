package fr.m6.m6musicplayer.helper;

import android.content.Context;

public class UniqueKeyHelper {

    private static final String UNIQUE_KEYS_PREFERENCES_FILENAME = "UNIQUE_KEYS_PREFERENCES_FILENAME";

    private static final String USER_KEY_ID_KEY = "USER_KEY_ID_KEY";

    private UniqueKeyHelper() {

    }

    /**
     * Returns an Id identifying the device
     *
     * @return a fixed device key Id
     */
    public static int getDeviceKeyId() {
        return 1337;
    }

    /**
     * Returns an Id identifying the user
     *
     * @param context
     * @return a fixed user key Id
     */
    public static String getUserKeyId(Context context) {
        return "42";
    }

}
