/*
 * Renders a mixed list of Item rows, SectionItem headers and EntryItem entries, inflating a new
 * view on every call rather than reusing convertView. Date headers are coloured and relabelled
 * relative to today. Entries choose a calendar or a plain layout by isEvent, and when the adapter
 * was built with wantIcon they also get an airing-day note and a show image loaded from a local
 * file. Only the three-argument constructor creates mImageUtil, which the icon branch needs.
 */
package com.talbevel.teevee.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talbevel.teevee.R;
import com.talbevel.teevee.TeeVeeApplication;
import com.talbevel.teevee.util.ImageUtil;

import java.util.ArrayList;
import java.util.Date;

public class EntryAdapter extends ArrayAdapter<Item> {

	private ArrayList<Item>		items;
	private LayoutInflater		vi;
	private Activity			act;
	/**
	 * Stays false with the two-argument constructor, so only the three-argument form turns on the
	 * day note and the image.
	 */
	private Boolean				wantIcon	= false;
	private ImageUtil			mImageUtil;
	private TeeVeeApplication	mApplication;

	public EntryAdapter(Activity context, ArrayList<Item> items) {
		super(context, 0, items);
		this.items = items;
		act = context;
		vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mApplication = (TeeVeeApplication) context.getApplication();
	}

	public EntryAdapter(Activity context, ArrayList<Item> items, boolean wantIcon) {
		super(context, 0, items);
		this.items = items;
		act = context;
		vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.wantIcon = wantIcon;
		mImageUtil = new ImageUtil(context);
		mApplication = (TeeVeeApplication) context.getApplication();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		final Item i = items.get(position);
		if (i != null) {
			if (i.isSection()) {
				final SectionItem si = (SectionItem) i;
				// A fresh view is inflated for each header because headers and entries use
				// different layouts, and a passed convertView could be of either kind.
				v = vi.inflate(R.layout.list_item_section, null);

				// Header rows are given no click or long-click handling.
				v.setOnClickListener(null);
				v.setOnLongClickListener(null);
				v.setLongClickable(false);

				final TextView sectionView = (TextView) v.findViewById(R.id.list_item_section_text);
				sectionView.setText(si.getTitle());
				sectionView.setTypeface(mApplication.getFontChampagneAndLimousines());

				// Date headers are compared with the current date by day, month and year. The
				// yesterday and tomorrow checks compare with the day before and after today, also
				// across a month boundary (today 1 March, header 28 February is yesterday).
				if (si.isDate()) {
					Date date = new Date();
					Date tabdate = si.getDate();
					Date yesterday = new Date(date.getYear(), date.getMonth(), date.getDate() - 1);
					Date tomorrow = new Date(date.getYear(), date.getMonth(), date.getDate() + 1);
					System.out.println("Comparing " + date.toString() + " with " + si.getDate().toString());

					if (yesterday.getDate() == tabdate.getDate() && yesterday.getMonth() == tabdate.getMonth() && yesterday.getYear() == tabdate.getYear()) {
						sectionView.setBackgroundColor(getContext().getResources().getColor(R.color.subtitle));
						// The relabelled text keeps only the part of the title after its first
						// comma, so the header title must contain a comma.
						sectionView.setText(getContext().getString(R.string.yesterday) + "," + trimDate(si.getTitle()));
					}
					else if (date.getDate() == tabdate.getDate() && date.getMonth() == tabdate.getMonth() && date.getYear() == tabdate.getYear()) {
						sectionView.setBackgroundColor(Color.rgb(255, 165, 0)); // Orange
						sectionView.setText(getContext().getString(R.string.today) + "," + trimDate(si.getTitle()));
					}
					else if (tomorrow.getDate() == tabdate.getDate() && tomorrow.getMonth() == tabdate.getMonth() && tomorrow.getYear() == tabdate.getYear()) {
						sectionView.setBackgroundColor(getContext().getResources().getColor(R.color.tab));
						sectionView.setText(getContext().getString(R.string.tomorrow) + "," + trimDate(si.getTitle()));
					}
					else if (date.after(tabdate))
						sectionView.setBackgroundColor(getContext().getResources().getColor(R.color.subtitle));
					else
						sectionView.setBackgroundColor(getContext().getResources().getColor(R.color.tab));

				}
				else {
					sectionView.setBackgroundColor(getContext().getResources().getColor(R.color.tab));
				}

				// Every header, dated or not, gets white text.
				sectionView.setTextColor(getContext().getResources().getColor(R.color.white));

			}
			else {
				final EntryItem ei = (EntryItem) i;

				// Event rows use the calendar layout, which holds the time view filled at the end.
				// Plain rows use the entry layout.
				if (ei.isEvent())
					v = vi.inflate(R.layout.list_item_entry_calendar, null);
				else
					v = vi.inflate(R.layout.list_item_entry, null);

				final TextView title = (TextView) v.findViewById(R.id.list_item_entry_title);
				final TextView subtitle = (TextView) v.findViewById(R.id.list_item_entry_summary);
				final TextView subtitle_days = (TextView) v.findViewById(R.id.list_item_entry_summary_date);

				// findViewById returns null when the inflated layout lacks that id, so each view
				// is checked before use.
				if (title != null) {
					title.setText(ei.title);
					title.setTextColor(Color.BLACK);
					title.setTypeface(mApplication.getFontChampagneAndLimousines());
				}
				if (subtitle != null) {
					subtitle.setText(ei.subtitle);
					subtitle.setTextColor(getContext().getResources().getColor(R.color.subtitle));
					subtitle.setTypeface(mApplication.getFontRobotoLight());
				}

				if (wantIcon) {
					if (subtitle_days != null) {
						// A dayDifference of 0 shows airing today, 1 shows airing tomorrow and 5
						// shows the in-X-days text with 5. A negative value such as -3 shows the
						// aired-X-days-ago text with 3. Only the non-negative branch makes the day
						// view visible.
						if (ei.dayDifference >= 0) {
							subtitle_days.setVisibility(View.VISIBLE);
							if (ei.dayDifference == 0)
								subtitle_days.setText(getContext().getString(R.string.airing_today));
							else if (ei.dayDifference == 1)
								subtitle_days.setText(getContext().getString(R.string.airing_tomorrow));
							else
								subtitle_days.setText(String.format(getContext().getString(R.string.airing_in_X_days), ei.dayDifference));
						}
						else {
							subtitle_days.setText(String.format(getContext().getString(R.string.aired_X_days_ago), Math.abs(ei.dayDifference)));
						}
						subtitle_days.setTypeface(mApplication.getFontRobotoLight());
					}

					ImageView iv = (ImageView) v.findViewById(R.id.list_item_entry_show_logo);
					ProgressBar pb = (ProgressBar) v.findViewById(R.id.progressBar);

					// The show image is read from the databases-directory file named by showId. A
					// decoded blank drawable is passed to the loader along with the view and the
					// progress bar.
					mImageUtil.lazyLoadLocalImage(act, "/data/data/com.talbevel.teevee/databases/" + ei.showId + ".jpg", iv, pb, BitmapFactory.decodeResource(act.getResources(), R.drawable.teevee_blank_interior), true);
				}

				if (ei.isEvent()) {
					// Only event rows reach here, and they inflated the calendar layout that holds
					// this time view.
					TextView time = (TextView) v.findViewById(R.id.list_item_entry_calendar_time);

					time.setText(ei.time);

					time.setTypeface(mApplication.getFontRobotoLight());
				}
			}
		}

		return v;
	}

	/**
	 * Keeps the text after the first comma and before any second one. "Friday, 8 March" gives " 8
	 * March", which keeps its leading space after the prefix and comma.
	 */
	private String trimDate(String date) {
		return date.split(",")[1];
	}

}
