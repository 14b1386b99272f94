/*
 * Shows one show's details and its seasons in two swipeable tabs, with action bar items to add the
 * show to the saved list or remove it, and to share it. The show id arrives as an intent extra,
 * and onCreate starts two background tasks with it. Each task reports back through a Handler
 * created on the UI thread. Each handler gives its results to its fragment and sets its finished
 * flag, and setVisibilities shows the content only once both flags are set. The options menu is
 * rebuilt with invalidateOptionsMenu when data arrives or the saved state changes, and each
 * rebuild reads the database to choose between add and remove.
 */
package com.talbevel.teevee.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.ShareActionProvider;
import com.viewpagerindicator.TabPageIndicator;
import com.talbevel.teevee.R;
import com.talbevel.teevee.TeeVeeApplication;
import com.talbevel.teevee.communication.ShowInfoDataSet;
import com.talbevel.teevee.domain.Show;
import com.talbevel.teevee.storage.ShowsDatabase;
import com.talbevel.teevee.tasks.AddToMyShowsTask;
import com.talbevel.teevee.tasks.FetchSeasons;
import com.talbevel.teevee.tasks.FetchShowInfo;
import com.talbevel.teevee.ui.fragment.BaseTabbedFragment;
import com.talbevel.teevee.ui.fragment.MyShowsFragment;
import com.talbevel.teevee.ui.fragment.ShowInfoFragment;
import com.talbevel.teevee.ui.fragment.ViewSeasonsFragment;
import com.talbevel.teevee.util.AnimationUtil;
import com.talbevel.teevee.util.DialogManager;
import com.talbevel.teevee.util.ImageUtil;
import com.talbevel.teevee.util.PreferencesManager;
import com.talbevel.teevee.util.Util;

import java.io.File;
import java.util.ArrayList;

@SuppressLint("NewApi")
public class ShowInfoActivity extends BaseActivity {

	/**
	 * Tab titles, rebuilt from string resources in each onCreate. The adapter indexes this array
	 * by page position, so its length must match fragments.
	 */
	private static String CONTENT[];
	ShowInfoDataSet showInfoDataset;

	FragmentPagerAdapter adapter;
	TeeVeeApplication mApplication;

	ShowInfoFragment showInfoFragment;
	ViewSeasonsFragment viewSeasonsFragment;
	ArrayList<BaseTabbedFragment> fragments;

	/**
	 * Set by the two result handlers, and both must be true before the content is shown. Neither
	 * is reset anywhere in this class.
	 */
	private boolean fetchShowInfoFinished;
	private boolean fetchSeasonsFinished;

	TabPageIndicator indicator;
	/**
	 * Index of the selected tab, updated by the page-change listener.
	 */
	int currentFragment;

	FetchShowInfo fetchTask;
	FetchSeasons seasonsTask;
	String showid;

	DialogManager mDialogManager;
	AnimationUtil mAnimationUtil;

	PreferencesManager preferences;

	ArrayList<MenuItem> menuItems;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		this.setTheme(R.style.Theme_Sherlock_Light);
		super.onCreate(savedInstanceState);

		preferences = new PreferencesManager(this);
		mDialogManager = new DialogManager(this);
		mAnimationUtil = new AnimationUtil(this);

		mApplication = (TeeVeeApplication) getApplication();

