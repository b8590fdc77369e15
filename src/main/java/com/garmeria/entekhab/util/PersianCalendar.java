package com.garmeria.entekhab.util;

import java.util.GregorianCalendar;

/**
 * A {@link GregorianCalendar} whose YEAR, MONTH (zero-based) and DAY_OF_MONTH are read and given
 * in the Persian (Jalali) calendar, with leap years following the 33-year cycle.
 */
public class PersianCalendar extends GregorianCalendar {
    private static final long ONE_DAY_IN_MILLIS = 86400000L;

    public PersianCalendar() {
        super();
    }

    /**
     * @param month The Jalali month, 1 to 12.
     */
    public PersianCalendar(int year, int month, int day, int hour, int minute, int second, int millis) {
        super(1970, JANUARY, 1 + (int) toDays(year, month, day), hour, minute, second);
        set(MILLISECOND, millis);
    }

    @Override
    public int get(int field) {
        if (field != YEAR && field != MONTH && field != DAY_OF_MONTH) {
            return super.get(field);
        }
        long local = getTimeInMillis() + super.get(ZONE_OFFSET) + super.get(DST_OFFSET);
        long days = local / ONE_DAY_IN_MILLIS - (local % ONE_DAY_IN_MILLIS < 0 ? 1 : 0);
        int year = (int) ((days + 492633) * 33 / 12053);
        while (firstDay(year + 1) <= days) year++;
        while (firstDay(year) > days) year--;
        int dayOfYear = (int) (days - firstDay(year));
        int month = dayOfYear < 186 ? dayOfYear / 31 + 1 : (dayOfYear - 186) / 30 + 7;
        if (field == YEAR) return year;
        if (field == MONTH) return month - 1;
        return dayOfYear - (month <= 7 ? 31 * (month - 1) : 186 + 30 * (month - 7)) + 1;
    }

    /** Days from 1970-01-01 to the first of Farvardin of the given year. */
    private static long firstDay(int year) {
        return 365L * year + (8L * year + 21) / 33 - 492633;
    }

    private static long toDays(int year, int month, int day) {
        return firstDay(year) + (month <= 7 ? 31 * (month - 1) : 186 + 30 * (month - 7)) + day - 1;
    }

    public static class PersianDate {
        private int year, month, day;

        public PersianDate(int year, int month, int day) {
            this.year = year;
            this.month = month;
            this.day = day;
        }

        @Override
        public String toString() {
            return year + "/" + month + "/" + day;
        }
    }
}
