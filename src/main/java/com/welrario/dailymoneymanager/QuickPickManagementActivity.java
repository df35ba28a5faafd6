/*
 * Lists quick-pick items from the items table, ordered by type. A tapped row opens
 * UpdateItemActivity and the add action opens InsertItemActivity, both with request code 4. When
 * either returns RESULT_OK, onActivityResult refills the same list instance the adapter holds and
 * notifies the adapter, so the rows redraw without a new adapter. After the reveal animation, a
 * one-time showcase points at the add action; it needs onCreateOptionsMenu to have stored the menu
 * first.
 */
package com.welrario.dailymoneymanager;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import app.db.DatabaseHelper;
import app.util.AppConstants;
import app.util.AppUtils;

import model.Account;
import model.Category;
import model.Item;

import com.github.amlcurran.showcaseview.ShowcaseView;

import java.util.List;

public class QuickPickManagementActivity extends BaseActivity {

	private ListView itemListView;
	private DatabaseHelper dbHelper;
	private List<Item> items;
	private QuickPickAdapter adapter;
	private Menu optionsMenu;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// A failure anywhere in setup is only printed, so the screen can open with the list,
		// adapter or action bar unfinished. Screen tracking still runs afterwards.
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_item_management);

			itemListView = (ListView) findViewById(R.id.item_lv);
			dbHelper = new DatabaseHelper(this);
			items = dbHelper.queryItems("select * from items order by type");
			adapter = new QuickPickAdapter(this, items);

			adapter.setOnItemClickListener(new QuickPickAdapter.OnItemClickListener() {
				@Override
				public void onItemClick(View v, int position) {
					Intent i = new Intent(QuickPickManagementActivity.this, UpdateItemActivity.class);
					// The position indexes the same list object the adapter draws from, so it
					// matches the tapped row.
					i.putExtra("item", items.get(position));
					startActivityForResult(i, 4);
				}
			});

			itemListView.setAdapter(adapter);

			getSupportActionBar().setHomeButtonEnabled(true);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setTitle(R.string.title_manage_quick_pick);
			getSupportActionBar().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, android.R.color.transparent)));

		} catch (Exception ex) {
			ex.printStackTrace();
		}

		AppUtils.trackScreen(this, "QUICKPICK MANAGEMENT SCREEN");
	}

	@Override
	protected void onRevealFinished() {
		super.onRevealFinished();

		// This is skipped once the preference is true. The same key is handed to runFirstTimeOnce
		// below.
		if (!PreferenceManager.getDefaultSharedPreferences(this).getBoolean("prefkey_showcase_first_manage_item", false)) {
			int viewId = -1;
			// optionsMenu stays null until onCreateOptionsMenu has run. In that case no showcase
			// is built on this reveal.
			if (optionsMenu != null) {
				viewId = R.id.action_add;

				if (optionsMenu.findItem(viewId) != null) {

					ShowcaseView showcaseView = new ShowcaseView.Builder(this)
							.setTarget(new com.github.amlcurran.showcaseview.targets.ViewTarget(viewId, this))
							.setContentTitle(R.string.title_add_quick_pick)
							.setContentText(R.string.description_add_quick_pick)
							.setStyle(R.style.AppTheme_Animation_ShowcaseView).hideOnTouchOutside()
							.build();

					AppUtils.runFirstTimeOnce(this, showcaseView, "prefkey_showcase_first_manage_item");
				}
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The menu is kept so onRevealFinished can check that the add action exists before
		// targeting it.
		this.optionsMenu = menu;
		getMenuInflater().inflate(R.menu.management_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean retValue = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			break;
		case R.id.action_add:
			startActivityForResult(new Intent(this, InsertItemActivity.class), 4);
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

			if (requestCode == 4) {
				// The list is cleared and refilled in place rather than replaced, because the
				// adapter and the row click listener both hold this exact list object.
				items.clear();
				items.addAll(dbHelper.queryItems("select * from items order by type"));
				adapter.notifyDataSetChanged();
			}
		}
	}

	private static class QuickPickAdapter extends ArrayAdapter<Item> {
		private Context context;
		private DatabaseHelper dbHelper;
		private OnItemClickListener listener;

		public QuickPickAdapter(Context context, List<Item> items) {
			super(context, R.layout.layout_item_list_row, items);
			this.context = context;

			// The adapter keeps its own DatabaseHelper for the category and account lookups made
			// for each row.
			dbHelper = new DatabaseHelper(context);
		}

		public interface OnItemClickListener {
			void onItemClick(View v, int position);
		}

		public void setOnItemClickListener(OnItemClickListener listener) {
			this.listener = listener;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View v = convertView;
			// Row views are recycled. A view is inflated only when convertView is null, and every
			// text, colour and the click listener are set again on each call, so nothing from a
			// previously shown row carries over.
			if (v == null)
				v = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_item_list_row, null);

			TextView nameTv = (TextView) v.findViewById(R.id.name_tv);
			TextView priceTv = (TextView) v.findViewById(R.id.price_tv);
			TextView categoryTv = (TextView) v.findViewById(R.id.category_tv);
			TextView typeTv = (TextView) v.findViewById(R.id.type_tv);

			Item item = getItem(position);
			// Two database lookups run every time a row is drawn, including when a recycled row
			// scrolls back into view.
			Category category = dbHelper.getCategory(item.getCategoryId());
			Account account = dbHelper.getAccount(item.getAccountId());

			nameTv.setText(item.getName());
			priceTv.setText(AppUtils.formatAmount(item.getPrice(), account.getCurrency()));

			String label = category.getName();
			// Categories with id 1 or 2 show the R.string.label_other text instead of their own
			// name.
			if (category.getId() == 1 ||
					category.getId() == 2) {

				label = getContext().getResources().getString(R.string.label_other);
			}
			// Only the first character of the label is shown, as a badge on the category's colour.
			categoryTv.setText(label.subSequence(0, 1));
			// Color.parseColor accepts forms such as #RRGGBB or #AARRGGBB and throws
			// IllegalArgumentException for an unknown colour string.
			categoryTv.setBackgroundColor(Color.parseColor(category.getColor()));

			// Any type other than exactly "expense" is labelled and coloured as income.
			typeTv.setText(category.getType().equals("expense") ? R.string.label_expense : R.string.label_income);
			typeTv.setTextColor(category.getType().equals("expense") ? AppConstants.colorDarkRed : AppConstants.colorGreen);

			v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Taps do nothing until a listener has been set.
					if (listener != null) {
						listener.onItemClick(v, position);
					}
				}
			});

			return v;
		}
	}
}
