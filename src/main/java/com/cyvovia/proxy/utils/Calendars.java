/*
 * Tells whether two epoch millisecond times fall on the same calendar day in the default time
 * zone.
 */
package com.cyvovia.proxy.utils;

import java.util.Calendar;

public class Calendars {
    
    public static boolean isSameDay(long time1, long time2) {

        Calendar calendar1 = Calendar.getInstance();
        calendar1.setTimeInMillis(time1);
        int year1= calendar1.get(Calendar.YEAR);
        int day1= calendar1.get(Calendar.DAY_OF_YEAR);

        Calendar calendar2 = Calendar.getInstance();
        calendar2.setTimeInMillis(time2);
        int year2= calendar2.get(Calendar.YEAR);
        int day2= calendar2.get(Calendar.DAY_OF_YEAR);

        // Both the year and the day of year must match, because day 1 of two different years has
        // the same DAY_OF_YEAR.
        return (year1== year2)&&(day1== day2);
    }
}
