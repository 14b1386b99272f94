/*
 * Shows the app's settings screen, inflated from an XML resource and backed by a named preference
 * file, and keeps each row's summary text and enabled state in step with the values read through
 * PreferencesManager. onCreate attaches a change or click listener to each row it looks up. Most
 * listeners copy the new value into PreferencesManager. Some also reschedule background updates,
 * open other screens, or relaunch this activity through onRestart so every summary is rebuilt.
 * Turning on calendar sync runs setDefaultCalendar, which queries the device calendars, keeps
 * their ids and names in the fields, and lets the user pick one from a dialog whose result is
 * saved and then shown by updateCalendarName.
 */
package com.talbevel.teevee.ui;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.provider.CalendarContract;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockPreferenceActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.analytics.tracking.android.EasyTracker;
import com.talbevel.teevee.R;
import com.talbevel.teevee.util.AnimationUtil;
import com.talbevel.teevee.util.ChangeLog;
import com.talbevel.teevee.util.PreferencesManager;
import com.talbevel.teevee.util.UpdateManager;
import com.talbevel.teevee.util.Util;

/**
 * 
 * PreferencesActivity is the view containing the app wide preferences. Most  
 * app settings are managed from here.
 *
 */

public class PreferencesActivity extends SherlockPreferenceActivity {

	/**
	 * Wrapper through which the listeners read and write each setting. It is created in onCreate
	 * before any summary is filled in, so the summary helpers depend on it.
	 */
	PreferencesManager preferences;