		setContentView(R.layout.activity_show);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// Lifts StrictMode's thread checks, so disk work on the UI thread is not flagged, such as
		// the database read in onCreateOptionsMenu and the logo decode in fillHeader.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll()
					.build();
			StrictMode.setThreadPolicy(policy);
		}

		CONTENT = new String[] {
				getString(R.string.show_info),
				getString(R.string.seasons)
		};

		// Id of the show to display; both fetch tasks and the menu's database lookup use it.
		showid = getIntent().getStringExtra("showid");

		// The list order sets the tab order: position 0 is the info page and 1 is the seasons
		// page, matching CONTENT.
		fragments = new ArrayList<BaseTabbedFragment>();
		showInfoFragment = new ShowInfoFragment();
		viewSeasonsFragment = new ViewSeasonsFragment();
		fragments.add(showInfoFragment);
		fragments.add(viewSeasonsFragment);

		adapter = new MainFragmentAdapter(getSupportFragmentManager());
		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(adapter);

		indicator = (TabPageIndicator) findViewById(R.id.indicator);
		indicator.setViewPager(pager);
		// Selecting a tab rebuilds the menu.
		indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				currentFragment = position;
				invalidateOptionsMenu();
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

		// Both fetches run at the same time, so their handlers may fire in either order.
		handleShowInfo();
		handleSeasons();

	}

	private void handleShowInfo() {
		// Created on the UI thread, so handleMessage runs there and can touch views. It reads the
		// task's result rather than the message, so the task must have filled its data set before
		// it sends.
		Handler showInfoHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				showInfoDataset = fetchTask.getShowInfoDataSet();
				showInfoFragment.setShowInfoDataset(showInfoDataset);
				fetchShowInfoFinished = true;
				setVisibilities();
				// fillHeader needs showInfoDataset, so it can only run from here, after the fetch
				// has returned.
				fillHeader();
			}
		};

		fetchTask = new FetchShowInfo(this, showid, showInfoHandler);
		fetchTask.start();
	}

	/**
	 * Fills the header from showInfoDataset, which must be non-null. The logo comes from a cached
	 * file named after the show id if that file decodes; otherwise it is loaded lazily from the
	 * image link, with the progress bar passed along.
	 */
	private void fillHeader() {
		ImageView logoView = (ImageView) findViewById(R.id.show_logo);
		ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressBar);

		// Only the logo view is null-checked, so layouts without it still get the title.
		if (logoView != null) {
			// Example: show id 123 gives .../databases/123.jpg. decodeFile returns null when the
			// file is missing, which leads to the network load.
			String filePath = "/data/data/com.talbevel.teevee/databases/"
					+ showInfoDataset.getShowid() + ".jpg";
			Bitmap bitmap = BitmapFactory.decodeFile(filePath);
			if (bitmap != null) {
				logoView.setImageBitmap(bitmap);
			} else {
				new ImageUtil(this).lazyLoadImage(this, showInfoDataset.getImageLink(), logoView,
						progressBar);
			}
		}

		TextView show_title = (TextView) findViewById(R.id.show_title);
		show_title.setTypeface(mApplication.getFontChampagneAndLimousines());
		show_title.setText(showInfoDataset.getName());
	}

	/**
	 * Whichever handler runs second passes this check. Example: seasons finish first (true, false)
	 * and nothing happens; then info finishes (true, true), so the pager, tabs and menu refresh
	 * and the content replaces the spinner.
	 */
	private void setVisibilities() {
		if (fetchShowInfoFinished && fetchSeasonsFinished) {
			adapter.notifyDataSetChanged();
			indicator.notifyDataSetChanged();
			// Rebuilding the menu here lets createShareIntent see the loaded data set.
			invalidateOptionsMenu();

			findViewById(R.id.content).setVisibility(View.VISIBLE);
			findViewById(R.id.progressBar).setVisibility(View.INVISIBLE);
		}
	}

	private void handleSeasons() {
		Handler handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				// Passes both task outputs to the seasons fragment before marking this fetch done.
				viewSeasonsFragment.refreshSeasons(seasonsTask.getItems(),
						seasonsTask.getLVToSeason());
				fetchSeasonsFinished = true;
				setVisibilities();
			}

		};
		seasonsTask = new FetchSeasons(this, showid, handler);
		seasonsTask.start();
	}

	@Override
	public void onResume() {
		super.onResume();
		Util.loadUILanguage(this);

		preferences = new PreferencesManager(this);
		mDialogManager = new DialogManager(this);

		checkSupporterLevelAndThanks();
	}

	/**
	 * Shows the thanks dialog for the current support level whenever that level's thanked flag is
	 * false. Any other level shows nothing.
	 */
	private void checkSupporterLevelAndThanks() {
		switch (preferences.getSupportLevel()) {
			case GOLD:
				if (!preferences.getThankedForGoldSupport())
					mDialogManager.showGoldThanks();
				break;
			case PLATINIUM:
				if (!preferences.getThankedForPlatiniumSupport())
					mDialogManager.showPlatiniumThanks();
				break;
			case BRONZE:
				if (!preferences.getThankedForBronzeSupport())
					mDialogManager.showBronzeThanks();
				break;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		// The database is read each time the menu is built, so the add or remove choice follows
		// the current saved list.
		ShowsDatabase myDbHelper = ShowsDatabase.getInstance(this);
		final Show show = myDbHelper.getMyShowByField("_id", showid);
		myDbHelper.close();

		// A saved show gets a remove action. Any other show gets an add action whose task reports
		// through the handler below, and that handler rebuilds the menu so the action flips to
		// remove.
		if (show.exists()) {
			menu.add(R.string.removefrommyshows)
					.setIcon(R.drawable.actionbar_delete)
					.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

						@Override
						public boolean onMenuItemClick(MenuItem item) {
							removeFromMyShows(show);
							return true;
						}
					})
					.setShowAsAction(
							MenuItem.SHOW_AS_ACTION_ALWAYS);
		} else {
			final Handler handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					invalidateOptionsMenu();
				}
			};
			menu.add(R.string.addtomyshows)
					.setIcon(R.drawable.actionbar_add)
					.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

						@Override
						public boolean onMenuItemClick(final MenuItem item) {
							// Replaces the icon with a progress view until the handler's
							// invalidateOptionsMenu rebuilds the whole menu.
							item.setActionView(R.layout.refresh_menuitem);
							AddToMyShowsTask task = new AddToMyShowsTask(
									ShowInfoActivity.this, showid, handler);
							task.start();
							return true;
						}
					})
					.setShowAsAction(
							MenuItem.SHOW_AS_ACTION_ALWAYS);
		}

		// createShareIntent returns null until the show info has loaded. setVisibilities then
		// rebuilds the menu, so the share action gets a real intent.
		MenuItem actionMenu = menu.add(getString(R.string.share_title))
				.setIcon(R.drawable.ic_menu_share);
		actionMenu.setActionProvider(new ShareActionProvider(ShowInfoActivity.this));

		ShareActionProvider actionProvider = (ShareActionProvider) actionMenu.getActionProvider();
		actionProvider.setShareHistoryFileName("share_history.xml");
		actionProvider.setShareIntent(createShareIntent());

		actionMenu.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

		return true;
	}

	/**
	 * Builds a plain-text send intent whose body is the show link, a note naming the app and a
	 * store link. Returns null while showInfoDataset is not loaded.
	 */
	private Intent createShareIntent() {
		Intent shareIntent = null;
		if (showInfoDataset != null) {
			shareIntent = new Intent(android.content.Intent.ACTION_SEND);
			shareIntent.setType("text/plain");
			shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
					getString(R.string.share_showsubject));
			shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, showInfoDataset.getLink() + " - "
					+ getString(R.string.viateevee)
					+ " (" + getString(R.string.marketlink) + ")");
		}
		return shareIntent;
	}

	/**
	 * Removes the show from the database, tells the user, and deletes the cached logo file that
	 * fillHeader reads. It then marks the saved list as changed in preferences and rebuilds the
	 * menu so it offers add again. File.delete returns false rather than throwing when the file is
	 * absent.
	 */
	public void removeFromMyShows(Show show) {
		ShowsDatabase myDbHelper = ShowsDatabase.getInstance(this);
		myDbHelper.removeFromMyShows(show.getId());
		myDbHelper.close();

		Toast.makeText(this, show.getName() + " " + getString(R.string.removedfrommyshows),
				Toast.LENGTH_SHORT).show();

		File file = new File("/data/data/com.talbevel.teevee/databases/" + show.getId()
				+ ".jpg");
		file.delete();

		preferences.setMyShowsChanged(true);
		invalidateOptionsMenu();
	}

	/**
	 * Serves the two prebuilt fragments. getItem and getPageTitle wrap positions with the modulo,
	 * so position 2 would map back to 0, but getCount limits the pager to fragments.size().
	 */
	class MainFragmentAdapter extends FragmentPagerAdapter {

		public MainFragmentAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position % CONTENT.length);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return CONTENT[position % CONTENT.length].toUpperCase();
		}

		@Override
		public int getCount() {
			return fragments.size();
		}

		/**
		 * Empty override, so pages that leave the pager are not detached and their fragments and
		 * views stay alive.
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
		}
	}

	public void reloadMyShows() {
		// This screen's second page holds the seasons, so there is a shows grid to reload only
		// when a MyShowsFragment stands there.
		if (fragments.get(1) instanceof MyShowsFragment) {
			((MyShowsFragment) fragments.get(1)).notifyDataSetChanged();
		}
	}

	/**
	 * Up navigation closes the screen just as Back does, with the same transition. Every item is
	 * reported as handled.
	 */
	@Override
	public boolean onOptionsItemSelected(
			com.actionbarsherlock.view.MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				mAnimationUtil.doActivityTransitionAnimation();
				break;
		}
		return true;
	}

	@Override
	public void onBackPressed() {
		finish();
		mAnimationUtil.doActivityTransitionAnimation();
	}
}
