/*
 * Lists the episodes of a Season passed in the Intent under "season" and opens the detail screen
 * for the tapped row. onCreate builds one EntryItem per episode and records its list position in
 * listViewToEpisode, which showEpisodeInfo later uses to find the Episode for a clicked position.
 */
package com.talbevel.teevee.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.talbevel.teevee.R;
import com.talbevel.teevee.domain.Episode;
import com.talbevel.teevee.domain.Season;
import com.talbevel.teevee.ui.adapter.EntryAdapter;
import com.talbevel.teevee.ui.adapter.EntryItem;
import com.talbevel.teevee.ui.adapter.Item;
import com.talbevel.teevee.util.Util;

import java.util.ArrayList;
import java.util.HashMap;

public class ViewEpisodesActivity extends BaseActivity {

	/**
	 * Keys are the positions 0, 1, 2 and so on, in the order the rows were added. They match the
	 * adapter positions because items holds no section rows.
	 */
	HashMap<Integer, Episode>	listViewToEpisode	= new HashMap<Integer, Episode>();

	ArrayList<Item>				items				= new ArrayList<Item>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Util.loadUILanguage(this);
		setContentView(R.layout.episodes);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		Season season = (Season) getIntent().getSerializableExtra("season");
		ListView lv = (ListView) findViewById(R.id.episodes);

		int i = 0;
		for (Episode temp : season.getEpisodes()) {
			// Subtitle example: episode 4 airing 7 March 2013 gives "<episode> 4 | 7/3/2013". One
			// is added to the zero-based month and 1900 to the year. Every episode needs a
			// non-null air date here.
			items.add(new EntryItem(temp.getTitle(), getString(R.string.episode) + " " + temp.getNumberInSeason() + " | " + temp.getAirdate().getDate() + "/" + (temp.getAirdate().getMonth() + 1) + "/" + (temp.getAirdate().getYear() + 1900)));
			listViewToEpisode.put(i++, temp);
			// The same title is set for each episode; an empty season leaves the title unchanged.
			setTitle(temp.getShowName() + ": " + getString(R.string.season) + " " + season.getNumber());
		}

		lv.setAdapter(new EntryAdapter(this, items));
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View v, final int position, long id) {
				showEpisodeInfo(position);
			}
		});
	}

	/**
	 * Passes the Episode for the tapped position to ViewEpisodeInfoActivity under the "episode"
	 * key that activity reads.
	 */
	private void showEpisodeInfo(int position) {
		Intent intent = new Intent(this, ViewEpisodeInfoActivity.class);
		Episode e = listViewToEpisode.get(position);
		intent.putExtra("episode", e);
		startActivity(intent);
		mAnimationUtil.doActivityTransitionAnimation();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
