/*
 * Main screen with three tabs (calendar, saved shows and all shows) in a ViewPager. The adapter
 * creates the tab fragments, and later code finds them by the tag FragmentPagerAdapter gives them.
 * onCreate runs startup chores: crash reporting, a one-time toast after a stored error, the change
 * log, the rater and support prompts, and first-use defaults. Each onResume reloads the UI
 * language and rebuilds the tab titles. For non-supporters, while no interstitial has been shown
 * in this process, onResume also requests one; the activity is its own ad listener, showing the ad
 * when it arrives and a support prompt when it is dismissed. The options menu is built from
 * whichever tab is selected.
 */
package com.talbevel.teevee.ui;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.Window;
import com.crashlytics.android.Crashlytics;
import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.InterstitialAd;
import com.viewpagerindicator.TabPageIndicator;
import com.talbevel.teevee.R;
import com.talbevel.teevee.TeeVeeApplication;
import com.talbevel.teevee.ui.fragment.AllShowsFragment;
import com.talbevel.teevee.ui.fragment.BaseTabbedFragment;
import com.talbevel.teevee.ui.fragment.CalendarFragment;
import com.talbevel.teevee.ui.fragment.MyShowsFragment;
import com.talbevel.teevee.util.AnimationUtil;
import com.talbevel.teevee.util.AppRater;
import com.talbevel.teevee.util.ChangeLog;
import com.talbevel.teevee.util.DialogManager;
import com.talbevel.teevee.util.PreferencesManager;
import com.talbevel.teevee.util.SupportGiver;
import com.talbevel.teevee.util.Util;

import java.util.ArrayList;
import java.util.Locale;
import java.util.TimeZone;

@SuppressLint("NewApi")
public class TeeVeeActivity extends BaseActivity implements AdListener {

	/**
	 * Tab titles. getCount and getPageTitle read this array, so its length sets the number of
	 * tabs.
	 */
	private static String CONTENT[];
	/**
	 * Static, so once an interstitial is shown, no later onResume in this process requests
	 * another, even after the activity is recreated.
	 */
	private static boolean INTERSTITIAL_SHOWN = false;

	FragmentPagerAdapter adapter;
	private TeeVeeApplication mApplication;

	ViewPager pager;
	TabPageIndicator indicator;

	int currentFragment;

	private InterstitialAd interstitial;
	PreferencesManager preferences;
	DialogManager mDialogManager;
	AnimationUtil mAnimationUtil;

	ArrayList<MenuItem> menuItems;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		this.setTheme(R.style.Theme_Sherlock_Light);
		super.onCreate(savedInstanceState);
		Crashlytics.start(this);

		preferences = new PreferencesManager(this);
		mDialogManager = new DialogManager(this);
		mAnimationUtil = new AnimationUtil(this);

		// A stored error is reported once, because the flag is cleared right after the toast.
		String error = preferences.getErrorOccurred();
		if (error != null) {
			Toast.makeText(this, "RECOVER", Toast.LENGTH_LONG).show();
			preferences.setErrorOccurred(null);
		}

