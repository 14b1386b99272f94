/*
 * Keeps app settings and state flags in one private SharedPreferences file named by PREFS_NAME,
 * through typed getter and setter pairs that each use their own key. Every setter opens an editor,
 * writes one value and calls commit(), which writes to storage before returning and so blocks the
 * calling thread. Getters return a fixed default while a key has never been written.
 * getErrorOccurred also deletes its value, so each stored error is handed out once. Instances
 * built from the same app share the same file, so a value committed through one is read by the
 * others.
 */
package com.talbevel.teevee.util;

import android.app.AlarmManager;
import android.content.Context;
import android.content.SharedPreferences;

import com.talbevel.teevee.domain.Enums;

public class PreferencesManager {

	private static final String PREFS_NAME = "teevee_preferences";
	/**
	 * These strings are the persisted keys. Changing one leaves values saved under the old key
	 * unread, and the getter falls back to its default.
	 */
	private static final String DAY_FILTER_CHANGED = "dayFilterChanged";
	private static final String SYNC_CHANGED = "syncChanged";
	private static final String MY_SHOWS_CHANGED = "myShowsChanged";
	private static final String TIMEZONE_CHANGED = "timeZoneChanged";
	private static final String SYNC_WITH_CALENDAR = "syncWithCalendar";
	private static final String TIMEZONE = "timeZone";
	private static final String DAY_FILTER = "dayFilter";
    /**
     * Holds a date string, separate from LAST_UPDATE_IN_MILIS, which holds a long. Different
     * setters write the two, and neither updates the other.
     */
    private static final String LAST_UPDATE = "LastCalendarUpdate";
    private static final String FIRST_USE = "firstUse";
    private static final String LOCALE = "Locale";
    private static final String WIDGET_THEME = "WidgetTheme";
    private static final String CALENDAR_NAME = "calendarName";
    private static final String DEFAULT_CALENDAR_ID = "defaultCalendarID";
    private static final String CALENDAR_ALARM = "calendarAlarm";
    private static final String SUPPORT_LEVEL = "supportLevel";
    private static final String THANKED_FOR_BRONZE_SUPPORT = "thanked_bronze_support";
    private static final String THANKED_FOR_PLATINIUM_SUPPORT = "thanked_platinium_support";
    private static final String THANKED_FOR_GOLD_SUPPORT = "thanked_gold_support";
    private static final String TWITTER_USERNAME_SENT = "twitterUsernameSent";
    private static final String TWITTER_USERNAME = "twitterUsername";
    private static final String USER_EMAIL_SENT = "emailSent";
    private static final String USER_EMAIL = "email";
    private static final String LAST_UPDATE_IN_MILIS = "last_update_milis";
    private static final String UPDATE_INTERVAL = "update_interval";
    private static final String BACKGROUND_UPDATE_ENABLED = "background_update_enabled";
    private static final String NOTIFY_SCHEDULED_EPISODES = "notify_scheduled_episodes";
    private static final String ERROR_OCCURRED = "error_occurred";
    private static final String HOUR_FORMAT_24 = "24_hour_format";

	/**
	 * A null default lets getLastUpdateDate report that no date has been saved yet.
	 */
	private static final String LAST_UPDATE_DEFAULT = null;
	private static final String DAY_FILTER_DEFAULT = "0Days";
	/**
	 * getTimezone returns this empty string until setTimezone stores a value.
	 */
	private static final String TIMEZONE_DEFAULT = "";
    private static final String WIDGET_THEME_DEFAULT = "Theme0";

    /**
     * 12 hours in milliseconds.
     */
    private static final long DEFAULT_UPDATE_INTERVAL = AlarmManager.INTERVAL_HALF_DAY;

	/**
	 * Assigned once in the constructor and read by every accessor.
	 */
	SharedPreferences preferences;
	
