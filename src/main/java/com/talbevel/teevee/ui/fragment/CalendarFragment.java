/*
 * Builds a day-by-day list of stored episodes whose airdates fall inside the chosen look-back
 * window, and offers an update when followed shows, the day filter or sync settings have changed,
 * or when the last update is more than a week old. onResume loads preferences, the database and
 * the user timezone, may start an UpdateManager, shows at most one of the update dialogs, and then
 * calls showEpisodes. Each UpdateManager is given the handler, and any message on it rebuilds the
 * list. showEpisodes fills items and listViewToEpisode in step, so the row position of a click
 * finds its episode in showEpisodeInfo. The first visible row is kept in
 * mApplication.calendarPosition and restored on the next build.
 */
package com.talbevel.teevee.ui.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.talbevel.teevee.R;
import com.talbevel.teevee.domain.Episode;
import com.talbevel.teevee.domain.Show;
import com.talbevel.teevee.storage.ShowsDatabase;
import com.talbevel.teevee.ui.ViewEpisodeInfoActivity;
import com.talbevel.teevee.ui.adapter.EntryAdapter;
import com.talbevel.teevee.ui.adapter.EntryItem;
import com.talbevel.teevee.ui.adapter.Item;
import com.talbevel.teevee.ui.adapter.SectionItem;
import com.talbevel.teevee.util.DateUtil;
import com.talbevel.teevee.util.PreferencesManager;
import com.talbevel.teevee.util.UpdateManager;
import com.talbevel.teevee.util.Util;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.TimeZone;

public class CalendarFragment extends BaseTabbedFragment{

	private String TAG = this.getClass().getSimpleName();
	/**
	 * Added to the current time to get the staleness cutoff. At 10:00 on day 15 the cutoff is
	 * 10:00 on day 8, and a stored date of day 8 parses to midnight, which is before the cutoff,
	 * so exactly seven days already warns.
	 */
	final int daysNeededToUpdate = -7;
	PreferencesManager preferences;
	ShowsDatabase myDbHelper;
	TimeZone userTimezone;
	DateUtil mDateUtil; 
	ArrayList<Item> items = new ArrayList<Item>();
	/**
	 * Keys are list row positions, and section header rows count as rows. Header rows get no
	 * entry, so a lookup on a header returns null.
	 */
	HashMap<Integer, Episode> listViewToEpisode = new HashMap<Integer, Episode>();
	/**
	 * Only written while still -1, so it keeps the first value found for the life of this fragment
	 * object.
	 */
	private int todayListViewIndex = -1;//"today" position in the listview
	SherlockFragmentActivity mActivity;

