/*
 * Shows the app's name, the installed version name and the about text, with the action bar's up
 * arrow enabled.
 */
package com.talbevel.teevee.ui;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.talbevel.teevee.R;

/**
 * About screen: the app's name, version and a short text. Opened from the settings.
 */
public class AboutActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setTitle(R.string.about_title);

		String version;
		try {
			// If the package lookup fails, the version is shown as empty text instead of the
			// screen failing.
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			version = "";
		}

		((TextView) findViewById(R.id.tv_about_name)).setText(R.string.app_name);
		((TextView) findViewById(R.id.tv_about_version)).setText(version);
		((TextView) findViewById(R.id.tv_about_text)).setText(R.string.about_text);
	}
}