	/**
	 * Scratch buffers sized to the calendar query's row count. Rows whose name is null are
	 * skipped, so only the first i slots get filled.
	 */
	int[] calIds;
	/**
	 * Trimmed copies of the filled slots, kept as fields because the dialog's click listener reads
	 * them after setDefaultCalendar has returned. calIdsFinal[k] is the id of the calendar shown
	 * as calNamesFinal[k].
	 */
	int[] calIdsFinal;
	String[] calNames;
	String[] calNamesFinal;
	AnimationUtil mAnimationUtil;
	
	
	/** 
	 * Called when the activity is first created.
	 * Loads the previously selected preferences and displays the current settings
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		// The theme must be set before super.onCreate so that every view inflated afterwards, the
		// action bar included, uses it.
		setTheme(R.style.Theme_Sherlock_Light);
		super.onCreate(savedInstanceState);
		
		Util.loadUILanguage(PreferencesActivity.this); //Check which language to display the app in
		
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// Naming the file before addPreferencesFromResource makes the inflated rows read and
		// persist their values in that file rather than the default one.
		getPreferenceManager().setSharedPreferencesName("teevee_preferences");
		addPreferencesFromResource(R.xml.preferences);
		
		mAnimationUtil = new AnimationUtil(this);
		
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		
		preferences = new PreferencesManager(this);		

		// With false, the XML defaults are applied only the first time, so values already chosen
		// are not overwritten.
		PreferenceManager.setDefaultValues(this, R.xml.preferences, false);
		
		// These values are captured once and later compared with new selections to decide whether
		// a restart or warning is needed. They stay as read at creation until the activity is
		// relaunched.
		final String currentDayFilter = preferences.getDayFilter();
		updateDayFilterSummary(currentDayFilter);		
		
		final String currentTimezone = preferences.getTimezone();
		updateTimeZoneSummary(currentTimezone);

		final String currentLanguage = preferences.getLocale();
		updateLanguageSummary(currentLanguage);
		
		final String currentWidgetTheme = preferences.getWidgetTheme();
		updateWidgetThemeSummary(currentWidgetTheme);
		
		updateCalendarName();
		
		final Context activity = this;
		//Create the calendar sync option preference
		getPreferenceManager().findPreference("syncWithCalendar").setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// For a checkbox newValue is a Boolean, so equals(true) compares it with an
				// autoboxed TRUE.
				if (newValue.equals(true)) {
					// This opens the calendar picker. If the user cancels it, the cancel listener
					// unchecks the box and disables calendarAlarm again. Without calendars to
					// query, the box stays unchecked.
					if (!setDefaultCalendar(activity)) {
						// Returning false rejects the change, so the box stays unchecked.
						// setDefaultCalendar returns false only when the query yields no cursor.
						// When the query returns zero rows it returns true without a dialog, so
						// the box is checked and the summary keeps its default text.
						return false;
					}
					// Reached as soon as the dialog is shown, before the user picks. The choice
					// itself is saved later by the dialog's click listener.
					preferences.setSyncChanged(true);
					getPreferenceManager().findPreference("calendarAlarm").setEnabled(true);
				}
				else {
					preferences.setSyncChanged(false);	
					// Turning sync off removes the app's episodes from the calendar, then clears
					// the stored name so updateCalendarName falls back to the generic summary.
					Util.removeEpisodesFromCalendar(activity);
					preferences.setCalendarName("");
					updateCalendarName();
					getPreferenceManager().findPreference("calendarAlarm").setEnabled(false);
				}
				return true;
			}
		});
		
		CheckBoxPreference checkbox_24hour = (CheckBoxPreference) getPreferenceManager().findPreference("24hour_format");
		// Sets the box from the value PreferencesManager reports, which the listener below keeps
		// updated.
		checkbox_24hour.setChecked(preferences.get24HourFormat());
		getPreferenceManager().findPreference("24hour_format").setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				if (newValue.equals(true)) {
					preferences.set24HourFormat(true);
				}
				else {
					preferences.set24HourFormat(false);
				}
				return true;
			}
		});
		
		// The alarm option is usable only while calendar sync is checked. The sync listener
		// toggles it afterwards.
		getPreferenceManager().findPreference("calendarAlarm").setEnabled(((CheckBoxPreference)getPreferenceManager().findPreference("syncWithCalendar")).isChecked());
		getPreferenceManager().findPreference("calendarAlarm").setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// Reads the stored sync flag rather than the checkbox, so the alarm change is
				// refused with a toast whenever that flag is off.
				boolean calSync = preferences.getSyncWithCalendar();
				
				/*Reject the change if the sync option is off*/
				if(!calSync) {
					Toast.makeText(activity, getString(R.string.enablesync), Toast.LENGTH_LONG).show();
					return false;
				}
				else {
					return true;
				}
			}
		});
		
		PreferenceScreen support_us = (PreferenceScreen) getPreferenceManager().findPreference("support_us");
		support_us.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				// Each click opens another screen and plays the shared transition animation.
				// Returning true marks the click as handled.
				Intent i = new Intent(PreferencesActivity.this, BillingActivity.class);
		        startActivity(i);
		        mAnimationUtil.doActivityTransitionAnimation();
				return true;
			}
		});
		
		PreferenceScreen about_us = (PreferenceScreen) getPreferenceManager().findPreference("about_us");
		about_us.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				Intent i = new Intent(PreferencesActivity.this, AboutActivity.class);
		        startActivity(i);
		        mAnimationUtil.doActivityTransitionAnimation();
				return true;
			}
		});
		
		getPreferenceManager().findPreference("dayFilter").setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// The changed flag is raised only when the new value differs from the one read at
				// creation, e.g. 7Days to 30Days. The screen is relaunched in either case so the
				// summary is rebuilt.
				if (!newValue.toString().equals(currentDayFilter)) {
					preferences.setDayFilterChanged(true);
				}
				onRestart();
				return true;
			}
		});
		
		getPreferenceManager().findPreference("timeZone").setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// The screen is relaunched every time so updateTimeZoneSummary runs again with the
				// stored value.
				onRestart();
				return true;
			}
		});
		
		getPreferenceManager().findPreference("Locale").setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// Relaunches only on an actual language change, so loadUILanguage in onCreate can
				// apply it.
				if (!newValue.toString().equals(currentLanguage)) {
					onRestart();
				}
				return true;
			}
		});
		
		getPreferenceManager().findPreference("WidgetTheme").setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// A differing theme shows a warning dialog, and the relaunch waits for its Ok
				// button. The summary below is updated at once in every case.
				if (!newValue.toString().equals(currentWidgetTheme)) {
				
				new AlertDialog.Builder(PreferencesActivity.this)
				.setTitle(getString(R.string.warning))
				.setMessage(getString(R.string.pleaseupdatewidget))
				.setIcon(R.drawable.ic_menu_info_details)
				.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						onRestart();
					}
				}).show();
				
				}
				updateWidgetThemeSummary(newValue.toString());
				return true;
			}
		});
		
		final CheckBoxPreference backgroundUpdateEnabled = (CheckBoxPreference) getPreferenceManager().findPreference("backgroundUpdateEnabled");
		backgroundUpdateEnabled.setChecked(preferences.getBackgroundUpdateEnabled());
		
		final ListPreference updateIntervals = (ListPreference) getPreferenceManager().findPreference("updateInterval");
		// The interval list is enabled only while background updates are checked, and the listener
		// below flips both together.
		updateIntervals.setEnabled(backgroundUpdateEnabled.isChecked());
		
		backgroundUpdateEnabled.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				if (newValue.equals(true)) {
					preferences.setBackgroundUpdateEnabled(true);
					getPreferenceManager().findPreference("updateInterval").setEnabled(true);
					// A new UpdateManager is created for each change. Enabling schedules the
					// background update and disabling cancels it.
					UpdateManager um = new UpdateManager(activity);
					um.setUpBackgroundUpdate();
				}
				else {
					preferences.setBackgroundUpdateEnabled(false);
					getPreferenceManager().findPreference("updateInterval").setEnabled(false);
					UpdateManager um = new UpdateManager(activity);
					um.cancelBackgroundUpdate();
				}
				return true;
			}
		});
		
		final ListPreference updateInterval = (ListPreference) findPreference("updateInterval");
		// The stored long is turned into a string so it can match one of the list's entry values.
		// If it matches none, getEntry yields null and the summary is blank.
		updateInterval.setValue(preferences.getUpdateInterval() + "");
		updateInterval.setSummary(updateInterval.getEntry());
		updateInterval.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

			public boolean onPreferenceChange(Preference preference, Object o) {
				// The summary is looked up by the index of the new value among the entry values,
				// so the third value gives the third entry label. The value must parse as a long
				// for setUpdateInterval, and setUpBackgroundUpdate is called only after it is
				// saved.
				preference.setSummary(updateInterval.getEntries()[updateInterval.findIndexOfValue(o.toString())]);
				preferences.setUpdateInterval(Long.parseLong(o.toString()));
				updateInterval.setValue(o.toString());
				UpdateManager um = new UpdateManager(activity);
				um.setUpBackgroundUpdate();
				return true;
			}
			
		});
		
		final CheckBoxPreference notifyScheduledEpisodes = (CheckBoxPreference) getPreferenceManager().findPreference("notifyScheduledEpisodes");
		notifyScheduledEpisodes.setChecked(preferences.getNotifyScheduledEpisodes());
		notifyScheduledEpisodes.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				if (newValue.equals(true)) {
					preferences.setNotifyScheduledEpisodes(true);
				}
				else {
					preferences.setNotifyScheduledEpisodes(false);
				}
				return true;
			}
		});
		
		getPreferenceManager().findPreference("version").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			public boolean onPreferenceClick(
					Preference preference) {
				// Clicking the version row shows the full change log dialog.
				ChangeLog cl = new ChangeLog(PreferencesActivity.this);
				cl.getFullLogDialog().show();
				return true;
			}
		});
			
		updateVersion();
	}
	
	public void updateVersion() {
		// Reads the version from the default shared preferences, not the named file set in
		// onCreate. An absent key gives an empty summary.
		String version = PreferenceManager.getDefaultSharedPreferences(this).getString("PREFS_VERSION_KEY", "");
		getPreferenceManager().findPreference("version").setSummary(version);
	}
	
	/**
	 * Updates the summary text of the day filter preference
	 * @param dayFilter String determining the currently selected DayFilter preference
	 */
	private void updateDayFilterSummary(String dayFilter) {
		// Maps each stored filter code to a label. For example, 3Days yields the currently string,
		// a colon and the show3daysago text. An unmatched code leaves the summary unchanged.
		if (dayFilter.equals("0Days")) {
			getPreferenceManager().findPreference("dayFilter").setSummary(getString(R.string.currently)+": "+getString(R.string.showfromtoday));
		}
		else if (dayFilter.equals("3Days")) {
			getPreferenceManager().findPreference("dayFilter").setSummary(getString(R.string.currently)+": "+getString(R.string.show3daysago));						
		}
		else if (dayFilter.equals("7Days")) {
			getPreferenceManager().findPreference("dayFilter").setSummary(getString(R.string.currently)+": "+getString(R.string.showlastweek));						
		}
		else if (dayFilter.equals("14Days")) {
			getPreferenceManager().findPreference("dayFilter").setSummary(getString(R.string.currently)+": "+getString(R.string.showlast2weeks));						
		}
		else if (dayFilter.equals("30Days")) {
			getPreferenceManager().findPreference("dayFilter").setSummary(getString(R.string.currently)+": "+getString(R.string.showlastmonth));						
		}
		else if (dayFilter.equals("90Days")) {
			getPreferenceManager().findPreference("dayFilter").setSummary(getString(R.string.currently)+": "+getString(R.string.showlast3months));						
		}
		else if (dayFilter.equals("365Days")) {
			getPreferenceManager().findPreference("dayFilter").setSummary(getString(R.string.currently)+": "+getString(R.string.showlastyear));						
		}
	}
	
	/**
	 * Updates the summary text of the widget theme preference
	 * @param widgetTheme String determining the currently selected widget theme
	 */
	private void updateWidgetThemeSummary(String widgetTheme) {
		// Same pattern as the day filter: Theme0 to Theme3 each map to a label, and any other
		// value leaves the summary as it was.
		if (widgetTheme.equals("Theme0")) {
			getPreferenceManager().findPreference("WidgetTheme").setSummary(getString(R.string.currently)+": "+getString(R.string.whiteletters));
		}
		else if (widgetTheme.equals("Theme1")) {
			getPreferenceManager().findPreference("WidgetTheme").setSummary(getString(R.string.currently)+": "+getString(R.string.blackletters));						
		}
		else if (widgetTheme.equals("Theme2")) {
			getPreferenceManager().findPreference("WidgetTheme").setSummary(getString(R.string.currently)+": "+getString(R.string.whitelettersblackbg));						
		}
		else if (widgetTheme.equals("Theme3")) {
			getPreferenceManager().findPreference("WidgetTheme").setSummary(getString(R.string.currently)+": "+getString(R.string.blackletterswhitebg));						
		}
	}
	
	/**
	 * Updates the summary text of the language preference
	 * @param locale String determining the currently selected UI language
	 */
	private void updateLanguageSummary(String locale) {
		// Covers six language codes. An unlisted code leaves the summary as the XML or an earlier
		// call set it.
		if (locale.equals("en")) {
			getPreferenceManager().findPreference("Locale").setSummary(getString(R.string.currently)+": "+getString(R.string.english));
		}
		else if (locale.equals("fr")) {
			getPreferenceManager().findPreference("Locale").setSummary(getString(R.string.currently)+": "+getString(R.string.french));						
		}
		else if (locale.equals("de")) {
			getPreferenceManager().findPreference("Locale").setSummary(getString(R.string.currently)+": "+getString(R.string.deutsch));						
		}
		else if (locale.equals("es")) {
			getPreferenceManager().findPreference("Locale").setSummary(getString(R.string.currently)+": "+getString(R.string.spanish));						
		}
		else if (locale.equals("it")) {
			getPreferenceManager().findPreference("Locale").setSummary(getString(R.string.currently)+": "+getString(R.string.italian));						
		}
		else if (locale.equals("pt")) {
			getPreferenceManager().findPreference("Locale").setSummary(getString(R.string.currently)+": "+getString(R.string.portuguese));						
		}
	}
	
	/**
	 * Updates the summary text of the timezone preference
	 * @param timeZone String determining the currently selected timezone
	 */
	private void updateTimeZoneSummary(String timeZone) {
		// The stored timezone is shown as is, with no lookup.
		getPreferenceManager().findPreference("timeZone").setSummary(getString(R.string.currently)+": "+timeZone);
	}
	
	/**
	 * Updates the summary text of the calendar sync preference
	 */
	private void updateCalendarName() {

		// An empty stored name means no calendar is chosen, so the generic sync description is
		// shown instead of a name.
		String name = preferences.getCalendarName();
		
		/* Is there a calendar selected? */
		if(name.equalsIgnoreCase("")) {
			getPreferenceManager().findPreference("syncWithCalendar").setSummary(getString(R.string.preferences_calendarsync_summary)); 
		}
		
		/* Change the summary to the selected calendar */
		else {
			getPreferenceManager().findPreference("syncWithCalendar").setSummary(getString(R.string.currently)+": "+name);
		}
	}
	
	
	/**
	 * Displays an AlertDialog with the available calendars on the device to let the user
	 * choose which calendar to sync with.
	 * @param ctx Activity context needed to display the dialog
	 * @return False if the calendars could not be queried
	 */
	private boolean setDefaultCalendar(Context ctx) {
		
		final Context dialogContext = ctx;
		
		// The provider URI and name column depend on the platform version. In every branch, column
		// 0 is the id and column 1 the name, which the loop below relies on.
		ContentResolver cr = ctx.getContentResolver();
		Cursor cursor;
		
		/* Use the appropriate content provider based on the platform version*/
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) cursor = cr.query(CalendarContract.Calendars.CONTENT_URI, new String[]{ CalendarContract.Calendars._ID, CalendarContract.Calendars.NAME}, null, null, null);
		else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) cursor = cr.query(Uri.parse("content://com.android.calendar/calendars"), new String[]{"_id", "displayname"}, null, null, null);
		else cursor = cr.query(Uri.parse("content://calendar/calendars"), new String[]{"_id", "displayname"}, null, null, null);
		
		// A null cursor means the provider could not be queried. The user is told, and false makes
		// the caller reject the checkbox change.
		if (cursor == null) {
			Toast.makeText(dialogContext, getString(R.string.nocalendar), Toast.LENGTH_LONG).show();
			return false;
		}
		
		// With no rows, no dialog is shown and true is returned.
		if (cursor.getCount()==0) {
			cursor.close();
			return true;
		}
		
		// Buffers are sized for every row, and i counts only rows with a non-null name. For
		// example, three rows whose second name is null fill slots 0 and 1 and end with i equal to
		// 2.
		calNames = new String[cursor.getCount()];
		calIds = new int[cursor.getCount()];
		int i = 0;
		while (cursor.moveToNext()) {
			String nameTest = cursor.getString(1);
			if(nameTest!=null){
				calIds[i] = cursor.getInt(0);
				calNames[i] = nameTest;
				i++;
			}
		}
		cursor.close();
		
		// The trimmed arrays hold just the first i entries, so the dialog's position which indexes
		// both arrays in step.
		calNamesFinal = new String[i];
		calIdsFinal = new int[i];
		for(int j = 0; j<i; j++) {
			calNamesFinal[j] = calNames[j];
			calIdsFinal[j] = calIds[j];
		}
		
		/* Display a single-choice list of the calendars to choose from*/
		AlertDialog.Builder builder = new AlertDialog.Builder(dialogContext);
		// -1 preselects nothing. Picking a row saves its id and name, closes the dialog and
		// refreshes the summary. Dismiss does not count as a cancel, so the cancel listener below
		// does not run then.
		builder.setSingleChoiceItems(calNamesFinal, -1, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				PreferencesManager preferences = new PreferencesManager(dialogContext);
				preferences.setDefaultCalendarId(calIdsFinal[which]);
				preferences.setCalendarName(calNamesFinal[which]);
				System.out.println("Fetched ID "+calIdsFinal[which]+" in position "+which+".");
				dialog.dismiss();
				updateCalendarName();
			}
	    });	                    

		/* User cancelled the dialog; don't sync and set the checkbox to false */
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			// Runs when the dialog is cancelled, e.g. by back or a tap outside. It undoes the sync
			// that the checkbox listener had already accepted.
			public void onCancel(DialogInterface dialog) {
				((CheckBoxPreference) getPreferenceManager().findPreference("syncWithCalendar")).setChecked(false);
				((CheckBoxPreference) getPreferenceManager().findPreference("calendarAlarm")).setEnabled(false);
				preferences.setSyncChanged(false);
				preferences.setCalendarName("");
			}
		});
		builder.create().show();
		
		// True is returned as soon as the dialog is shown, before any choice is made.
		return true;
	}

	/**
	 * Closes this activity and starts it again to confirm the new settings.
	 */
	@Override
	public void onRestart() {
		// Finishes this instance and starts a fresh one, so onCreate reruns and every summary and
		// captured value is rebuilt. The framework also calls this when the activity comes back
		// from being stopped, such as after the billing or about screen, so those returns recreate
		// the screen too.
		super.onRestart();
		finish();
		Intent intent = new Intent(this, PreferencesActivity.class);
	    startActivity(intent);
	}
	
	@Override
	public void onBackPressed() {
		// Finishes without calling super, so the custom transition animation plays after closing.
		finish();
		mAnimationUtil.doActivityTransitionAnimation();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false keeps the options menu from being shown.
		return false;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only the action bar's home button is handled, and it closes the screen like back. True
		// is returned for every item.
		switch (item.getItemId()) {	
		case android.R.id.home:
			this.finish();
			mAnimationUtil.doActivityTransitionAnimation();
			break;
		}

		return true;
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Paired with activityStop in onStop so analytics records when this screen is visible.
		EasyTracker.getInstance().activityStart(this);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance().activityStop(this);
	}
	
}
