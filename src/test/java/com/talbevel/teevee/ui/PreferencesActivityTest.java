/*
 * Walks the settings screen, opened from the main menu. List choices are stored, and the screen
 * finishes and restarts itself to show them. The widget-theme choice raises a warning, checkboxes
 * flip their stored value, and the version, support and about rows open a change log or start
 * other activities. The public tap helper is also used by other tests to press a preference row by
 * key.
 */
package com.talbevel.teevee.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.Window;
import android.widget.ListView;

import com.talbevel.teevee.StandIns;
import com.talbevel.teevee.util.PreferencesManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PreferencesActivityTest {

	@Rule
	public StandIns standIns = new StandIns();

	@Test
	public void settingsShowAndStoreEachPreference() throws Exception {
		TeeVeeActivity main = Robolectric.buildActivity(TeeVeeActivity.class).setup().get();
		ShadowLooper.idleMainLooper();
		RoboMenu menu = new RoboMenu(main);
		// The options menu is inflated into a RoboMenu by hand, and its last item is taken to open
		// the settings screen.
		main.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		((RoboMenuItem) menu.getItem(menu.size() - 1)).click();
		// Built from the Intent that the menu click started, so the screen opens with whatever
		// that Intent carries.
		PreferencesActivity prefs = Robolectric.buildActivity(PreferencesActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		PreferencesManager stored = new PreferencesManager(prefs);
		assertEquals("Currently: Show episodes from today", summary(prefs, "dayFilter"));
		assertEquals("Currently: " + stored.getTimezone(), summary(prefs, "timeZone"));
		assertEquals("Currently: White letters", summary(prefs, "WidgetTheme"));

		// List choices are stored and the screen restarts to show them.
		prefs = pickAndRestart(prefs, "dayFilter", 2);
		assertEquals("7Days", stored.getDayFilter());
		assertTrue(stored.getDayFilterChanged());
		assertEquals("Currently: Show the last week", summary(prefs, "dayFilter"));
		// Item 17 of the zone list is expected to be America/New_York.
		prefs = pickAndRestart(prefs, "timeZone", 17);
		assertEquals("Currently: America/New_York", summary(prefs, "timeZone"));
		prefs = pickAndRestart(prefs, "Locale", 6);
		assertEquals("pt", stored.getLocale());
		assertEquals("Currently: Portuguese", summary(prefs, "Locale"));
		// The locale must also take effect in the restarted screen's own resources, not only in
		// the stored preference.
		assertEquals("pt", prefs.getResources().getConfiguration().locale.getLanguage());

		// A new widget theme warns first.
		tap(prefs, "WidgetTheme");
		// Item 3 is stored as Theme3 while the warning is still showing, so the warning follows
		// the choice rather than guarding it.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
		ShadowLooper.idleMainLooper();
		AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Warning", shadowOf(warning).getTitle().toString());
		assertEquals("Theme3", stored.getWidgetTheme());
		assertEquals("Currently: Black letters, white background", summary(prefs, "WidgetTheme"));
		warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Confirming the warning must also finish the screen and start a new one.
		prefs = restarted(prefs);

		tap(prefs, "24hour_format");
		// One tap must leave the value false, so this checkbox is expected to start ticked; the
		// same holds for the notify row.
		assertFalse(stored.get24HourFormat());
		tap(prefs, "notifyScheduledEpisodes");
		assertFalse(stored.getNotifyScheduledEpisodes());

		tap(prefs, "version");
		assertEquals("Change log", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		tap(prefs, "support_us");
		assertEquals(BillingActivity.class.getName(), shadowOf(prefs).getNextStartedActivity().getComponent().getClassName());
		tap(prefs, "about_us");
		assertEquals(AboutActivity.class.getName(), shadowOf(prefs).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * Throws NullPointerException if the key has no preference or the preference has no summary.
	 */
	private static String summary(PreferenceActivity activity, String key) {
		return activity.findPreference(key).getSummary().toString();
	}

	private static PreferencesActivity pickAndRestart(PreferencesActivity activity, String key, int item) {
		tap(activity, key);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		return restarted(activity);
	}

	private static PreferencesActivity restarted(PreferencesActivity activity) {
		ShadowLooper.idleMainLooper();
		// A list choice must finish this instance; the test fails here if the screen only updates
		// in place.
		assertTrue(activity.isFinishing());
		Intent next = shadowOf(activity).getNextStartedActivity();
		// getNextStartedActivity removes the Intent it returns, so each restart is consumed
		// exactly once.
		return Robolectric.buildActivity(PreferencesActivity.class, next).setup().get();
	}

	/** Taps the preference's row in the settings list, as a user does. */
	public static void tap(PreferenceActivity activity, String key) {
		ListView list = activity.getListView();
		Preference preference = activity.findPreference(key);
		// Compares by identity with the Preference that findPreference returns, so only the exact
		// row object matches.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (list.getAdapter().getItem(i) == preference) {
				// Clicks the first match and idles so any dialog or restart it triggers has
				// appeared. A key with no row falls through to the AssertionError.
				list.performItemClick(null, i, i);
				ShadowLooper.idleMainLooper();
				return;
			}
		}
		throw new AssertionError("no row for " + key);
	}
}
