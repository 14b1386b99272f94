/*
 * Lets the user buy one of three support tiers (bronze, silver, gold), each shown as a tappable
 * row that starts an in-app purchase through the billing helper inherited from BaseActivity.
 * onCreate first lets BaseActivity set up the helper, the SKU strings and the inventory query,
 * then inflates the layout, finds the rows, builds the purchase callback and finally calls
 * setupWidgets. setupWidgets reads the static supporter flags once, so each row's bought icon
 * reflects whatever the last inventory query had stored by then.
 */
package com.talbevel.teevee.ui;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.talbevel.teevee.R;
import com.talbevel.teevee.billing.IabHelper;
import com.talbevel.teevee.billing.IabResult;
import com.talbevel.teevee.billing.Purchase;
import com.talbevel.teevee.util.DialogManager;
import com.talbevel.teevee.util.PreferencesManager;

/**
 * Support Us Activity
 * 
 * Purchases for in-app supporting
 */
public class BillingActivity extends BaseActivity {
	private static final String TAG = BillingActivity.class.getSimpleName();
	private PreferencesManager mPreferencesManager;
	/**
	 * Rows for bronze, silver and gold in that order, matching the support_us_1 to support_us_3
	 * ids.
	 */
	private LinearLayout supportUs1, supportUs2, supportUs3;
	private Handler mHandler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Must run first: it creates mHelper and fills the SKU fields that the click handlers pass
		// to launchPurchaseFlow.
		super.onCreate(savedInstanceState);

		getSupportActionBar().setTitle(R.string.actionbar_title_support_developers);

		// The layout must be set before the findViewById calls below, or they return null and
		// setupWidgets would fail on the rows.
		setContentView(R.layout.activity_billing);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		mPreferencesManager = new PreferencesManager(this);		

		// Setup the widgets
		supportUs1 = (LinearLayout)findViewById(R.id.support_us_1);
		supportUs2 = (LinearLayout)findViewById(R.id.support_us_2);
		supportUs3 = (LinearLayout)findViewById(R.id.support_us_3);

		// Create a handler
		mHandler = new Handler();
		
		// This will be called when User is done buying IAB
	    mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
	        // Invoked by the billing helper when a purchase flow ends; a failure is only logged
	        // and the supporter flags are not changed here.
	        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
	        	new DialogManager(BillingActivity.this);
	        	
	            if (result.isFailure()) {
	                Log.d(getClass().getSimpleName(), "Error purchasing: " + result);
	            }
	        }
	    };
		
		// Call to setup
		setupWidgets();
	}
	
	// Callback for when a purchase is finished
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener;
	
	// Setup on-touch listeners
	private void setupWidgets() {
		
		// Shows the pressed icon on touch down and restores the normal one on up or cancel;
		// returning false leaves the event unconsumed so the row's click listener still fires.
		final View.OnTouchListener touchBronze = new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// v is the touched row, so the icon is looked up inside that row only.
				ImageView iv_bronze = (ImageView) v.findViewById(R.id.icon_bronze);
				switch (event.getAction()){
				case MotionEvent.ACTION_DOWN:
					iv_bronze.setImageResource(R.drawable.btn_support_us_bronze_pressed);
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					iv_bronze.setImageResource(R.drawable.btn_support_us_bronze_normal);
					break;
				}
				return false;
			}
		};
		
		final View.OnTouchListener touchSilver = new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				ImageView iv_silver = (ImageView) v.findViewById(R.id.icon_silver);
				switch (event.getAction()){
				case MotionEvent.ACTION_DOWN:
					iv_silver.setImageResource(R.drawable.btn_support_us_silver_pressed);
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					iv_silver.setImageResource(R.drawable.btn_support_us_silver_normal);
					break;
				}
				return false;
			}
		};

		final View.OnTouchListener touchGold = new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				ImageView iv_gold = (ImageView) v.findViewById(R.id.icon_gold);
				switch (event.getAction()){
				case MotionEvent.ACTION_DOWN:
					iv_gold.setImageResource(R.drawable.btn_support_us_gold_pressed);
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					iv_gold.setImageResource(R.drawable.btn_support_us_gold_normal);
					break;
				}
				return false;
			}
		};
		
		// Use bought icon and remove touch listener if it is bought
		if (isBronzeSupporter()) {
			((ImageView) findViewById(R.id.icon_bronze)).setImageResource(R.drawable.btn_support_us_bronze_bought);
			// For a bought tier, null removes the press feedback, while the click listener set
			// below still stays on the row.
			supportUs1.setOnTouchListener(null);
		} else {
			supportUs1.setOnTouchListener(touchBronze);
		}
		
		// Use bought icon and remove touch listener if it is bought
		if (isSilverSupporter()) {
			((ImageView) findViewById(R.id.icon_silver)).setImageResource(R.drawable.btn_support_us_silver_bought);
			supportUs2.setOnTouchListener(null);
		} else {
			supportUs2.setOnTouchListener(touchSilver);
		}
		
		// Use bought icon and remove touch listener if it is bought
		if (isGoldSupporter()) {
			((ImageView) findViewById(R.id.icon_gold)).setImageResource(R.drawable.btn_support_us_gold_bought);
			supportUs3.setOnTouchListener(null);
		} else {
			supportUs3.setOnTouchListener(touchGold);
		}
		
		// All three rows get click listeners whatever their bought state. Each passes request code
		// 10001 and reads mPurchaseFinishedListener when clicked, after onCreate has assigned it.
		supportUs1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {				
				mHelper.launchPurchaseFlow(BillingActivity.this, BRONZE_SUPPORT_SKU, 10001,
			               mPurchaseFinishedListener);
			}
		});
		
		supportUs2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {				
				mHelper.launchPurchaseFlow(BillingActivity.this, SILVER_SUPPORT_SKU, 10001,
			               mPurchaseFinishedListener);
			}
		});
		
		supportUs3.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {				
				mHelper.launchPurchaseFlow(BillingActivity.this, GOLD_SUPPORT_SKU, 10001,
			               mPurchaseFinishedListener);
			}
		});
	}
	
}
