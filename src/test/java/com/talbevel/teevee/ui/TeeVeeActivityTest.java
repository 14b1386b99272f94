/*
 * Checks a first launch of the main screen under Robolectric with the StandIns rule in place. It
 * asserts that the action bar is showing and that the tab strip lists the three tab labels in
 * order. It also asserts that first-use settings were written to preferences, that the change log
 * dialog appeared, and that the options menu built for the first tab starts with the update item.
 * The main looper is drained right after setup so that work posted during creation has run before
 * views, preferences and dialogs are read.
 */
package com.talbevel.teevee.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.talbevel.teevee.R;
import com.talbevel.teevee.StandIns;
import com.talbevel.teevee.util.PreferencesManager;
import com.viewpagerindicator.TabPageIndicator;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class TeeVeeActivityTest {

	@Rule
	public StandIns standIns = new StandIns();

	@Test
	public void firstLaunchShowsTabsStoresSettingsAndChangeLog() throws Exception {
		TeeVeeActivity activity = Robolectric.buildActivity(TeeVeeActivity.class).setup().get();
		// Runs the tasks queued on the main thread while the activity was created and resumed,
		// such as showing dialogs, before anything is inspected.
		ShadowLooper.idleMainLooper();

		assertTrue(activity.getSupportActionBar().isShowing());
		TabPageIndicator indicator = (TabPageIndicator) activity.findViewById(R.id.indicator);
		List<String> tabs = new ArrayList<String>();
		// collectTexts walks the indicator depth first, so the labels arrive in layout order and
		// the list comparison also checks tab order.
		collectTexts(indicator, tabs);
		assertEquals(List.of("CALENDAR", "MY SHOWS", "ALL SHOWS"), tabs);

		PreferencesManager preferences = new PreferencesManager(activity);
		// The first-use flag must already be cleared by the launch itself; the timezone is
		// compared with the device default's short, non-daylight display name.
		assertFalse(preferences.getIsFirstUse());
		assertEquals(TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT), preferences.getTimezone());
		assertEquals("Theme0", preferences.getWidgetTheme());

		boolean changeLogShown = false;
		// Every dialog shown so far is scanned and matched by title, so other dialogs opened at
		// launch neither hide nor fail the change log check.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog instanceof AlertDialog && activity.getString(R.string.changelog_title)
					.equals(((ShadowAlertDialog) Shadow.extract(dialog)).getTitle().toString())) {
				changeLogShown = true;
			}
		}
		assertTrue(changeLogShown);

		// The calendar tab puts its update item before the shared settings item.
		RoboMenu menu = new RoboMenu(activity);
		// Passing the options-panel feature makes the activity build its menu, including items
		// from the visible tab, into the RoboMenu.
		activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		List<String> items = new ArrayList<String>();
		for (int i = 0; i < menu.size(); i++) {
			items.add(menu.getItem(i).getTitle().toString());
		}
		assertEquals(List.of(activity.getString(R.string.update), activity.getString(R.string.settings)), items);
	}

	/**
	 * Adds the text of every TextView under the given view, depth first in child order; views that
	 * are neither TextView nor ViewGroup add nothing.
	 */
	static void collectTexts(View view, List<String> texts) {
		if (view instanceof TextView) {
			texts.add(((TextView) view).getText().toString());
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collectTexts(group.getChildAt(i), texts);
			}
		}
	}
}
