package com.lordalix.linkus.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.provider.Settings;

/**
 * Book names, dialogs, device checks and number helpers shared by the screens.
 */
public class svUtils {

    private static final String[] gAttendanceWords = {"Not Marked", "Marked", "Approved", "Rejected"};

    /**
     * The daily attendance book's name prefix; callers append the month's name, "_" and the year,
     * and read the day's sheet from it.
     */
    public static String getAttendanceBookName(int day) {
        return "attendance_daily_";
    }

    public static void dialogBox(Context context, String message, int kind) {
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton("OK", null)
                .show();
    }

    public static boolean isMockSettingsON(Context context) {
        return "1".equals(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION));
    }

    public static String getIMEIofDevice(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getAttendanceString(int status) {
        if (status >= 0 && status < gAttendanceWords.length) {
            return gAttendanceWords[status];
        }
        return "" + status;
    }

    /** The whole-number part of a number written as text ("3600.5" gives 3600); 0 for no number. */
    public static int toINT(String value) {
        try {
            return (int) Double.parseDouble(value.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public static String getCSSForTable() {
        return "<style>table{border-collapse:collapse;width:100%}"
                + "th,td{border:1px solid #999999;padding:4px;text-align:left}th{background:#DDDDDD}</style>";
    }
}
