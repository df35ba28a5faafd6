/*
 * Loads the accounts sorted by currency code into a list that is handed to the adapter. The add
 * action and a row tap both start a child activity under request code 2. Any RESULT_OK for that
 * code reloads the list in place and sets dataChanged, which finish then hands back to the caller.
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

import model.Account;

import custom.adapter.AccountListAdapter;

import java.util.List;

/**
 * Lists every account; the add action opens InsertAccountActivity and a row opens
 * UpdateAccountActivity. Always finishes with RESULT_OK and "changed", true when an account was
 * added, edited or removed here.
 */
public class AccountManagementActivity extends BaseActivity {

	private ListView accountListView;
	private DatabaseHelper dbHelper;
	private List<Account> accounts;
	private AccountListAdapter adapter;
	/**
	 * Stays false until a child activity returns RESULT_OK under code 2, and never goes back to
	 * false.
	 */
	private boolean dataChanged;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// Any exception during setup is only printed, so the screen can open with a partial or
		// empty list. The tracking call below runs either way.
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_account_management);

			accountListView = (ListView) findViewById(R.id.account_lv);
			dbHelper = new DatabaseHelper(this);
			accounts = dbHelper.queryAccounts("select * from accounts order by currency_code asc");
			adapter = new AccountListAdapter(this, accounts);

			adapter.setOnItemClickListener(new AccountListAdapter.OnAccountClickListener() {
				@Override
				public void onItemClick(View v, int position) {
					Intent i = new Intent(AccountManagementActivity.this, UpdateAccountActivity.class);
					// position indexes accounts, so this list must keep the same order as the rows
					// on screen.
					i.putExtra("account", accounts.get(position));
					startActivityForResult(i, 2);
				}
			});

			accountListView.setAdapter(adapter);

			getSupportActionBar().setHomeButtonEnabled(true);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setTitle(R.string.label_accounts);
			getSupportActionBar().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, android.R.color.transparent)));

		} catch (Exception ex) {
			ex.printStackTrace();
		}

		AppUtils.trackScreen(this, "ACCOUNT MANAGEMENT SCREEN");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.management_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean retValue = true;
		// Home and add return true to mark them handled; any other id returns the superclass
		// result.
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			break;
		case R.id.action_add:
			startActivityForResult(new Intent(this, InsertAccountActivity.class), 2);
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

		if (resultCode == RESULT_OK) {

			if (requestCode == 2) {
				dataChanged = true;
				// The list is refilled in place rather than reassigned, so the click listener,
				// which reads accounts by position, sees the reloaded rows.
				accounts.clear();
				accounts.addAll(dbHelper.queryAccounts("select * from accounts order by currency_code asc"));
				adapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Every exit path (back, home) returns RESULT_OK carrying the "changed" flag to MainActivity.
	 */
	@Override
	public void finish() {
		Intent intent = new Intent();
		intent.putExtra("changed", dataChanged);
		// setResult must come before super.finish, because finishing delivers whatever result is
		// set at that moment.
		setResult(RESULT_OK, intent);

		super.finish();
	}
}
