/*
 * Reformats a string in the Date.toString pattern (weekday, month, day, time, zone, year) into
 * just the day and short month in English, returning null when parsing fails.
 */
package com.minelix.app.twofa.otp.code.generate.ViewUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateHandler {

    public static String convertDate(String currentDate) {
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.ENGLISH);
            SimpleDateFormat betterDateFormat = new SimpleDateFormat("dd MMM",
                    Locale.ENGLISH);
            Date date = dateFormat.parse(currentDate);
            // The parsed instant is shown in the device zone, so near midnight the day can differ
            // from the input's.
            betterDateFormat.setTimeZone(TimeZone.getDefault());
            return betterDateFormat.format(date);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
