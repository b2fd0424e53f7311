/*
 * Wraps one private preferences file with String-only reads and writes, which the log-in and
 * profile screens use to pass values between themselves.
 */
package com.talteria.clogisticsdriver.localstorage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's stored values (user id, login position, job id), kept apart from the first-launch flag.
 */
public class SharedPref {
    /**
     * Every instance opens the same file by this name, so a value written through one instance can
     * be read through any other.
     */
    private static final String PREF_NAME = "CLOGISTICDRIVER";
    private SharedPreferences pref;

    public SharedPref(Context context) {
        pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Returns "" for a key that was never set.
     */
    public String getString(String key) {
        return pref.getString(key, "");
    }

    public void setString(String key, String value) {
        // commit writes to disk before returning, so a read straight after it sees the new value.
        pref.edit().putString(key, value).commit();
    }

    public void clearData() {
        // Removes every key in this file, including the stored user id. After this, getString
        // returns "" for all of them.
        pref.edit().clear().commit();
    }
}
