/*
 * Drives the background-update settings through PreferencesActivity and checks the AlarmManager
 * and NotificationManager shadows. Toggling the checkbox and choosing an interval must leave
 * exactly one repeating alarm. Firing that alarm's PendingIntent must store episodes, post one
 * notification per stored show and record an update date. A final untick must cancel the alarm.
 * Two shows with different zones and networks are stored first, so the notifications can be
 * matched by title.
 */
package com.talbevel.teevee.broadcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.talbevel.teevee.StandIns;
import com.talbevel.teevee.storage.ShowsDatabase;
import com.talbevel.teevee.ui.PreferencesActivity;
import com.talbevel.teevee.ui.PreferencesActivityTest;
import com.talbevel.teevee.util.PreferencesManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Set;
import java.util.TreeSet;

@RunWith(RobolectricTestRunner.class)
public class BackgroundUpdateTest {

	@Rule
	public StandIns standIns = new StandIns();

	@Test
	public void alarmUpdatesAndNotifiesNewEpisodesUntilUnticked() throws Exception {
		PreferencesActivity prefs = Robolectric.buildActivity(PreferencesActivity.class).setup().get();
		ShowsDatabase db = ShowsDatabase.getInstance(prefs);
		db.addToMyShows("101", "The Watchers", "US", null, null, "60", "21:00", "Thursday", "America/New_York", "NBC");
		db.addToMyShows("102", "Harbour Lights", "UK", null, null, "60", "21:00", "Monday", "Europe/London", "BBC One");
		// Closed before the update runs; the check further down opens a new instance to read what
		// the update wrote.
		db.close();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) prefs.getSystemService(Context.ALARM_SERVICE));

		// Untick, tick, then pick "every 3 hours": one repeating alarm with that interval.
		PreferencesActivityTest.tap(prefs, "backgroundUpdateEnabled");
		// The setting is expected to start ticked, so this first tap turns it off and must leave
		// nothing scheduled.
		assertNull(alarms.getNextScheduledAlarm());
		PreferencesActivityTest.tap(prefs, "backgroundUpdateEnabled");
		PreferencesActivityTest.tap(prefs, "updateInterval");
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		ShadowLooper.idleMainLooper();
		assertEquals(1, alarms.getScheduledAlarms().size());
		ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		// RTC rather than RTC_WAKEUP: the alarm is set in wall-clock time and does not wake a
		// sleeping device.
		assertEquals(AlarmManager.RTC, alarm.getType());
		// 3 h × 60 min × 60 s × 1000 ms = 10800000 ms, so list item 1 must map to three hours.
		assertEquals(10800000, alarm.getIntervalMs());

		// The alarm's broadcast runs the update without an activity.
		alarm.operation.send();
		// Idling the main looper delivers the broadcast that send() queued, so its receiver runs
		// before the wait for the update.
		ShadowLooper.idleMainLooper();
		StandIns.waitForUpdate();
		// A TreeSet makes the check ignore the order in which notifications were posted and
		// collapses duplicate titles.
		Set<String> titles = new TreeSet<String>();
		for (Notification n : shadowOf((NotificationManager) prefs.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
			titles.add(shadowOf(n).getContentTitle().toString());
			assertEquals("A new episode has been scheduled", shadowOf(n).getContentText().toString());
		}
		// Set.of compares by content, so a missing or extra show title fails the test.
		assertEquals(Set.of("Harbour Lights", "The Watchers"), titles);
		db = ShowsDatabase.getInstance(prefs);
		assertFalse(db.getEpisodes().isEmpty());
		db.close();
		// A stored last-update date shows the update ran to the end from the alarm, with no
		// activity in front.
		assertNotNull(new PreferencesManager(prefs).getLastUpdateDate());

		PreferencesActivityTest.tap(prefs, "backgroundUpdateEnabled");
		// Unticking after an alarm was set must cancel that repeating alarm too.
		assertNull(alarms.getNextScheduledAlarm());
	}
}
