/*
 * Builds the rows of a show list in one of two layouts: a plain row with a country flag, or a
 * trending row with the network name over a faded poster. In each row, tapping the title opens
 * ShowInfoActivity for that show when there is internet. A show not yet stored offers an add
 * control that starts AddToMyShowsTask. When that task reports back through a Handler, the row
 * switches to the my-show marker and asks the host TeeVeeActivity to reload its shows.
 */
package com.talbevel.teevee.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talbevel.teevee.R;
import com.talbevel.teevee.TeeVeeApplication;
import com.talbevel.teevee.domain.Show;
import com.talbevel.teevee.storage.ShowsDatabase;
import com.talbevel.teevee.tasks.AddToMyShowsTask;
import com.talbevel.teevee.ui.ShowInfoActivity;
import com.talbevel.teevee.ui.TeeVeeActivity;
import com.talbevel.teevee.util.AnimationUtil;
import com.talbevel.teevee.util.ImageUtil;
import com.talbevel.teevee.util.Util;

import java.util.ArrayList;
import java.util.HashMap;

public class ShowAdapter extends BaseAdapter {
	/**
	 * Values for showType. getView inflates row_show only for REGULAR_SHOW and row_trendingshow
	 * for any other value, but it fills the trending fields only for TRENDING_SHOW.
	 */
	public static final int REGULAR_SHOW = 1;
	public static final int TRENDING_SHOW = 2;
	private ArrayList<Show> shows;
	private Activity act;
	private TeeVeeApplication mApplication;
	private int showType;
	HashMap<Integer, View> views;
	AnimationUtil mAnimationUtil;
	ImageUtil mImageUtil;

	public ShowAdapter(Activity a, int textViewResourceId,
			ArrayList<Show> currentShows, int showType) {
		super();
		shows = currentShows;
		act = a;
		mApplication = (TeeVeeApplication) a.getApplication();
		mAnimationUtil = new AnimationUtil(a);
		mImageUtil = new ImageUtil(a);
		this.showType = showType;
		views = new HashMap<Integer, View>();
	}

