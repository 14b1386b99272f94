// Stand-in for the AdMob SDK's com.google.ads.AdView: a banner usable in layouts.
// It stays a blank bar, about 50dp high and as wide as its parent allows; loadAd shows nothing.
package com.google.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class AdView extends View {

	private static final String TAG = "AdView";
	private static final int BANNER_HEIGHT_DP = 50;
	private static final int BLANK_COLOR = 0xFFE0E0E0;

	public AdView(Context context) {
		super(context);
		init();
	}

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		// A background set in the layout is kept
		if (getBackground() == null) {
			setBackgroundColor(BLANK_COLOR);
		}
	}

	/**
	 * Takes the request and shows nothing: the bar stays blank.
	 */
	public void loadAd(AdRequest adRequest) {
		Log.d(TAG, "loadAd: blank banner (ads stand-in)");
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		int height = Math.round(BANNER_HEIGHT_DP * getResources().getDisplayMetrics().density);
		setMeasuredDimension(width, height);
	}
}
