package com.talbevel.teevee.util;

import android.app.Activity;

/**
 * Manages all application animation fading
 *
 */
public class AnimationUtil{
    /**
     * Activity context
     */
    private final Activity mActivity;

    /**
     * Default Constructor
     * @param activity Activity Context
     */
    public AnimationUtil(Activity activity){
        mActivity = activity;
    }

    /**
     * Starts a fade in and fade out transition for any Activity
     * Must be called directly after startActivity(), finish() or onBackPress()
     */
    public void doActivityTransitionAnimation(){
        // Replaces the transition of the activity change just requested on mActivity with the
        // platform fade animations.
        mActivity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }
    
}
