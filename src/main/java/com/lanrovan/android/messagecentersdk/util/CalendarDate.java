/*
 * Splits a millisecond time into local calendar fields in the default time zone, lets the time of
 * day be overwritten, and rebuilds milliseconds from the fields. daysBetween uses this to count
 * calendar days between two instants.
 */
package com.lanrovan.android.messagecentersdk.util;

import java.util.Calendar;
import java.util.Date;

public class CalendarDate {

    int year;
    int month;
    int day;
    int hour;
    int minute;
    int second;

    public CalendarDate() {
        this(System.currentTimeMillis());
    }

    public CalendarDate(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date(time));

        year = calendar.get(Calendar.YEAR);
        // The month is kept zero-based as Calendar returns it, which is what toCalendar passes
        // back to set; getMonth adds one, so January reads as 1.
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);
        hour = calendar.get(Calendar.HOUR_OF_DAY);
        minute = calendar.get(Calendar.MINUTE);
        second = calendar.get(Calendar.SECOND);
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month + 1;
    }

    public int getDay() {
        return day;
    }

    public int getHour() {
        return hour;
    }

    public int getMinute() {
        return minute;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }

    public void setSecond(int second) {
        this.second = second;
    }

    public Calendar toCalendar() {
        Calendar c = Calendar.getInstance();
        c.set(year, month, day, hour, minute, second);
        return c;
    }

    public long toMillis() {
        return toCalendar().getTimeInMillis();
    }

    /**
     * Both instants are moved to 23:59:59 of their own day so that only the date counts: 10:00 on
     * the 1st to 08:00 on the 3rd gives 2, not 1. Rounding absorbs a 23- or 25-hour day at a
     * daylight-saving change (47/24 = 1.96 becomes 2), and an end before the start gives a
     * negative count.
     */
    public static long daysBetween(long start, long end) {
        CalendarDate startCd = new CalendarDate(start);
        startCd.setHour(23);
        startCd.setMinute(59);
        startCd.setSecond(59);

        CalendarDate endCd = new CalendarDate(end);
        endCd.setHour(23);
        endCd.setMinute(59);
        endCd.setSecond(59);

        long startMillis = startCd.toMillis();
        return Math.round((endCd.toMillis() - startMillis) / (double) (3600 * 24 * 1000));
    }
}
