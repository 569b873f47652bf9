package com.lordalix.linkus.servers;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Sheets and server addresses, read from the app's preferences file.
 */
public class svServerPaths {

    public static final String GOOGLE_SHEETS_SERVER = "https://spreadsheets.google.com";

    /** The sheet behind My Team, as stored at login. */
    public static String getParallelLoginURL(Context context) {
        return getPreferences(context).getString("parallelloginurl", "");
    }

    /** The new-hiring book, as stored at login. */
    public static String getNewHiringID(Context context) {
        return getPreferences(context).getString("newhiringid", "");
    }

    public static boolean isTYPEISA(Context context) {
        return getPreferences(context).getString("type", "error").equalsIgnoreCase("ISA");
    }

    /** The Sheets server that requests go to: "sheetsserver" when set, else Google's. */
    public static String getSheetsServer(Context context) {
        return getPreferences(context).getString("sheetsserver", GOOGLE_SHEETS_SERVER);
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("com.lordalix.linkus.app", Context.MODE_PRIVATE);
    }
}
