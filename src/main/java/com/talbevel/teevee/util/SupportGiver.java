/*
 * Counts app launches in its own "support_giver" preferences file. Once at least
 * LAUNCHES_UNTIL_PROMPT launches have been counted and DAYS_UNTIL_PROMPT days have passed since
 * the first launch, it shows a dialog asking the user to support the app. The support button opens
 * BillingActivity. The decline button sets dontshowagain, after which app_launched returns at once
 * on every later launch.
 */
package com.talbevel.teevee.util;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talbevel.teevee.R;
import com.talbevel.teevee.ui.BillingActivity;

public class SupportGiver {
    private final static int DAYS_UNTIL_PROMPT = 5;
    private final static int LAUNCHES_UNTIL_PROMPT = 10;

    private static String APP_PNAME;
    private static String APP_TITLE;

    public static void app_launched(Context mContext) {
        SharedPreferences prefs = mContext.getSharedPreferences("support_giver", Context.MODE_PRIVATE);
        // Once dontshowagain is set, the launch counter and first-launch date stop changing.
        if (prefs.getBoolean("dontshowagain", false)) { return ; }

        APP_TITLE = mContext.getString(R.string.app_name);
        SharedPreferences.Editor editor = prefs.edit();

        // Increment launch counter
        long launch_count = prefs.getLong("launch_count", 0) + 1;
        editor.putLong("launch_count", launch_count);

        // Get date of first launch
        Long date_firstLaunch = prefs.getLong("date_firstlaunch", 0);
        // 0 means no date is stored yet, so only the first counted launch records the current
        // time.
        if (date_firstLaunch == 0) {
            date_firstLaunch = System.currentTimeMillis();
            editor.putLong("date_firstlaunch", date_firstLaunch);
        }

        // Wait at least n days before opening
        if(launch_count >= LAUNCHES_UNTIL_PROMPT) {
            // 5 * 24 * 60 * 60 * 1000 is 432,000,000 ms, which fits in an int before being added
            // to the long. Once both thresholds pass, the dialog appears on every counted launch
            // until dontshowagain is set.
            if (System.currentTimeMillis() >= date_firstLaunch + (DAYS_UNTIL_PROMPT * 24 * 60 * 60 * 1000)) {
                showRateDialog(mContext, editor);
            }
        }

        // The count and date are committed after the dialog is shown. The dialog holds this same
        // editor, and the decline button commits it again with the flag added.
        editor.commit();
    }

    /**
     * editor may be null; in that case the decline button only dismisses the dialog and persists
     * nothing.
     */
    public static void showRateDialog(final Context mContext, final SharedPreferences.Editor editor) {
        APP_TITLE = mContext.getString(R.string.app_name);
        APP_PNAME = mContext.getString(R.string.google_play_package_name);

        final Dialog dialog = new Dialog(mContext);
        dialog.setTitle(mContext.getString(R.string.dialog_support_title));

        LinearLayout ll = new LinearLayout(mContext);
        ll.setOrientation(LinearLayout.VERTICAL);

        TextView tv = new TextView(mContext);
        tv.setText(mContext.getString(R.string.support_us_text));
        // TextView.setWidth takes pixels, so this is 240 px.
        tv.setWidth(240);
        tv.setPadding(10, 10, 10, 10);
        ll.addView(tv);

        final Button b2 = new Button(mContext);
        b2.setText(mContext.getString(R.string.dialog_support_yes));
        b2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Only starts BillingActivity; the dialog stays open behind it.
                Intent i = new Intent(mContext, BillingActivity.class);
                mContext.startActivity(i);
            }
        });
        ll.addView(b2);

        final Button b3 = new Button(mContext);
        b3.setText(mContext.getString(R.string.dialog_support_no_thanks));
        b3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (editor != null) {
                    editor.putBoolean("dontshowagain", true);
                    editor.commit();
                }
                dialog.dismiss();
            }
        });

        ll.addView(b3);

        dialog.setContentView(ll);
        dialog.show();
    }
}
