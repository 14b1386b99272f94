// Stand-in for the AdMob SDK's com.google.ads.InterstitialAd: a full-screen ad.
// It answers every request with a blank ad (onReceiveAd, on the main thread a second later, as an
// ad fetched over the network comes after the store's local answer), and show()
// presents it and closes it at once (onPresentScreen then onDismissScreen, posted likewise).
package com.google.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class InterstitialAd implements Ad {

	private static final String TAG = "InterstitialAd";
	private static final long LOAD_MILLIS = 1000;

	private final Activity activity;
	private final String adUnitId;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private AdListener adListener;
	private boolean ready;

	public InterstitialAd(Activity activity, String adUnitId) {
		this.activity = activity;
		this.adUnitId = adUnitId;
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	/**
	 * Loads a blank ad. The listener hears of it a second later on the main thread, never inside
	 * this call, so a listener set just after loadAd still gets onReceiveAd.
	 */
	public void loadAd(AdRequest adRequest) {
		Log.d(TAG, "loadAd " + adUnitId + ": blank ad (ads stand-in)");
		mainHandler.postDelayed(new Runnable() {
			public void run() {
				if (activity.isFinishing()) {
					return;
				}
				ready = true;
				if (adListener != null) {
					adListener.onReceiveAd(InterstitialAd.this);
				}
			}
		}, LOAD_MILLIS);
	}

	/**
	 * Presents the loaded ad, which closes at once: onPresentScreen then onDismissScreen, posted
	 * on the main thread. Does nothing when no ad has been received.
	 */
	public void show() {
		if (!ready) {
			Log.d(TAG, "show: no ad loaded");
			return;
		}
		ready = false;
		mainHandler.post(new Runnable() {
			public void run() {
				if (activity.isFinishing() || adListener == null) {
					return;
				}
				adListener.onPresentScreen(InterstitialAd.this);
				adListener.onDismissScreen(InterstitialAd.this);
			}
		});
	}
}
