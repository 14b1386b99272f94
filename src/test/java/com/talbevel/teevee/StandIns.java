/*
 * JUnit rule that prepares a test environment and resets the app's static state afterwards. before
 * starts FeedServer from a data file, sets proxy properties that after clears again, registers
 * CalendarProviderStub under the com.android.calendar authority, and empties the PICTURES folder.
 * after waits for UpdateManager, closes the static ShowsDatabase instance, and clears the
 * supporter and interstitial flags by reflection. The waitFor helpers let a test run Robolectric's
 * main looper while the app's own threads finish.
 */
package com.talbevel.teevee;

import com.talbevel.stubs.CalendarProviderStub;
import com.talbevel.stubs.FeedServer;
import com.talbevel.teevee.billing.IabHelper;
import com.talbevel.teevee.storage.ShowsDatabase;
import com.talbevel.teevee.ui.BaseActivity;
import com.talbevel.teevee.ui.TeeVeeActivity;
import com.talbevel.teevee.util.UpdateManager;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/**
 * Puts the stand-ins in place for a test or a run: the feed server, reached through the JVM's
 * proxy settings, the device calendar and the folder the app keeps pictures in. Afterwards it
 * leaves the app's static state idle: no update running, the database closed, nothing owned.
 */
public class StandIns extends ExternalResource {

	public static final File PICTURES = new File("/data/data/com.talbevel.teevee/databases");

	private final File data;
	public FeedServer feed;
	public CalendarProviderStub calendar;

	public StandIns() {
		// The default data file is resolved relative to the working directory the tests run in.
		this(new File("stubs/feed-data.xml"));
	}

	public StandIns(File data) {
		this.data = data;
	}

	@Override
	protected void before() throws Throwable {
		// mkdirs makes sure the folder exists before it is emptied. clearPictures then removes
		// only plain files and empty folders.
		PICTURES.mkdirs();
		clearPictures();
		feed = FeedServer.start(data);
		feed.setProxy();
		calendar = Robolectric.setupContentProvider(CalendarProviderStub.class, "com.android.calendar");
		// Billing state is reset both here and in after, so state left by another test does not
		// carry over.
		IabHelper.resetForTest();
	}

	@Override
	protected void after() {
		try {
			// Waiting first means the update thread has ended before the shared database is
			// closed.
			waitForUpdate();
			ShowsDatabase open = (ShowsDatabase) getStatic(ShowsDatabase.class, "showsDatabaseInstance");
			if (open != null) {
				// The last close() closes the database and drops the instance.
				setStatic(ShowsDatabase.class, "establishedConnections", 1);
				open.close();
			}
			// This is reset to 0 even when no instance was open, so the next test starts counting
			// connections from zero.
			setStatic(ShowsDatabase.class, "establishedConnections", 0);
			for (String tier : new String[] { "bronzeSupporter", "silverSupporter", "goldSupporter" }) {
				setStatic(BaseActivity.class, tier, false);
			}
			setStatic(TeeVeeActivity.class, "INTERSTITIAL_SHOWN", false);
		} catch (Exception e) {
			throw new AssertionError(e);
		} finally {
			IabHelper.resetForTest();
			feed.stop();
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
			clearPictures();
		}
	}

	/**
	 * Runs the main looper until UpdateManager's thread has ended and its last messages ran.
	 */
	public static void waitForUpdate() throws Exception {
		// The 60-second limit is longer than the 30-second default of waitFor, to allow for a full
		// update run.
		waitFor(60000, () -> {
			try {
				return !(Boolean) getStatic(UpdateManager.class, "isUpdateRunning");
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		});
		// One more looper pass runs the messages the update thread posted just before its flag
		// dropped.
		ShadowLooper.idleMainLooper();
	}

	/**
	 * Runs the main looper until the condition holds, for work the app does on its own threads.
	 */
	public static void waitFor(BooleanSupplier condition) throws Exception {
		waitFor(30000, condition);
	}

	private static void waitFor(long millis, BooleanSupplier condition) throws Exception {
		long end = System.currentTimeMillis() + millis;
		// The looper runs once before the first check and again after each 20 ms sleep, so
		// main-thread work the condition depends on can progress. Past the deadline, an
		// AssertionError ends the test.
		ShadowLooper.idleMainLooper();
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
	}

	private static void clearPictures() {
		File[] files = PICTURES.listFiles();
		if (files != null) {
			for (File f : files) {
				f.delete();
			}
		}
	}

	static Object getStatic(Class<?> type, String name) throws Exception {
		Field f = type.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(null);
	}

	static void setStatic(Class<?> type, String name, Object value) throws Exception {
		Field f = type.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}
}
