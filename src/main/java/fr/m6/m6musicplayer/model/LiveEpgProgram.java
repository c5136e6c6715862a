/*
 * One entry of a live channel guide with its start and end dates; the helpers compare a given date
 * with that window, in seconds where they return numbers.
 */
package fr.m6.m6musicplayer.model;

import java.util.Date;

/**
 * A program of a live channel's guide, on air from its start date until its end date.
 */
public class LiveEpgProgram {

    private long id;

    private long replayProgramId;

    private String title;

    private String subTitle;

    private String imageUrl;

    private Date startDate;

    private Date endDate;

    public void setId(long id) {
        this.id = id;
    }

    public void setReplayProgramId(long replayProgramId) {
        this.replayProgramId = replayProgramId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    /**
     * True from the start date included to the end date excluded; false when a date is missing.
     */
    public boolean isPlayingAtDate(Date date) {
        // Example: for 20:00 to 21:00, 20:00 and 20:59 give true and 21:00 gives false; date
        // itself must not be null.
        return startDate != null && endDate != null && !date.before(startDate) && date.before(endDate);
    }

    public int getDurationInSeconds() {
        // Both dates must be set; the millisecond gap is divided by 1000 and truncated, so 20:00
        // to 21:00 gives 3600.
        return (int) ((endDate.getTime() - startDate.getTime()) / 1000);
    }

    public int getStartTimeDifferenceInSeconds(Date date) {
        // Negative before the start; at 20:15 for a 20:00 start it gives 900, which together with
        // the duration tells how far into the program the date is.
        return (int) ((date.getTime() - startDate.getTime()) / 1000);
    }
}
