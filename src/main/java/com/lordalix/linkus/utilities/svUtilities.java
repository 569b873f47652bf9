package com.lordalix.linkus.utilities;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date and time helpers shared by the screens.
 */
public class svUtilities {

    public static int getDay() {
        return Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
    }

    /** The current month's name, e.g. "December"; the monthly books name their sheets so. */
    public static String getMonth() {
        return format("MMMM");
    }

    public static int getYear() {
        return Calendar.getInstance().get(Calendar.YEAR);
    }

    public static int getHour24() {
        return Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
    }

    /** Today's date, as it is stored in the sheets and in the offline preference keys. */
    public static String getCompleteDate() {
        return format("dd-MM-yyyy");
    }

    /** Date and time as one token, for order codes. */
    public static String getCompleteDateTime() {
        return format("ddMMyyyyHHmmss");
    }

    public static String getFormattedTime() {
        return format("HH:mm:ss");
    }

    public static String ConvertSecondToHHMMString(int seconds) {
        return String.format(Locale.ENGLISH, "%02d:%02d", seconds / 3600, (seconds % 3600) / 60);
    }

    private static String format(String pattern) {
        return new SimpleDateFormat(pattern, Locale.ENGLISH).format(new Date());
    }
}
