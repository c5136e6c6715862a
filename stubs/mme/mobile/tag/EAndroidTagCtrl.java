// Stand-in for the eStat audience tag SDK (outside SDK): keeps each content hit and video event
// (a copy of the tag's fields at that moment) for tests to read; sends nothing.
package mme.mobile.tag;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class EAndroidTagCtrl {

    private static final List<Map<String, Object>> sHits = new ArrayList<>();
    private static final List<Map<String, Object>> sVideoEvents = new ArrayList<>();
    private static boolean sLogEnabled;
    private static int sVideoCount;

    private EAndroidTagCtrl() {
    }

    public static synchronized void setLogEnabled(boolean enabled) {
        sLogEnabled = enabled;
    }

    public static synchronized void sendHit(ECntTagData tag, Context context) {
        Map<String, Object> hit = tag.snapshot();
        sHits.add(hit);
        log("hit " + hit);
    }

    /**
     * Starts a new video view: the events that follow carry the next "video" number.
     */
    public static synchronized void newVideo() {
        sVideoCount++;
    }

    public static synchronized void notifyEvent(EStmTagData tag, EVideoState state, EStmPositionCallback callback, Context context) {
        Map<String, Object> event = tag.snapshot();
        event.put("video", sVideoCount);
        event.put("state", state);
        event.put("position", callback.getPosition());
        sVideoEvents.add(event);
        log("video " + event);
    }

    public static synchronized List<Map<String, Object>> getHits() {
        return new ArrayList<>(sHits);
    }

    /**
     * Each event holds the tag's fields plus "video" (the newVideo count), "state" and "position".
     */
    public static synchronized List<Map<String, Object>> getVideoEvents() {
        return new ArrayList<>(sVideoEvents);
    }

    public static synchronized void clear() {
        sHits.clear();
        sVideoEvents.clear();
    }

    private static void log(String message) {
        if (sLogEnabled) {
            Log.d("EAndroidTagCtrl", message);
        }
    }
}
