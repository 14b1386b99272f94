/*
 * Holds state that every screen can reach through the application object: the saved calendar list
 * position and three Typefaces. Each font getter creates its Typeface from the app's AssetManager
 * on the first call and returns that same instance afterwards, so all callers share one Typeface
 * per font.
 */
package com.talbevel.teevee;

import android.app.Application;
import android.graphics.Typeface;

/**
 * The application. Holds the calendar's scroll position between screens and the app's fonts,
 * each loaded from assets/fonts/ on first use.
 */
public class TeeVeeApplication extends Application {

	/**
	 * First visible row of the calendar list; 0 means none was saved.
	 */
	public int calendarPosition;

	private Typeface mFontRobotoLight;
	private Typeface mFontRobotoRegular;
	private Typeface mFontChampagneAndLimousines;

	public Typeface getFontRobotoLight() {
		// A null field means the font has not been created yet, so creation happens once, on the
		// first call.
		if (mFontRobotoLight == null) {
			mFontRobotoLight = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Light.ttf");
		}
		return mFontRobotoLight;
	}

	public Typeface getFontRobotoRegular() {
		if (mFontRobotoRegular == null) {
			mFontRobotoRegular = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");
		}
		return mFontRobotoRegular;
	}

	public Typeface getFontChampagneAndLimousines() {
		if (mFontChampagneAndLimousines == null) {
			mFontChampagneAndLimousines = Typeface.createFromAsset(getAssets(),
					"fonts/ChampagneAndLimousines.ttf");
		}
		return mFontChampagneAndLimousines;
	}
}
