/*
 * Checks the prompts the main screen raises on launch: the rate and support dialogs, which depend
 * on a launch count and a first-launch time kept in their own shared-preferences files, and the
 * support request that follows a dismissed interstitial. seed writes those counters before launch.
 * prompt finds a showing dialog by title, and button searches a dialog's view tree for a button by
 * its text.
 */
package com.talbevel.teevee.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.talbevel.teevee.R;
import com.talbevel.teevee.StandIns;
import com.talbevel.teevee.ui.BillingActivity;
import com.talbevel.teevee.ui.TeeVeeActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PromptsTest {

	/**
	 * One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
	 */
	private static final long DAY = 24L * 60 * 60 * 1000;

	@Rule
	public StandIns standIns = new StandIns();

	@Test
	public void rateAndSupportPromptsAfterThresholdsStopAfterNoThanks() throws Exception {
		// One launch short of each count, first launch past each day threshold.
		seed("apprater", 6, 4);
		// The support file is seeded with 9 launches, its first launch 6 days back.
		seed("support_giver", 9, 6);
		TeeVeeActivity main = launch();
		Dialog rate = prompt(main, R.string.dialog_rate_title);
		Dialog support = prompt(main, R.string.dialog_support_title);
		// Both prompts show on the same launch, and prompt returns null for any that does not.
		assertNotNull(rate);
		assertNotNull(support);

		// "Yes" is checked through the activity it starts, then the same dialog's "No thanks" is
		// pressed so the refusal is recorded.
		button(support, main.getString(R.string.dialog_support_yes)).performClick();
		assertEquals(BillingActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		button(support, main.getString(R.string.dialog_support_no_thanks)).performClick();
		button(rate, main.getString(R.string.dialog_rate_no_thanks)).performClick();

		// A second launch shows neither prompt, because both refusals were recorded.
		TeeVeeActivity again = launch();
		assertNull(prompt(again, R.string.dialog_rate_title));
		assertNull(prompt(again, R.string.dialog_support_title));
	}

	@Test
	public void dismissedInterstitialAsksForSupportAndYesOpensBilling() throws Exception {
		TeeVeeActivity main = launch();
		// Without seeded counters, the first launch raises no rate prompt.
		assertNull(prompt(main, R.string.dialog_rate_title));
		// The ad comes a second after the request.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.getString(R.string.request_support_msg), shadowOf(confirm).getMessage().toString());

		// The positive button leads to BillingActivity; the looper is idled so the click's posted
		// work runs before the started intent is read.
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		Intent started = shadowOf(main).getNextStartedActivity();
		assertEquals(BillingActivity.class.getName(), started.getComponent().getClassName());
		// The billing screen is built from the recorded intent and must contain its first support
		// option.
		assertNotNull(Robolectric.buildActivity(BillingActivity.class, started).setup().get()
				.findViewById(R.id.support_us_1));
	}

	/**
	 * Writes launch_count and date_firstlaunch into the named preferences file; for example, 4
	 * days ago stores now minus 345,600,000 ms. commit writes synchronously, so the values are in
	 * place before launch.
	 */
	private static void seed(String file, long launches, long daysAgo) {
		RuntimeEnvironment.getApplication().getSharedPreferences(file, 0).edit()
				.putLong("launch_count", launches)
				.putLong("date_firstlaunch", System.currentTimeMillis() - daysAgo * DAY).commit();
	}

	private static TeeVeeActivity launch() {
		// The looper is idled after setup so dialogs posted during launch are shown before prompt
		// looks for them.
		TeeVeeActivity activity = Robolectric.buildActivity(TeeVeeActivity.class).setup().get();
		ShadowLooper.idleMainLooper();
		return activity;
	}

	/**
	 * Scans every dialog shown so far and returns the last one still showing with the given title,
	 * or null. String.valueOf keeps a missing title from throwing.
	 */
	private static Dialog prompt(Activity activity, int title) {
		Dialog found = null;
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing() && activity.getString(title).equals(String.valueOf(shadowOf(dialog).getTitle()))) {
				found = dialog;
			}
		}
		return found;
	}

	private static Button button(Dialog dialog, String text) {
		// The search starts at the dialog window's decor view, so buttons anywhere in the dialog's
		// layout are found.
		return find(dialog.getWindow().getDecorView(), text);
	}

	/**
	 * Depth-first search that returns the first Button whose text equals the given text, or null
	 * when none matches.
	 */
	private static Button find(View view, String text) {
		if (view instanceof Button && text.equals(((Button) view).getText().toString())) {
			return (Button) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				Button found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
