/*
 * Reports page hits and video playback to the eStat tag library, keeping all its state in static
 * fields. init must run first: it sets the context and the content tag that sendHit fills. sendHit
 * cleans each of four level labels into a restricted form before sending. Live and on-demand
 * playback each follow a small state machine kept in boolean flags, so repeated play, pause or
 * stop calls from player listeners send each event only once. The streaming tag is created once
 * and reused for every on-demand video, while a fresh live tag is built for each live start.
 */
package fr.m6.m6musicplayer.helper;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import fr.m6.m6musicplayer.model.EStatTag;
import fr.m6.m6musicplayer.model.EStatTagEnum;
import fr.m6.m6musicplayer.model.LiveChannel;
import fr.m6.m6musicplayer.model.Product;
import fr.m6.m6musicplayer.util.LogUtil;
import fr.m6.m6musicplayer.util.StringUtils;

import java.util.Locale;

import mme.mobile.tag.EAndroidTagCtrl;
import mme.mobile.tag.ECntTagData;
import mme.mobile.tag.EStmPositionCallback;
import mme.mobile.tag.EStmTagData;
import mme.mobile.tag.EVideoState;

/**
 * Helper for eStat agent.
 */
public class EStatHelper {

    private static final String APPLICATION_NAME = "M6MP";

    /**
     * Characters that cleanup drops from labels.
     */
    private static final String FORBIDDEN_CHARS = "«»\"%*£$¤#~`^°+=¨§";
    /**
     * Cleaned labels are cut to this length.
     */
    private static final int ESTAT_MAX_CHARACTERS = 64;
    private static final String LIVE_SERIAL = "298098210736";
    /**
     * Content, live and streaming tags all use the same serial.
     */
    private static final String CONTENT_SERIAL = LIVE_SERIAL;
    private static final String STREAMING_SERIAL = LIVE_SERIAL;
    private static final String PROVIDER = "provider";

    private static Context sApplicationContext;
    private static EStmTagData liveTag;
    private static ECntTagData sContentTag;
    private static EStmTagData streamingTag;
    private static String appVersionName = "1.0";
    /**
     * Live state: true between a reported playLive and the next stopLive.
     */
    private static boolean isLivePlaying;
    /**
     * On-demand state: playing is true from playProduct until stopProduct, and paused is true only
     * between pauseProduct and the next playProduct or stopProduct.
     */
    private static boolean isProgramPlaying;
    private static boolean isProgramPaused;

    /**
     * Passed with live events, which report position 0.
     */
    private static final EStmPositionCallback DUMMY_CALLBACK = new EStmPositionCallback() {
        public int getPosition() {
            return 0;
        }

    };

    static {
        isProgramPlaying = false;
        isProgramPaused = false;
        // Created once for the life of the process, so the streamingTag != null guards in pause
        // and stop always hold, and fields set by one play remain until overwritten.
        streamingTag = new EStmTagData(STREAMING_SERIAL);
    }

