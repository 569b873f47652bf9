package com.lordalix.linkus.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * String values in the app's preferences file; an unset key reads as "error".
 */
public class svSharedPref {

    private final SharedPreferences mPreferences;

    public svSharedPref(Context context) {
        mPreferences = context.getSharedPreferences("com.lordalix.linkus.app", Context.MODE_PRIVATE);
    }

    public String getValue(String key) {
        return mPreferences.getString(key, "error");
    }

    public void update(String key, String value) {
        mPreferences.edit().putString(key, value).apply();
    }
}
