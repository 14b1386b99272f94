/*
 * Shows the details of one episode passed in the starting Intent under the key "episode". onCreate
 * reads that serialized Episode, fills the title bar and the labelled text fields, shows a stored
 * image of the show and then starts a load of the episode screencap into the same image view. The
 * episode is kept in a field because onCreateOptionsMenu later builds a share Intent from it
 * through createShareIntent, so onCreate must have run first. Empty string fields and a missing
 * air date are shown as the localized not-available text.
 */
package com.talbevel.teevee.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.ShareActionProvider;
import com.talbevel.teevee.R;
import com.talbevel.teevee.TeeVeeApplication;
import com.talbevel.teevee.domain.Episode;
import com.talbevel.teevee.util.Util;

import java.util.Date;

public class ViewEpisodeInfoActivity extends BaseActivity {

	private TeeVeeApplication	mApplication;
	/**
	 * Set once in onCreate from the Intent extra; createShareIntent reads it and returns null
	 * while it is unset.
	 */
	Episode						episode;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Util.loadUILanguage(this);
		setContentView(R.layout.episodeinfo);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		mApplication = ((TeeVeeApplication) getApplication());

		// The caller must put an Episode under "episode", since the lines below dereference it
		// without a null check.
		episode = (Episode) getIntent().getSerializableExtra("episode");
		// Title example: show "X", season 2, episode 5 gives "X: <season> 2, <episode> 5" with the
		// localized words.
		setTitle(episode.getShowName() + ": " +
				getString(R.string.season) + " " + episode.getSeason() + ", " +
				getString(R.string.episode) + " " + episode.getNumberInSeason());

		ImageView screencap = (ImageView) findViewById(R.id.screencap);
		ProgressBar pb = (ProgressBar) findViewById(R.id.progressBar);

		TextView title = (TextView) findViewById(R.id.episode_title);
		TextView season = (TextView) findViewById(R.id.season);
		TextView episode_season = (TextView) findViewById(R.id.episode_season);
		TextView episode_total = (TextView) findViewById(R.id.episode_total);
		TextView rating = (TextView) findViewById(R.id.rating);
		TextView summary = (TextView) findViewById(R.id.summary);
		TextView airdate = (TextView) findViewById(R.id.airdate);

		TextView t1 = (TextView) findViewById(R.id.textView1);
		TextView t2 = (TextView) findViewById(R.id.textView2);
		TextView t3 = (TextView) findViewById(R.id.textView3);
		TextView t4 = (TextView) findViewById(R.id.textView4);
		TextView t6 = (TextView) findViewById(R.id.textView6);

		season.setTextColor(Color.BLACK);
		episode_season.setTextColor(Color.BLACK);
		episode_total.setTextColor(Color.BLACK);
		rating.setTextColor(Color.BLACK);
		summary.setTextColor(Color.BLACK);
		airdate.setTextColor(Color.BLACK);
		summary.setTypeface(mApplication.getFontRobotoLight());

		t1.setTextColor(Color.BLACK);
		t2.setTextColor(Color.BLACK);
		t3.setTextColor(Color.BLACK);
		t4.setTextColor(Color.BLACK);
		t6.setTextColor(Color.BLACK);

		t1.setTypeface(mApplication.getFontRobotoRegular());
		t2.setTypeface(mApplication.getFontRobotoRegular());
		t3.setTypeface(mApplication.getFontRobotoRegular());
		t4.setTypeface(mApplication.getFontRobotoRegular());
		t6.setTypeface(mApplication.getFontRobotoRegular());

		title.setTypeface(mApplication.getFontRobotoLight());
		season.setTypeface(mApplication.getFontRobotoLight());
		episode_season.setTypeface(mApplication.getFontRobotoLight());
		episode_total.setTypeface(mApplication.getFontRobotoLight());
		rating.setTypeface(mApplication.getFontRobotoLight());

		airdate.setTypeface(mApplication.getFontRobotoLight());

		// Each field is compared with the empty string, not with null. Value texts get a leading
		// space so they sit apart from their label views.
		if (episode.getTitle().equals("")) {
			title.setText(" " + getString(R.string.notavaiable));
		} else {
			title.setText(episode.getTitle());
		}

		if (episode.getSeason().equals("")) {
			season.setText(" " + getString(R.string.notavaiable));
		} else {
			season.setText(" " + episode.getSeason());
		}

		if (episode.getNumberInSeason().equals("")) {
			episode_season.setText(" " + getString(R.string.notavaiable));
		} else {
			episode_season.setText(" " + episode.getNumberInSeason());
		}

		if (episode.getNumber().equals("")) {
			episode_total.setText(" " + getString(R.string.notavaiable));
		} else {
			episode_total.setText(" " + episode.getNumber());
		}

		if (episode.getRating().equals("")) {
			rating.setText(" " + getString(R.string.notavaiable));
		} else {
			rating.setText(" " + episode.getRating());
		}

		// The summary has its own block of text, so unlike the other fields it gets no leading
		// space in either branch.
		if (episode.getSummary().equals("")) {
			summary.setText(getString(R.string.notavaiable));
		} else {
			summary.setText(episode.getSummary());
		}

		Date tabDate = episode.getAirdate();

		if (tabDate == null) {
			airdate.setText(" " + getString(R.string.notavaiable));
		} else {
			// Date months are zero-based and years count from 1900. An air date of 7 March 2013
			// has getMonth 2, which is passed to Util.getMonth as is, and getYear 113, which
			// becomes 2013, shown as " 7 <month> 2013".
			String month = Util.getMonth(this, tabDate.getMonth());
			int day = tabDate.getDate();
			int year = tabDate.getYear() + 1900;

			airdate.setText(" " + day + " " + month + " " + year);
		}

		// The show image is read from a file named by the show ID in the app's databases
		// directory. decodeFile returns null when no file can be decoded, and the view then keeps
		// what the layout gave it.
		Bitmap bitmap = BitmapFactory
				.decodeFile("/data/data/com.talbevel.teevee/databases/" + episode.getShowID() + ".jpg");

		if (bitmap != null)
			screencap.setImageBitmap(bitmap);

		// The screencap is requested from its link only after the stored show image has been set.
		// mImageUtil comes from BaseActivity and gets the image view and the progress bar.
		mImageUtil.lazyLoadImage(this, episode.getScreencapLink(), screencap, pb);
	}

	/**
	 * Adds one share item, always shown in the action bar. It is backed by a ShareActionProvider
	 * that keeps its history in share_history.xml and shares the Intent built by
	 * createShareIntent.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		MenuItem actionMenu = menu.add(getString(R.string.share_title))
				.setIcon(R.drawable.ic_menu_share);
		ShareActionProvider actionProvider = new ShareActionProvider(this);
		actionMenu.setActionProvider(actionProvider);

		actionProvider.setShareHistoryFileName("share_history.xml");
		actionProvider.setShareIntent(createShareIntent());

		actionMenu.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return true;
	}

	/**
	 * Builds a plain-text ACTION_SEND with a localized subject and a body of the episode link, the
	 * via text and the market link in parentheses.
	 */
	private Intent createShareIntent() {

		Intent intent = null;
		if (episode != null) {

			intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_subject));
			intent.putExtra(Intent.EXTRA_TEXT, episode.getLink() + " - " + getString(R.string.viateevee) + " (" + getString(R.string.marketlink) + ")");

		}
		return intent;
	}

	/**
	 * onResume and onDestroy only call the superclass.
	 */
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
