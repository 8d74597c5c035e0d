/*
 * Formats the current moment, or a Unix time, as the text patterns the screens use, and gives
 * midnight Date values for today and for the first of the month. Every text result goes through a
 * fresh SimpleDateFormat in the device's time zone, and both Date results start from today(),
 * which clears the clock fields.
 */
package com.branolix.poomc.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/** Current dates as the screens show and send them. */
public class DateTimeUtil {

    private static String now(String pattern) {
        // A new SimpleDateFormat is made per call because instances are not thread-safe;
        // Locale.CHINA keeps the digits fixed whatever the device language.
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date());
    }

    /** yyyy-MM-dd HH:mm:ss */
    public static String getDateEN() {
        return now("yyyy-MM-dd HH:mm:ss");
    }

    /** yyyy/MM/dd HH:mm:ss */
    public static String getDateEN2() {
        return now("yyyy/MM/dd HH:mm:ss");
    }

    /** yyyy-MM-dd */
    public static String getDateEN3() {
        return now("yyyy-MM-dd");
    }

    /** Today at 00:00. */
    public static Date getDateENToDate() {
        return today().getTime();
    }

    /** yyyy-MM-01 of the current month. */
    public static String getCurrentMonthFirstDay() {
        // Digits are not pattern letters, so "01" is copied literally and the day part always
        // reads 01.
        return now("yyyy-MM-01");
    }

    /** The first of the current month at 00:00. */
    public static Date getCurrentMonthFirstDayDate() {
        Calendar c = today();
        // This is set after today() has cleared the time, so the result is the month's first day
        // at 00:00:00.000.
        c.set(Calendar.DAY_OF_MONTH, 1);
        return c.getTime();
    }

    private static Calendar today() {
        Calendar c = Calendar.getInstance();
        // HOUR_OF_DAY is used rather than HOUR so an afternoon call still ends at 00 and not at
        // 12; clearing milliseconds too makes two calls on the same day give equal Dates.
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    /** Unix time in seconds as yyyy-MM-dd HH:mm. */
    public static String getDateFromTimestamp(long seconds) {
        // Seconds are multiplied by 1000 because Date takes milliseconds: 90 becomes 90000 ms,
        // shown in the device's time zone.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(seconds * 1000));
    }
}
