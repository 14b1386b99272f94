package com.talbevel.teevee.ui;

import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.google.analytics.tracking.android.EasyTracker;
import com.talbevel.restclient.SendTwitterUsername;
import com.talbevel.restclient.SendUserEmail;
import com.talbevel.teevee.R;
import com.talbevel.teevee.billing.IabHelper;
import com.talbevel.teevee.billing.IabResult;
import com.talbevel.teevee.billing.Inventory;
import com.talbevel.teevee.util.AnimationUtil;
import com.talbevel.teevee.util.DialogManager;
import com.talbevel.teevee.util.ImageUtil;
import com.talbevel.teevee.util.PreferencesManager;
import com.talbevel.teevee.util.Util;

import java.net.HttpURLConnection;
/**
 * Base Activity
 * 
 * All activities should extend this one unless you have a good reason to do otherwise
 */
public class BaseActivity extends SherlockFragmentActivity {
	
	/**
	 * The helpers are created in onCreate. The preferences and dialog helpers must exist before
	 * startSetup runs, because its callback reaches them through updateSupporterBenefits.
	 */
	AnimationUtil mAnimationUtil;
	ImageUtil mImageUtil;
	PreferencesManager preferences;
	DialogManager mDialogManager;
	
	// In-app Billing
	// The helper object
	protected IabHelper mHelper;

	// Various SKUs for the different types of supporting...
	protected static String BRONZE_SUPPORT_SKU;
	protected static String SILVER_SUPPORT_SKU;
	protected static String GOLD_SUPPORT_SKU;
	
	/**
	 * These flags are static, so one inventory result is shared by every activity in the process.
	 * All three stay false until a query succeeds, and a failed query keeps the last values.
	 */
	private static boolean bronzeSupporter;
	private static boolean silverSupporter;
	private static boolean goldSupporter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		// Set default theme - we want it light
		setTheme(R.style.Theme_Sherlock_Light);
		
		// Call to super
		super.onCreate(savedInstanceState);
		
		// Setup utils
		mAnimationUtil = new AnimationUtil(this);
		mImageUtil = new ImageUtil(this);
		preferences = new PreferencesManager(this);
		mDialogManager = new DialogManager(this);
		
