package com.talbevel.teevee.util;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Additional functionality for Date formatting
 *
 */
public class DateUtil {
    /**
     * Access the user preferences and saved data
     */
    PreferencesManager mPreferencesManager;
    
    /**
     * The default constructor
     * @param ctx The application context
     */
    public DateUtil(Context ctx) {
        mPreferencesManager = new PreferencesManager(ctx);
    }
    
    /**
     * Formats a Date object to hh:mm aa if 12hours time is used or HHhmm if 24hours time is used
     * @param dt The date to be formatted
     * @return The time as a string hh:mm aa (12hours) or HHhmm (24hours)
     */
    public String formatTime (Date dt) {
        // A new formatter is made per call rather than sharing a SimpleDateFormat, which is not
        // thread-safe.
        SimpleDateFormat sdf;
        // The preference is read on every call, so a change applies to the next formatting. 21:05
        // gives "21h05" or "09:05 PM"; Locale.US keeps the AM/PM markers in English.
        if(mPreferencesManager.get24HourFormat()){
            sdf = new SimpleDateFormat("HH'h'mm", Locale.US);
        }else{
            sdf = new SimpleDateFormat("hh':'mm aa", Locale.US);
        }
        return sdf.format(dt);
    }
}
