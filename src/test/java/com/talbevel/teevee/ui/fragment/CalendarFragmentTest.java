/*
 * Drives the calendar tab through its update and checks the result. setUp seeds preferences
 * (timezone, day filter, first-use flag) and, optionally, two shows in the database before launch.
 * launch waits for the update the calendar starts on its own, and the assertions then read the
 * list, the stored episodes, the completion notification, the day-filter prompt and the database
 * upgrade. rows renders every adapter position rather than only visible children, so rows further
 * down are included. day builds expected headers from today's date, so the expectations hold on
 * any day.
 */
package com.talbevel.teevee.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.talbevel.teevee.R;
import com.talbevel.teevee.StandIns;
import com.talbevel.teevee.domain.Episode;
import com.talbevel.teevee.storage.ShowsDatabase;
import com.talbevel.teevee.ui.TeeVeeActivity;
import com.talbevel.teevee.ui.ViewEpisodeInfoActivity;
import com.talbevel.teevee.util.PreferencesManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class CalendarFragmentTest {

	@Rule
	public StandIns standIns = new StandIns();

	@Test
	public void firstUpdateListsEpisodesUnderDayHeadersAndRowOpensDetails() throws Exception {
		// Viewer in New York, three past days listed, two shows seeded, and not a first use.
		PreferencesManager preferences = setUp("America/New_York", "3Days", true);
		TeeVeeActivity activity = launch().get();

		LocalDate today = LocalDate.now();
		// The last update date is kept as day-month-year without zero padding; for example, day 5
		// of month 3 gives "5-3-" followed by the year.
		assertEquals(today.getDayOfMonth() + "-" + today.getMonthValue() + "-" + today.getYear(),
				preferences.getLastUpdateDate());
		NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		// The first notification posted is expected to be the completion one; its title comes from
		// the notification extras.
		Notification done = shadowOf(notifications).getAllNotifications().get(0);
		assertEquals(activity.getString(R.string.notification_update_completed),
				done.extras.getCharSequence(Notification.EXTRA_TITLE).toString());

		// The Sunday show airs at 20:30 London time two days ahead and is shown in New York time.
		// The value is computed because the two zones switch daylight time on different dates;
		// with both on the same offset type, 20:30 becomes 15:30, printed "15h30".
		String harbour = ZonedDateTime.of(today.plusDays(2), LocalTime.of(20, 30), ZoneId.of("Europe/London"))
				.withZoneSameInstant(ZoneId.of("America/New_York")).format(DateTimeFormatter.ofPattern("HH'h'mm"));
		ListView list = (ListView) activity.findViewById(R.id.list);
		// Header rows hold one text and episode rows hold four. Days without episodes get no
		// header, which is why tomorrow is absent. Only the first nine rows are compared.
		assertEquals(List.of(
				List.of(day(-1, "Yesterday")),
				List.of("The Watchers", "Meridian | Episode 3 | Season 2", "Aired 1 days ago", "21h00"),
				List.of(day(0, "Today")),
				List.of("The Watchers", "Meridian | Episode 4 | Season 2", "Airing today", "21h00"),
				List.of(day(2, null)),
				List.of("Harbour Lights", "Channel North | Episode 4 | Season 1", "Airing in 2 days", harbour),
				List.of(day(3, null)),
				List.of("The Watchers", "Meridian | Episode 5 | Season 2", "Airing in 3 days", "21h00"),
				List.of(day(9, null))), rows(list).subList(0, 9));

		// Position 3 is the episode under the Today header: 0 is yesterday's header, 1 its episode
		// and 2 today's header.
		list.performItemClick(null, 3, 3);
		Intent details = shadowOf(activity).getNextStartedActivity();
		assertEquals("Crosscurrents", ((Episode) details.getSerializableExtra("episode")).getTitle());
		ViewEpisodeInfoActivity info = Robolectric.buildActivity(ViewEpisodeInfoActivity.class, details).setup().get();
		assertEquals("The Watchers: Season 2, Episode 4", info.getTitle().toString());
	}

	@Test
	public void dayFilterDecidesWhichPastEpisodesAreStoredAndListed() throws Exception {
		// A London viewer with no past days listed and a 12-hour clock.
		PreferencesManager preferences = setUp("Europe/London", "0Days", true);
		preferences.set24HourFormat(false);
		ActivityController<TeeVeeActivity> controller = launch();

		// The Watchers airs at 21:00 in New York, after midnight in London.
		List<List<String>> rows = rows((ListView) controller.get().findViewById(R.id.list));
		assertEquals(day(0, "Today"), rows.get(0).get(0));
		// Because the 21:00 New York show lands after midnight in London, its episodes appear a
		// day later, and tomorrow gets its own header.
		assertEquals(day(1, "Tomorrow"), rows.get(2).get(0));
		// The 20:30 London airing is written in 12-hour form because of set24HourFormat(false).
		assertEquals(List.of("Harbour Lights", "Channel North | Episode 4 | Season 1", "Airing in 2 days", "08:30 PM"),
				rows.get(5));
		// With a zero-day filter, the past episode is not stored at all, not merely hidden from
		// the list.
		assertFalse(storedTitles().contains("Ferry Crossing"));

		preferences.setDayFilter("7Days");
		preferences.setDayFilterChanged(true);
		// The filter change flag is set while the screen runs; pausing and resuming makes the
		// activity notice it and show the prompt.
		controller.pause().resume();
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(controller.get().getString(R.string.dayfilterchanged), shadowOf(prompt).getMessage().toString());
		// Accepting the prompt starts a new update; the looper is idled so the click's posted work
		// runs before waitForUpdate.
		prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		StandIns.waitForUpdate();

		rows = rows((ListView) controller.get().findViewById(R.id.list));
		// With seven days listed, the first row is a header seven days back, which gets a weekday
		// instead of a label.
		assertEquals(List.of(day(-7, null)), rows.get(0));
		assertEquals(List.of("Harbour Lights", "Channel North | Episode 3 | Season 1", "Aired 7 days ago", "08:30 PM"),
				rows.get(1));
		assertTrue(storedTitles().contains("Ferry Crossing"));
		// The wider filter stores the past episode that was missing before, while "Return to the
		// Rock" still stays out of the database.
		assertFalse(storedTitles().contains("Return to the Rock"));
	}

	@Test
	public void updateEndingAfterTheScreenWasLeftLeavesItAlone() throws Exception {
		setUp("America/New_York", "0Days", true);
		ActivityController<TeeVeeActivity> controller = launch();
		TeeVeeActivity activity = controller.get();
		RoboMenu menu = new RoboMenu(activity);
		activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		assertEquals(activity.getString(R.string.update), menu.getItem(0).getTitle().toString());
		((RoboMenuItem) menu.getItem(0)).click();
		// The update is started from the menu and the screen is torn down before it ends; the test
		// passes if its ending throws nothing.
		controller.pause().stop().destroy();
		StandIns.waitForUpdate();
	}

	@Test
	public void withoutShowsTheNoShowsPanelShowsAndStoredEpisodesAreCleared() throws Exception {
		// A null timezone leaves the first-use flag as it is, and no shows are seeded.
		setUp(null, "0Days", false);
		ShowsDatabase db = ShowsDatabase.getInstance(RuntimeEnvironment.getApplication());
		// An episode is stored with no show in my shows; the update must clear it.
		db.addEpisode("9", "3", "W203", "1-1-2020", "", "Second Sight", "", "", "", "The Watchers", "2", "21:00", "101");
		db.close();
		TeeVeeActivity activity = launch().get();

		assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_no_shows).getVisibility());
		// The no-shows panel replaces the list, and the stored episode is gone.
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.list).getVisibility());
		assertTrue(storedTitles().isEmpty());
	}

	@Test
	public void upgradeFromVersion1KeepsEpisodesAndLeavesOutOneWhoseAirdateNeverParsed() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		ShowsDatabase db = ShowsDatabase.getInstance(context);
		db.addEpisode("9", "3", "W203", "1-1-2020", "", "Second Sight", "", "", "", "The Watchers", "2", "21:00", "101");
		db.addEpisode("10", "4", "W204", "soon", "", "Crosscurrents", "", "", "", "The Watchers", "2", "21:00", "101");
		db.close();
		// The database file is opened directly and its version set to 1, so the next getInstance
		// inside storedTitles runs the upgrade from version 1.
		SQLiteDatabase file = SQLiteDatabase.openDatabase(context.getDatabasePath("database").getPath(), null,
				SQLiteDatabase.OPEN_READWRITE);
		file.setVersion(1);
		file.close();

		// Of the two rows written before the downgrade, only the one whose airdate parses survives
		// the upgrade; the row with airdate "soon" is left out.
		assertEquals(List.of("Second Sight"), storedTitles());
	}

	/**
	 * Must run before launch. A non-null timezone marks first use as done and sets the zone, while
	 * null keeps a first launch. When shows is true, two my-shows rows are written and the
	 * database is closed again.
	 */
	private static PreferencesManager setUp(String timezone, String dayFilter, boolean shows) {
		Context context = RuntimeEnvironment.getApplication();
		PreferencesManager preferences = new PreferencesManager(context);
		if (timezone != null) {
			preferences.setIsFirstUse(false);
			preferences.setTimezone(timezone);
		}
		preferences.setDayFilter(dayFilter);
		if (shows) {
			// As AddToMyShowsTask stores them, with the feed's show info.
			ShowsDatabase db = ShowsDatabase.getInstance(context);
			db.addToMyShows("101", "The Watchers", "US", "http://images.tvrage.com/shows/1/101.jpg",
					"http://www.tvrage.com/shows/id-101", "60", "21:00", "Thursday", "America/New_York", "Meridian");
			db.addToMyShows("102", "Harbour Lights", "UK", "http://images.tvrage.com/shows/1/102.jpg",
					"http://www.tvrage.com/shows/id-102", "45", "20:30", "Sunday", "Europe/London", "Channel North");
			db.close();
		}
		return preferences;
	}

	/** Launches the main screen; no update was ever made, so the calendar's starts by itself. */
	static ActivityController<TeeVeeActivity> launch() throws Exception {
		// setup() takes the activity through create, start and resume; waitForUpdate then holds
		// until the calendar's own update has ended, so callers see the final list.
		ActivityController<TeeVeeActivity> controller = Robolectric.buildActivity(TeeVeeActivity.class).setup();
		StandIns.waitForUpdate();
		return controller;
	}

	/**
	 * Opens the ShowsDatabase instance, lists the titles of all stored episodes and closes it
	 * again; it works with or without a running activity.
	 */
	static List<String> storedTitles() {
		ShowsDatabase db = ShowsDatabase.getInstance(RuntimeEnvironment.getApplication());
		List<String> titles = new ArrayList<String>();
		for (Episode e : db.getEpisodes()) {
			titles.add(e.getTitle());
		}
		db.close();
		return titles;
	}

	/**
	 * getView is called with a null convertView for every adapter position, so each row is freshly
	 * inflated whatever is on screen, then flattened into its texts.
	 */
	private static List<List<String>> rows(ListView list) {
		List<List<String>> rows = new ArrayList<List<String>>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			List<String> texts = new ArrayList<String>();
			texts(list.getAdapter().getView(i, null, list), texts);
			rows.add(texts);
		}
		return rows;
	}

	/**
	 * Adds the text of every TextView under the view, depth first in child order.
	 */
	private static void texts(View view, List<String> texts) {
		if (view instanceof TextView) {
			texts.add(((TextView) view).getText().toString());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}

	/** A day header as the calendar writes it: "<weekday or label>, d Month yyyy". */
	private static String day(int offset, String label) {
		// An offset of 0 with label "Today" gives "Today, " and the date, and a null label uses
		// the weekday name. Locale.US keeps the expected names in English whatever the JVM locale.
		LocalDate date = LocalDate.now().plusDays(offset);
		return (label != null ? label : date.format(DateTimeFormatter.ofPattern("EEEE", Locale.US)))
				+ ", " + date.format(DateTimeFormatter.ofPattern("d MMMM yyyy", Locale.US));
	}
}