		// Allow network access on main thread
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD){
			// permitAll lifts every StrictMode check for this thread, including network use on the
			// main thread. The guard is there because StrictMode first appeared in API 9.
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		
		// Setup in-app billing - get the SKUs
		BRONZE_SUPPORT_SKU = getString(R.string.bronze_support_sku);
		// The static SKUs are rewritten on every onCreate from the same resources. They must be
		// set before the inventory listener compares purchases against them.
		SILVER_SUPPORT_SKU = getString(R.string.silver_support_sku);
		GOLD_SUPPORT_SKU   = getString(R.string.gold_support_sku);

		// Get a helper object so we can talk to the Google Play store
		// Read the public key from the string resources
		mHelper = new IabHelper(this, getString(R.string.billing_license_key));

		// Load the helper up in the background
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				// A setup failure is only logged, and checkSupporterStatus still runs afterwards.
				if (!result.isSuccess()) {
					Log.d(getClass().getSimpleName(), "Problem setting up In-app Billing: " + result);
				}

				// Make sure not destroyed
				if (mHelper != null) {
					// Check to see if user has supported us
					checkSupporterStatus();
				}
			}
		});		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Ads are requested from the flags as they stand now. A later inventory result hides the
		// bar through removeAds, but that does not undo this request.
		requestNewAd();
		updateSupporterBenefits();
	}

	/**
	 * Only request a new ad if they have not supported us
	 */
	private void requestNewAd() {
		// Layouts without an adView get neither ads nor hiding.
		AdView adView = (AdView)findViewById(R.id.adView);
		if (null != adView) {
			// Check for supporters
			if (!isSupporter()) {
				adView.setVisibility(View.VISIBLE);
				AdRequest adRequest = new AdRequest();
				adRequest.addTestDevice(AdRequest.TEST_EMULATOR);
				adRequest.addTestDevice("CCBEC5887BB077FC0F760E38DB7C7917");
				adRequest.addTestDevice("2F6B11C8997DE525416D52784C89B73A");
				adView.loadAd(adRequest);
			}
			else {
				// Hide the ad bar
				adView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Check to see if the user has bought a support SKU
	 */
	private void checkSupporterStatus() {
		IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
			public void onQueryInventoryFinished(IabResult result,
					Inventory inventory) {

				// Have we been disposed of in the meantime? If so, quit.
				if (mHelper == null) {
					return;
				}

				// Is it a failure?
				if (result.isFailure()) {
					// On failure the flags keep their previous values and the UI is not refreshed.
					return;
				}

				// Set flags to see if supporter or not
				bronzeSupporter = inventory.hasPurchase(BRONZE_SUPPORT_SKU);
				// Each tier is checked on its own, so more than one can be true.
				silverSupporter = inventory.hasPurchase(SILVER_SUPPORT_SKU);
				goldSupporter   = inventory.hasPurchase(GOLD_SUPPORT_SKU);
								
				// Update the UI
				updateSupporterBenefits();
			}
		};
		
		// Now get returns from Google Play
		mHelper.queryInventoryAsync(mGotInventoryListener);		
	}

	/**
	 * Menu Item Selected
	 * 
	 * Here is where all actionbar options are acted on 
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Based on what the user has pressed there will be various options
		// which you can do by comparing the item.getItemId() to the different
		// menu items
		switch(item.getItemId()) {
		case android.R.id.home:
			finish();
			// The animation call follows finish(), the same as in onBackPressed.
			mAnimationUtil.doActivityTransitionAnimation();
			break;
		default:
			break;
		} // end switch

		// Returns true for every item, so items not handled here are still reported as consumed.
		return true;
	}

	/**
	 * Finish with the transition animation
	 */
	@Override
	public void onBackPressed() {
		finish();
		mAnimationUtil.doActivityTransitionAnimation();
	}

	/**
	 * This runs on each resume and after each successful inventory query, so the thank-you check
	 * and the pending sends can run many times.
	 */
	private void updateSupporterBenefits() {
		// Check for support levels 
		if (isSupporter()) {
			// Remove ads
			removeAds();
		}

		// Check for a Thank You
		checkSupporterLevelAndThanks();
		
		// Check for saved Twitter or email
		checkForEmailOrTwitterPending();
	}
	
	/**
	 * Is the user a supporter?
	 * 
	 * @return true on purchase of any item
	 */
	protected boolean isSupporter() {
		// Owning any one tier counts.
		return isBronzeSupporter() || isSilverSupporter() || isGoldSupporter();
	}
	
	public boolean isBronzeSupporter() {
		return bronzeSupporter;
	}
	
	public boolean isSilverSupporter() {
		return silverSupporter;
	}
	
	public boolean isGoldSupporter() {
		return goldSupporter;
	}
	
	/**
	 * They are a supporter so do whatever you do here to remove ads
	 */
	private void removeAds() {
		AdView adView = (AdView)findViewById(R.id.adView);
		if (null != adView) {
			adView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Check to see if you have a Twitter username or
	 * email address saved and it needs to be sent up.
	 */
	private void checkForEmailOrTwitterPending() {
		// Check for username
		if (!preferences.getTwitterUsernameSent()) {
			// Do we have one to send?
			if (preferences.getTwitterUsername() != null) {
				// Check for connectivity
				if (Util.hasInternet(this, false)) {
					// Do async request
					new Thread() {
						public void run() {
							// The username is read from preferences again on this thread, not
							// captured from the outer check.
							SendTwitterUsername request =
									new SendTwitterUsername(preferences.getTwitterUsername());		
							try {
								request.execute();
							} catch (Exception e) {
								e.printStackTrace();
							}

							// Only HTTP 200 marks it sent. Exceptions are swallowed, so any other
							// outcome leaves the flag false and the send is tried again on the
							// next update.
							if (HttpURLConnection.HTTP_OK == request.getResponseCode()) {
								// Yay - it sent!!
								preferences.setTwitterUsernameSent(true);
							}
						}
					}.start();				
				}
			}
		}
		
		// Check for email
		if (!preferences.getUserEmailSent()) {
			// Do we have one to send?
			if (preferences.getUserEmail() != null) {
				// Check for connectivity
				if (Util.hasInternet(this, false)) {
					// Do async request
					new Thread() {
						public void run() {
							SendUserEmail request =
									new SendUserEmail(preferences.getUserEmail());		
							try {
								request.execute();
							} catch (Exception e) {
								e.printStackTrace();
							}

							// As with the username, only HTTP 200 marks the email sent; otherwise
							// it is retried on the next update.
							if (HttpURLConnection.HTTP_OK == request.getResponseCode()) {
								// Yay - it sent!!
								preferences.setUserEmailSent(true);
							}
						}
					}.start();				
				}
			}
		}
	}
	
	/**
	 * Check for level of support and Thank You
	 */
	private void checkSupporterLevelAndThanks() {
		// Check for gold and silver first, then bronze
		if (isGoldSupporter()) {
			// Only the highest owned tier is checked for a thank-you, so lower tiers are skipped.
			if (!preferences.getThankedForGoldSupport()) {
				// Show the Thank You
				mDialogManager.showGoldThanks();
			}
		} else if (isSilverSupporter()) {
			// The silver tier uses the Platinium preference and dialog.
			if (!preferences.getThankedForPlatiniumSupport()) {
				// Show the Thank You
				mDialogManager.showPlatiniumThanks();
			}
		} else if (isBronzeSupporter()) {
			if (!preferences.getThankedForBronzeSupport()) {
				// Show the Thank You
				mDialogManager.showBronzeThanks();
			}
		} 
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Paired with activityStop in onStop.
		EasyTracker.getInstance().activityStart(this);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance().activityStop(this);
	}

}
