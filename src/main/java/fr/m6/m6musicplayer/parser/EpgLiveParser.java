/*
 * Turns a TV guide XML feed, delivered as element start and end callbacks carrying full paths,
 * into a list of live programme entries. A channel start creates a fresh list and an item start a
 * fresh programme. End callbacks for the item's child elements fill that programme, and the item's
 * own end appends it to the list. The current list and programme fields carry state between
 * callbacks, so a channel must open before its items, and each item must open before its children
 * close.
 */
package fr.m6.m6musicplayer.parser;

import android.annotation.SuppressLint;

import com.sollevia.common.util.DebugLog;

import fr.m6.m6musicplayer.model.LiveEpgProgram;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

public class EpgLiveParser extends AbstractParser<List<LiveEpgProgram>> {

    /**
     * One formatter serves both date fields; the text must match the pattern year-month-day then
     * hour:minute:second.
     */
    @SuppressLint("SimpleDateFormat")
    private final SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    private List<LiveEpgProgram> mLiveEpgPrograms;
    private LiveEpgProgram mLiveEpgProgram;

    @Override
    public List<LiveEpgProgram> getResult() {
        // Null until a channel start tag has been seen.
        return mLiveEpgPrograms;
    }

    @Override
    public void OnStartElem(String localname, String xpath, Attributes atts) {
        if ("/Backstage_Webservices_Video_Clip/GuideTv/content/channel".equals(xpath)) {
            // Wrapper tag
            mLiveEpgPrograms = new ArrayList<>();
        } else if ("/Backstage_Webservices_Video_Clip/GuideTv/content/channel/item".equals(xpath)) {
            // Item tag
            mLiveEpgProgram = new LiveEpgProgram();
        }
    }

    @Override
    public void OnEndElem(String localname, String xpath, String content) {
        if ("/Backstage_Webservices_Video_Clip/GuideTv/content/channel/item/id_pgm_replay".equals(xpath)) {
            mLiveEpgProgram.setReplayProgramId(parseLong(content));
        } else if ("/Backstage_Webservices_Video_Clip/GuideTv/content/channel/item/title_program".equals(xpath)) {
            mLiveEpgProgram.setTitle(content);
        } else if ("/Backstage_Webservices_Video_Clip/GuideTv/content/channel/item/id".equals(xpath)) {
            mLiveEpgProgram.setId(parseLong(content));
        } else if ("/Backstage_Webservices_Video_Clip/GuideTv/content/channel/item/subtitle".equals(xpath)) {
            mLiveEpgProgram.setSubTitle(content);
        } else if ("/Backstage_Webservices_Video_Clip/GuideTv/content/channel/item/image".equals(xpath)) {
            mLiveEpgProgram.setImageUrl(content);
        } else if ("/Backstage_Webservices_Video_Clip/GuideTv/content/channel/item/date_diffusion".equals(xpath)) {
            // A date that does not match the pattern is logged and leaves that date unset; parsing
            // goes on with the next element.
            try {
                mLiveEpgProgram.setStartDate(mDateFormat.parse(content));
            } catch (ParseException e) {
                DebugLog.printStackTrace(e);
            }
        } else if ("/Backstage_Webservices_Video_Clip/GuideTv/content/channel/item/date_end".equals(xpath)) {
            try {
                mLiveEpgProgram.setEndDate(mDateFormat.parse(content));
            } catch (ParseException e) {
                DebugLog.printStackTrace(e);
            }
        } else if ("/Backstage_Webservices_Video_Clip/GuideTv/content/channel/item".equals(xpath)) {
            // Item tag
            mLiveEpgPrograms.add(mLiveEpgProgram);
        }
    }

    /**
     * Returns 0 instead of throwing for null, empty or non-numeric text, so "abc" becomes id 0.
     */
    private long parseLong(String value) {
        long longValue = 0L;
        try {
            longValue = Long.parseLong(value);
        } catch (NumberFormatException e) {
        }
        return longValue;
    }

}
