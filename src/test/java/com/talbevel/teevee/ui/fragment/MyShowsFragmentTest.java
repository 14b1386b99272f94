/*
 * Exercises the MY SHOWS tab: searching in the add show dialog, adding results, the saved logo
 * file under StandIns.PICTURES, opening a show from its grid tile and removing it there, and
 * failures when the feed is unreachable. searchFromMyShows builds the activity and opens the
 * dialog only on its first call and keeps controller, activity and grid in fields. Later calls
 * reuse the same dialog, so add, tiles and the tests' later steps rely on that first call.
 */
package com.talbevel.teevee.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MyShowsFragmentTest {

	@Rule
	public StandIns standIns = new StandIns();

	/**
	 * Set on the first searchFromMyShows call; the test later pauses, stops and restarts the
	 * screen through it.
	 */
	private ActivityController<TeeVeeActivity> controller;
	private TeeVeeActivity activity;
	/**
	 * The MY SHOWS grid, kept so tiles can read it after shows are added or removed.
	 */
	private GridView grid;

	@Test
	public void searchAddTwoShowsThenRemoveOne() throws Exception {
		// With an empty name no search runs and only the toast appears; the wait's condition holds
		// at once for an empty name.
		ListView results = searchFromMyShows("");
		assertEquals("Please insert a name", ShadowToast.getTextOfLatestToast());
		results = searchFromMyShows("watchers");
		assertEquals("Watchers, The", rowText(results, 0));
		assertEquals("Night Watchers", rowText(results, 1));
		// The flags are compared by the resource id the drawable was created from, not by pixels.
		assertEquals(R.drawable.flag_usa, flag(results, 0));
		assertEquals(R.drawable.flag_ca, flag(results, 1));

		add(results, 0);
		assertEquals("The Watchers added to my shows", ShadowToast.getTextOfLatestToast());
		// Adding a show saves its picture under StandIns.PICTURES, named by show id.
		assertTrue(new File(StandIns.PICTURES, "101.jpg").exists());
		assertEquals(List.of("The Watchers"), tiles());
		View tile = grid.getAdapter().getView(0, null, grid);
		ImageView logo = (ImageView) tile.findViewById(R.id.show_logo);
		// The tile's logo fills in asynchronously, so the width check waits for a drawable first.
		StandIns.waitFor(() -> logo.getDrawable() != null);
		// The feed's picture is 60 px wide; the "no picture" placeholder is not.
		assertEquals(60, ((BitmapDrawable) logo.getDrawable()).getBitmap().getWidth());

		add(results, 1);
		// The grid lists shows by name, so the second show added comes first.
		assertEquals(List.of("Night Watchers", "The Watchers"), tiles());

		// Open the show from its tile and remove it there.
		grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		// The main screen is paused and stopped as when the details screen covers it; restarting
		// it later makes it reload the grid.
		controller.pause().stop();
		ShowInfoActivity show = Robolectric.buildActivity(ShowInfoActivity.class, intent).setup().get();
		// The remove item is used only after the details content is visible.
		StandIns.waitFor(() -> show.findViewById(R.id.content).getVisibility() == View.VISIBLE);
		RoboMenu menu = new RoboMenu(show);
		show.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		assertEquals("Remove from my shows", menu.getItem(0).getTitle().toString());
		((RoboMenuItem) menu.getItem(0)).click();
		assertEquals("The Watchers removed from my shows", ShadowToast.getTextOfLatestToast());
		show.onBackPressed();
		// After going back, the restarted and resumed main screen reloads the grid, and the
		// removal also deleted the saved picture.
		controller.restart().resume();
		ShadowLooper.idleMainLooper();
		assertEquals(List.of("Night Watchers"), tiles());
		assertFalse(new File(StandIns.PICTURES, "101.jpg").exists());
	}

	@Test
	public void addWithFeedUnreachableStoresNothing() throws Exception {
		// The search runs while the feed is reachable, and the feed is cut afterwards, so only the
		// add fails.
		ListView results = searchFromMyShows("harbour");
		standIns.feed.setAvailable(false);
		results.getAdapter().getView(0, null, results).findViewById(R.id.tv_add).performClick();
		String error = activity.getString(R.string.error_connectingtotvrage);
		StandIns.waitFor(() -> error.equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(List.of(), tiles());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_no_shows).getVisibility());
		// A failed add leaves no tile, keeps the no-shows panel and saves no picture.
		assertFalse(new File(StandIns.PICTURES, "102.jpg").exists());

		// A failed search ends too: the progress bar goes and the earlier results show again.
		ShadowToast.reset();
		// Toasts were reset just before, so the error matched below can only come from this failed
		// search.
		results = searchFromMyShows("watchers");
		StandIns.waitFor(() -> error.equals(ShadowToast.getTextOfLatestToast()));
		// After the failure the dialog's progress bar is hidden and the earlier results list is
		// visible again.
		assertEquals(View.INVISIBLE, ShadowDialog.getLatestDialog().findViewById(R.id.progressBar).getVisibility());
		assertEquals(View.VISIBLE, results.getVisibility());
	}

	/** Opens the add show dialog from the MY SHOWS page (first time) and searches the name. */
	private ListView searchFromMyShows(String name) throws Exception {
		// Only the first call launches the screen, waits for the calendar update, switches to page
		// 1 and opens the dialog from the first menu item.
		if (activity == null) {
			controller = Robolectric.buildActivity(TeeVeeActivity.class).setup();
			activity = controller.get();
			StandIns.waitForUpdate();
			((TabPageIndicator) activity.findViewById(R.id.indicator)).setCurrentItem(1);
			ShadowLooper.idleMainLooper();
			grid = (GridView) activity.findViewById(R.id.gridview);
			RoboMenu menu = new RoboMenu(activity);
			activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
			// The first menu item on MY SHOWS must be "Add show" before it is clicked.
			assertEquals("Add show", menu.getItem(0).getTitle().toString());
			((RoboMenuItem) menu.getItem(0)).click();
		}
		// The latest dialog is the add show dialog, opened once and reused by later searches.
		Dialog dialog = ShadowDialog.getLatestDialog();
		EditText box = (EditText) dialog.findViewById(R.id.nameToSearch);
		box.setText(name);
		ListView results = (ListView) dialog.findViewById(R.id.searchResults);
		// The editor's search action starts the search the way the keyboard key would.
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// A search with a name must end with an adapter on the results; an empty name expects
		// none.
		StandIns.waitFor(() -> name.isEmpty() || results.getAdapter() != null);
		return results;
	}

	/**
	 * Inflates a fresh row for the position, clicks its add mark and waits until that same view
	 * shows the my-show mark.
	 */
	private void add(ListView results, int position) throws Exception {
		View row = results.getAdapter().getView(position, null, results);
		row.findViewById(R.id.tv_add).performClick();
		StandIns.waitFor(() -> row.findViewById(R.id.tv_myshow).getVisibility() == View.VISIBLE);
	}

	/**
	 * Returns no names while the grid is hidden, which is the case with no shows; otherwise it
	 * returns each adapter position's show name in order.
	 */
	private List<String> tiles() {
		List<String> names = new ArrayList<String>();
		if (grid.getVisibility() == View.VISIBLE) {
			for (int i = 0; i < grid.getAdapter().getCount(); i++) {
				View tile = grid.getAdapter().getView(i, null, grid);
				names.add(((TextView) tile.findViewById(R.id.tv_show_name)).getText().toString());
			}
		}
		return names;
	}

	private static String rowText(ListView results, int position) {
		View row = results.getAdapter().getView(position, null, results);
		return ((TextView) row.findViewById(R.id.toptext)).getText().toString();
	}

	/**
	 * Returns the resource id that the row's flag drawable was created from.
	 */
	private static int flag(ListView results, int position) {
		View row = results.getAdapter().getView(position, null, results);
		return shadowOf(((ImageView) row.findViewById(R.id.icon)).getDrawable()).getCreatedFromResId();
	}
}
