/*
 * Shows trending shows in a list. A GetTrendingShows task fetches them off the UI thread and posts
 * to a Handler, which converts each TrendingShow to a Show and passes the list to ShowAdapter in
 * trending mode. The loadedAllShows flag means the first resume with internet starts the fetch and
 * later resumes only rebuild the list from the kept shows. A result that arrives after the view is
 * gone clears the flag, so the next resume fetches again. A refresh menu action starts a new fetch
 * that goes through the same handler.
 */
package com.talbevel.teevee.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.talbevel.teevee.R;
import com.talbevel.teevee.communication.GetTrendingShows;
import com.talbevel.teevee.domain.Show;
import com.talbevel.teevee.domain.TrendingShow;
import com.talbevel.teevee.ui.adapter.ShowAdapter;
import com.talbevel.teevee.util.PreferencesManager;
import com.talbevel.teevee.util.Util;

import java.util.ArrayList;

public class AllShowsFragment extends BaseTabbedFragment {
	ArrayList<Show> shows;
	SherlockFragmentActivity mActivity;
	PreferencesManager preferences;
	private GetTrendingShows getTrendingShowsTask;
	private int actualPosition = 0;
	/**
	 * Set when a fetch starts, and cleared only by the handler when there is no view left to fill.
	 */
	private boolean loadedAllShows = false;
	boolean enableOrientationChange;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.allshows, null);
		TextView tv_baloon = layout.findViewById(R.id.tv_baloon);
		tv_baloon.setTypeface(mApplication.getFontRobotoLight());
		return layout;
	}

	@Override
	public void onResume() {
		super.onResume();
		mActivity = getSherlockActivity();
		preferences = new PreferencesManager(mActivity);
		// A fresh task object is made on each resume until the fetch has started; the handler
		// then reads the task that ran.
		if (!loadedAllShows) {
			getTrendingShowsTask = new GetTrendingShows(handler);
		}

		loadAllShows();

	}

	/**
	 * Without internet nothing changes and the flag stays false, so the next resume tries again.
	 * With internet, the spinner replaces the content and the soft keyboard is kept hidden.
	 */
	public void loadAllShows() {
		if (!loadedAllShows) {
			if (Util.hasInternet(getSherlockActivity(), true)) {
				getView().findViewById(R.id.progressBar)
						.setVisibility(View.VISIBLE);
				getView().findViewById(R.id.content).setVisibility(
						View.INVISIBLE);
				enableOrientationChange = false;
				getTrendingShowsTask.start();
				loadedAllShows = true;
				mActivity.getWindow().setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			}
		} else {
			fillListView();
		}
	}

	/**
	 * The refresh item always shows in the action bar. When tapped with internet it is switched to
	 * a progress layout until the handler rebuilds the menu.
	 */
	public void fillMenuActions(Menu menu) {

		menu.add(R.string.update)
				.setIcon(R.drawable.actionbar_refresh)
				.setOnMenuItemClickListener(
						new MenuItem.OnMenuItemClickListener() {
							public boolean onMenuItemClick(MenuItem item) {
								if (Util.hasInternet(mActivity, true)) {
									try {
										// A thread runs only once, so each tap fetches with a
										// fresh task.
										getTrendingShowsTask = new GetTrendingShows(handler);
										getTrendingShowsTask.start();
										item.setActionView(R.layout.refresh_menuitem);
									} catch (IllegalThreadStateException e) {
										// task already started
									}
								}
								return true;
							}
						})
				.setShowAsAction(
						com.actionbarsherlock.view.MenuItem.SHOW_AS_ACTION_ALWAYS);
	}

	/**
	 * A null or empty list shows the error panel in place of the list.
	 */
	private void fillListView() {
		ListView lv = getView().findViewById(R.id.allshows);
		if (shows != null && shows.size() > 0) {
			getView().findViewById(R.id.progressBar).setVisibility(
					View.INVISIBLE);
			getView().findViewById(R.id.content)
					.setVisibility(View.VISIBLE);
			getView().findViewById(R.id.ll_error)
					.setVisibility(View.INVISIBLE);
			lv.setAdapter(new ShowAdapter(mActivity,
					android.R.layout.simple_list_item_multiple_choice, shows,
					ShowAdapter.TRENDING_SHOW));
			// The list scrolls to actualPosition, which is then cleared to 0 so the next fill
			// starts at the top.
			lv.setSelection(actualPosition);
			actualPosition = 0;
			lv.setTextFilterEnabled(true);
			lv.setFastScrollEnabled(true);
		} else {
			getView().findViewById(R.id.progressBar).setVisibility(
					View.INVISIBLE);
			getView().findViewById(R.id.content).setVisibility(
					View.INVISIBLE);
			getView().findViewById(R.id.ll_error)
					.setVisibility(View.VISIBLE);
		}
	}

	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Without a view the screen was left before the fetch ended; the next resume fetches
			// again.
			if (getView() == null) {
				loadedAllShows = false;
				return;
			}

			// Rebuilds the options menu once a fetch has ended, since the refresh item was
			// switched to a progress view when it was tapped.
			getSherlockActivity().invalidateOptionsMenu();
			ArrayList<TrendingShow> trendingShows = getTrendingShowsTask
					.getTrendingShows();
			// An empty result shows the error panel and leaves shows as it was, so a later resume
			// still fills from the last list received.
			if (trendingShows.size() == 0) {
				getView().findViewById(R.id.progressBar).setVisibility(
						View.INVISIBLE);
				getView().findViewById(R.id.content).setVisibility(
						View.INVISIBLE);
				getView().findViewById(R.id.ll_error)
						.setVisibility(View.VISIBLE);
			} else {
				getView().findViewById(R.id.progressBar).setVisibility(
						View.INVISIBLE);
				getView().findViewById(R.id.content).setVisibility(
						View.VISIBLE);
				getView().findViewById(R.id.ll_error)
						.setVisibility(View.INVISIBLE);
				// The new list replaces shows, and later resumes reuse it through fillListView.
				shows = new ArrayList<Show>();
				for (TrendingShow s : trendingShows) {
					shows.add(s.trendingShowAsShow());
				}

				ListView lv = getView().findViewById(R.id.allshows);

				getView().findViewById(R.id.content).setVisibility(
						View.VISIBLE);
				getView().findViewById(R.id.progressBar).setVisibility(
						View.INVISIBLE);

				lv.setAdapter(new ShowAdapter(mActivity,
						android.R.layout.simple_list_item_multiple_choice,
						shows, ShowAdapter.TRENDING_SHOW));

				lv.setSelection(actualPosition);
				actualPosition = 0;
				lv.setTextFilterEnabled(true);
				lv.setFastScrollEnabled(true);

				getSherlockActivity().invalidateOptionsMenu();

			}

		}
	};

}