	public PreferencesManager(Context ctx) {
        // MODE_PRIVATE makes the file accessible only to this app.
        preferences = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
	
	/**
	 * Returns null until setLastUpdateDate has stored a value.
	 */
	public String getLastUpdateDate() {
        return preferences.getString(LAST_UPDATE, LAST_UPDATE_DEFAULT);
    }
    public void setLastUpdateDate(String date) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(LAST_UPDATE, date);
        editor.commit();
    }
    
	
	/**
	 * The *Changed flags default to false. Nothing in this class clears them on read; they change
	 * only when a setter writes a new value.
	 */
	public boolean getDayFilterChanged() {
        return preferences.getBoolean(DAY_FILTER_CHANGED, false);
    }
    public void setDayFilterChanged(boolean changed) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(DAY_FILTER_CHANGED, changed);
        editor.commit();
    }
    
    public boolean getSyncChanged() {
        return preferences.getBoolean(SYNC_CHANGED, false);
    }
    public void setSyncChanged(boolean changed) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(SYNC_CHANGED, changed);
        editor.commit();
    }

    public boolean getMyShowsChanged() {
        return preferences.getBoolean(MY_SHOWS_CHANGED, false);
    }
    public void setMyShowsChanged(boolean changed) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(MY_SHOWS_CHANGED, changed);
        editor.commit();
    }
    
    /**
     * Calendar sync stays off until it is explicitly enabled.
     */
    public boolean getSyncWithCalendar() {
        return preferences.getBoolean(SYNC_WITH_CALENDAR, false);
    }
    public void setSyncWithCalendar(boolean sync) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(SYNC_WITH_CALENDAR, sync);
        editor.commit();
    }
    
    public boolean getTimezoneChanged() {
        return preferences.getBoolean(TIMEZONE_CHANGED, false);
    }
    public void setTimezoneChanged(boolean changed) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(TIMEZONE_CHANGED, changed);
        editor.commit();
    }
    
    public String getTimezone() {
        return preferences.getString(TIMEZONE, TIMEZONE_DEFAULT);
    }
    public void setTimezone(String timezone) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(TIMEZONE, timezone);
        editor.commit();
    }
    
    public String getDayFilter() {
        return preferences.getString(DAY_FILTER, DAY_FILTER_DEFAULT);
    }
    public void setDayFilter(String dayfilter) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(DAY_FILTER, dayfilter);
        editor.commit();
    }
    
    /**
     * Defaults to true, so a fresh install reports first use until setIsFirstUse(false) is
     * committed.
     */
    public boolean getIsFirstUse() {
        return preferences.getBoolean(FIRST_USE, true);
    }
    public void setIsFirstUse(boolean firstUse) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(FIRST_USE, firstUse);
        editor.commit();
    }

    /**
     * Returns an empty string until a locale has been stored.
     */
    public String getLocale() {
        return preferences.getString(LOCALE, "");
    }
    public void setLocale(String locale) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(LOCALE, locale);
        editor.commit();
    }
    public String getWidgetTheme() {
        return preferences.getString(WIDGET_THEME, WIDGET_THEME_DEFAULT);
    }
    public void setWidgetTheme(String theme) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(WIDGET_THEME, theme);
        editor.commit();
    }
    public String getCalendarName() {
        return preferences.getString(CALENDAR_NAME, "");
    }
    /**
     * Writes CALENDAR_NAME; getCalendarName returns an empty string until this runs.
     */
    public void setCalendarName(String theme) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(CALENDAR_NAME, theme);
        editor.commit();
    }
    /**
     * Returns -1 until an id has been saved.
     */
    public int getDefaultCalendarId() {
        return preferences.getInt(DEFAULT_CALENDAR_ID, -1);
    }
    public void setDefaultCalendarId(int id) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(DEFAULT_CALENDAR_ID, id);
        editor.commit();
    }
    public boolean getCalendarAlarm() {
        return preferences.getBoolean(CALENDAR_ALARM, false);
    }
    /**
     * Writes CALENDAR_ALARM; the passed value is what getCalendarAlarm later returns, and it is
     * false before any write.
     */
    public void setCalendarAlarm(boolean firstUse) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(CALENDAR_ALARM, firstUse);
        editor.commit();
    }
    /**
     * Persists the constant's position, not its name; for example, a constant declared third is
     * stored as 2.
     */
    public void setSupportLevel(Enums.Supporter level) {
        SharedPreferences.Editor editor = preferences.edit();
        // using the ordinal here instead of a string? gotta pay mo' attention to that enum then.
        editor.putInt(SUPPORT_LEVEL, level.ordinal());
        editor.commit();
    }
    /**
     * Indexes values() with the stored position. With nothing stored, NONE's ordinal is used,
     * giving NONE. A stored number outside the range of values() makes the lookup throw
     * ArrayIndexOutOfBoundsException.
     */
    public Enums.Supporter getSupportLevel() {
        return Enums.Supporter.values()[
                preferences.getInt(SUPPORT_LEVEL, Enums.Supporter.NONE.ordinal())
        ];
    }
    public void setTwitterUsernameSent(boolean sent) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(TWITTER_USERNAME_SENT, sent);
        editor.commit();
    }
    public boolean getTwitterUsernameSent() {
        return preferences.getBoolean(TWITTER_USERNAME_SENT, false);
    }

    /**
     * The three thanked flags are independent booleans, one per tier, and each is false until set.
     */
    public void setThankedForBronzeSupport(boolean thanked) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(THANKED_FOR_BRONZE_SUPPORT, thanked);
        editor.commit();
    }

    public boolean getThankedForBronzeSupport() {
        return preferences.getBoolean(THANKED_FOR_BRONZE_SUPPORT, false);
    }

    public void setThankedForPlatiniumSupport(boolean thanked) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(THANKED_FOR_PLATINIUM_SUPPORT, thanked);
        editor.commit();
    }

    public boolean getThankedForPlatiniumSupport() {
        return preferences.getBoolean(THANKED_FOR_PLATINIUM_SUPPORT, false);
    }

    public void setThankedForGoldSupport(boolean thanked) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(THANKED_FOR_GOLD_SUPPORT, thanked);
        editor.commit();
    }

    public boolean getThankedForGoldSupport() {
        return preferences.getBoolean(THANKED_FOR_GOLD_SUPPORT, false);
    }

    public void setTwitterUsername(String username) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(TWITTER_USERNAME, username);
        editor.commit();
    }
    public String getTwitterUsername() {
        // Returns null until setTwitterUsername stores a name.
        return preferences.getString(TWITTER_USERNAME, null);
    }
    public void setUserEmail(String email) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(USER_EMAIL, email);
        editor.commit();
    }
    public String getUserEmail() {
        // Returns null until an email has been stored.
        return preferences.getString(USER_EMAIL, null);
    }

    public void setUserEmailSent(boolean sent) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(USER_EMAIL_SENT, sent);
        editor.commit();
    }
    public boolean getUserEmailSent() {
        return preferences.getBoolean(USER_EMAIL_SENT, false);
    }

    /**
     * Stores the long as given; getLastUpdate returns 0 when nothing has been stored.
     */
    public void setLastUpdate(long date) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(LAST_UPDATE_IN_MILIS, date);
        editor.commit();
    }
    public long getLastUpdate() {
        return preferences.getLong(LAST_UPDATE_IN_MILIS, 0);
    }

    public void setUpdateInterval(long interval) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(UPDATE_INTERVAL, interval);
        editor.commit();
    }
    public long getUpdateInterval() {
        // Returns the stored interval, or INTERVAL_HALF_DAY (43,200,000 ms) when none has been
        // saved.
        return preferences.getLong(UPDATE_INTERVAL, DEFAULT_UPDATE_INTERVAL);
    }

    public boolean getBackgroundUpdateEnabled() {
        // Background updates and scheduled-episode notifications both default to enabled.
        return preferences.getBoolean(BACKGROUND_UPDATE_ENABLED, true);
    }
    public void setBackgroundUpdateEnabled(boolean b) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(BACKGROUND_UPDATE_ENABLED, b);
        editor.commit();
    }

    public boolean getNotifyScheduledEpisodes() {
        return preferences.getBoolean(NOTIFY_SCHEDULED_EPISODES, true);
    }
    public void setNotifyScheduledEpisodes(boolean b) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(NOTIFY_SCHEDULED_EPISODES, b);
        editor.commit();
    }

    public void setErrorOccurred(String error) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(ERROR_OCCURRED, error);
        editor.commit();
    }

    /**
     * The read happens before the removal, so the current value is still returned, and a second
     * call then returns null until setErrorOccurred stores a new string.
     */
    public String getErrorOccurred() {
        String error = preferences.getString(ERROR_OCCURRED, null);

        // Make sure that we destroy the error so it can only be used once.
        SharedPreferences.Editor editor = preferences.edit();
        // The removal is committed even when no error was stored, so every call writes the file.
        editor.remove(ERROR_OCCURRED);
        editor.commit();
        return error;
    }

    public void set24HourFormat(boolean b) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(HOUR_FORMAT_24, b);
        editor.commit();
    }

    public boolean get24HourFormat() {
        // Defaults to the 24-hour format until a value is stored.
        return preferences.getBoolean(HOUR_FORMAT_24, true);
    }
}
