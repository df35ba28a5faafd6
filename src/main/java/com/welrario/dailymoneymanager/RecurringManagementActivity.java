/*
 * Lists every row of the recurrings table. A tapped entry opens UpdateRecurringActivity with the
 * entry as the "recurring" extra, and the add action opens InsertRecurringActivity, both with
 * request code 7. On RESULT_OK for that code, onActivityResult reloads the table into the same
 * list the adapter shows and notifies the adapter. After the reveal animation, a one-time showcase
 * targets the add action; it relies on onCreateOptionsMenu having stored the menu.
 */
package com.welrario.dailymoneymanager;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import app.db.DatabaseHelper;
import app.util.AppUtils;

import model.RecurringItem;

import com.github.amlcurran.showcaseview.ShowcaseView;

import custom.adapter.RecurringListAdapter;

import java.util.List;

public class RecurringManagementActivity extends BaseActivity {

	private ListView recurringListView;
	private DatabaseHelper dbHelper;
	private List<RecurringItem> recurrings;
	private RecurringListAdapter adapter;
	private Menu optionsMenu;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_recurring_transaction_management);

			recurringListView = (ListView) findViewById(R.id.recurring_transaction_lv);
			dbHelper = new DatabaseHelper(this);
			// The query has no order clause, so rows appear in whatever order the database returns
			// them.
			recurrings = dbHelper.queryRecurrings("select * from recurrings");
			adapter = new RecurringListAdapter(this, recurrings);

			adapter.setItemClickListener(new RecurringListAdapter.RecurringItemClickListener() {

				@Override
				public void onItemClick(View v, int position) {
					Intent i = new Intent(RecurringManagementActivity.this, UpdateRecurringActivity.class);
					// The position indexes the same list handed to the adapter, so it picks the
					// tapped entry.
					i.putExtra("recurring", recurrings.get(position));
					startActivityForResult(i, 7);
				}
			});

			recurringListView.setAdapter(adapter);

			getSupportActionBar().setHomeButtonEnabled(true);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setTitle(R.string.title_manage_recurring);
			getSupportActionBar().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, android.R.color.transparent)));

		} catch (Exception ex) {
			ex.printStackTrace();
		}

		AppUtils.trackScreen(this, "RECURRING MANAGEMENT SCREEN");
	}

	@Override
	protected void onRevealFinished() {
		super.onRevealFinished();

		// The showcase is skipped once this preference is true. The same key is handed to
		// runFirstTimeOnce.
		if (!PreferenceManager.getDefaultSharedPreferences(this).getBoolean("prefkey_showcase_first_manage_recurring", false)) {
			int viewId = -1;
			// If the menu has not been created yet, no showcase is built on this reveal.
			if (optionsMenu != null) {
				viewId = R.id.action_add;

				if (optionsMenu.findItem(viewId) != null) {

					ShowcaseView showcaseView = new ShowcaseView.Builder(this)
							.setTarget(new com.github.amlcurran.showcaseview.targets.ViewTarget(viewId, this))
							.setContentTitle(R.string.title_add_recurring)
							.setContentText(R.string.description_add_recurring)
							.setStyle(R.style.AppTheme_Animation_ShowcaseView).hideOnTouchOutside()
							.build();

					AppUtils.runFirstTimeOnce(this, showcaseView, "prefkey_showcase_first_manage_recurring");
				}
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The menu is kept so onRevealFinished can look up the add action.
		this.optionsMenu = menu;
		this.getMenuInflater().inflate(R.menu.management_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean retValue = true;

		switch (item.getItemId()) {

		case android.R.id.home:
			onBackPressed();

			break;

		case R.id.action_add: {

			Intent i = new Intent(this, InsertRecurringActivity.class);
			startActivityForResult(i, 7);
			break;
		}

		default:
			// Only home and add are handled here. Other ids fall through to the base class, whose
			// answer is returned.
			retValue = super.onOptionsItemSelected(item);
		}

		return retValue;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		if (resultCode == RESULT_OK) {

			if (requestCode == 7) {
				// The list is refilled in place because the adapter and the click listener both
				// hold this same list object.
				recurrings.clear();
				recurrings.addAll(dbHelper.queryRecurrings("select * from recurrings"));
				adapter.notifyDataSetChanged();
			}
		}
	}
}
