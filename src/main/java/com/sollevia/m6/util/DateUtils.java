/*
 * Tracks a server clock as an offset from the device's monotonic elapsed-time clock, so callers
 * can read "server now" or a lag-shifted "local now" in the server time zone. The setters and init
 * write static state that every clock method reads. The normalize methods treat a day as starting
 * at 06:00: earlier times move back one day, then the time is zeroed. getAge uses the device clock
 * instead.
 */
package com.sollevia.m6.util;

import android.annotation.SuppressLint;
import android.os.SystemClock;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

@SuppressLint({"SimpleDateFormat", "DefaultLocale"})
public class DateUtils {
    private static final long SECONDS = 1000;
    private static final long MINUTES = SECONDS * 60;
    private static final long HOURS = MINUTES * 60;
    private static final long DAYS = HOURS * 24;
    private static final long MONTHS = DAYS * 30;
    private static final long YEARS = DAYS * 365;
    // Hours before this one belong to the previous day in fixDay.
    private static final int DAY_STARTING_HOUR = 6;

    private static long sServerReferenceTime;
    private static TimeZone sServerTimeZone;
    private static float sLag;
    // Holds elapsedRealtime minus server epoch millis, captured when the reference is set;
    // subtracting it from a later elapsedRealtime gives a server time that advances with the
    // monotonic clock.
    private static long sDifferenceTime;

    private static SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat();

    static {
        // With a zero reference, the offset comes from the device wall clock, so server time
        // matches device time until a real reference is given.
        setServerReferenceTime(0);
        setServerTimeZone(TimeZone.getDefault());
        setLag(0);
    }

    public static void setServerTimeZone(TimeZone timeZone) {
        // A null zone is ignored and the previous zone is kept.
        if(timeZone != null) {
            sServerTimeZone = timeZone;
        }
    }

    public static void setServerReferenceTime(long serverReferenceTime) {
        sServerReferenceTime = serverReferenceTime;
        updateDifferenceTime();
    }

    public static void updateDifferenceTime() {
        // Example: elapsed 5000, reference 1,000,000 gives -995000; at elapsed 8000 the server
        // time is 8000+995000 = 1,003,000, which is the reference plus 3 s.
        sDifferenceTime = SystemClock.elapsedRealtime() - (sServerReferenceTime != 0 ? sServerReferenceTime : Calendar.getInstance().getTimeInMillis());
    }

    public static void setLag(float lag) {
        sLag = lag;
    }

    public static void init(long serverReferenceTime, TimeZone serverTimeZone, float lag) {
        setServerReferenceTime(serverReferenceTime);
        setServerTimeZone(serverTimeZone);
        setLag(lag);
    }

    public static boolean hasServerReferenceTime() {
        return sServerReferenceTime != 0;
    }

    public static Date normalize(Date date) {
        return stripTime(fixDay(date));
    }

    public static Calendar normalize(Calendar calendar) {
        return stripTime(fixDay(calendar));
    }

    public static Calendar fixDay(Calendar calendar) {
        // A time of 05:59 on the 10th moves to the 9th; 06:00 stays put. The passed calendar is
        // mutated.
        if (calendar.get(Calendar.HOUR_OF_DAY) < DAY_STARTING_HOUR) {
            calendar.add(Calendar.DAY_OF_YEAR, -1);
        }
        return calendar;
    }

    public static Date fixDay(Date date) {
        final Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        return fixDay(cal).getTime();
    }

    public static Date stripTime(Date date) {
        // Mutates the given Date in the default time zone. The millisecond step adds 1000 before
        // the second modulo so that pre-1970 times keep a positive remainder: -1500 gives 500 and
        // becomes -2000.
        date.setHours(0);
        date.setMinutes(0);
        date.setSeconds(0);
        // Date has no millisecond setter: the remainder of the time past its whole second is cleared.
        date.setTime(date.getTime() - (date.getTime() % SECONDS + SECONDS) % SECONDS);
        return date;
    }

    public static Calendar stripTime(Calendar calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    public static Calendar previousDayofWeek(Calendar cal, int day) {
        // Java's % can be negative. From Monday (2) back to Friday (6), -4 becomes 3 days back;
        // the same weekday moves 0.
        int diff = (cal.get(Calendar.DAY_OF_WEEK) - day) % 7;
        if (diff < 0) diff += 7;
        cal.add(Calendar.DAY_OF_YEAR, - diff);
        return cal;
    }

    public static Date serverDateNow() {
        return serverCalendarNow().getTime();
    }

    public static Calendar serverCalendarNow() {
        final Calendar cal = Calendar.getInstance(sServerTimeZone);
        cal.setTimeInMillis(SystemClock.elapsedRealtime()-sDifferenceTime);
        return cal;
    }

    @SuppressWarnings("UnusedDeclaration")
    public static Date serverDateToday() {
        return serverCalendarToday().getTime();
    }

    public static Calendar serverCalendarToday() {
        // Applies the 06:00 rule and then zeroes the time in the server zone.
        return normalize(serverCalendarNow());
    }

    @SuppressWarnings("UnusedDeclaration")
    public static Date localDateNow() {
        return localCalendarNow().getTime();
    }

    public static Calendar localCalendarNow() {
        final Calendar cal = Calendar.getInstance(sServerTimeZone);
        // The lag is in hours and may be fractional: 1.5 adds 5,400,000 ms.
        cal.setTimeInMillis(SystemClock.elapsedRealtime()-sDifferenceTime+(long)(sLag*HOURS));
        return cal;
    }

    @SuppressWarnings("UnusedDeclaration")
    public static Date localDateToday() {
        return localCalendarToday().getTime();
    }

    public static Calendar localCalendarToday() {
        return normalize(localCalendarNow());
    }

    public static int getAge(Date birthday) {
        if(birthday == null) return -1;
        // Uses the device clock and default zone, not server time. A future birthday gives 0 and
        // null gives -1.
        final Calendar now = Calendar.getInstance();
        Calendar dateOfBirth = Calendar.getInstance();
        dateOfBirth.setTime(birthday);
        if (dateOfBirth.after(now)) {
            return 0;
        } else {
            int age = now.get(Calendar.YEAR) - dateOfBirth.get(Calendar.YEAR);
            // The birthday is still ahead this year: born on the 20th, with today the 19th of the
            // same month, the year difference loses one.
            if (dateOfBirth.get(Calendar.MONTH) > now.get(Calendar.MONTH)) {
                age--;
            } else if(now.get(Calendar.MONTH) == dateOfBirth.get(Calendar.MONTH)) {
                if (dateOfBirth.get(Calendar.DAY_OF_MONTH) > now.get(Calendar.DAY_OF_MONTH)) {
                    age--;
                }
            }
            return age;
        }
    }
}
