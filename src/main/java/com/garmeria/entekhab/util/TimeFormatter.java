package com.garmeria.entekhab.util;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

/**
 * Provides static functions to format news date and time.
 */
public class TimeFormatter {
    /**
     * 60,000 ms is one minute; the week is 7 × 86,400,000 = 604,800,000 ms.
     */
    private static final long ONE_MINUTE_IN_MILLIS = 60000L;
    private static final long ONE_HOUR_IN_MILLIS = 3600000L;
    private static final long ONE_DAY_IN_MILLIS = 86400000L;
    private static final long ONE_WEEK_IN_MILLIS = 604800000L;

    /**
     * Creates a String out of {@link Calendar#timeInMillis} with the 'time ago' format.
     *
     * @param dateString The raw date String in the yyyyMMddHHmmss form.
     * @return A String with the 'time ago' format.
     */
    public static String timeAgo(String dateString) {
        Calendar now = Calendar.getInstance();
        PersianCalendar date = parseCalendar(dateString);
        long dateMillis = date.getTimeInMillis();
        long nowMillis = now.getTimeInMillis();
        // Math.abs makes future dates read like past ones, so a time 5 minutes ahead also shows "5
        // دقیقه قبل".
        long diff = Math.abs(nowMillis - dateMillis);
        // TimeUnit conversions truncate: 119,999 ms shows 1 minute and 47 hours shows 1 day. Seven
        // days or more fall through to the absolute date.
        if (diff < ONE_MINUTE_IN_MILLIS) {
            return String.valueOf(TimeUnit.MILLISECONDS.toSeconds(diff)) + " " + "ثانیه قبل";
        } else if (diff >= ONE_MINUTE_IN_MILLIS && diff < ONE_HOUR_IN_MILLIS) {
            return String.valueOf(TimeUnit.MILLISECONDS.toMinutes(diff)) + " " + "دقیقه قبل";
        } else if (diff >= ONE_HOUR_IN_MILLIS && diff < ONE_DAY_IN_MILLIS) {
            return String.valueOf(TimeUnit.MILLISECONDS.toHours(diff)) + " " + "ساعت قبل";
        } else if (diff >= ONE_DAY_IN_MILLIS && diff < ONE_WEEK_IN_MILLIS) {
            return String.valueOf(TimeUnit.MILLISECONDS.toDays(diff)) + " " + "روز قبل";
        } else {
            return formatDate(dateString);
        }
    }


    private static String formatClock(PersianCalendar date) {
        // Minutes are padded to two digits but hours are not, giving for example 9:05.
        return String.valueOf(date.get(Calendar.HOUR_OF_DAY)) + ":" + (date.get(Calendar.MINUTE) < 10 ? "0" + String.valueOf(date.get(Calendar.MINUTE)) : String.valueOf(date.get(Calendar.MINUTE)));
    }

    private static String formatHourMinute(String hour, String minute) {
        // minute must be a decimal number; "5" becomes "05".
        return hour + ":" + (Integer.valueOf(minute) < 10 ? "0" + minute : minute);
    }

    /**
     * Creates a String out of {@link Calendar#timeInMillis} with the 'time ago' format.
     *
     * @param strMillis The milliseconds as a string.
     * @return A String with the 'time ago' format.
     */
    public static String timeAgoFromMillis(String strMillis) {
        Calendar now = Calendar.getInstance();
        PersianCalendar date = new PersianCalendar();
        date.setTimeInMillis(Long.valueOf(strMillis));
        long dateMillis = date.getTimeInMillis();
        long nowMillis = now.getTimeInMillis();
        // As in timeAgo, a time slightly ahead of the clock reads like a past one.
        long diff = Math.abs(nowMillis - dateMillis);
        String time = "";
        if (diff < ONE_MINUTE_IN_MILLIS) {
            return String.valueOf(TimeUnit.MILLISECONDS.toSeconds(diff)) + " " + "ثانیه قبل";
        } else if (diff >= ONE_MINUTE_IN_MILLIS && diff < ONE_HOUR_IN_MILLIS) {
            return String.valueOf(TimeUnit.MILLISECONDS.toMinutes(diff)) + " " + "دقیقه قبل";
        } else if (diff >= ONE_HOUR_IN_MILLIS && diff < ONE_DAY_IN_MILLIS) {
            return String.valueOf(TimeUnit.MILLISECONDS.toHours(diff)) + " " + "ساعت قبل";
        } else if (diff >= ONE_DAY_IN_MILLIS && diff < ONE_WEEK_IN_MILLIS) {
            return String.valueOf(TimeUnit.MILLISECONDS.toDays(diff)) + " " + "روز قبل";
        } else {
            int year = date.get(Calendar.YEAR);
            int month = date.get(Calendar.MONTH);
            int day = date.get(Calendar.DAY_OF_MONTH);
            // Calendar.MONTH is zero-based, hence the + 1 for PersianDate.
            time = new PersianCalendar.PersianDate(year, month + 1, day).toString();
            time += " " + formatClock(date);
        }
        return time;
    }

    /**
     * Parses the raw date String to {@link java.util.Calendar}.
     *
     * @param date The raw date String that {@link Calendar#timeInMillis} are created from.
     * @return An instance of {@link PersianCalendar} class.
     */
    public static PersianCalendar parseCalendar(String date) {
        // Fixed offsets: 4 digits of year, then 2 each of month, day, hour and minute; seconds
        // take everything after index 12. Input shorter than 12 characters throws
        // StringIndexOutOfBoundsException, and non-digits throw NumberFormatException.
        int year = Integer.valueOf(date.substring(0, 4));
        int month = Integer.valueOf(date.substring(4, 6));
        int day = Integer.valueOf(date.substring(6, 8));
        int hour = Integer.valueOf(date.substring(8, 10));
        int minutes = Integer.valueOf(date.substring(10, 12));
        int seconds = Integer.valueOf(date.substring(12));
        return new PersianCalendar(year, month, day, hour, minutes, seconds, 0);
    }

    /**
     * Formats the date String as an absolute value.
     *
     * @param dateString The raw date String in the yyyyMMddHHmmss form.
     * @return A String in the year/month/day hour:minute form.
     */
    public static String formatDate(String dateString) {
        int year = Integer.valueOf(dateString.substring(0, 4));
        int month = Integer.valueOf(dateString.substring(4, 6));
        int day = Integer.valueOf(dateString.substring(6, 8));
        int hour = Integer.valueOf(dateString.substring(8, 10));
        int minutes = Integer.valueOf(dateString.substring(10, 12));
        int seconds = Integer.valueOf(dateString.substring(12));
        // Fields go through int, so month and day print without leading zeros ("05" prints as 5).
        // Only the minutes are re-padded. The fields are printed as parsed, with no calendar
        // conversion.
        return year + "/" + month + "/" + day + " " + formatHourMinute(String.valueOf(hour), String.valueOf(minutes));
    }
}
