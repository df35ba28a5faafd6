/*
 * Loads the categories ordered by type into a list that is handed to the adapter. The add action
 * and a row tap both start a child activity under request code 3. A RESULT_OK for that code
 * refills the list and redraws it. Unlike the accounts screen, this one sets no result of its own.
 */
package com.welrario.dailymoneymanager;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import app.db.DatabaseHelper;
import app.util.AppUtils;

import model.Category;

import custom.adapter.CategoryListAdapter;

import java.util.List;

/**
 * Lists every category; the add action opens InsertCategoryActivity and a row opens
 * UpdateCategoryActivity. The list reloads whenever one of them saves or removes a category.
 */
public class CategoryManagementActivity extends BaseActivity {

	private ListView categoryListView;
	private DatabaseHelper dbHelper;
	private List<Category> categories;
	private CategoryListAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// Setup failures are only printed. The screen stays open with whatever was built, and
		// tracking still runs.
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_category_management);

			categoryListView = (ListView) findViewById(R.id.category_lv);
			dbHelper = new DatabaseHelper(this);
			categories = dbHelper.queryCategories("select * from categories order by type");
			adapter = new CategoryListAdapter(this, categories);

			adapter.setOnItemClickListener(new CategoryListAdapter.OnCategoryClickListener() {
				@Override
				public void onItemClick(View v, int position) {
					Intent i = new Intent(CategoryManagementActivity.this, UpdateCategoryActivity.class);
					// The tapped position indexes categories, which is why onActivityResult
					// refills this list in place instead of assigning a new one.
					i.putExtra("category", categories.get(position));
					startActivityForResult(i, 3);
				}
			});

			categoryListView.setAdapter(adapter);

			getSupportActionBar().setHomeButtonEnabled(true);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setTitle(R.string.label_categories);
			getSupportActionBar().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, android.R.color.transparent)));

		} catch (Exception ex) {
			ex.printStackTrace();
		}

		AppUtils.trackScreen(this, "CATEGORY MANAGEMENT SCREEN");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.management_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean retValue = true;
		// Home and add return true; unknown ids fall through to the superclass result.
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			break;
		case R.id.action_add:
			startActivityForResult(new Intent(this, InsertCategoryActivity.class), 3);
			break;
		default:
			retValue = super.onOptionsItemSelected(item);
			break;
		}

		return retValue;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		// A cancelled child, or any other request code, leaves the list untouched.
		if (resultCode == RESULT_OK) {

			if (requestCode == 3) {
				// A fresh query means new, edited and removed categories all show up, still
				// ordered by type.
				categories.clear();
				categories.addAll(dbHelper.queryCategories("select * from categories order by type"));
				adapter.notifyDataSetChanged();
			}
		}
	}
}