	/**
	 * Receives the messages of every UpdateManager started with it, and any message rebuilds the
	 * list.
	 */
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) 
		{
			// Without a view the screen was left (all three tabs stay alive); a new screen rebuilds
			// the list when it resumes.
			if (getView() != null) {
				showEpisodes();
			}
		}
	};

	@Override
	public View  onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.calendar, null);		    
		TextView tv_baloon = (TextView) layout.findViewById(R.id.tv_baloon);
		tv_baloon.setTypeface(mApplication.getFontRobotoLight());

		return layout;
	}


	@Override
	public void onResume(){
		super.onResume();

		// prepare language
		mActivity = getSherlockActivity();
		Util.loadUILanguage(mActivity);

		mDateUtil = new DateUtil(mActivity);
		preferences = new PreferencesManager(mActivity);
		myDbHelper = ShowsDatabase.getInstance(mActivity);
		// For an unknown id, TimeZone.getTimeZone falls back to GMT.
		userTimezone = TimeZone.getTimeZone(preferences.getTimezone());

		ArrayList<Show> myshows = myDbHelper.getMyShows();
		// With no followed shows, the stored episodes are cleared.
		if(myshows.size() == 0){
			myDbHelper.clearEpisodes();
		}		

		String last_update = preferences.getLastUpdateDate();
		// A missing date means no update has been recorded, so an update starts at once without
		// asking. The dialog checks below still run.
		if(last_update == null){
			new UpdateManager(getSherlockActivity(), handler).start();
		}

		boolean dayfilterchanged = preferences.getDayFilterChanged();
		boolean syncchanged = preferences.getSyncChanged();
		boolean changed = preferences.getMyShowsChanged();

		// This is the format the last update date is stored in. If parsing fails, last_update_date
		// stays null and the staleness check is skipped.
		DateFormat dfm=new SimpleDateFormat("dd-MM-yyyy");
		Date today = new Date();
		Date last_update_date  = null;

		Calendar cal = Calendar.getInstance(); 
		cal.setTime(today); 
		cal.add( Calendar.DATE, daysNeededToUpdate ); 
		// From here on, today holds the cutoff one week back, not the present.
		today = cal.getTime();
		try {
			if(last_update != null){
				last_update_date = dfm.parse(last_update);
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}

		if(myshows.size() == 0){
			// getView() is non-null here because onResume runs after onCreateView has built the
			// layout.
			ListView lv = (ListView) getView().findViewById(R.id.list);
			LinearLayout ll_no_shows = (LinearLayout) getView().findViewById(R.id.ll_no_shows);
			lv.setVisibility(View.INVISIBLE);
			ll_no_shows.setVisibility(View.VISIBLE);
		}else{
			showEpisodes();
			// Only the first true condition, in the order shows changed, day filter, sync, stale
			// date, shows a dialog. In each dialog, Yes starts an update only if Util.hasInternet
			// passes, and No does nothing.
			if ( changed ){
				Log.i("CalendarActivity", "MyShows changed! Warning appeared.");
				new AlertDialog.Builder(mActivity)
				.setTitle(mActivity.getString(R.string.warning)  )
				.setMessage(mActivity.getString(R.string.myshowschanged) )
				.setIcon(R.drawable.ic_menu_info_details)
				.setPositiveButton(mActivity.getString(R.string.yes)
						, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								if(Util.hasInternet(mActivity, true)){
									new UpdateManager(getSherlockActivity(), handler).start();
								}
							}
						})
						.setNegativeButton(mActivity.getString(R.string.no)
								, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int whichButton) {
									}
								})
								.show();		            
			}else if ( dayfilterchanged ){
				Log.i("CalendarActivity", "Day filter changed! Warning appeared.");
				new AlertDialog.Builder(mActivity)
				.setTitle(mActivity.getString(R.string.warning)  )
				.setMessage(mActivity.getString(R.string.dayfilterchanged) )
				.setIcon(R.drawable.ic_menu_info_details)
				.setPositiveButton(mActivity.getString(R.string.yes)
						, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								if(Util.hasInternet(mActivity, true)){
									new UpdateManager(getSherlockActivity(), handler).start();
								}
							}
						})
						.setNegativeButton(mActivity.getString(R.string.no)
								, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int whichButton) {
									}
								})
								.show();
			}else  if ( syncchanged ){
				Log.i("CalendarActivity", "Sync changed! Warning appeared.");
				new AlertDialog.Builder(mActivity)
				.setTitle(mActivity.getString(R.string.warning)  )
				.setMessage(mActivity.getString(R.string.syncchanged) )
				.setIcon(R.drawable.ic_menu_info_details)
				.setPositiveButton(mActivity.getString(R.string.yes)
						, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								if(Util.hasInternet(mActivity, true)){
									new UpdateManager(getSherlockActivity(), handler).start();
								}
							}
						})
						.setNegativeButton(mActivity.getString(R.string.no)
								, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int whichButton) {
									}
								})
								.show();
			}else if ( last_update_date != null && last_update_date.before(today) ){
				Log.i("CalendarActivity", "Last update was more than 7 days ago, showing warning.");
				new AlertDialog.Builder(mActivity)
				.setTitle( mActivity.getString(R.string.warning) )
				.setMessage(mActivity.getString(R.string.noupdatesin7days) )
				.setIcon(R.drawable.ic_menu_info_details)
				.setPositiveButton(mActivity.getString(R.string.yes)
						, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								if(Util.hasInternet(mActivity, true)){
									new UpdateManager(getSherlockActivity(), handler).start();
								}
							}
						})
						.setNegativeButton(mActivity.getString(R.string.no)
								, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int whichButton) {
									}
								})
								.show();
			}else{
				Log.i("CalendarActivity", "No need to update");
			}
		}

		// update calendar if necessary
		last_update = preferences.getLastUpdateDate();
		try {
			if(last_update != null){
				last_update_date = dfm.parse(last_update);
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		showEpisodes();
	}

	@SuppressWarnings("deprecation")
	void showEpisodes(){
		myDbHelper = ShowsDatabase.getInstance(mActivity);
		ArrayList<Episode> episodes = myDbHelper.getEpisodes();

		if (episodes.size() != 0){
			for (Episode e : episodes){
				try {
					// A failing conversion keeps only that episode's stored airdate.
					e.setAirdate( e.getAirtimeInUserTimezone(myDbHelper, userTimezone));
				} catch (Exception ex) {
					System.out.println(ex);
				}
			}

			Collections.sort(episodes, new ShowDateComparator());

			Date currentDate= new Date();

			Calendar cal = Calendar.getInstance(); 
			cal.setTime(currentDate); 
			// The window starts (filter + 1) days before now. With filter 3 at noon on day 10,
			// episodes airing at or after noon on day 6 are kept.
			cal.add( Calendar.DATE, - getDayFilter() - 1 ); 
			currentDate = cal.getTime();

			Date tabDate = new Date();
			// Date.setYear adds 1900, so this sets the year 3890. The first kept episode then
			// differs from tabDate and always opens a section.
			tabDate.setYear(1990);
			items.clear();
			listViewToEpisode.clear();
			Date today = new Date();
			// Counts every row added so far, headers included, so it always equals the position of
			// the next row.
			int i = 0;
			for (final Episode e : episodes){
				if(e.getAirdate().after(currentDate) || e.getAirdate().compareTo(currentDate) == 0){

					if (e.getAirdate().getDate() != tabDate.getDate() ||
							e.getAirdate().getMonth() != tabDate.getMonth() ||
							e.getAirdate().getYear() != tabDate.getYear()){
						tabDate = e.getAirdate();
						String day_of_the_week 		= Util.getWeekDay(mActivity, tabDate.getDay());
						String month 				= Util.getMonth(mActivity, tabDate.getMonth());
						int day 					= tabDate.getDate();
						// getYear() is offset from 1900.
						int year 					= tabDate.getYear()+1900;
						items.add(new SectionItem(day_of_the_week + ", " + day + " " + month + " " + year, tabDate));
						i = i + 1; //We have to also add one more row to the listview
					}

					// Both calendars get the current time of day and differ only in their date
					// fields. The millisecond gap divided by 86,400,000 is therefore a whole
					// number of days: an episode two days after today gives 2, and yesterday gives
					// -1.
					Calendar calendar1 = new GregorianCalendar(userTimezone);
					Calendar calendar2 = new GregorianCalendar(userTimezone);
					calendar1.setTime(today);
					calendar2.setTime(calendar1.getTime());
					calendar1.set(today.getYear(), today.getMonth(), today.getDate());
					calendar2.set(e.getAirdate().getYear(), e.getAirdate().getMonth(), e.getAirdate().getDate());
					long milliseconds1 = calendar1.getTime().getTime();
					long milliseconds2 = calendar2.getTime().getTime();
					long diff = milliseconds2 - milliseconds1;
					final long diffDays = diff / (24 * 60 * 60 * 1000);
					// The show is looked up by the episode's name, to get its network and id.
					Show show = myDbHelper.getMyShowByField("name", e.getShowName());
					String network 					= show.getNetwork();
					items.add(new EntryItem(
							e.getShowName(), 
							network + " | " + mActivity.getString(R.string.episode) + " " + e.getNumberInSeason() 
							+ " | " + mActivity.getString(R.string.season) + " " + e.getSeason(),
							diffDays, 
							network, 
							mDateUtil.formatTime(e.getAirdate()),
							show.getId()
							));

					// i is this entry's row, so i-1 is the row before it. That row is the section
					// header when this entry opened a new day: with the header at row 4 and the
					// entry at row 5, the selection is 4.
					if(diffDays >= 0 && todayListViewIndex == -1){
						todayListViewIndex = i-1;
					}

					listViewToEpisode.put(i, e);
					i = i + 1;
				}//fi
			}//for

			// Needs a live view, which is why the handler checks getView() first.
			final LinearLayout ll_no_shows 	= (LinearLayout) getView().findViewById(R.id.ll_no_shows);
			final ListView calendarListView = (ListView) getView().findViewById(R.id.list); 
			calendarListView.setVisibility(View.VISIBLE);
			ll_no_shows.setVisibility(View.INVISIBLE);

			calendarListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, final View v, int position, long id) {
					// Saves the scroll position so the next build returns to it.
					mApplication.calendarPosition = calendarListView.getFirstVisiblePosition();
					showEpisodeInfo(position);
				}
			});

			EntryAdapter adapter = new EntryAdapter(mActivity, items, true);
			calendarListView.setAdapter(adapter);

			// A saved position wins over today's row. A saved 0 counts as none, so a list left at
			// the top jumps to today.
			if(mApplication.calendarPosition != 0){
				calendarListView.setSelection(mApplication.calendarPosition);
			}else{
				if(todayListViewIndex != -1){
					calendarListView.setSelection(todayListViewIndex);
				}
			}

		}//if episodes!=0
		// Runs after each build. onPause also closes the database.
		myDbHelper.close();
	}

	public void showEpisodeInfo(int position) {
		Intent intent = new Intent(mActivity, ViewEpisodeInfoActivity.class);
		// Header rows have no entry, so e is null for them.
		Episode e = listViewToEpisode.get(position); 
		intent.putExtra("episode", e);
		startActivity(intent);
		mAnimationUtil.doActivityTransitionAnimation();
	}

	/**
	 * Maps the stored filter string to days. Any unrecognised value leaves the default of 0.
	 */
	private int getDayFilter() {
		String dayFilter 		= preferences.getDayFilter();
		int dayFilterInt = 0; // 0 default
		if(dayFilter.equals("0Days"))  		dayFilterInt = 0;
		if(dayFilter.equals("3Days"))  		dayFilterInt = 3;
		if(dayFilter.equals("7Days"))  		dayFilterInt = 7;
		if(dayFilter.equals("14Days")) 		dayFilterInt = 14;
		if(dayFilter.equals("30Days")) 		dayFilterInt = 30;
		if(dayFilter.equals("90Days")) 		dayFilterInt = 90;
		if(dayFilter.equals("365Days")) 	dayFilterInt = 365;
		return dayFilterInt;
	}



	@Override
	public void fillMenuActions(Menu menu) {
		menu.add(R.string.update)
        .setIcon(R.drawable.actionbar_refresh)
        .setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(MenuItem item) {
				if(Util.hasInternet( mActivity, true) ){
					// add progress indicator
					item.setActionView(R.layout.refresh_menuitem);
					// Any message from this update runs showEpisodes through the handler.
					new UpdateManager(getSherlockActivity(), handler).start();
				}
				return true;
			}
        }).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		
	}

	@Override
	public void onPause(){
		super.onPause();
		myDbHelper.close();
	}

	/**
	 * Orders episodes by airdate, earliest first. Equal airdates return 0, and since
	 * Collections.sort is stable, they keep their database order.
	 */
	class ShowDateComparator implements Comparator{
		public int compare(Object emp1, Object emp2){
			Date show1 = ((Episode)emp1).getAirdate();
			Date show2 = ((Episode)emp2).getAirdate();
			if(show1.before(show2)){
				return -1;
			}else if(show1.after(show2)){
				return 1;
			}else{
				return 0;
			}
		}
	}

}
