/*
 * Persists one first-launch flag in a private SharedPreferences file; the constructor opens the
 * file and keeps a single editor that every set call reuses.
 */
package com.talteria.clogisticsdriver.tutorial.localstorage;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefManager {
    int PRIVATE_MODE = Context.MODE_PRIVATE;
    private static final String PREF_NAME = "CLOGISTICDRIVER-WELCOME";
    private static final String IS_FIRST_TIME_LAUNCH = "IsFirstTimeLaunch";
    Context _context;
    SharedPreferences pref;
    SharedPreferences.Editor editor;
    public PrefManager(Context context){
        this._context = context;
        pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        editor = pref.edit();
    }

    public void setFirstTimeLaunch(boolean isFirstTime) {
        editor.putBoolean(IS_FIRST_TIME_LAUNCH, isFirstTime);
        // commit writes synchronously, and its success result is ignored.
        editor.commit();
    }

    public boolean isFirstTimeLaunch() {
        // Defaults to true, so any check made before a value is set reports a first launch.
        return pref.getBoolean(IS_FIRST_TIME_LAUNCH, true);
    }
}
