/*
 * Shows the single soonest upcoming episode in a home-screen widget. onUpdate calls
 * updateWidgetContent, which loads the theme and timezone from preferences into static fields,
 * builds the themed RemoteViews, and sets a click that opens TeeVeeActivity. It then fills the
 * views through showEpisodes and pushes the result to every instance of this widget. showEpisodes
 * depends on userTimezone, so updateWidgetContent must set it first. It shifts each stored airdate
 * into that zone, keeps future episodes, sorts them with ShowDateComparator and writes the
 * earliest into the views.
 */
package com.talbevel.teevee.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.talbevel.teevee.R;
import com.talbevel.teevee.domain.Episode;
import com.talbevel.teevee.domain.Show;
import com.talbevel.teevee.storage.ShowsDatabase;
import com.talbevel.teevee.ui.TeeVeeActivity;
import com.talbevel.teevee.ui.adapter.Item;
import com.talbevel.teevee.util.ImageUtil;
import com.talbevel.teevee.util.PreferencesManager;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.TimeZone;

public class WidgetProvider extends AppWidgetProvider {
	public static final String DEBUG_TAG = "WidgetProvider";
	static ArrayList<Item> items = new ArrayList<Item>();
	static HashMap<Integer, Episode> listViewToEpisode = new HashMap<Integer,Episode>();
	private static String TAG;
	/**
	 * Static, so the value set by the latest updateWidgetContent call is what showEpisodes reads.
	 */
	private static TimeZone userTimezone;
	static PreferencesManager preferences;

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		// Any exception during the update is logged and swallowed, so a failed refresh leaves the
		// widget showing its previous content.
		try {
			updateWidgetContent(context, appWidgetManager);
			System.out.println("Trying to update widget...");
		} catch (Exception e) {
			Log.e(DEBUG_TAG, "Failed", e);
		}
	}

	public static void updateWidgetContent(Context context,
			AppWidgetManager appWidgetManager) {
		RemoteViews remoteView = null;
		ShowsDatabase myDbHelper = ShowsDatabase.getInstance(context);
		preferences = new PreferencesManager(context);
		String widgetTheme = preferences.getWidgetTheme();
		TAG = "TeeVeeWidget";
		userTimezone = TimeZone.getTimeZone(preferences.getTimezone());

		// The stored theme name picks one of four layouts by exact string match.
		if (widgetTheme.equals("Theme0"))
			remoteView = new RemoteViews(context.getPackageName(),
					R.layout.widget_layout_0);

		else if (widgetTheme.equals("Theme1"))
			remoteView = new RemoteViews(context.getPackageName(),
					R.layout.widget_layout_1);
		else if (widgetTheme.equals("Theme2"))
			remoteView = new RemoteViews(context.getPackageName(),
					R.layout.widget_layout_2);
		else if (widgetTheme.equals("Theme3"))
			remoteView = new RemoteViews(context.getPackageName(),
					R.layout.widget_layout_3);

		Intent intent_app = new Intent(context, TeeVeeActivity.class);
		PendingIntent pendingIntent_app = PendingIntent.getActivity(context, 0,
				intent_app, 0);
		remoteView.setOnClickPendingIntent(R.id.widget_view, pendingIntent_app);

		// With no stored or no upcoming episodes, showEpisodes returns early and the layout is
		// pushed without episode data.
		showEpisodes(context, remoteView, myDbHelper);

		ComponentName thisWidget = new ComponentName(context,
				WidgetProvider.class);
		// Targets the provider's ComponentName, so every placed instance gets the same views, not
		// only the ids passed to onUpdate.
		appWidgetManager.updateAppWidget(thisWidget, remoteView);

		myDbHelper.close();
	}

	public static void showEpisodes(Context context, RemoteViews remoteView,
			ShowsDatabase myDbHelper) {

		ArrayList<Episode> allEpisodes = new ArrayList<Episode>();
		ArrayList<Episode> episodes = myDbHelper.getEpisodes();

		// Returns before the content view is made visible, so an empty database leaves that view
		// as the layout defines it.
		if (episodes.size() == 0)
			return;

		else {
			remoteView.setViewVisibility(R.id.content, View.VISIBLE);

			// An exception skips only the episode that raised it.
			for (Episode e : episodes) {
				// The inner catch handles a failed timezone conversion by keeping the stored
				// airdate, so the episode is still considered. The outer catch skips the episode
				// on any other error.
				try {
					try {
						e.setAirdate(e.getAirtimeInUserTimezone(myDbHelper, userTimezone));
					} catch (ParseException ex) {
						ex.printStackTrace();
					}
					Date today = new Date();

					// Only airtimes strictly after now are kept, so an episode that aired earlier
					// today drops out.
					if (e.getAirdate().after(today)) {
						allEpisodes.add(e);

					}
				} catch (Exception ex) {
					System.out.println(ex);
				}
			}

			Collections.sort(allEpisodes, new ShowDateComparator());

			items.clear();

			// No upcoming episodes to show
			if (allEpisodes.isEmpty())
				return;

			String day_of_the_week = "";
			Episode e = allEpisodes.get(0);
			// Maps Date.getDay numbering, where 0 is Sunday, to the localized day name.
			switch (e.getAirdate().getDay()) {

			case 0:
				day_of_the_week = context.getString(R.string.sunday);
				break;
			case 1:
				day_of_the_week = context.getString(R.string.monday);
				break;
			case 2:
				day_of_the_week = context.getString(R.string.tuesday);
				break;
			case 3:
				day_of_the_week = context.getString(R.string.wednesday);
				break;
			case 4:
				day_of_the_week = context.getString(R.string.thursday);
				break;
			case 5:
				day_of_the_week = context.getString(R.string.friday);
				break;
			case 6:
				day_of_the_week = context.getString(R.string.saturday);
				break;

			}

			// Episode details
			{
				// Date
				Date today = new Date();
				// Both calendars start at the same current instant; only year, month and day are
				// then overwritten. Because they share a time of day, the subtraction below is a
				// whole number of days.
				Calendar calendar1 = new GregorianCalendar(userTimezone);
				Calendar calendar2 = new GregorianCalendar(userTimezone);
				calendar1.setTime(today);
				calendar2.setTime(calendar1.getTime());

				calendar1.set(today.getYear(), today.getMonth(),
						today.getDate());
				// Both dates are set from the same Date-style getters in the same way, so the
				// difference depends only on the gap between the two days.
				calendar2.set(e.getAirdate().getYear(),
						e.getAirdate().getMonth(), e.getAirdate().getDate());

				long milliseconds1 = calendar1.getTime().getTime();
				long milliseconds2 = calendar2.getTime().getTime();

				long diff = milliseconds2 - milliseconds1;
				// For example, today March 3 and an airdate of March 5 give 172800000 ms, which
				// yields 2.
				long diffDays = (Math.abs(diff) / (1000 * 60 * 60 * 24));

				// The "00" pattern pads to two digits, so 21:05 renders as "21h05".
				DecimalFormat dateformat = new DecimalFormat("00");

				// Get TV Network
				Show show = myDbHelper
						.getMyShowByField("name", e.getShowName());
				String network = show.getNetwork();

				// Fill data
				remoteView.setTextViewText(R.id.date, day_of_the_week);
				// The logo is read from a file named after the show id in the app's databases
				// directory, with a blank bitmap as fallback.
				remoteView.setImageViewBitmap(
						R.id.list_item_entry_show_logo,
						new ImageUtil(context).getLocalBitmap("/data/data/com.talbevel.teevee/databases/"
								+ e.getShowID() + ".jpg", BitmapFactory.decodeResource(
								context.getResources(),
								R.drawable.teevee_blank_interior), false));
				remoteView.setTextViewText(R.id.list_item_entry_title,
						e.getShowName());
				remoteView.setTextViewText(R.id.list_item_entry_summary,
						(network + " | " + context.getString(R.string.episode)
								+ " " + e.getNumberInSeason()) + " | "
								+ context.getString(R.string.season) + " "
								+ e.getSeason());
				remoteView.setTextViewText(R.id.list_item_entry_calendar_time,
						(dateformat.format(e.getAirdate().getHours()) + "h" + dateformat
								.format(e.getAirdate().getMinutes())));
				// The time written here is always replaced by one of the branches below.
				remoteView.setTextViewText(R.id.list_item_entry_summary_date,
						(dateformat.format(e.getAirdate().getHours()) + "h" + dateformat
								.format(e.getAirdate().getMinutes())));

				// 0 days shows "today", 1 shows "tomorrow", and anything else is formatted into
				// the X-days string.
				if (diffDays == 0) {
					remoteView.setTextViewText(R.id.list_item_entry_summary_date,
							context.getString(R.string.airing_today));
				}
				else if (diffDays == 1) {
					remoteView.setTextViewText(R.id.list_item_entry_summary_date,
							context.getString(R.string.airing_tomorrow));
				}
				else {
					remoteView.setTextViewText(R.id.list_item_entry_summary_date,
						(String.format(context.getString(R.string.airing_in_X_days),diffDays)));
				}
				
			}

		}
	}

	/**
	 * A raw Comparator that casts both arguments to Episode and orders by airdate ascending,
	 * returning 0 for equal instants.
	 */
	static class ShowDateComparator implements Comparator {
		@Override
		public int compare(Object emp1, Object emp2) {
			Date show1 = ((Episode) emp1).getAirdate();
			Date show2 = ((Episode) emp2).getAirdate();
			return show1.before(show2) ? -1 : show1.after(show2) ? 1 : 0;
		}
	}
}
