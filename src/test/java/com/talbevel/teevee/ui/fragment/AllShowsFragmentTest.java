/*
 * Exercises the ALL SHOWS tab: listing trending shows, adding one to my shows, refreshing, opening
 * a show's details, the error panel on a failed fetch, and a fetch that outlives a resume or the
 * whole screen. launchAllShows (or the third test itself) stores the activity in a field that
 * page, refresh and fetch all read, so it must run first. Pages are reached through the fragment
 * tag the pager adapter gives each position: 1 is MY SHOWS and 2 is ALL SHOWS. The rows and marks
 * helpers read only the list's laid-out children, which is why the waits check getChildCount.
 */
package com.talbevel.teevee.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talbevel.teevee.R;
import com.talbevel.teevee.StandIns;
import com.talbevel.teevee.ui.ShowInfoActivity;
import com.talbevel.teevee.ui.TeeVeeActivity;
import com.viewpagerindicator.TabPageIndicator;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AllShowsFragmentTest {

	@Rule
	public StandIns standIns = new StandIns();

	/**
	 * Set by launchAllShows or by the test itself; every helper that reaches a page or the menu
	 * reads it.
	 */
	private TeeVeeActivity activity;

	@Test
	public void listsTrendingAddsOpensAndRefreshes() throws Exception {
		ListView list = launchAllShows();
		// The wait covers both three laid-out rows and the first row's background image, so the
		// texts and marks read next are settled.
		StandIns.waitFor(() -> list.getChildCount() == 3
				&& ((ImageView) list.getChildAt(0).findViewById(R.id.iv_bg)).getDrawable() != null);
		// rows takes toptext then bottomtext from each row, so three rows give six strings in the
		// order title, network, title, network.
		assertEquals(List.of("Watchers, The", "Meridian", "Harbour Lights", "Channel North",
				"Night Watchers", "Maple Broadcasting"), rows(list, R.id.toptext, R.id.bottomtext));
		assertEquals(List.of(View.VISIBLE, View.VISIBLE, View.VISIBLE), marks(list, R.id.tv_add));

		View row = list.getChildAt(0);
		row.findViewById(R.id.tv_add).performClick();
		// Page 1 is MY SHOWS; its grid should hold the show just added here.
		GridView grid = page(1).findViewById(R.id.gridview);
		StandIns.waitFor(() -> row.findViewById(R.id.tv_myshow).getVisibility() == View.VISIBLE);
		// On the same row view, the add mark goes invisible once the my-show mark is visible.
		assertEquals(View.INVISIBLE, row.findViewById(R.id.tv_add).getVisibility());
		assertEquals("The Watchers added to my shows", ShadowToast.getTextOfLatestToast());
		assertEquals(1, grid.getAdapter().getCount());
		assertEquals("The Watchers", ((TextView) grid.getAdapter().getView(0, null, grid)
				.findViewById(R.id.tv_show_name)).getText().toString());

		// Refresh fetches the list again; the added show now carries the "my show" mark.
		refresh();
		// Checking that the first child is no longer the old row makes sure the refreshed list has
		// rebuilt its views and is not still showing the stale ones.
		StandIns.waitFor(() -> list.getChildCount() == 3 && list.getChildAt(0) != row);
		// Only the first row, the show added above, carries the my-show mark after the fetch.
		assertEquals(List.of(View.VISIBLE, View.INVISIBLE, View.INVISIBLE), marks(list, R.id.tv_myshow));

		// The started activity is only recorded by Robolectric, so its intent is taken and used to
		// build ShowInfoActivity explicitly.
		list.getChildAt(1).findViewById(R.id.toptext).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(ShowInfoActivity.class.getName(), intent.getComponent().getClassName());
		ShowInfoActivity info = Robolectric.buildActivity(ShowInfoActivity.class, intent).setup().get();
		StandIns.waitFor(() -> "Harbour Lights".equals(
				((TextView) info.findViewById(R.id.show_title)).getText().toString()));
	}

	@Test
	public void failedFetchShowsErrorPanel() throws Exception {
		// The feed is switched off before launch, so the first trending fetch of the page fails.
		standIns.feed.setAvailable(false);
		ListView list = launchAllShows();
		View page = page(2);
		StandIns.waitFor(() -> page.findViewById(R.id.ll_error).getVisibility() == View.VISIBLE);
		// The content area is hidden while the error panel shows, and the balloon text carries the
		// loading error.
		assertEquals(View.INVISIBLE, page.findViewById(R.id.content).getVisibility());
		assertEquals(activity.getString(R.string.error_loading_shows),
				((TextView) page.findViewById(R.id.tv_baloon)).getText().toString());
	}

	@Test
	public void fetchOutlivingAResumeIsListedAndOneOutlivingTheScreenIsDropped() throws Exception {
		ActivityController<TeeVeeActivity> controller = Robolectric.buildActivity(TeeVeeActivity.class).setup();
		activity = controller.get();
		// The calendar's automatic update is awaited first so that it is not still running while
		// the ALL SHOWS page is driven.
		StandIns.waitForUpdate();
		((TabPageIndicator) activity.findViewById(R.id.indicator)).setCurrentItem(2);
		View page = page(2);
		StandIns.waitFor(() -> ((ListView) page.findViewById(R.id.allshows)).getChildCount() == 3);

		refresh();
		// The thread is read right after the refresh click, so it is the fetch that this refresh
		// started.
		Thread fetch = fetch();
		controller.pause().resume();
		// Joining lets the background fetch finish after the resume; idling the looper then runs
		// whatever it posted back to the main thread.
		fetch.join();
		ShadowLooper.idleMainLooper();
		assertEquals(View.INVISIBLE, page.findViewById(R.id.ll_error).getVisibility());
		// The result of a fetch that spans a pause and resume still fills the list instead of the
		// error panel.
		assertEquals(View.VISIBLE, page.findViewById(R.id.content).getVisibility());

		refresh();
		fetch = fetch();
		// This second fetch ends after the activity is destroyed; the test passes as long as
		// delivering its result throws nothing.
		controller.pause().stop().destroy();
		fetch.join();
		ShadowLooper.idleMainLooper();
	}

	/** The trending fetch that the ALL SHOWS page runs now. */
	private Thread fetch() throws Exception {
		// Reads the private getTrendingShowsTask field by reflection from the fragment at pager
		// position 2 and returns whatever Thread it holds at that moment.
		Field task = AllShowsFragment.class.getDeclaredField("getTrendingShowsTask");
		task.setAccessible(true);
		return (Thread) task.get(activity.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.pager + ":2"));
	}

	/**
	 * Builds and resumes the main screen, waits for the calendar update, then clicks the ALL SHOWS
	 * tab view and returns that page's list.
	 */
	private ListView launchAllShows() throws Exception {
		activity = Robolectric.buildActivity(TeeVeeActivity.class).setup().get();
		StandIns.waitForUpdate();
		List<View> tabs = new ArrayList<View>();
		// The indicator's descendants are searched by their text; tabs.get(0) requires at least
		// one match.
		activity.findViewById(R.id.indicator).findViewsWithText((ArrayList<View>) tabs, "ALL SHOWS",
				View.FIND_VIEWS_WITH_TEXT);
		tabs.get(0).performClick();
		ShadowLooper.idleMainLooper();
		return page(2).findViewById(R.id.allshows);
	}

	/**
	 * Looks up the fragment by the tag "android:switcher:<pager id>:<position>" and returns its
	 * root view, which exists only once the pager has created that page.
	 */
	private View page(int position) {
		return activity.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.pager + ":" + position).getView();
	}

	/**
	 * Builds the options menu for the current page and clicks its first item, after asserting that
	 * the item is update so the click cannot hit another action.
	 */
	private void refresh() {
		RoboMenu menu = new RoboMenu(activity);
		activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		assertEquals(activity.getString(R.string.update), menu.getItem(0).getTitle().toString());
		((RoboMenuItem) menu.getItem(0)).click();
	}

	/**
	 * Flattens the laid-out rows into one list, taking for each row the text of every given id in
	 * argument order.
	 */
	private static List<Object> rows(ListView list, int... ids) {
		List<Object> texts = new ArrayList<Object>();
		for (int i = 0; i < list.getChildCount(); i++) {
			for (int id : ids) {
				texts.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
			}
		}
		return texts;
	}

	/**
	 * Collects the visibility of the view with the given id in each laid-out row, in row order.
	 */
	private static List<Integer> marks(ListView list, int id) {
		List<Integer> visibilities = new ArrayList<Integer>();
		for (int i = 0; i < list.getChildCount(); i++) {
			visibilities.add(list.getChildAt(i).findViewById(id).getVisibility());
		}
		return visibilities;
	}
}