		// Window features must be requested before setContentView, so this order is required.
		this.requestWindowFeature(Window.FEATURE_PROGRESS);
		setContentView(R.layout.main);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll()
					.build();
			StrictMode.setThreadPolicy(policy);
		}

		ChangeLog changeLog = new ChangeLog(this);
		if (changeLog.firstRun()) {
			changeLog.getLogDialog().show();
		}

		AppRater.app_launched(this);
		SupportGiver.app_launched(this);

		// On first run, stores the short display name of the default time zone and the first
		// widget theme, then clears the flag so this runs only once.
		boolean firstUse = preferences.getIsFirstUse();
		if (firstUse) {
			preferences.setIsFirstUse(false);
			preferences.setTimezone(TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT,
					Locale.getDefault()));
			preferences.setWidgetTheme("Theme0");
		}

		Util.loadUILanguage(this);
		CONTENT = new String[] {
				getString(R.string.calendar),
				getString(R.string.myshows), getString(R.string.allshows) };

		adapter = new MainFragmentAdapter(this.getSupportFragmentManager());
		pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(adapter);
		// With three pages, a limit of 2 keeps every page alive from any position. All three
		// fragments therefore stay in the fragment manager, where reloadMyShows and
		// onCreateOptionsMenu find them by tag.
		pager.setOffscreenPageLimit(2);

		indicator = (TabPageIndicator) findViewById(R.id.indicator);
		indicator.setViewPager(pager);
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

	}

	@Override
	public void onResume() {
		super.onResume();
		Util.loadUILanguage(this);
		// Rebuilt after Util.loadUILanguage so tab titles follow a language changed elsewhere.
		// getCount reads this array, so the tab count stays 3.
		CONTENT = new String[] {
				getString(R.string.calendar),
				getString(R.string.myshows), getString(R.string.allshows) };

		preferences = new PreferencesManager(this);
		mDialogManager = new DialogManager(this);

		// Supporters skip the request, and so does any session that already showed an ad.
		if (!INTERSTITIAL_SHOWN && !isSupporter()) {
			requestInterstitialAd();
		}
	}

	/**
	 * Builds a new interstitial on each call and starts loading it; onReceiveAd shows it.
	 */
	private void requestInterstitialAd() {
		// Create the interstitial
		interstitial = new InterstitialAd(this, "YOUR_AD_UNIT_ID");

		AdRequest adRequest = new AdRequest();
		adRequest.addTestDevice("YOUR_TEST_DEVICE_ID");
		// Begin loading the interstitial
		interstitial.loadAd(adRequest);

		interstitial.setAdListener(this);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Looks up the selected tab's fragment by its pager tag. It is null before the pager has
		// added that page, and then only the settings action appears.
		Fragment fragment = getSupportFragmentManager().findFragmentByTag(
				getFragmentTag(currentFragment));
		if (fragment != null) {
			((BaseTabbedFragment) fragment).fillMenuActions(menu);
		}

		menu.add(R.string.settings)
				.setIcon(R.drawable.actionbar_settings)
				.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

					@Override
					public boolean onMenuItemClick(MenuItem item) {
						startActivity(new Intent(TeeVeeActivity.this, PreferencesActivity.class));
						mAnimationUtil.doActivityTransitionAnimation();
						return false;
					}
				})
				.setShowAsAction(
						MenuItem.SHOW_AS_ACTION_ALWAYS);
		return true;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onReceiveAd(Ad ad) {
		Log.d("OK", "Received ad");
		// Checks that this is the current interstitial and that the user has not become a
		// supporter since the request.
		if (ad == interstitial && !isSupporter()) {
			// Show the ad
			interstitial.show();
			INTERSTITIAL_SHOWN = true;
		}
	}

	@Override
	public void onLeaveApplication(Ad ad) {
	}

	/**
	 * After the ad closes, asks the user to support the app; confirming opens BillingActivity.
	 */
	@Override
	public void onDismissScreen(Ad ad) {
		DialogManager dialogManager = new DialogManager(this);
		dialogManager.showConfirmDialog(getString(R.string.app_name),
				getString(R.string.request_support_msg),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(TeeVeeActivity.this, BillingActivity.class);
						startActivity(intent);
					}
				}, null);

	}

	@Override
	public void onPresentScreen(Ad ad) {
	}

	@Override
	public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode errorCode) {
		// Leaves the flag false, so a later onResume tries again.
		INTERSTITIAL_SHOWN = false;
	}

	class MainFragmentAdapter extends FragmentPagerAdapter {

		public MainFragmentAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Each call makes a new fragment. The pager calls this only when no fragment with the
			// page's tag exists yet. Positions outside 0 to 2 fall back to the calendar.
			BaseTabbedFragment fragment;
			switch (position) {
				case 0:
					fragment = new CalendarFragment();
					break;
				case 1:
					fragment = new MyShowsFragment();
					break;
				case 2:
					fragment = new AllShowsFragment();
					break;
				default:
					fragment = new CalendarFragment();
					break;
			}
			return fragment;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return CONTENT[position].toUpperCase();
		}

		@Override
		public int getCount() {
			return CONTENT.length;
		}
	}

	/**
	 * Refreshes the saved-shows tab at position 1 if the pager has created it; otherwise nothing
	 * happens.
	 */
	public void reloadMyShows() {
		Fragment fragment = getSupportFragmentManager().findFragmentByTag(getFragmentTag(1));
		if (fragment != null) {
			((MyShowsFragment) fragment).notifyDataSetChanged();
		}
	}

	// Tag that FragmentPagerAdapter gives the fragments it adds to the pager
	private String getFragmentTag(int position) {
		// Example: position 1 gives "android:switcher:" + the pager id + ":1", which matches
		// FragmentPagerAdapter's naming because this adapter keeps the default item ids.
		return "android:switcher:" + R.id.pager + ":" + position;
	}
}
