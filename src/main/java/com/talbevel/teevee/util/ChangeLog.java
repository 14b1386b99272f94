/*
 * Compares the installed version name with the last one the user confirmed, and builds dialogs
 * from the changelog raw resource. The constructor reads both versions once, and firstRun compares
 * them. Both dialogs store the current version when closed with OK or cancelled, so a ChangeLog
 * created afterwards reports no first run.
 */
package com.talbevel.teevee.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import com.talbevel.teevee.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Shows what changed since the version the user last saw. The seen version is kept under
 * PREFS_VERSION_KEY in the default shared preferences, where the settings screen reads it.
 *
 * The change log is the raw resource changelog: a line with a version name opens that version's
 * section, newest first, and the lines after it starting with "-" are its changes.
 */
public class ChangeLog {

	private static final String PREFS_VERSION_KEY = "PREFS_VERSION_KEY";

	private final Context mContext;
	/**
	 * Read once in the constructor; storing a new version later does not change this instance.
	 */
	private final String lastVersion;
	private final String thisVersion;

	public ChangeLog(Context context) {
		mContext = context;
		lastVersion = PreferenceManager.getDefaultSharedPreferences(context)
				.getString(PREFS_VERSION_KEY, "");
		String version;
		try {
			version = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			version = "";
		}
		thisVersion = version;
	}

	/**
	 * @return true when this version has not been seen yet, as on a first launch or after an
	 *         update
	 */
	public boolean firstRun() {
		// Any difference counts as a first run, including a move back to an older version.
		return !lastVersion.equals(thisVersion);
	}

	/**
	 * @return a dialog with the changes since the version seen last; closing it marks this
	 *         version as seen
	 */
	public AlertDialog getLogDialog() {
		return getDialog(false);
	}

	/**
	 * @return a dialog with the whole change log
	 */
	public AlertDialog getFullLogDialog() {
		return getDialog(true);
	}

	private AlertDialog getDialog(boolean full) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(full ? R.string.changelog_full_title : R.string.changelog_title);
		builder.setMessage(getLog(full));
		// Both ways of closing, OK or cancel, mark this version as seen, and this applies to the
		// full log as well.
		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				updateVersionInPreferences();
			}
		});
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				updateVersionInPreferences();
			}
		});
		return builder.create();
	}

	private void updateVersionInPreferences() {
		SharedPreferences.Editor editor = PreferenceManager
				.getDefaultSharedPreferences(mContext).edit();
		editor.putString(PREFS_VERSION_KEY, thisVersion);
		editor.commit();
	}

	/**
	 * Reads the change log up to the section of the version seen last, or all of it.
	 */
	private String getLog(boolean full) {
		StringBuilder log = new StringBuilder();
		BufferedReader reader = new BufferedReader(new InputStreamReader(
				mContext.getResources().openRawResource(R.raw.changelog)));
		try {
			String line;
			while ((line = reader.readLine()) != null) {
				// Lines are trimmed first, so indentation in the resource is ignored and blank
				// lines are dropped.
				line = line.trim();
				if (line.length() == 0) {
					continue;
				}
				// Any non-blank line not starting with "-" counts as a version header. A blank
				// line is put before every header except the first, to separate the sections.
				if (!line.startsWith("-")) {
					// In the short log, reading stops at the header equal to the last-seen
					// version, leaving out that version and all older ones. If no header matches,
					// the whole file is shown.
					if (!full && line.equals(lastVersion)) {
						break;
					}
					if (log.length() > 0) {
						log.append("\n");
					}
				}
				log.append(line).append("\n");
			}
			// After an IOException, the text read before the failure is still returned.
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return log.toString();
	}
}
