// Stand-in for the in-app billing helper IabHelper (Google Play store, billing v3 sample era).
// Setup succeeds, the inventory is empty (unpaid) and every purchase flow fails; each answer comes
// later on the main thread, never inside the call. Only a test may grant a SKU (grantPurchaseForTest).
package com.talbevel.teevee.billing;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.LinkedHashSet;
import java.util.Set;

public class IabHelper {

	private static final String TAG = "IabHelper";

	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

	// SKUs granted by tests; shared by every helper in the process
	private static final Set<String> sGrantedSkus = new LinkedHashSet<String>();

	private final Context mContext;
	private final String mSignatureBase64;
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase purchase);
	}

	/**
	 * The key is only stored; the stand-in talks to no store.
	 */
	public IabHelper(Context context, String base64PublicKey) {
		// Keeps the context as passed, whereas the sample IabHelper keeps
		// context.getApplicationContext() instead.
		mContext = context;
		mSignatureBase64 = base64PublicKey;
	}

	/**
	 * Setup always succeeds; the listener hears so later on the main thread.
	 */
	public void startSetup(final OnIabSetupFinishedListener listener) {
		// This stub never checks for an earlier setup, whereas the sample IabHelper throws
		// IllegalStateException on a second startSetup.
		mMainHandler.post(new Runnable() {
			public void run() {
				listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK,
						"Setup successful (store stand-in)."));
			}
		});
	}

	/**
	 * Answers later on the main thread with the SKUs tests granted, read when the answer is
	 * delivered: none, unless a test called grantPurchaseForTest.
	 */
	public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
		// This stub answers even if startSetup never ran, unlike the sample, which throws
		// IllegalStateException before setup is done.
		mMainHandler.post(new Runnable() {
			public void run() {
				Inventory inventory = new Inventory();
				synchronized (sGrantedSkus) {
					for (String sku : sGrantedSkus) {
						inventory.addPurchase(new Purchase(sku));
					}
				}
				listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK,
						"Inventory refresh successful (store stand-in)."), inventory);
			}
		});
	}

	/**
	 * The store sells nothing: the listener gets a failure later on the main thread, with no
	 * purchase, and nothing is granted.
	 */
	public void launchPurchaseFlow(Activity act, final String sku, int requestCode,
			final OnIabPurchaseFinishedListener listener) {
		Log.d(TAG, "launchPurchaseFlow " + sku + " (request " + requestCode + "): store not available");
		mMainHandler.post(new Runnable() {
			public void run() {
				if (listener != null) {
					listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
							"Billing unavailable: the store stand-in sells nothing (" + sku + ")"), null);
				}
			}
		});
	}

	/**
	 * For tests only: later inventory answers report the SKU as owned.
	 */
	public static void grantPurchaseForTest(String sku) {
		synchronized (sGrantedSkus) {
			sGrantedSkus.add(sku);
		}
	}

	/**
	 * For tests only: forgets every granted SKU.
	 */
	public static void resetForTest() {
		synchronized (sGrantedSkus) {
			sGrantedSkus.clear();
		}
	}
}
