/*
 * Holds helpers shared across the app: applying the stored UI language, a case-folding string
 * comparator, a connectivity check that can warn with a dialog, localized weekday and month names
 * from zero-based indexes, and adding or deleting calendar events with a 15-minute reminder.
 * Calendar work reads the target calendar id, alarm flag and timezone from PreferencesManager. The
 * event id returned by addToCalendar is the value removeFromCalendar expects.
 * removeEpisodesFromCalendar reads such ids back from ShowsDatabase, deletes each event, then
 * clears that table.
 */
package com.talbevel.teevee.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.CalendarContract;

import com.talbevel.teevee.R;
import com.talbevel.teevee.domain.Bean;
import com.talbevel.teevee.storage.ShowsDatabase;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Locale;

/**
 * Utilities
 */
public class Util {

	/**
	 * Load user preferred UI language.
	 */
	public static void loadUILanguage(Activity activity){
		/* Get user's language. */
		Configuration config = activity.getBaseContext().getResources().getConfiguration(); 
		// The locale string comes from preferences; an empty string means no override, so the
		// device language stays in effect.
		PreferencesManager preferences = new PreferencesManager(activity);
		
		String lang = preferences.getLocale();
		if (!lang.equals("")){
			/* Update UI. */
			Locale locale = new Locale(lang);
			// Locale.setDefault changes the process-wide default, which affects formatting
			// everywhere. updateConfiguration then makes this activity's base resources resolve
			// strings in the chosen language.
			Locale.setDefault(locale); 
			config.locale = locale; 
			activity.getBaseContext().getResources().updateConfiguration(config, activity.getBaseContext().getResources().getDisplayMetrics());
		}
	}
	
	
	/**
	 * Both strings are lower-cased and run through the same chain of character substitutions
	 * before String.compareTo, so the order ignores case; for example "Lost" and "lost" compare as
	 * 0.
	 */
	public static Comparator<String> getStringComparator(){
		return new Comparator<String>(){
			@Override
			public int compare(String s1, String s2) {
				String s1w=s1.toLowerCase(), s2w=s2.toLowerCase();
				s1w=s1w.replace("\ufffd", "a"); s2w=s2w.replace("\ufffd", "a");
				s1w=s1w.replace("\ufffd", "a"); s2w=s2w.replace("\ufffd", "a");
				s1w=s1w.replace("\ufffd", "e"); s2w=s2w.replace("\ufffd", "e");
				s1w=s1w.replace("\ufffd", "e"); s2w=s2w.replace("\ufffd", "e");
				s1w=s1w.replace("\ufffd", "i"); s2w=s2w.replace("\ufffd", "i");
				s1w=s1w.replace("\ufffd", "i"); s2w=s2w.replace("\ufffd", "i");
				s1w=s1w.replace("\ufffd", "o"); s2w=s2w.replace("\ufffd", "o");
				s1w=s1w.replace("\ufffd", "o"); s2w=s2w.replace("\ufffd", "o");
				s1w=s1w.replace("\ufffd", "u"); s2w=s2w.replace("\ufffd", "u");
				s1w=s1w.replace("\ufffd", "u"); s2w=s2w.replace("\ufffd", "u");
				s1w=s1w.replace("\ufffd","a"); s2w=s2w.replace("\ufffd","a");
				s1w=s1w.replace("\ufffd","o"); s2w=s2w.replace("\ufffd","o");
				s1w=s1w.replace("\ufffd","a"); s2w=s2w.replace("\ufffd","a");
				s1w=s1w.replace("\ufffd","e"); s2w=s2w.replace("\ufffd","e");
				s1w=s1w.replace("\ufffd","o"); s2w=s2w.replace("\ufffd","o");
				return s1w.compareTo(s2w);
			}
		};
	}
	
