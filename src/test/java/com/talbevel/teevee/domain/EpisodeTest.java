package com.talbevel.teevee.domain;

import static org.junit.Assert.assertEquals;

import com.talbevel.teevee.StandIns;
import com.talbevel.teevee.storage.ShowsDatabase;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class EpisodeTest {

	@Rule
	public StandIns standIns = new StandIns();

	@Test
	public void airtimeMovesFromTheShowsTimeZoneToTheUsers() throws Exception {
		ShowsDatabase db = ShowsDatabase.getInstance(RuntimeEnvironment.getApplication());
		db.addToMyShows("101", "The Watchers", "US", "", "", "60", "21:00", "Thursday", "America/New_York", "Meridian");
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		Episode e = new Episode();
		e.setShowName("The Watchers");
		try {
			e.setAirdate(day.parse("2026-01-15"));
			assertEquals("2026-01-16 02:00", time.format(e.getAirtimeInUserTimezone(db, TimeZone.getTimeZone("Europe/London"))));
			assertEquals("2026-01-15 18:00", time.format(e.getAirtimeInUserTimezone(db, TimeZone.getTimeZone("America/Los_Angeles"))));
			// Summer time in New York, none in Tokyo.
			e.setAirdate(day.parse("2026-07-15"));
			assertEquals("2026-07-16 10:00", time.format(e.getAirtimeInUserTimezone(db, TimeZone.getTimeZone("Asia/Tokyo"))));
			// A show not among my shows keeps the stored airdate.
			e.setShowName("Copper Canyon");
			assertEquals("2026-07-15 00:00", time.format(e.getAirtimeInUserTimezone(db, TimeZone.getTimeZone("Asia/Tokyo"))));
		} finally {
			db.close();
		}
	}
}