    public static void init(Context context) {
        // Every later notifyEvent and sendHit uses this context.
        sApplicationContext = context;

        sContentTag = new ECntTagData(CONTENT_SERIAL);
        sContentTag.setApplicationName(APPLICATION_NAME);

        // Set App version
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // If the lookup fails, appVersionName keeps its default of 1.0.
            appVersionName = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }

        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            sContentTag.setApplicationVersion(packageInfo.versionName);
        } catch (NullPointerException npe) {
            npe.printStackTrace();
        } catch (PackageManager.NameNotFoundException ne) {
            ne.printStackTrace();
        }

        // Disable eStat Logs
        EAndroidTagCtrl.setLogEnabled(false);

    }

    /**
     * Both overloads read the same four levels and defer to the String version.
     */
    public static void sendHit(EStatTagEnum eStatTag) {
        sendHit(eStatTag.getLevel1(), eStatTag.getLevel2(), eStatTag.getLevel3(), eStatTag.getLevel4());
    }


    public static void sendHit(EStatTag eStatTag) {
        sendHit(eStatTag.getLevel1(), eStatTag.getLevel2(), eStatTag.getLevel3(), eStatTag.getLevel4());
    }

    /**
     * Overwrites the one shared content tag and sends it; a null or empty level is sent as -.
     */
    public static void sendHit(String level1, String level2, String level3, String level4) {
        sContentTag.setLevel1(cleanup(level1));
        sContentTag.setLevel2(cleanup(level2));
        sContentTag.setLevel3(cleanup(level3));
        sContentTag.setLevel4(cleanup(level4));
        EAndroidTagCtrl.sendHit(sContentTag, sApplicationContext);
    }


    /**
     * Lowercases the label, maps accented letters to plain ones and separators to _, drops
     * forbidden characters, collapses runs of _ and trims _ at both ends. Once separators are
     * replaced, a builder holding __top__50%_ yields top_50. A label made only of separators or
     * forbidden characters comes out empty, not -.
     */
    private static String cleanup(String label) {
        String cleanupLabel = "-";

        if (!TextUtils.isEmpty(label)) {
            StringBuilder builder = new StringBuilder(label.trim().toLowerCase(Locale.getDefault()));

            // Remove accents
            StringUtils.multiReplace(builder, "àäâ", 'a');
            StringUtils.multiReplace(builder, "èéêë", 'e');
            StringUtils.multiReplace(builder, "ìîï", 'i');
            StringUtils.multiReplace(builder, "òöô", 'o');
            StringUtils.multiReplace(builder, "ùüûµ", 'u');
            StringUtils.replace(builder, 'ç', 'c');
            StringUtils.replace(builder, "€", "euro");

            // Replace spaces & special chars with _
            StringUtils.multiReplace(builder, " '’`,;:!?.|{}()[]/\\-", '_');

            // Remove forbidden chars, collapse repeated _
            StringBuilder buf = new StringBuilder(builder.length());

            int i = 0;
            int cpt = 0;

            // remove left _
            while (i < builder.length() && builder.charAt(i) == '_') {
                // Skips leading underscores so that buf never starts with one.
                i++;
            }

            // drop forbidden char(s) and keep at most one _ in a row
            for (; i < builder.length(); i++) {
                char c = builder.charAt(i);
                if (FORBIDDEN_CHARS.indexOf(c) == -1) {
                    if (c == '_') {
                        // cpt counts consecutive underscores; a forbidden character is skipped
                        // without resetting it, so _%_ still collapses to one _.
                        cpt++;
                    } else {
                        cpt = 0;
                    }
                    if (cpt < 2) {
                        buf.append(c);
                    }
                }
            }

            // remove right _
            for (i = buf.length() - 1; i >= 0; i--) {
                if (buf.charAt(i) != '_') {
                    break;
                }
            }
            // i now indexes the first trailing _, or equals the length when there is none, so
            // delete runs only when something is to be trimmed.
            i++;
            if (i < buf.length()) {
                buf.delete(i, buf.length());
            }

            // limit the number of characters
            cleanupLabel = buf.toString();
            if (cleanupLabel.length() > ESTAT_MAX_CHARACTERS) {
                // The cut comes after the trailing trim, so a truncated label can end with _.
                cleanupLabel = cleanupLabel.substring(0, ESTAT_MAX_CHARACTERS);
            }
        }

        return cleanupLabel;
    }

    public static void playLive(LiveChannel liveChannel) {
        // avoid several playLive from our listener
        if (!isLivePlaying) {
            // user starts a Live view
            EAndroidTagCtrl.newVideo();
            try {
                // A new tag is built for each live start, and stopLive reports on this same
                // instance.
                liveTag = new EStmTagData(LIVE_SERIAL);
                // lock this tag as it can be used by another thread
                synchronized (liveTag) {
                    liveTag.setApplicationName(APPLICATION_NAME);
                    liveTag.setApplicationVersion(appVersionName);
                    liveTag.setVideoProvider(PROVIDER);
                    liveTag.setVideoName("live");
                    liveTag.setVideoGender("live");
                    liveTag.setUILevel1("live");
                    // The genre name is only lowercased and does not go through cleanup.
                    String eStatGenreName = liveChannel.getGenreType().getEStatLiveName().toLowerCase(Locale.getDefault());
                    liveTag.setUILevel2(eStatGenreName);
                    liveTag.setUILevel3("live");
                    liveTag.setUILevel4("live");
                    liveTag.setUILevel5("-");
                }
                EAndroidTagCtrl.notifyEvent(liveTag, EVideoState.PLAYING, DUMMY_CALLBACK, sApplicationContext);
                LogUtil.debugLog("eStat Live PLAY");
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Set even when reporting threw, so the next stopLive still sends STOPPED.
            isLivePlaying = true;
        }
    }

    public static void stopLive() {
        // Don't send notifyEvent if we did not receive playLive first from our listener
        if (isLivePlaying) {
            // user stop a Live view
            try {
                EAndroidTagCtrl.notifyEvent(liveTag, EVideoState.STOPPED, DUMMY_CALLBACK, sApplicationContext);
                LogUtil.debugLog("eStat Live STOP");
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Clears the flag so the next playLive starts a new video.
            isLivePlaying = false;
        }
    }

    public static void playProduct(Product item, final EStmPositionCallback callback) {
        // Don't send notifyEvent if VideoItem is null
        if (item != null) {
            // Acts from idle (new video) or from paused (resume); a call while already playing and
            // not paused is ignored.
            if (!isProgramPlaying || isProgramPaused) {
                // activate new Play
                if (!isProgramPlaying && !isProgramPaused) {
                    // A new video is opened only from idle; a resume continues the current one.
                    EAndroidTagCtrl.newVideo();
                }

                EStatTag eStatTag = item.getEStatTag();
                try {
                    // only fill the tag for a new play, not when resuming
                    if (!isProgramPlaying) {
                        // lock this tag as it can be used by another thread
                        synchronized (streamingTag) {
                            streamingTag.setApplicationName(APPLICATION_NAME);
                            streamingTag.setApplicationVersion(appVersionName);
                            streamingTag.setVideoProvider(PROVIDER);
                            // With no eStat tag the video name, genre and UI levels keep the
                            // values from the previous product, since streamingTag is reused.
                            if (eStatTag != null) {
                                streamingTag.setVideoName(cleanup(eStatTag.getStream()));
                                streamingTag.setVideoGender(cleanup(eStatTag.getVideoType()));
                                // level1 gets the tag's level2, and so on
                                streamingTag.setUILevel1(cleanup(eStatTag.getLevel2()));
                                streamingTag.setUILevel2(cleanup(eStatTag.getLevel3()));
                                streamingTag.setUILevel3(cleanup(eStatTag.getLevel4()));
                                // level4 gets the "M6_music_hits" value
                                streamingTag.setUILevel4(cleanup("M6_music_hits"));
                                streamingTag.setUILevel5(cleanup(eStatTag.getLevel5()));
                            }
                            streamingTag.setVideoDuration(item.getDuration());
                        }
                    }
                    // The callback gives the starting position and is also passed with the PLAYING
                    // event.
                    streamingTag.setVideoCurrentPosition(callback.getPosition());
                    EAndroidTagCtrl.notifyEvent(streamingTag, EVideoState.PLAYING, callback, sApplicationContext);
                    LogUtil.debugLog("eStat Product PLAY");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                isProgramPlaying = true;
                // Leaves the state playing and not paused, so pauseProduct and stopProduct will
                // now report.
                isProgramPaused = false;
            }
        }
    }

    public static void pauseProduct(final int currentPosition) {
        // Don't send notifyEvent if the product is not playing or already paused
        if (isProgramPlaying && !isProgramPaused && streamingTag != null) {
            try {
                // Wraps the fixed position given by the caller in a callback for the library.
                EStmPositionCallback callback = new EStmPositionCallback() {
                    public int getPosition() {
                        return currentPosition;
                    }
                };
                streamingTag.setVideoCurrentPosition(currentPosition);
                EAndroidTagCtrl.notifyEvent(streamingTag, EVideoState.PAUSED, callback, sApplicationContext);
                LogUtil.debugLog("eStat Product PAUSE " + currentPosition);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Blocks a second PAUSED until playProduct resumes.
            isProgramPaused = true;
        }
    }

    public static void stopProduct(final int currentPosition) {
        // Don't send notifyEvent if the product is not playing
        if (isProgramPlaying && streamingTag != null) {
            try {
                EStmPositionCallback callback = new EStmPositionCallback() {
                    public int getPosition() {
                        return currentPosition;
                    }
                };
                streamingTag.setVideoCurrentPosition(currentPosition);
                EAndroidTagCtrl.notifyEvent(streamingTag, EVideoState.STOPPED, callback, sApplicationContext);
                LogUtil.debugLog("eStat Product STOP " + currentPosition);
            } catch (Exception e) {
                e.printStackTrace();
            }
            isProgramPlaying = false;
            // Resets both flags, so the next playProduct counts as a new video and refills the
            // tag.
            isProgramPaused = false;
        }
    }

}