    /**
     * Detects whether Internet is available or not.
     * 	    
     * @param activity
     * 			the activity.
     * @param showWarning
     * 			whether to show a dialog when there is no connection.
     *         
     * @return true if Internet is available or false
     * otherwise.
     */
    public static boolean hasInternet(Activity activity, boolean showWarning) {
		// Stays false unless an active, connected network is found.
		boolean hasInternet = false;

		// First, check if we have connectivity
		ConnectivityManager connMgr = (ConnectivityManager) activity
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null when no network is active, so the null check must come
		// before isConnected.
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		if (networkInfo != null && networkInfo.isConnected()) {
			hasInternet = true;
		}

		// No internet connection.
		else	
		{
			// Without a warning request, returns at once and no dialog is built.
			if (!showWarning) return false;
			
			// The dialog's button has a null listener, so it only dismisses. The method still
			// returns false after showing it.
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setTitle(activity.getString(R.string.error))
					.setMessage(activity.getString(R.string.needInternet))
					.setPositiveButton("Ok", null)
					.setIcon(R.drawable.ic_menu_info_details).show();
		}

		return hasInternet;
	}
      
    /**
     * Uses 0 for Sunday through 6 for Saturday, the same numbering as Date.getDay; any other value
     * returns null.
     */
    public static String getWeekDay(Activity activity, int day){
        String weekDay = null;

    	switch(day){
    		case 0: weekDay = activity.getString(R.string.sunday); break;
    		case 1: weekDay = activity.getString(R.string.monday); break;
    		case 2: weekDay = activity.getString(R.string.tuesday); break;
    		case 3: weekDay = activity.getString(R.string.wednesday); break;
    		case 4: weekDay = activity.getString(R.string.thursday); break;
    		case 5: weekDay = activity.getString(R.string.friday); break;
    		case 6: weekDay = activity.getString(R.string.saturday); break;
    	}
    	
    	return weekDay;
    }

    /**
     * Uses 0 for January through 11 for December, the same numbering as Date.getMonth; any other
     * value returns null.
     */
    public static String getMonth(Activity activity, int month){
        String monthVal = null;

    	switch(month){
    		case 0: monthVal = activity.getString(R.string.january); break;
    		case 1: monthVal = activity.getString(R.string.february); break;
    		case 2: monthVal = activity.getString(R.string.march); break;
    		case 3: monthVal = activity.getString(R.string.april); break;
    		case 4: monthVal = activity.getString(R.string.may); break;
    		case 5: monthVal = activity.getString(R.string.june); break;
    		case 6: monthVal = activity.getString(R.string.july); break;
    		case 7: monthVal = activity.getString(R.string.august); break;
    		case 8: monthVal = activity.getString(R.string.september); break;
    		case 9: monthVal = activity.getString(R.string.october); break;
    		case 10: monthVal = activity.getString(R.string.november); break;
    		case 11: monthVal = activity.getString(R.string.december); break;
    	}
    	
    	return monthVal;
    }

