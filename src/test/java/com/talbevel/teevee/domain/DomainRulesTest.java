/*
 * Checks two pieces of domain logic against a ShowsDatabase and the feed served under the StandIns
 * rule. The first converts an episode's air time from its show's zone into the user's zone. The
 * second fetches and parses one show's full info record through FetchShowInfo. The fetch signals
 * completion by sending a message to a main-looper Handler, and the test observes that through an
 * AtomicBoolean.
 */
package com.talbevel.teevee.domain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.talbevel.teevee.StandIns;
import com.talbevel.teevee.communication.ShowInfoDataSet;
import com.talbevel.teevee.storage.ShowsDatabase;
import com.talbevel.teevee.tasks.FetchShowInfo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class DomainRulesTest {

	@Rule
	public StandIns standIns = new StandIns();

	@Test
	public void airtimeMovesFromShowZoneToUserZoneOnlyForStoredShow() throws Exception {
		ShowsDatabase db = ShowsDatabase.getInstance(RuntimeEnvironment.getApplication());
		try {
			db.addToMyShows("101", "The Watchers", "US", "101.jpg", "link", "60", "21:00", "Thursday",
					"America/New_York", "Meridian");
			// Sets the precondition for the two cases below: id 101 is stored and 999 is not.
			assertTrue(db.getMyShowByField("_id", "101").exists());
			assertFalse(db.getMyShowByField("_id", "999").exists());

			SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy HH:mm");
			Episode episode = new Episode();
			episode.setShowName("The Watchers");
			episode.setAirdate(new SimpleDateFormat("dd-MM-yyyy").parse("09-01-2014"));
			// The show airs Thursday at 21:00 in New York, which is UTC−5 in winter, so that is
			// 02:00 UTC the next day. Lisbon is at UTC+0 in winter, so the expected result is
			// 02:00 on the following date.
			assertEquals("10-01-2014 02:00", format.format(
					episode.getAirtimeInUserTimezone(db, TimeZone.getTimeZone("Europe/Lisbon"))));

			// When the name matches no stored show, the method must return the air date exactly as
			// set, with no zone shift and no time of day added.
			episode.setShowName("Unknown Show");
			assertEquals(episode.getAirdate(),
					episode.getAirtimeInUserTimezone(db, TimeZone.getTimeZone("Europe/Lisbon")));
		} finally {
			// Closed in finally so that a failed assertion does not leave the database open.
			db.close();
		}
	}

	@Test
	public void showInfoFetchParsesEveryField() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Shared between the handler, which sets it, and the wait condition, which polls it.
		AtomicBoolean done = new AtomicBoolean();
		FetchShowInfo fetch = new FetchShowInfo(activity, "103", new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(android.os.Message msg) {
				// Only the arrival of a message matters; its contents are ignored.
				done.set(true);
			}
		});
		fetch.start();
		// The data set is read only after the handler has run, so it is not read part-way through
		// the fetch.
		StandIns.waitFor(done::get);
		ShowInfoDataSet info = fetch.getShowInfoDataSet();
		// The order matches the getter list below, so a value parsed into the wrong field fails
		// even when every value is present.
		List<String> expected = Arrays.asList("Copper Canyon", "http://www.tvrage.com/shows/id-103",
				"http://images.tvrage.com/shows/1/103.jpg", "US", "2009", "May/16/2011", "Canceled/Ended",
				"60", "Frontier TV", "22:00", "Monday", "America/Denver",
				"A mining family holds on to a dying town in 1880s Arizona.");
		assertEquals(expected, Arrays.asList(info.getName(), info.getLink(), info.getImageLink(),
				info.getCountry(), info.getStarted(), info.getEnded(), info.getStatus(), info.getRuntime(),
				info.getNetwork(), info.getAirtime(), info.getAirday(), info.getTimezone(), info.getSummary()));
	}
}
