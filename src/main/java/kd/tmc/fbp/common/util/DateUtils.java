/*
 * Date helpers built on Calendar and SimpleDateFormat in the JVM's default time zone. They format
 * dates, shift them by whole days, and snap them to the first or last millisecond of the day.
 */
package kd.tmc.fbp.common.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期工具
 */
public class DateUtils {

    public static String formatString(Date date, String pattern) {
        // A new formatter is made on each call because SimpleDateFormat instances are not
        // thread-safe.
        return new SimpleDateFormat(pattern).format(date);
    }

    /** n 天后 */
    public static Date getNextDay(Date date, int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Adding to Calendar.DATE rolls across month and year ends, for example 31 January plus 1
        // gives 1 February, and the time of day is kept.
        calendar.add(Calendar.DATE, days);
        return calendar.getTime();
    }

    /** n 天前 */
    public static Date getLastDay(Date date, int days) {
        return getNextDay(date, -days);
    }

    /** 当天 00:00:00.000（isBegin），否则当天 23:59:59.999 */
    public static Date getDataFormat(Date date, boolean isBegin) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Only the time fields change, so 15:20 becomes 00:00:00.000 or 23:59:59.999 of the same
        // date.
        calendar.set(Calendar.HOUR_OF_DAY, isBegin ? 0 : 23);
        calendar.set(Calendar.MINUTE, isBegin ? 0 : 59);
        calendar.set(Calendar.SECOND, isBegin ? 0 : 59);
        calendar.set(Calendar.MILLISECOND, isBegin ? 0 : 999);
        return calendar.getTime();
    }
}
