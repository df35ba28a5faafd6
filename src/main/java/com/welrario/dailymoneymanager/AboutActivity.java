/*
 * Builds the about screen. It fills the version label from the installed package info, shows an up
 * button on a transparent action bar and records one screen view.
 */
package com.welrario.dailymoneymanager;

import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.MenuItem;
import android.widget.TextView;

import app.util.AppUtils;

/**
 * Shows the app's name, its installed version and what it does.
 */
public class AboutActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);

		TextView versionTv = (TextView) findViewById(R.id.version_tv);

		// The version is looked up for the app's own package name. On NameNotFoundException the
		// label keeps its layout text and the screen still opens.
		try {
			String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			versionTv.setText(getResources().getString(R.string.label_version, versionName));
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(R.string.title_about);
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, android.R.color.transparent)));

		// Runs on every onCreate, so recreating the activity, for example on rotation, records
		// another view.
		AppUtils.trackScreen(this, "ABOUT SCREEN");
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Up in the action bar behaves like back, and returning true stops the superclass from
		// handling the item as well.
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
}
