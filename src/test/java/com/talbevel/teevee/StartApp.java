/*
 * Launches TeeVeeActivity under Robolectric with the StandIns rule active and waits for its update
 * to finish. It then prints every visible, non-empty text of the window, and of a dialog if one is
 * showing, to standard output. Finally it renders the decor view into a PNG under target. Control
 * runs straight through one test: build and set up, drain the main looper, wait, print, draw.
 * NATIVE graphics mode is what lets draw paint real pixels into the bitmap.
 */
package com.talbevel.teevee;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talbevel.teevee.ui.TeeVeeActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app: the stand-ins in place, TeeVeeActivity launched under Robolectric. Prints the
 * texts on the screen and on any dialog, and writes target/screenshot.png.
 * Run with: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Rule
	public StandIns standIns = new StandIns();

	@Test
	public void start() throws Exception {
		System.out.println("Feed stand-in on 127.0.0.1:" + standIns.feed.getPort());
		TeeVeeActivity activity = Robolectric.buildActivity(TeeVeeActivity.class).setup().get();
		// Drains the tasks that setup posted to the main thread, so the work they start is under
		// way before the wait for the update.
		ShadowLooper.idleMainLooper();
		StandIns.waitForUpdate();

		View screen = activity.getWindow().getDecorView();
		System.out.println("Screen:");
		print(screen);
		// getLatestDialog returns only the most recently created dialog, so an older dialog still
		// showing beneath it is not printed.
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("Dialog on top:");
			print(dialog.getWindow().getDecorView());
		}

		// createBitmap throws if either dimension is zero, so this relies on setup() having laid
		// out the window.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(),
				Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		File shot = new File("target/screenshot.png");
		try (FileOutputStream out = new FileOutputStream(shot)) {
			// PNG is lossless, so the quality argument of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: " + shot.getAbsolutePath());
	}

	private static void print(View view) {
		// isShown is false when this view or any ancestor is not VISIBLE, so a hidden subtree is
		// skipped at its root and none of its text is printed.
		if (!view.isShown()) {
			return;
		}
		// Buttons and EditTexts extend TextView, so their labels and contents print too; empty
		// texts are left out.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i));
			}
		}
	}
}
