/*
 * Opens the about screen the way a user does, from its row in the settings list. It then checks
 * the screen's class and title and its three text fields against fixed strings and string
 * resources.
 */
package com.talbevel.teevee.ui;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.TextView;

import com.talbevel.teevee.R;
import com.talbevel.teevee.StandIns;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

	@Rule
	public StandIns standIns = new StandIns();

	@Test
	public void aboutFromSettingsShowsNameVersionAndText() throws Exception {
		Activity about = BillingActivityTest.openFromSettings("about_us");
		assertEquals(AboutActivity.class, about.getClass());
		assertEquals("TeeVee", text(about, R.id.tv_about_name));
		assertEquals("1.0", text(about, R.id.tv_about_version));
		assertEquals(about.getString(R.string.about_text), text(about, R.id.tv_about_text));
		assertEquals(about.getString(R.string.about_title), about.getTitle().toString());
	}

	/**
	 * Throws ClassCastException if the view is not a TextView and NullPointerException if the
	 * layout lacks the id; either one fails the test.
	 */
	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
