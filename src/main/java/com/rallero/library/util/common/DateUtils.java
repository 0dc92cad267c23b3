/*
 * Gives the current time and formats a Date as text with SimpleDateFormat, in the default locale
 * and time zone, defaulting to year-month-day.
 */
package com.rallero.library.util.common;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {

    public static Date now() {
        return new Date();
    }

    public static String convertDateToStr(Date date) {
        return convertDateToStr(date, "yyyy-MM-dd");
    }

    public static String convertDateToStr(Date date, String pattern) {
        return new SimpleDateFormat(pattern).format(date);
    }
}
