/*
 * Checks calendar sync across three places: the settings screen, the main activity's first update
 * and the system calendar provider. Ticking the preference offers a list of calendars, and the
 * choice is stored. The update then writes one event and one reminder per episode. Unticking
 * deletes every event and the database's record of them. The JVM default zone is changed to act as
 * the device zone, so it is saved in a field and restored after each test.
 */
package com.talbevel.teevee.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.database.Cursor;
import android.preference.Preference;
import android.provider.CalendarContract;
import android.widget.ListView;

import com.talbevel.teevee.StandIns;
import com.talbevel.teevee.storage.ShowsDatabase;
import com.talbevel.teevee.util.PreferencesManager;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class CalendarSyncTest {

	@Rule
	public StandIns standIns = new StandIns();

	/**
	 * Captured when the test instance is created, before the test changes the default.
	 */
	private final TimeZone deviceZone = TimeZone.getDefault();

	@After
	public void restoreZone() {
		// TimeZone.setDefault is JVM-wide; without this, later tests in the same run would see Los
		// Angeles time.
		TimeZone.setDefault(deviceZone);
	}

	@Test
	public void pickedCalendarGetsEachEpisodeWithReminderUntilUnticked() throws Exception {
		// A device west of the show's zone: The Watchers' 21:00 in New York is 18:00 there.
		TimeZone.setDefault(TimeZone.getTimeZone("America/Los_Angeles"));
		Context context = RuntimeEnvironment.getApplication();
		PreferencesManager preferences = new PreferencesManager(context);
		preferences.setIsFirstUse(false);
		// Marks first use as done and stores the device zone as the user's zone before any screen
		// reads them.
		preferences.setTimezone(TimeZone.getDefault().getID());
		ShowsDatabase db = ShowsDatabase.getInstance(context);
		db.addToMyShows("101", "The Watchers", "US", "http://images.tvrage.com/shows/1/101.jpg",
				"http://www.tvrage.com/shows/id-101", "60", "21:00", "Thursday", "America/New_York", "Meridian");
		db.close();

		PreferencesActivity settings = Robolectric.buildActivity(PreferencesActivity.class).setup().get();
		tickSync(settings);
		AlertDialog calendars = ShadowAlertDialog.getLatestAlertDialog();
		// Item 1 of the chooser must be the calendar named "TV shows", and id 2 is what gets
		// stored for it.
		assertEquals("TV shows", calendars.getListView().getAdapter().getItem(1));
		shadowOf(calendars).clickOnItem(1);
		assertEquals(2, preferences.getDefaultCalendarId());
		assertTrue(preferences.getSyncWithCalendar());

		// The next update (here the first, which starts by itself) fills the calendar.
		Robolectric.buildActivity(TeeVeeActivity.class).setup();
		// Waits for the first update so the provider is read only after all of its inserts.
		StandIns.waitForUpdate();
		List<String> titles = new ArrayList<String>();
		long crosscurrents = 0;
		try (Cursor events = context.getContentResolver().query(CalendarContract.Events.CONTENT_URI,
				new String[] { CalendarContract.Events.TITLE, CalendarContract.Events.CALENDAR_ID, CalendarContract.Events.DTSTART },
				null, null, null)) {
			while (events.moveToNext()) {
				titles.add(events.getString(0));
				assertEquals(2, events.getInt(1));
				// Keeps the start time of the one episode expected to air today, for the time
				// check below.
				if (events.getString(0).contains("Crosscurrents")) {
					crosscurrents = events.getLong(2);
				}
			}
		}
		// The order checked is whatever order the query returns rows in, since no sort order is
		// given.
		assertEquals(List.of("The Watchers: Second Sight | 2x3", "The Watchers: Crosscurrents | 2x4",
				"The Watchers: Lantern Hours | 2x5", "The Watchers: High Water | 2x6"), titles);
		// The expected start is today's 21:00 in America/New_York in epoch milliseconds. That is
		// the same instant as 18:00 in Los Angeles, so the stored start must not depend on the
		// device zone.
		assertEquals(ZonedDateTime.of(LocalDate.now(), LocalTime.of(21, 0), ZoneId.of("America/New_York"))
				.toInstant().toEpochMilli(), crosscurrents);
		try (Cursor reminders = context.getContentResolver().query(CalendarContract.Reminders.CONTENT_URI,
				new String[] { CalendarContract.Reminders.MINUTES }, null, null, null)) {
			// Four events need four reminders, and the first must fire 15 minutes before its
			// start.
			assertEquals(4, reminders.getCount());
			reminders.moveToFirst();
			assertEquals(15, reminders.getInt(0));
		}
		db = ShowsDatabase.getInstance(context);
		assertEquals(4, db.getShowsInCalendar().size());
		db.close();

		// Tapping the same row on a freshly built settings screen unticks sync.
		tickSync(Robolectric.buildActivity(PreferencesActivity.class).setup().get());
		try (Cursor events = context.getContentResolver().query(CalendarContract.Events.CONTENT_URI, null, null, null, null)) {
			// No event in any calendar may remain after unticking.
			assertEquals(0, events.getCount());
		}
		db = ShowsDatabase.getInstance(context);
		assertEquals(0, db.getShowsInCalendar().size());
		db.close();
	}

	/** Taps the "sync with calendar" row of the settings list. */
	private static void tickSync(PreferencesActivity settings) {
		ListView list = settings.getListView();
		// Matches by key rather than by identity, so it works on any freshly built settings
		// screen.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			if (item instanceof Preference && "syncWithCalendar".equals(((Preference) item).getKey())) {
				// Unlike PreferencesActivityTest.tap, this passes a real row view from the adapter
				// to performItemClick.
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
			}
		}
		ShadowLooper.idleMainLooper();
	}
}
