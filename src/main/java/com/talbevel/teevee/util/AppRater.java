/*
 * Decides on each launch whether to ask for a rating. app_launched counts launches and records the
 * first launch time in the apprater preferences. Once there have been at least seven launches and
 * three days have passed, it shows a dialog built in code. The rate and no-thanks buttons set the
 * dontshowagain flag, which stops all further counting. Remind-later only closes the dialog, so
 * the next launch asks again.
 */
package com.talbevel.teevee.util;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talbevel.teevee.R;

/**
 * Counts launches in its own "apprater" preferences file and asks the user to rate the app once
 * both thresholds are reached.
 */
public class AppRater {
    private final static int DAYS_UNTIL_PROMPT = 3;
    private final static int LAUNCHES_UNTIL_PROMPT = 7;

    public static void app_launched(Context mContext) {
        SharedPreferences prefs = mContext.getSharedPreferences("apprater", Context.MODE_PRIVATE);
        // After "no thanks" or rating, launches are no longer counted.
        if (prefs.getBoolean("dontshowagain", false)) { return ; }

        SharedPreferences.Editor editor = prefs.edit();

        // Increment launch counter
        long launch_count = prefs.getLong("launch_count", 0) + 1;
        // The count is saved before the threshold check, so a launch that shows the dialog is
        // itself counted.
        editor.putLong("launch_count", launch_count);

        // Get date of first launch
        long date_firstLaunch = prefs.getLong("date_firstlaunch", 0);
        // A stored 0 means no first launch has been saved yet. The current time is stored then and
        // kept unchanged on later launches.
        if (date_firstLaunch == 0) {
            date_firstLaunch = System.currentTimeMillis();
            editor.putLong("date_firstlaunch", date_firstLaunch);
        }

        // Wait at least n days before opening
        if (launch_count >= LAUNCHES_UNTIL_PROMPT) {
            // The 24L makes the product a long. Three days is 259,200,000 ms, so with a first
            // launch at time t the dialog can first appear at t + 259200000.
            if (System.currentTimeMillis() >= date_firstLaunch + (DAYS_UNTIL_PROMPT * 24L * 60 * 60 * 1000)) {
                // The same editor goes to the dialog, so the buttons can later write the flag
                // through it.
                showRateDialog(mContext, editor);
            }
        }

        editor.commit();
    }

    public static void showRateDialog(final Context mContext, final SharedPreferences.Editor editor) {
        final String appPackage = mContext.getString(R.string.google_play_package_name);

        final Dialog dialog = new Dialog(mContext);
        dialog.setTitle(mContext.getString(R.string.dialog_rate_title));

        LinearLayout ll = new LinearLayout(mContext);
        ll.setOrientation(LinearLayout.VERTICAL);

        TextView tv = new TextView(mContext);
        tv.setText(mContext.getString(R.string.rate_text));
        // Width and padding are raw pixel values and are not scaled for screen density.
        tv.setWidth(240);
        tv.setPadding(10, 10, 10, 10);
        ll.addView(tv);

        Button b1 = new Button(mContext);
        b1.setText(mContext.getString(R.string.dialog_rate_yes));
        b1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Opens the store page for the package named in the google_play_package_name
                // resource, using a market: URI.
                mContext.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + appPackage)));
                dontShowAgain(editor);
                dialog.dismiss();
            }
        });
        ll.addView(b1);

        Button b2 = new Button(mContext);
        b2.setText(mContext.getString(R.string.dialog_rate_remind_later));
        b2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        ll.addView(b2);

        Button b3 = new Button(mContext);
        b3.setText(mContext.getString(R.string.dialog_rate_no_thanks));
        b3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dontShowAgain(editor);
                dialog.dismiss();
            }
        });
        ll.addView(b3);

        dialog.setContentView(ll);
        dialog.show();
    }

    /**
     * Commits on its own, because the button is pressed after app_launched has already committed
     * the editor.
     */
    private static void dontShowAgain(SharedPreferences.Editor editor) {
        editor.putBoolean("dontshowagain", true);
        editor.commit();
    }
}
