/*
 * Covers the support-us purchase flow. With no granted purchase, the ad stays visible and tapping
 * the gold option only logs a purchase error. With a purchase granted through
 * IabHelper.grantPurchaseForTest, the ad is gone, the gold icon shows as bought and a thanks
 * dialog asks for a Twitter name and an email. Those two values are then posted to the feed.
 * openFromSettings is shared with other tests and launches whatever activity a settings row
 * starts; welcome fills and confirms the dialog that thanks finds.
 */
package com.talbevel.teevee.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.preference.PreferenceActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.talbevel.teevee.R;
import com.talbevel.teevee.StandIns;
import com.talbevel.teevee.billing.IabHelper;
import com.talbevel.teevee.util.PreferencesManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BillingActivityTest {

	@Rule
	public StandIns standIns = new StandIns();

	@Test
	public void unpaidUserSeesAdsAndPurchaseFailsWithoutGrant() throws Exception {
		TeeVeeActivity main = Robolectric.buildActivity(TeeVeeActivity.class).setup().get();
		ShadowLooper.idleMainLooper();
		assertEquals(View.VISIBLE, main.findViewById(R.id.adView).getVisibility());

		BillingActivity billing = (BillingActivity) openFromSettings("support_us");
		List<String> texts = new ArrayList<String>();
		TeeVeeActivityTest.collectTexts(billing.findViewById(android.R.id.content), texts);
		assertTrue(texts.containsAll(List.of(billing.getString(R.string.billing_bronze_title),
				billing.getString(R.string.billing_silver_title), billing.getString(R.string.billing_gold_title))));

		View gold = billing.findViewById(R.id.support_us_3);
		// ACTION_DOWN and ACTION_UP share one down time, so they form a single gesture; the UP 50
		// ms later reads as a tap at (1,1), inside the view.
		long now = SystemClock.uptimeMillis();
		gold.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		// The icon is expected to swap to the pressed drawable while the finger is down and back
		// to normal on release.
		assertEquals(R.drawable.btn_support_us_gold_pressed, imageOf(billing, R.id.icon_gold));
		gold.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
		assertEquals(R.drawable.btn_support_us_gold_normal, imageOf(billing, R.id.icon_gold));
		// View posts the click from ACTION_UP, so idling the looper is what runs the click handler
		// and its purchase attempt.
		ShadowLooper.idleMainLooper();

		boolean failureLogged = false;
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			// |= keeps the flag set once any matching line is seen; the message must also name the
			// gold product.
			failureLogged |= item.msg.startsWith("Error purchasing") && item.msg.contains("support_gold");
		}
		assertTrue(failureLogged);
		assertFalse(billing.isSupporter());
		// A failed purchase must not switch the icon to the bought state.
		assertEquals(R.drawable.btn_support_us_gold_normal, imageOf(billing, R.id.icon_gold));
	}

	@Test
	public void goldSupporterLosesAdsIsThankedAndDetailsAreSent() throws Exception {
		// Granted before any activity is built, so everything built afterwards starts with the
		// gold purchase in place.
		IabHelper.grantPurchaseForTest("support_gold");
		TeeVeeActivity main = Robolectric.buildActivity(TeeVeeActivity.class).setup().get();
		ShadowLooper.idleMainLooper();
		assertEquals(View.GONE, main.findViewById(R.id.adView).getVisibility());

		// An empty email only gives the toast and asks again: nothing stored.
		welcome(main, "", "");
		assertEquals(main.getString(R.string.error_email_needed), ShadowToast.getTextOfLatestToast());
		// After an empty email the thanks dialog is still showing, so the user is asked again.
		assertNotNull(thanks(main));
		PreferencesManager preferences = new PreferencesManager(main);
		assertNull(preferences.getUserEmail());
		assertFalse(preferences.getThankedForGoldSupport());

		// welcome searches all shown dialogs, so the dialog it fills here is the latest showing
		// thanks dialog from any activity, not necessarily one owned by billing.
		BillingActivity billing = Robolectric.buildActivity(BillingActivity.class).setup().get();
		ShadowLooper.idleMainLooper();
		assertEquals(R.drawable.btn_support_us_gold_bought, imageOf(billing, R.id.icon_gold));
		welcome(billing, "watcher", "fan@example.com");
		assertEquals("fan@example.com", preferences.getUserEmail());
		assertEquals("watcher", preferences.getTwitterUsername());

		// The next screen sends both and thanks no more.
		int shown = ShadowDialog.getShownDialogs().size();
		Robolectric.buildActivity(AboutActivity.class).setup();
		// The posts are read only once both sent flags are true, so they are not checked while the
		// sends are still in flight.
		StandIns.waitFor(() -> preferences.getUserEmailSent() && preferences.getTwitterUsernameSent());
		// The email is form-encoded, so its at sign arrives as %40.
		assertTrue(standIns.feed.getPosts().containsAll(List.of("/teevee/twitter username=watcher",
				"/teevee/email email=fan%40example.com")));
		assertEquals(shown, ShadowDialog.getShownDialogs().size());
	}

	/**
	 * Matches rows by identity against the Preference object and clicks every match. It then
	 * builds the activity from the Intent the settings screen started. If the row started nothing,
	 * getNextStartedActivity returns null and this throws NullPointerException.
	 */
	static Activity openFromSettings(String key) throws Exception {
		PreferenceActivity settings = Robolectric.buildActivity(PreferencesActivity.class).setup().get();
		ListView list = settings.getListView();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			if (item == settings.findPreference(key)) {
				// performItemClick accepts a null view; only the position and id reach the list's
				// click handling.
				list.performItemClick(null, i, i);
			}
		}
		Intent started = shadowOf(settings).getNextStartedActivity();
		// Loading the started component by class name lets one helper open whichever activity the
		// row launches. The Intent is passed along so its extras arrive.
		Activity activity = Robolectric.buildActivity(Class.forName(started.getComponent().getClassName())
				.asSubclass(Activity.class), started).setup().get();
		ShadowLooper.idleMainLooper();
		return activity;
	}

	private static void welcome(Activity activity, String twitter, String email) {
		AlertDialog dialog = thanks(activity);
		assertNotNull(dialog);
		List<EditText> fields = new ArrayList<EditText>();
		collectFields(dialog.getWindow().getDecorView(), fields);
		// Relies on the dialog's layout order: the first EditText takes the Twitter name and the
		// second the email.
		fields.get(0).setText(twitter);
		fields.get(1).setText(email);
		// Presses the positive button to submit both fields; idling then runs anything its handler
		// posted.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}

	private static AlertDialog thanks(Activity activity) {
		AlertDialog thanks = null;
		// Scans every dialog shown so far and keeps the last one still showing with the
		// gold-thanks message, so dismissed earlier copies are ignored. Returns null if there is
		// none.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing() && dialog instanceof AlertDialog && activity.getString(R.string.dialog_message_thanks_gold)
					.equals(String.valueOf(shadowOf((AlertDialog) dialog).getMessage()))) {
				thanks = (AlertDialog) dialog;
			}
		}
		return thanks;
	}

	private static void collectFields(View view, List<EditText> fields) {
		// An EditText is collected without descending into it; the depth-first walk yields fields
		// in layout order.
		if (view instanceof EditText) {
			fields.add((EditText) view);
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collectFields(((ViewGroup) view).getChildAt(i), fields);
			}
		}
	}

	private static int imageOf(Activity activity, int id) {
		// Reads the resource id the current drawable was created from, so icons can be compared
		// directly with R.drawable ids.
		return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
	}
}
