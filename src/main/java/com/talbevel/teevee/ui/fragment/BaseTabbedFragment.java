/*
 * Base for tab fragments. On attach, each fragment receives the application object and new
 * animation and image helpers built from the hosting activity.
 */
package com.talbevel.teevee.ui.fragment;

import android.app.Activity;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.talbevel.teevee.TeeVeeApplication;
import com.talbevel.teevee.util.AnimationUtil;
import com.talbevel.teevee.util.ImageUtil;

/**
 * A fragment shown as a tab. The helpers are set when it is attached, before onCreateView, and
 * the hosting activity asks it for its action bar items.
 */
public abstract class BaseTabbedFragment extends SherlockFragment {

	protected TeeVeeApplication mApplication;
	protected AnimationUtil mAnimationUtil;
	protected ImageUtil mImageUtil;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast throws ClassCastException if the activity's application is not a
		// TeeVeeApplication.
		mApplication = (TeeVeeApplication) activity.getApplication();
		mAnimationUtil = new AnimationUtil(activity);
		mImageUtil = new ImageUtil(activity);
	}

	/**
	 * Adds this tab's own items to the action bar menu.
	 */
	public abstract void fillMenuActions(Menu menu);
}
