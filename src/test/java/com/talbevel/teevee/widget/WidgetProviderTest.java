package com.talbevel.teevee.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.talbevel.teevee.R;
import com.talbevel.teevee.StandIns;
import com.talbevel.teevee.tasks.AddToMyShowsTask;
import com.talbevel.teevee.ui.TeeVeeActivity;
import com.talbevel.teevee.util.PreferencesManager;
import com.talbevel.teevee.util.UpdateManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLooper;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.TextStyle;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetProviderTest.ShadowWidgetManager.class)
public class WidgetProviderTest {

	/** Robolectric's shadow leaves out the update by provider that WidgetProvider uses. */
	@Implements(AppWidgetManager.class)
	public static class ShadowWidgetManager extends ShadowAppWidgetManager {
		@Implementation
		protected void updateAppWidget(ComponentName provider, RemoteViews views) {
			updateAppWidget(getAppWidgetIds(provider), views);
		}
	}

	@Rule
	public StandIns standIns = new StandIns();

	private TeeVeeActivity activity;

	@Test
	public void showsNextEpisodeInChosenTheme() throws Exception {
		activity = Robolectric.buildActivity(TeeVeeActivity.class).setup().get();
		StandIns.waitForUpdate();
		AtomicInteger added = new AtomicInteger();
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				added.incrementAndGet();
			}
		};
		new AddToMyShowsTask(activity, "104", handler).start();
		new AddToMyShowsTask(activity, "102", handler).start();
		StandIns.waitFor(() -> added.get() == 2);
		new UpdateManager(activity).start();
		StandIns.waitForUpdate();
		new PreferencesManager(activity).setWidgetTheme("Theme3");

		View widget = placeWidget();
		// Harbour Lights airs at 20:30 London time, two days after the feed's today.
		ZonedDateTime air = LocalDate.now().plusDays(2).atTime(20, 30).atZone(ZoneId.of("Europe/London"))
				.withZoneSameInstant(ZoneId.systemDefault());
		assertEquals(List.of(air.getDayOfWeek().getDisplayName(TextStyle.FULL, Locale.US),
				"Harbour Lights", "Channel North | Episode 4 | Season 1",
				String.format("Airing in %d days", ChronoUnit.DAYS.between(LocalDate.now(), air.toLocalDate())),
				String.format("%02dh%02d", air.getHour(), air.getMinute())), texts(widget));
		assertEquals(activity.getColor(R.color.widget_text_black),
				((TextView) widget.findViewById(R.id.list_item_entry_title)).getCurrentTextColor());

		widget.performClick();
		ShadowLooper.idleMainLooper();
		Intent started = shadowOf(activity.getApplication()).getNextStartedActivity();
		assertEquals(TeeVeeActivity.class.getName(), started.getComponent().getClassName());
	}

	@Test
	public void withoutEpisodesKeepsEmptyLayout() throws Exception {
		activity = Robolectric.buildActivity(TeeVeeActivity.class).setup().get();
		StandIns.waitForUpdate();
		View widget = placeWidget();
		assertEquals(List.of("TeeVee", activity.getString(R.string.widget_no_episodes),
				activity.getString(R.string.widget_no_episodes_hint), "", ""), texts(widget));
	}

	/** Places the widget and lets the system's update broadcast reach the registered provider. */
	private View placeWidget() throws Exception {
		Context context = activity.getApplicationContext();
		assertEquals(R.xml.widget_provider, context.getPackageManager().getReceiverInfo(new ComponentName(
				context, WidgetProvider.class), PackageManager.GET_META_DATA).metaData.getInt(AppWidgetManager.META_DATA_APPWIDGET_PROVIDER));
		ShadowAppWidgetManager manager = Shadow.extract(AppWidgetManager.getInstance(context));
		int id = manager.createWidget(WidgetProvider.class, R.layout.widget_layout_0);
		context.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
				.setPackage(context.getPackageName())
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] { id }));
		ShadowLooper.idleMainLooper();
		return manager.getViewFor(id);
	}

	private static List<String> texts(View widget) {
		List<String> texts = new ArrayList<String>();
		for (int id : new int[] { R.id.date, R.id.list_item_entry_title, R.id.list_item_entry_summary,
				R.id.list_item_entry_summary_date, R.id.list_item_entry_calendar_time }) {
			texts.add(((TextView) widget.findViewById(id)).getText().toString());
		}
		return texts;
	}
}
