/*
 * Static wrappers around the Capptain agent that report screen visits, events, errors and timed
 * jobs. Each call fetches the agent from the given context, and the overloads without extras pass
 * null. Timed jobs come in pairs: startJob opens a job under a name, and endJob closes the job
 * that has the same name. The video-loading pair uses a private job name and attaches the clip id
 * when the job starts.
 */
package fr.m6.m6musicplayer.helper;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.evriza.capptain.android.sdk.CapptainAgent;

/**
 * Helper class reporting information to the Capptain service
 */
public class AnalyticsHelper {

    /**
     * Job names for callers to pass to startJob and then endJob; both calls must use the same
     * string.
     */
    public static final String JOB_APPLAUNCH = "temps_de_chargement_du_ws_de_demarrage";
    public static final String JOB_CATALOG = "temps_de_chargement_du_catalogue";
    public static final String JOB_LAUNCH = "temps_de_lancement_de_l_application";
    public static final String JOB_LOCATION = "temps_de_chargement_du_ws_de_geolocalisation";
    /**
     * Kept private so this job is started and ended only by startJobVideoLoading and
     * endJobVideoLoading.
     */
    private static final String JOB_VIDEO_LOADING = "temps_de_chargement_video";


    private AnalyticsHelper() {

    }

    /**
     * Logs the visit of a screen
     */
    public static void startActivity(Activity activity, String name, Bundle extras) {
        // A screen visit opened here is closed by endActivity.
        CapptainAgent.getInstance(activity).startActivity(activity, name, extras);
    }

    public static void startActivity(Activity activity, String name) {
        // Reports the screen with no extras.
        startActivity(activity, name, null);
    }

    /**
     * Reports the end of a screen visit
     *
     * @param context
     */
    public static void endActivity(Context context) {
        CapptainAgent.getInstance(context).endActivity();
    }

    /**
     * Sends an event to capptain
     *
     * @param context
     * @param name
     * @param extras
     */
    public static void sendEvent(Context context, String name, Bundle extras) {
        CapptainAgent.getInstance(context).sendEvent(name, extras);
    }

    public static void sendEvent(Context context, String name) {
        sendEvent(context, name, null);
    }

    public static void sendError(Context context, String name, Bundle extras) {
        CapptainAgent.getInstance(context).sendError(name, extras);
    }

    public static void sendError(Context context, String name) {
        sendError(context, name, null);
    }

    public static void startJob(Context context, String name, Bundle extras) {
        CapptainAgent.getInstance(context).startJob(name, extras);
    }

    public static void startJob(Context context, String name) {
        startJob(context, name, null);
    }

    /**
     * Ends the job by name only, so the extras given to startJob need not be repeated.
     */
    public static void endJob(Context context, String name) {
        CapptainAgent.getInstance(context).endJob(name);
    }

    public static void startJobVideoLoading(Context context, long clipId) {
        Bundle extras = new Bundle();
        // The clip id travels only with the start of the job; endJobVideoLoading sends nothing but
        // the job name.
        extras.putLong("clip_id", clipId);
        CapptainAgent.getInstance(context).startJob(JOB_VIDEO_LOADING, extras);
    }

    public static void endJobVideoLoading(Context context) {
        CapptainAgent.getInstance(context).endJob(JOB_VIDEO_LOADING);
    }

}
