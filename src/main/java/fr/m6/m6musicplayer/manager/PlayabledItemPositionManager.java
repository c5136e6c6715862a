/*
 * Remembers a playback time code for each clip id in a static LongSparseArray that is loaded from
 * a serialized file on first use. Every public method calls ensureData first, so the map is
 * non-null from then on.
 */
package fr.m6.m6musicplayer.manager;

import android.content.Context;
import android.support.v4.util.LongSparseArray;

import fr.m6.m6musicplayer.util.SerializationUtils;

import fr.m6.m6musicplayer.model.PlayableItem;
import fr.m6.m6musicplayer.util.SerializableLongSparseArray;

public class PlayabledItemPositionManager {
    private static final String PROGRAM_TIME_CODE_FILE = "PROGRAM_TIME_CODE_FILE";

    private static LongSparseArray<Long> sProgramTimeCodeMap = null;

    private PlayabledItemPositionManager() { }

    public static long getProgramTimeCode(Context context, PlayableItem playableItem) {
        ensureData(context);

        Long timeCode = sProgramTimeCodeMap.get(playableItem.getClipId());

        // A clip id with no stored entry yields 0.
        return timeCode == null ? 0 : timeCode;
    }

    public static void saveProgramTimeCode(Context context, PlayableItem playableItem, long timeCode) {
        ensureData(context);
        sProgramTimeCodeMap.put(playableItem.getClipId(), timeCode);
        // The whole map is rewritten on each save, wrapped in SerializableLongSparseArray so that
        // SerializationUtils can write it.
        SerializationUtils.saveObject(context, PROGRAM_TIME_CODE_FILE, new SerializableLongSparseArray<Long>(sProgramTimeCodeMap));
    }

    public static void removeTimeCode(Context context, PlayableItem playableItem) {
        ensureData(context);
        sProgramTimeCodeMap.remove(playableItem.getClipId());
    }

    private static void ensureData(Context context) {
        if (sProgramTimeCodeMap == null) {
            SerializableLongSparseArray<Long> saved = (SerializableLongSparseArray<Long>) SerializationUtils.loadObject(context, PROGRAM_TIME_CODE_FILE);
            // If no file was loaded, or the wrapper holds no array, the map falls back to an empty
            // one.
            sProgramTimeCodeMap = saved == null ? null : saved.getLongSparseArray();
            if (sProgramTimeCodeMap == null) {
                sProgramTimeCodeMap = new LongSparseArray<Long>();
            }
        }
    }
}
