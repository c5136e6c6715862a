/*
 * Gives, for each live channel, the program airing now, and passes 1000 to the auto-refresh super
 * constructor so the load is repeated. Schedules are held in a static concurrent map shared by
 * every instance. They are re-downloaded only when the map is empty, or when some cached channel
 * has a null list or no program airing now. The result maps each channel to its current program.
 * It leaves out channels with nothing airing or whose download failed, and it is null when the
 * cache is empty.
 */
package fr.m6.m6musicplayer.loader;

import android.content.Context;

import com.sollevia.common.loader.AutoRefreshLoader;

import fr.m6.m6musicplayer.model.LiveChannel;
import fr.m6.m6musicplayer.model.LiveEpgProgram;
import fr.m6.m6musicplayer.parser.EpgLiveParser;
import fr.m6.m6musicplayer.webservice.DataProvider;
import fr.m6.m6musicplayer.webservice.WebService;

import java.util.AbstractMap;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class LiveEpgLoader extends AutoRefreshLoader<HashMap<LiveChannel, LiveEpgProgram>> {
    private static final long REFRESH_TIMEOUT = 1000;

    /**
     * Static, so schedules survive loader restarts and are shared by all instances. It is cleared
     * and rebuilt as a whole, never in part.
     */
    private static final AbstractMap<LiveChannel, List<LiveEpgProgram>> EPG_CHANNELS_MAP_CACHE = new ConcurrentHashMap<LiveChannel, List<LiveEpgProgram>>();

    private List<LiveChannel> mLiveChannels;

    public LiveEpgLoader(Context context, List<LiveChannel> liveChannels) {
        super(context, REFRESH_TIMEOUT);
        mLiveChannels = liveChannels;
    }

    @Override
    public HashMap<LiveChannel, LiveEpgProgram> loadInBackground() {
        // Taken once, so the staleness check and the choice of current programs use the same
        // instant.
        final Date currentDate = new Date();

        boolean needReload = false;

        if (!EPG_CHANNELS_MAP_CACHE.isEmpty()) {
            // Only channels already in the cache are checked. A channel from mLiveChannels that is
            // missing from the cache does not by itself force a reload.
            LOOP: for (LiveChannel liveChannel : EPG_CHANNELS_MAP_CACHE.keySet()) {
                List<LiveEpgProgram> epgPrograms = EPG_CHANNELS_MAP_CACHE.get(liveChannel);

                if (epgPrograms != null) {
                    boolean programPlayingFound = false;

                    LOOP_EPG: for (LiveEpgProgram epgProgram : epgPrograms) {
                        if (epgProgram.isPlayingAtDate(currentDate)) {
                            programPlayingFound = true;
                            break LOOP_EPG;
                        }
                    }

                    if (!programPlayingFound) {
                        needReload = true;
                        break LOOP;
                    }
                } else {
                    needReload = true;
                    break LOOP;
                }
            }
        }

        if (EPG_CHANNELS_MAP_CACHE.isEmpty() || needReload) {
            EPG_CHANNELS_MAP_CACHE.clear();

            for (LiveChannel liveChannel : mLiveChannels) {
                try {
                    List<LiveEpgProgram> liveEpgPrograms = DataProvider.downloadAndParse(WebService.getLiveEpgUrl(liveChannel.getEpgId()), new EpgLiveParser());
                    // ConcurrentHashMap rejects null values, and a missing entry simply leaves the
                    // channel out of the result.
                    if (liveEpgPrograms != null) {
                        EPG_CHANNELS_MAP_CACHE.put(liveChannel, liveEpgPrograms);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        HashMap<LiveChannel, LiveEpgProgram> programsMap = null;

        if (!EPG_CHANNELS_MAP_CACHE.isEmpty()) {
            programsMap = new HashMap<LiveChannel, LiveEpgProgram>();

            for (LiveChannel liveChannel : EPG_CHANNELS_MAP_CACHE.keySet()) {
                List<LiveEpgProgram> epgPrograms = EPG_CHANNELS_MAP_CACHE.get(liveChannel);

                LOOP_EPG : for (LiveEpgProgram epgProgram : epgPrograms) {
                    if (epgProgram.isPlayingAtDate(currentDate)) {
                        programsMap.put(liveChannel, epgProgram);
                        break LOOP_EPG;
                    }
                }
            }
        }

        return programsMap;
    }
}
