/*
 * Follows a show from the main screen's trending list into its info screen, one season's episode
 * list and one episode's info. At each level it checks every visible text and the share text, with
 * air dates computed relative to today. A second test covers info and seasons that arrive before
 * the fragments have views; they must still be shown once the lifecycle resumes. A third covers a
 * feed that refuses connections, which must close the show screen with a toast.
 */
package com.talbevel.teevee.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;

import com.talbevel.teevee.R;
import com.talbevel.teevee.StandIns;
import com.viewpagerindicator.TabPageIndicator;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.time.LocalDate;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class ShowInfoActivityTest {

	@Rule
	public StandIns standIns = new StandIns();

	@Test
	public void trendingShowOpensInfoSeasonsEpisodesAndEpisodeInfo() throws Exception {
		LocalDate today = LocalDate.now();
		TeeVeeActivity main = Robolectric.buildActivity(TeeVeeActivity.class).setup().get();
		StandIns.waitForUpdate();
		((TabPageIndicator) main.findViewById(R.id.indicator)).setCurrentItem(2);
		ListView trending = (ListView) main.findViewById(R.id.allshows);
		StandIns.waitFor(() -> trending.getAdapter() != null);
		// Clicks the title text inside the first row, not the row itself.
		trending.getAdapter().getView(0, null, trending).findViewById(R.id.toptext).performClick();
		ShowInfoActivity show = Robolectric.buildActivity(ShowInfoActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		// Waits until the content view becomes VISIBLE, which the test takes as the sign that the
		// show has been loaded.
		StandIns.waitFor(() -> show.findViewById(R.id.content).getVisibility() == View.VISIBLE);

		assertNotNull(((ImageView) show.findViewById(R.id.show_logo)).getDrawable());
		List<String> texts = texts(show.findViewById(R.id.show_title));
		texts.addAll(texts(show.showInfoFragment.getView()));
		ListView seasons = (ListView) show.findViewById(R.id.seasons);
		// Rows are built with getView for each position, so rows off screen are included too.
		for (int i = 0; i < seasons.getAdapter().getCount(); i++) {
			texts.addAll(texts(seasons.getAdapter().getView(i, null, seasons)));
		}
		// The expected start year is the year 420 days before today. For example, from a day in
		// March that lands in January of the year before.
		String started = String.valueOf(today.minusDays(420).getYear());
		assertEquals(List.of("The Watchers", "A night-shift crew in a lighthouse town watches the coast & each other,"
				+ " and finds the sea keeps better secrets than they do.",
				"Started:", started, "Ended:", "-", "Status:", "Returning Series", "Runtime:", "60 minutes",
				"Network:", "Meridian", "Air time:", "21:00 (America/New_York)", "Air day:", "Thursday",
				"Season 1", "6 episodes", "Season 2", "6 episodes", "Specials", "Season 1", "1 episodes",
				"Movies", "Season 1", "1 episodes"), texts);

		RoboMenu menu = new RoboMenu(show);
		show.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		assertEquals("Add to my shows", menu.getItem(0).getTitle().toString());
		assertEquals("Share", menu.getItem(1).getTitle().toString());
		assertTrue(sharedText(show).startsWith("http://www.tvrage.com/shows/id-101 - "));

		// Position 1 is the second season row, as the title check below confirms.
		seasons.performItemClick(null, 1, 1);
		ViewEpisodesActivity episodes = Robolectric.buildActivity(ViewEpisodesActivity.class,
				shadowOf(show).getNextStartedActivity()).setup().get();
		assertEquals("The Watchers: Season 2", episodes.getTitle().toString());
		ListView rows = (ListView) episodes.findViewById(R.id.episodes);
		// Day offsets from today for episodes 1 to 6, spanning past, today and future.
		int[] days = { -14, -7, -1, 0, 3, 10 };
		for (int i = 0; i < days.length; i++) {
			LocalDate d = today.plusDays(days[i]);
			// Dates render as day/month/year with no zero padding, for example 5/3/… for the fifth
			// of March.
			assertEquals("Episode " + (i + 1) + " | " + d.getDayOfMonth() + "/" + d.getMonthValue() + "/"
					+ d.getYear(), texts(rows.getAdapter().getView(i, null, rows)).get(1));
		}

		// Position 3 is episode 4, whose offset is 0, so its air date is today.
		rows.performItemClick(null, 3, 3);
		ViewEpisodeInfoActivity info = Robolectric.buildActivity(ViewEpisodeInfoActivity.class,
				shadowOf(episodes).getNextStartedActivity()).setup().get();
		assertEquals("The Watchers: Season 2, Episode 4", info.getTitle().toString());
		String month = today.getMonth().getDisplayName(TextStyle.FULL, Locale.ENGLISH);
		// Values carry a leading space, and the overall number 10 is the 6 episodes of season 1
		// plus this fourth one.
		assertEquals(List.of("Crosscurrents", "Season:", " 2", "Episode:", " 4", "Overall episode:", " 10",
				"Rating:", " Not available", "Air date:", " " + today.getDayOfMonth() + " " + month + " "
				+ today.getYear(), "Two crews, one rescue."),
				texts(info.findViewById(android.R.id.content)));
		menu = new RoboMenu(info);
		info.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		assertEquals("Share", menu.getItem(0).getTitle().toString());
		assertTrue(sharedText(info).startsWith("http://www.tvrage.com/shows/id-101/episodes/2x4 - "));
	}

	@Test
	public void infoAndSeasonsArrivingBeforeThePagesExistAreShown() throws Exception {
		ActivityController<ShowInfoActivity> controller = Robolectric.buildActivity(ShowInfoActivity.class,
				new Intent().putExtra("showid", "101")).create();
		ShowInfoActivity show = controller.get();
		StandIns.waitFor(() -> show.findViewById(R.id.content).getVisibility() == View.VISIBLE);
		// Confirms that the data arrived before the info fragment had a view.
		assertNull(show.showInfoFragment.getView());
		// Completing the lifecycle must bind the data that came in early.
		controller.start().postCreate(null).resume().visible();

		assertTrue(texts(show.showInfoFragment.getView()).contains("Meridian"));
		assertEquals(6, ((ListView) show.findViewById(R.id.seasons)).getAdapter().getCount());
		// Called on a resumed screen; the test passes as long as this does not throw.
		show.reloadMyShows();
	}

	@Test
	public void feedFailureClosesShowScreen() throws Exception {
		// Set before the activity is built, so its very first fetch fails.
		standIns.feed.setAvailable(false);
		ShowInfoActivity show = Robolectric.buildActivity(ShowInfoActivity.class,
				new Intent().putExtra("showid", "101")).setup().get();
		// Polls until the activity finishes itself; idling afterwards delivers the toast before it
		// is read.
		StandIns.waitFor(show::isFinishing);
		ShadowLooper.idleMainLooper();
		assertEquals(show.getString(R.string.error_connectingtotvrage), ShadowToast.getTextOfLatestToast());
	}

	/** The text of ABS's share provider, kept in its chooser model for the history file. */
	private static String sharedText(Context context) throws Exception {
		Method get = Class.forName("com.actionbarsherlock.widget.ActivityChooserModel")
				.getMethod("get", Context.class, String.class);
		// setAccessible lets a method be invoked even when its declaring class is not accessible
		// from this package.
		get.setAccessible(true);
		Object model = get.invoke(null, context, "share_history.xml");
		Method intent = model.getClass().getMethod("getIntent");
		intent.setAccessible(true);
		// Returns null if the Intent has no text extra, and the startsWith checks then throw
		// NullPointerException.
		return ((Intent) intent.invoke(model)).getStringExtra(Intent.EXTRA_TEXT);
	}

	private static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		TeeVeeActivityTest.collectTexts(view, texts);
		// Empty TextViews are dropped, so the expected lists contain only shown text.
		texts.removeIf(String::isEmpty);
		return texts;
	}
}
