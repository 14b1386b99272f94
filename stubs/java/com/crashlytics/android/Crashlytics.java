// Stand-in for the Crashlytics SDK's com.crashlytics.android.Crashlytics (crash reporting).
// start() reports nothing anywhere; it only logs that it was called.
package com.crashlytics.android;

import android.content.Context;
import android.util.Log;

public class Crashlytics {

	private Crashlytics() {
	}

	public static void start(Context context) {
		Log.d("Crashlytics", "start: crash reporting stand-in, nothing is reported");
	}
}