	/**
	 * Inflates a fresh row on each call rather than using convertView, so the listeners and
	 * handler below are bound to this position's show alone.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		View v;
		if (showType == REGULAR_SHOW) {
			LayoutInflater vi = (LayoutInflater) act
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.row_show, null);
		} else {
			LayoutInflater vi = (LayoutInflater) act
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.row_trendingshow, null);
		}
		final Show s = shows.get(position);
		final View tv_myshow = v.findViewById(R.id.tv_myshow);
		final View tv_add = v.findViewById(R.id.tv_add);
		final View pb = v.findViewById(R.id.progressBar);
		// Created on the thread that runs getView, the UI thread, so the message sent when the add
		// task ends is handled there and may touch these views; the cast needs the host to be a
		// TeeVeeActivity.
		final Handler addHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				pb.setVisibility(View.INVISIBLE);
				tv_myshow.setVisibility(View.VISIBLE);
				tv_add.setVisibility(View.INVISIBLE);
				((TeeVeeActivity) act).reloadMyShows();
			}

		};

		TextView tt = v.findViewById(R.id.toptext);
		tt.setTypeface(mApplication.getFontRobotoLight());
		tt.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (Util.hasInternet(act, true)) {
					Intent intent = new Intent(act, ShowInfoActivity.class);
					intent.putExtra("showid", s.getId());
					act.startActivity(intent);
					mAnimationUtil.doActivityTransitionAnimation();
				}
			}

		});
		// A stored show gets the my-show marker and no add listener. Any other show gets an add
		// control that hides itself, shows the spinner and starts the task, and the handler
		// finishes the swap.
		if (isMyShow(s.getId())) {
			tv_add.setVisibility(View.INVISIBLE);
			tv_myshow.setVisibility(View.VISIBLE);
		} else {
			tv_add.setVisibility(View.VISIBLE);
			tv_add.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					tv_add.setVisibility(View.INVISIBLE);
					pb.setVisibility(View.VISIBLE);
					new AddToMyShowsTask(act, s.getId(), addHandler).start();
				}
			});
			tv_myshow.setVisibility(View.INVISIBLE);
		}
		if (tt != null) {
			String tempName = s.getName();
			// Moves a leading article to the end for display: "The Office" loses its first 4
			// characters to become "Office" and then "Office, The". Only the exact, case-sensitive
			// prefix "The " matches.
			if (tempName.startsWith("The ")) {
				tempName = tempName.substring(4, tempName.length());
				tempName = tempName + ", The";
			}
			tt.setText(tempName);
		}
		if (showType == REGULAR_SHOW) {
			ImageView iv = (ImageView) v.findViewById(R.id.icon);
			// The UK flag is set first, so a country code that matches none of the branches below
			// keeps it; matching uses exact, case-sensitive equals.
			iv.setImageResource(R.drawable.flag_uk);
			if (s.getCountry().equals("UK")) {
				iv.setImageResource(R.drawable.flag_uk);
			} else if (s.getCountry().equals("US")
					|| s.getCountry().equals("USA")
					|| s.getCountry().equals("AJ")) {
				iv.setImageResource(R.drawable.flag_usa);
			} else if (s.getCountry().equals("JP")) {
				iv.setImageResource(R.drawable.flag_jp);
			} else if (s.getCountry().equals("CA")) {
				iv.setImageResource(R.drawable.flag_ca);
			} else if (s.getCountry().equals("AU")) {
				iv.setImageResource(R.drawable.flag_au);
			} else if (s.getCountry().equals("FR")) {
				iv.setImageResource(R.drawable.flag_fr);
			} else if (s.getCountry().equals("EU")) {
				iv.setImageResource(R.drawable.flag_eu);
			} else if (s.getCountry().equals("KR")) {
				iv.setImageResource(R.drawable.flag_kr);
			} else if (s.getCountry().equals("RU")) {
				iv.setImageResource(R.drawable.flag_ru);
			} else if (s.getCountry().equals("DE")) {
				iv.setImageResource(R.drawable.flag_de);
			} else if (s.getCountry().equals("IT")) {
				iv.setImageResource(R.drawable.flag_it);
			}
		} else if (showType == TRENDING_SHOW) {
			TextView bt = v.findViewById(R.id.bottomtext);
			bt.setTypeface(mApplication.getFontRobotoLight());
			bt.setText(s.getNetwork());
			ImageView iv = v.findViewById(R.id.iv_bg);
			// ImageView.setImageAlpha exists from API 16 and older versions use setAlpha; both
			// take 35 on a 0 to 255 scale to fade the poster behind the text.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				iv.setImageAlpha(35);
			} else {
				iv.setAlpha(35);
			}
			ProgressBar pbPoster = v.findViewById(R.id.progressBarPoster);
			mImageUtil.lazyLoadImage(act, s.getImage(), iv, pbPoster, true);
			bt.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					if (Util.hasInternet(act, true)) {
						Intent intent = new Intent(act, ShowInfoActivity.class);
						intent.putExtra("showid", s.getId());
						act.startActivity(intent);
						mAnimationUtil.doActivityTransitionAnimation();
					}
				}

			});

		}

		return v;
	}

	/**
	 * Gets the ShowsDatabase instance, looks the id up by the _id column among the stored shows
	 * and closes the database again, so every row built runs one query on the calling thread.
	 */
	public boolean isMyShow(String id) {
		ShowsDatabase myDbHelper;
		myDbHelper = ShowsDatabase.getInstance(act);
		Show show = myDbHelper.getMyShowByField("_id", id);
		myDbHelper.close();

		return show.exists();

	}

	public int getCount() {
		return shows.size();
	}

	public Object getItem(int position) {
		return shows.get(position);
	}

	/**
	 * Parses the show's string id as a decimal int, so a non-numeric id throws
	 * NumberFormatException.
	 */
	public long getItemId(int position) {
		return Integer.valueOf(shows.get(position).getId());
	}

}