    // Add an entry to the calendar
    public static long addToCalendar(Context ctx, String name, long startDate, long endDate)
    {
        ContentResolver cr = ctx.getContentResolver();
        
        // Get calendar to use
		PreferencesManager preferences = new PreferencesManager(ctx); 
		// A stored id of -1 means no default calendar was chosen. Returning 0 then signals that no
		// event was created, the same value used when an insert fails.
		int calid = preferences.getDefaultCalendarId();
        if(calid == -1)
            return 0;
        
        // Create Calendar event
        ContentValues cv = new ContentValues();
        // These raw column names are only used by the pre-Ice Cream Sandwich branch; the newer
        // branch builds its own values.
        cv.put("calendar_id", calid);
        cv.put("title", name);
        cv.put("dtstart", startDate);
        cv.put("hasAlarm",preferences.getCalendarAlarm());
        cv.put("dtend", endDate);

      	// Use CalendarContract on newer platforms
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            ContentValues values = new ContentValues();
            values.put(CalendarContract.Events.DTSTART, startDate);
            values.put(CalendarContract.Events.DTEND, endDate);
            values.put(CalendarContract.Events.TITLE, name);
            values.put(CalendarContract.Events.CALENDAR_ID, calid);
            values.put(CalendarContract.Events.HAS_ALARM,preferences.getCalendarAlarm());
            values.put(CalendarContract.Events.EVENT_TIMEZONE, preferences.getTimezone());
            
            // On success the provider returns the new row's URI, whose last path segment is the
            // numeric event id; for example .../events/42 yields 42.
            Uri newEvent = cr.insert(CalendarContract.Events.CONTENT_URI, values);
            // A null Uri means the insert failed; this returns 0 just like the older branch.
            if (newEvent == null)
                return 0;
            
            // Get the event ID that is the last element in the Uri
            long id = Long.parseLong(newEvent.getLastPathSegment());
            
            // Reminders
            ContentValues eventValues = new ContentValues();
            eventValues.put(CalendarContract.Reminders.EVENT_ID, id);
            eventValues.put(CalendarContract.Reminders.METHOD,CalendarContract.Reminders.METHOD_ALERT);
            // The reminder fires 15 minutes before dtstart as an on-device alert.
            eventValues.put(CalendarContract.Reminders.MINUTES, 15);
            
            // The reminder insert's result is not checked, so the event id is returned even if no
            // reminder row was created.
            cr.insert(CalendarContract.Reminders.CONTENT_URI,eventValues);
            
            return id;
        }  else 
        	{
        		
        	// Platforms before Froyo expose the calendar under a different provider authority, so
        	// the URI is chosen by SDK level.
        	Uri newEvent;
            // Insert the event
        	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
            	newEvent = cr.insert(Uri.parse("content://com.android.calendar/events"), cv);
        	else
        		newEvent = cr.insert(Uri.parse("content://calendar/events"), cv);
            if(newEvent == null)
                return 0;
            // Get the event ID that is the last element in the Uri
            long id = Long.parseLong(newEvent.getLastPathSegment());
            //
            // Add a reminder
            //
            ContentValues eventValues = new ContentValues();
       		// These raw names match the Reminders columns used in the newer branch.
       		eventValues.put("event_id", id);
            // METHOD_DEFAULT   = -1;
            // METHOD_ALERT     =  1;
       		// METHOD_EMAIL     =  2;
       		// METHOD_SMS       =  3;
       		eventValues.put("method", 1);
       		eventValues.put("minutes", 15);
       		// Get URI to use
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
       			cr.insert(Uri.parse("content://com.android.calendar/reminders"), eventValues);
       		else
    			cr.insert(Uri.parse("content://calendar/reminders"), eventValues);
            // Returns the event id parsed from the URI, just like the newer branch.
            return id;
        }
    }
    
	/**
	 * True whenever a calendar id other than -1 is stored, matching the check in addToCalendar.
	 */
	public static boolean hasDefaultCalendar(Context ctx) {
		PreferencesManager preferences = new PreferencesManager(ctx); 
		return (preferences.getDefaultCalendarId() != -1);
	}

    // Remove an entry from the calendar
    public static void removeFromCalendar(Context ctx, long id)
    {
        ContentResolver cr = ctx.getContentResolver();
        
        // Get the calendar's URI
        Uri CALENDAR_URI;
        // Uses the same authority choice as the pre-Ice Cream Sandwich insert path. On newer
        // platforms com.android.calendar is also the authority of CalendarContract, so ids from
        // either insert branch resolve here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
    	   CALENDAR_URI = Uri.parse("content://com.android.calendar/events");
        else
            CALENDAR_URI = Uri.parse("content://calendar/events");
        
        // Delete the event
        Uri uri = ContentUris.withAppendedId(CALENDAR_URI, id);
        // The delete result is ignored, so an id whose event no longer exists passes silently.
        cr.delete(uri, null, null);

    }
    
    public static void removeEpisodesFromCalendar(Context ctx){
		PreferencesManager preferences = new PreferencesManager(ctx); 

        // Does nothing unless calendar sync is enabled in preferences.
        if (preferences.getSyncWithCalendar()){
	    	ShowsDatabase myDbHelper = ShowsDatabase.getInstance(ctx);
			ArrayList<Bean.ShowInCalendar> shows = myDbHelper.getShowsInCalendar();
			for (Bean.ShowInCalendar s : shows){
				// The stored calendarId is a string. A non-numeric value throws
				// NumberFormatException here, which stops the loop before the table is cleared.
				Util.removeFromCalendar(ctx.getApplicationContext(), Long.parseLong(s.calendarId));
			}
			
			// Clears the table only after every stored event has been deleted, so no row is
			// dropped while its event still exists.
			myDbHelper.clearShowsInCalendar();
    		myDbHelper.close();
		}
    }
}
