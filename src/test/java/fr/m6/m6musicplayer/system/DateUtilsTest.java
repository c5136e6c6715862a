/*
 * Pins down the DateUtils helpers. normalize maps a time to its day, with a day beginning at six
 * in the morning, and clears the time of day. previousDayofWeek steps back to a weekday, and
 * getAge counts only the birthdays already reached. The server clock runs from a reference time in
 * the server's zone. The last test builds on static state in DateUtils set by init,
 * setServerTimeZone, setLag and setServerReferenceTime, so its steps rely on their order.
 */
package fr.m6.m6musicplayer.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sollevia.m6.util.DateUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import fr.m6.m6musicplayer.AppTestCase;

public class DateUtilsTest extends AppTestCase {

    @Test
    public void aDayStartsAtSixAndNormalizingClearsItsTime() {
        Calendar newYearNight = new GregorianCalendar(2024, Calendar.JANUARY, 1, 2, 30, 15);
        // A set millisecond checks that normalizing clears it along with the hour, minute and
        // second.
        newYearNight.set(Calendar.MILLISECOND, 500);
        // 2:30 on the first day of a year is before six, so it belongs to the previous day, the
        // last day of the year before.
        assertEquals(new GregorianCalendar(2023, Calendar.DECEMBER, 31).getTime(), DateUtils.normalize(newYearNight).getTime());
        // Exactly six already counts as that day.
        assertEquals(new GregorianCalendar(2024, Calendar.MAY, 5).getTime(), DateUtils.normalize(new GregorianCalendar(2024, Calendar.MAY, 5, 6, 0).getTime()));
        // The last millisecond before midnight, 23:59:59.999, still maps to the same day.
        assertEquals(new GregorianCalendar(2024, Calendar.MAY, 5).getTime(), DateUtils.normalize(new Date(new GregorianCalendar(2024, Calendar.MAY, 5, 23, 59, 59).getTimeInMillis() + 999)));

        // Back to the given weekday, or where it is when it falls on it: Monday 6 May to Friday 3 May.
        assertEquals(3, DateUtils.previousDayofWeek(new GregorianCalendar(2024, Calendar.MAY, 6), Calendar.FRIDAY).get(Calendar.DAY_OF_MONTH));
        assertEquals(3, DateUtils.previousDayofWeek(new GregorianCalendar(2024, Calendar.MAY, 3), Calendar.FRIDAY).get(Calendar.DAY_OF_MONTH));
    }

    @Test
    public void anAgeCountsOnlyBirthdaysReached() {
        Calendar twenty = Calendar.getInstance();
        // Exactly twenty years ago today: the birthday is reached, so the age is 20.
        twenty.add(Calendar.YEAR, -20);
        Calendar tomorrowTwenty = (Calendar) twenty.clone();
        // One day later, this year's birthday is still to come, so the age is 19.
        tomorrowTwenty.add(Calendar.DAY_OF_YEAR, 1);
        Calendar nextYear = Calendar.getInstance();
        nextYear.add(Calendar.YEAR, 1);
        assertEquals(20, DateUtils.getAge(twenty.getTime()));
        assertEquals(19, DateUtils.getAge(tomorrowTwenty.getTime()));
        // A birth date in the future gives 0, not a negative age.
        assertEquals(0, DateUtils.getAge(nextYear.getTime()));
        // A null date gives -1.
        assertEquals(-1, DateUtils.getAge(null));
    }

    @Test
    public void serverTimeRunsOnFromItsReferenceInItsZone() {
        TimeZone paris = TimeZone.getTimeZone("Europe/Paris");
        long reference = 1714629600000L; // 2024-05-02 08:00 in Paris
        // Lag 0, so local time matches server time until setLag changes it.
        DateUtils.init(reference, paris, 0);
        // The assertions that follow still expect the Paris zone, so a null zone leaves the one
        // from init in place.
        DateUtils.setServerTimeZone(null);
        assertTrue(DateUtils.hasServerReferenceTime());
        ShadowSystemClock.advanceBy(Duration.ofMinutes(90));
        // Server time is the reference plus the time elapsed on the system clock: 90 minutes here.
        assertEquals(reference + 90 * 60000L, DateUtils.serverDateNow().getTime());
        Calendar today = DateUtils.serverCalendarToday();
        assertEquals(paris, today.getTimeZone());
        // Today starts at midnight in the server zone: 9:30 on the 2nd gives day 2 at 0:00.
        assertEquals("2 0:0", today.get(Calendar.DAY_OF_MONTH) + " " + today.get(Calendar.HOUR_OF_DAY) + ":" + today.get(Calendar.MINUTE));
        // Local time runs the lag, in hours, ahead.
        DateUtils.setLag(2);
        // 90 minutes elapsed plus a 2-hour lag gives 210 minutes past the reference.
        assertEquals(reference + 210 * 60000L, DateUtils.localDateNow().getTime());

        // No reference: the device clock.
        DateUtils.setServerReferenceTime(0);
        // A zero reference counts as having no reference.
        assertFalse(DateUtils.hasServerReferenceTime());
        assertTrue(Math.abs(DateUtils.serverDateNow().getTime() - new Date().getTime()) < 60000);
    }
}
