/*
 * Keeps the signed-in UserSession in a singleton, saves it to a serialized file on every set or
 * clear, and reloads it when the in-memory value is null. It also tracks the last refresh time,
 * kept in memory only, to decide whether a new SSO call is due.
 */
package fr.m6.m6musicplayer.manager;

import android.content.Context;

import fr.m6.m6musicplayer.util.SerializationUtils;

import fr.m6.m6musicplayer.model.UserSession;

import java.util.Date;

public class UserSessionManager {
    private static final String USER_SESSION_FILE_NAME = "USER_SESSION_FILE_NAME";
    private static final UserSessionManager instance = new UserSessionManager();

    private UserSession mUserSession;
    private Date mLastRefreshDate;

    public static UserSessionManager getInstance() {
        return instance;
    }

    public UserSession getUserSession(Context context) {
        ensureData(context);
        return mUserSession;
    }

    public void setUserSession(Context context, UserSession userSession) {
        mUserSession = userSession;
        save(context);
    }

    public void clearUserSession(Context context) {
        mUserSession = null;
        save(context);
    }

    private void save(Context context) {
        SerializationUtils.saveObject(context, USER_SESSION_FILE_NAME, mUserSession);
    }

    public boolean shouldRefresh(Context context) {
        // True when no refresh has happened in this process, or when the last refresh time plus
        // the app-launch refresh rate, both in Date.getTime milliseconds, is already past; for
        // example, a refresh at 1000 with a rate of 500 becomes due after 1500.
        return mLastRefreshDate == null || mLastRefreshDate.getTime() + AppLaunchManager.getInstance().getAppLaunch(context).getSsoRefreshRate() < new Date().getTime();
    }

    public void updateLastRefreshDate() {
        mLastRefreshDate = new Date();
    }

    private void ensureData(Context context) {
        if (mUserSession == null) {
            mUserSession = (UserSession) SerializationUtils.loadObject(context, USER_SESSION_FILE_NAME);
        }
    }
}
