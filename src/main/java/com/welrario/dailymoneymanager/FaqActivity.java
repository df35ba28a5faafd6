/*
 * A static screen: it inflates the FAQ layout, shows an up button on a transparent action bar and
 * records one screen view per creation.
 */
package com.welrario.dailymoneymanager;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.MenuItem;

import app.util.AppUtils;

/**
 * Shows frequently asked questions about using the app, each followed by its answer.
 */
public class FaqActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_faq);

		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(R.string.title_faq);
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, android.R.color.transparent)));

		AppUtils.trackScreen(this, "FAQ SCREEN");
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Up behaves like back, and returning true keeps the superclass from handling the item
		// too.
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
}
