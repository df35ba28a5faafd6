/*
 * Stores a personal finance ledger in one SQLite database (accounts, categories, transaction
 * records, budgets, quick-pick items, recurring entries and a JSON settings snapshot) and builds
 * the grouped lists and chart totals read from them. Most reads map result rows by column
 * position, so every raw query must keep the CREATE TABLE column order. A positive account id
 * selects one account, while zero or a negative id selects every account whose currency sits at
 * index -id in getCurrencies; buildAccountClause and buildTransferClause turn either form into
 * SQL. Recurring entries become records through applyRecurrings, and backups copy the database
 * file after refreshing its settings row.
 */
package app.db;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.preference.PreferenceManager;
import android.util.SparseArray;

import app.util.AppConstants;
import app.util.AppUtils;

import model.Account;
import model.Budget;
import model.BaseTransaction;
import model.Category;
import model.DailyEntry;
import model.Item;
import model.RecurringItem;
import model.SettingsSnapshot;
import model.Transaction;
import model.view.AccountOption;
import model.view.CurrencyUnit;
import model.view.DailyRecordGroup;
import model.view.DaySummary;
import model.view.MonthAmounts;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Extends SQLiteOpenHelper, so the first open of the database file runs onCreate, and opening a
 * file written at a lower DATABASE_VERSION runs onUpgrade before any query reaches it.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	/**
	 * Application context held for the helper's lifetime; used for currency lookup, default
	 * preferences, tracking events and deleting the database file.
	 */
	private Context appContext;

	/**
	 * Schema version compared by SQLiteOpenHelper on open. Raising it needs a new oldVersion step
	 * in onUpgrade and the same change in onCreate, since fresh installs never pass through
	 * onUpgrade.
	 */
	private static final int DATABASE_VERSION = 6;
	/**
	 * File name of the database; copyDatabaseTo, importDatabase and resetDatabase locate the file
	 * on disk through this name.
	 */
	private static final String DATABASE_NAME = "database";
	private static final String TABLE_ITEMS = "items";
	private static final String TABLE_RECURRINGS = "recurrings";
	private static final String TABLE_RECORDS = "records";
	private static final String TABLE_CATEGORIES = "categories";
	private static final String TABLE_BUDGETS = "budgets";
	private static final String TABLE_ACCOUNTS = "accounts";
	private static final String TABLE_SETTINGS = "settings";

	private static final String KEY_ID = "id";
	private static final String KEY_NAME = "name";
	private static final String KEY_CATEGORY_NAME = "category_name";
	private static final String KEY_PRICE = "price";
	private static final String KEY_AMOUNT = "amount";
	private static final String KEY_NOTE = "note";
	private static final String KEY_DATE = "date";
	/**
	 * Declared INTEGER in items and records but VARCHAR in recurrings; every reader parses it with
	 * Integer.parseInt, so it must hold digits in all three tables.
	 */
	private static final String KEY_CATEGORY = "category_id";
	private static final String KEY_TYPE = "type";
	private static final String KEY_ACCOUNT = "account_id";
	private static final String KEY_BUDGET = "budget";
	private static final String KEY_RECUR_TIME = "recur_time";
	private static final String KEY_NEXT_EVENT = "next_event";
	private static final String KEY_VALUE = "value";
	private static final String KEY_PERIODE = "periode";
	private static final String KEY_PERIODE_SELECT = "periode_specific";
	private static final String KEY_COLOR = "category_color";
	private static final String KEY_COLOR_ACCOUNT = "account_color";
	private static final String KEY_CURRENCY_CODE = "currency_code";
	/**
	 * Shared by two tables with different meanings: an integer flag (stored as 1 or 0, read back
	 * as != 0) in recurrings, and a status text in accounts that queryAccounts and updateAccount
	 * compare with fixed strings.
	 */
	private static final String KEY_STATUS = "status";
	/**
	 * Sole column of the settings table, holding a Gson JSON form of SettingsSnapshot; the table
	 * has no key, so the code treats it as holding one row.
	 */
	private static final String KEY_SETTING_VALUE = "setting_values";
	/**
	 * Source and destination account ids of a transfer record; rows upgraded from older versions
	 * get 0 in both, and readers parse them as integers.
	 */
	private static final String KEY_TRANSFER_FROM = "transfer_from";
	private static final String KEY_TRANSFER_TO = "transfer_to";

	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		this.appContext = context.getApplicationContext();
	}

	/**
	 * Builds the current schema in one pass for a fresh file, then seeds categories 1 to 7 and one
	 * item. The seeds use INSERT ... VALUES without column names, so their values follow the
	 * column order of each CREATE TABLE below.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {

		String CREATE_ITEMS_TABLE = "CREATE TABLE " + TABLE_ITEMS + " ("
				+ KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
				+ KEY_NAME + " VARCHAR," + KEY_PRICE + " VARCHAR," + KEY_CATEGORY
				+ " INTEGER," + KEY_TYPE + " VARCHAR," + KEY_ACCOUNT + " INTEGER" + ")";
		db.execSQL(CREATE_ITEMS_TABLE);

		// Column order here is the order the record mappers read by index: id, amount, note, date,
		// category, type, account, transfer_from, transfer_to.
		String CREATE_RECORDS_TABLE = "CREATE TABLE " + TABLE_RECORDS + " ("
				+ KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
				+ KEY_AMOUNT + " REAL," + KEY_NOTE + " VARCHAR," + KEY_DATE
				+ " VARCHAR," + KEY_CATEGORY + " INTEGER," + KEY_TYPE
				+ " VARCHAR," + KEY_ACCOUNT + " INTEGER," + KEY_TRANSFER_FROM + " INTEGER," + KEY_TRANSFER_TO + " INTEGER" + ")";
		db.execSQL(CREATE_RECORDS_TABLE);

		String CREATE_CATEGORIES_TABLE = "CREATE TABLE " + TABLE_CATEGORIES
				+ " (" + KEY_ID
				+ " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," + KEY_CATEGORY_NAME
				+ " VARCHAR," + KEY_COLOR + " INTEGER," + KEY_TYPE + " VARCHAR" + ")";
		db.execSQL(CREATE_CATEGORIES_TABLE);

		// UNIQUE(account_id) ON CONFLICT REPLACE keeps at most one budget per account: inserting
		// another budget for the same account deletes the old row and stores the new one, so
		// insertBudget acts as an upsert and the surviving row receives a fresh id.
		String CREATE_BUDGETS_TABLE = "CREATE TABLE " + TABLE_BUDGETS + " ("
				+ KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
				+ KEY_BUDGET + " REAL," + KEY_ACCOUNT + " INTEGER,"
				+ "UNIQUE(" + KEY_ACCOUNT + ") ON CONFLICT REPLACE" + ")";
		db.execSQL(CREATE_BUDGETS_TABLE);

		// category_id is VARCHAR in this table, unlike items and records; status holds the active
		// flag as an integer.
		String CREATE_RECURRINGS_TABLE = "CREATE TABLE " + TABLE_RECURRINGS
				+ " (" + KEY_ID
				+ " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," + KEY_NAME
				+ " VARCHAR," + KEY_CATEGORY + " VARCHAR," + KEY_VALUE
				+ " REAL," + KEY_PERIODE + " VARCHAR," + KEY_PERIODE_SELECT
				+ " INTEGER," + KEY_RECUR_TIME + " VARCHAR," + KEY_NEXT_EVENT
				+ " VARCHAR," + KEY_STATUS + " INTEGER," + KEY_ACCOUNT + " INTEGER" + ")";
		db.execSQL(CREATE_RECURRINGS_TABLE);

		String CREATE_ACCOUNTS_TABLE = "CREATE TABLE " + TABLE_ACCOUNTS
				+ " (" + KEY_ID
				+ " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," + KEY_NAME
				+ " VARCHAR," + KEY_COLOR_ACCOUNT + " VARCHAR," + KEY_CURRENCY_CODE + " VARCHAR," + KEY_STATUS + " VARCHAR" + ")";
		db.execSQL(CREATE_ACCOUNTS_TABLE);

		// No id column: getSettings reads only the first row and updateSettings rewrites every
		// row, so any extra row is ignored on read and overwritten on update.
		String CREATE_SETTINGS_TABLE = "CREATE TABLE " + TABLE_SETTINGS
				+ " (" + KEY_SETTING_VALUE + " VARCHAR" + ")";
		db.execSQL(CREATE_SETTINGS_TABLE);

		// Fixed ids 1 and 2 give each type, expense and income, its own Other category with a
		// literal grey colour.
		db.execSQL("INSERT INTO " + TABLE_CATEGORIES + " VALUES"
				+ "(1, 'Other', '#aaaaaa', 'expense')");
		db.execSQL("INSERT INTO " + TABLE_CATEGORIES + " VALUES"
				+ "(2, 'Other', '#aaaaaa', 'income')");

		// AppUtils.buildHueColors supplies colour strings that get a '#' prefix here; the indexes
		// only pick entries from that array.
		String[] palette = AppUtils.buildHueColors();
		db.execSQL("INSERT INTO " + TABLE_CATEGORIES + " VALUES"
				+ "(3, 'Food and Drinks', '#" + palette[6] + "', 'expense')");
		db.execSQL("INSERT INTO " + TABLE_CATEGORIES + " VALUES"
				+ "(4, 'Daily Needs', '#" + palette[18] + "', 'expense')");
		db.execSQL("INSERT INTO " + TABLE_CATEGORIES + " VALUES"
				+ "(5, 'Transportation', '#" + palette[2] + "', 'expense')");
		db.execSQL("INSERT INTO " + TABLE_CATEGORIES + " VALUES"
				+ "(6, 'Leisure', '#" + palette[13] + "', 'expense')");
		db.execSQL("INSERT INTO " + TABLE_CATEGORIES + " VALUES"
				+ "(7, 'Job', '#" + palette[10] + "', 'income')");

		// Positional values: name, price '4' as text because the price column is VARCHAR, category
		// 3, type 'expense', account 1.
		db.execSQL("INSERT INTO " + TABLE_ITEMS + " VALUES"
				+ "(1, 'Usual Lunch', '4', '3', 'expense', '1')");
			
	}

	/**
	 * Steps are cumulative and ordered: a file at version 1 runs every block from < 2 to < 6 in
	 * turn. Order matters, because the < 2 block creates recurrings without account_id and the < 3
	 * block then adds that column.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if (oldVersion < 2) {
			String CREATE_RECURRINGS_TABLE = "CREATE TABLE " + TABLE_RECURRINGS
					+ " (" + KEY_ID
					+ " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," + KEY_NAME
					+ " VARCHAR," + KEY_CATEGORY + " VARCHAR," + KEY_VALUE
					+ " REAL," + KEY_PERIODE + " VARCHAR," + KEY_PERIODE_SELECT
					+ " INTEGER," + KEY_RECUR_TIME + " VARCHAR," + KEY_NEXT_EVENT
					+ " VARCHAR," + KEY_STATUS + " INTEGER" + ")";
			db.execSQL(CREATE_RECURRINGS_TABLE);
		}
		if (oldVersion < 3) {
			String CREATE_ACCOUNTS_TABLE = "CREATE TABLE " + TABLE_ACCOUNTS
					+ " (" + KEY_ID
					+ " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," + KEY_NAME
					+ " VARCHAR," + KEY_COLOR_ACCOUNT + " VARCHAR," + KEY_CURRENCY_CODE + " VARCHAR," + KEY_STATUS + " VARCHAR" + ")";
			db.execSQL(CREATE_ACCOUNTS_TABLE);

			// Rows that existed before accounts were introduced are all assigned to account 1
			// through the column default.
			db.execSQL("ALTER TABLE " + TABLE_ITEMS
					+ " ADD COLUMN " + KEY_ACCOUNT + " INTEGER DEFAULT 1");
			db.execSQL("ALTER TABLE " + TABLE_RECORDS
					+ " ADD COLUMN " + KEY_ACCOUNT + " INTEGER DEFAULT 1");
			db.execSQL("ALTER TABLE " + TABLE_BUDGETS
					+ " ADD COLUMN " + KEY_ACCOUNT + " INTEGER DEFAULT 1");
			db.execSQL("ALTER TABLE " + TABLE_RECURRINGS
					+ " ADD COLUMN " + KEY_ACCOUNT + " INTEGER DEFAULT 1");
		}
		// Rebuilds budgets to add the unique per-account constraint; the delete and drop discard
		// every stored budget, so no budgets remain after this step.
		if (oldVersion < 4) {
			db.delete(TABLE_BUDGETS,null, null);
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_BUDGETS);
			String CREATE_BUDGETS_TABLE = "CREATE TABLE " + TABLE_BUDGETS + " ("
					+ KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,"
					+ KEY_BUDGET + " REAL," + KEY_ACCOUNT + " INTEGER,"
					+ "UNIQUE(" + KEY_ACCOUNT + ") ON CONFLICT REPLACE" + ")";
			db.execSQL(CREATE_BUDGETS_TABLE);
		}
		// Default 0 gives existing records a parseable value, since the record mappers call
		// Integer.parseInt on both transfer columns.
		if (oldVersion < 5) {
			db.execSQL("ALTER TABLE " + TABLE_RECORDS
					+ " ADD COLUMN " + KEY_TRANSFER_FROM + " INTEGER DEFAULT 0");
			db.execSQL("ALTER TABLE " + TABLE_RECORDS
					+ " ADD COLUMN " + KEY_TRANSFER_TO + " INTEGER DEFAULT 0");
		}
		// Adds the table read by getSettings, which copyDatabaseTo and importDatabase query on an
		// upgraded file.
		if (oldVersion < 6) {
			String CREATE_SETTINGS_TABLE = "CREATE TABLE " + TABLE_SETTINGS
					+ " (" + KEY_SETTING_VALUE + " VARCHAR" + ")";
			db.execSQL(CREATE_SETTINGS_TABLE);
		}
	}

	/**
	 * Returns the new row id from SQLiteDatabase.insert, which is -1 when the insert fails. The
	 * item name must be non-null, because it is upper-cased for the tracking event after the
	 * handle is closed.
	 */
	public long insertItem(Item item) {
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put(KEY_NAME, item.getName());
		values.put(KEY_PRICE, item.getPrice());
		values.put(KEY_CATEGORY, item.getCategoryId());
		values.put(KEY_TYPE, item.getType());
		values.put(KEY_ACCOUNT, item.getAccountId());

		long newId = db.insert(TABLE_ITEMS, null, values);
		db.close();
		
		AppUtils.trackEvent(appContext, 
				"INSERT DATABASE",
				"QUICKPICK", 
				"NAME: "+item.getName().toUpperCase());
		
		return newId;
	}

	/**
	 * Same pattern as insertItem for the records table. The note must be non-null, as it is
	 * upper-cased for the event label; an empty string works.
	 */
	public long insertRecord(Transaction record) {
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put(KEY_AMOUNT, record.getAmount());
		values.put(KEY_NOTE, record.getNote());
		values.put(KEY_DATE, record.getDate());
		values.put(KEY_CATEGORY, record.getCategoryId());
		values.put(KEY_TYPE, record.getType());
		values.put(KEY_ACCOUNT, record.getAccountId());
		values.put(KEY_TRANSFER_FROM, record.getTransferFrom());
		values.put(KEY_TRANSFER_TO, record.getTransferTo());

		long newId = db.insert(TABLE_RECORDS, null, values);
		db.close();
		
		AppUtils.trackEvent(appContext, 
				"INSERT DATABASE",
				"RECORD", 
				"NOTE: "+record.getNote().toUpperCase());
		
		return newId;
	}

	public long insertCategory(Category category) {
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put(KEY_CATEGORY_NAME, category.getName());
		values.put(KEY_COLOR, category.getColor());
		values.put(KEY_TYPE, category.getType());

		long newId = db.insert(TABLE_CATEGORIES, null, values);
		db.close();
		
		AppUtils.trackEvent(appContext, 
				"INSERT DATABASE",
				"CATEGORY", 
				"NAME: "+category.getName().toUpperCase());
		
		return newId;
	}

	/**
	 * Because of the table's unique constraint, inserting for an account that already has a budget
	 * replaces that row rather than adding a second one. No tracking event is sent here.
	 */
	public long insertBudget(Budget budget) {
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put(KEY_BUDGET, budget.getBudget());
		values.put(KEY_ACCOUNT, budget.getAccountId());

		long newId = db.insert(TABLE_BUDGETS, null, values);
		db.close();
				
		return newId;
	}

	/**
	 * Status is a boolean that ContentValues stores as 1 or 0, matching the != 0 test in
	 * getRecurring and queryRecurrings.
	 */
	public long insertRecurring(RecurringItem recurring) {
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put(KEY_NAME, recurring.getName());
		values.put(KEY_CATEGORY, recurring.getCategoryId());
		values.put(KEY_VALUE, recurring.getValue());
		values.put(KEY_PERIODE, recurring.getPeriode());
		values.put(KEY_PERIODE_SELECT, recurring.getPeriodeSpecific());
		values.put(KEY_RECUR_TIME, recurring.getRecurTime());
		values.put(KEY_NEXT_EVENT, recurring.getNextEvent());
		values.put(KEY_STATUS, recurring.getStatus());
		values.put(KEY_ACCOUNT, recurring.getAccountId());

		long newId = db.insert(TABLE_RECURRINGS, null, values);
		db.close();
		
		AppUtils.trackEvent(appContext, 
				"INSERT DATABASE",
				"RECURRING", 
				"NAME: "+recurring.getName().toUpperCase());
		
		return newId;
	}

	/**
	 * Status text is stored as given; queryAccounts later hides rows whose status is
	 * account_status_removed.
	 */
	public long insertAccount(Account account) {
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put(KEY_NAME, account.getName());
		values.put(KEY_COLOR_ACCOUNT, account.getColor());
		values.put(KEY_CURRENCY_CODE, account.getCurrencyCode());
		values.put(KEY_STATUS, account.getStatus());

		long newId = db.insert(TABLE_ACCOUNTS, null, values);
		db.close();
		
		AppUtils.trackEvent(appContext, 
				"INSERT DATABASE",
				"ACCOUNT", 
				"NAME: "+account.getName().toUpperCase()+", CURRENCY: "+account.getCurrencyCode());
		
		return newId;
	}

	/**
	 * Serialises the whole snapshot to JSON through AppUtils.getGson into a new settings row;
	 * copyDatabaseTo and importDatabase call this only when getSettings finds no row, so the table
	 * keeps a single row.
	 */
	public long insertSettings(SettingsSnapshot settings) {
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put(KEY_SETTING_VALUE, AppUtils.getGson().toJson(settings));

		long newId = db.insert(TABLE_SETTINGS, null, values);
		db.close();
		
		AppUtils.trackEvent(appContext, 
				"INSERT DATABASE",
				"SETTING");
		
		return newId;
	}

	/**
	 * Looks up one category by primary key and returns null when no row matches.
	 */
	public Category getCategory(int id) {
		SQLiteDatabase db = this.getReadableDatabase();
		Category category = null;

		Cursor cursor = db
				.query(TABLE_CATEGORIES, new String[] { KEY_ID, KEY_CATEGORY_NAME,
								KEY_COLOR, KEY_TYPE }, KEY_ID + "=?",
						new String[] { String.valueOf(id) }, null, null, null, null);
		if (cursor != null)
			cursor.moveToFirst();

		// moveToFirst returns false for an empty result, which is how a missing id yields null;
		// getTopCategory passes 0 when it finds no expense sum above zero and returns whatever
		// this yields for id 0.
		if (cursor.moveToFirst()) {
			category = new Category();
			category.setId(Integer.parseInt(cursor.getString(0)));
			category.setName(cursor.getString(1));
			category.setColor(cursor.getString(2));
			category.setType(cursor.getString(3));
		}
		cursor.close();
		db.close();
		return category;
	}

	/**
	 * For a positive id, returns that account's single budget row, or null when it has none. For
	 * zero or a negative id, returns a new Budget summed over the currency group, keeping the
	 * group id as its account id and leaving the row id unset.
	 */
	public Budget getBudget(int accountId) {
		SQLiteDatabase db;
		Budget budget = null;

		if (accountId <= 0) {
			budget = new Budget();
			budget.setAccountId(accountId);

			double totalBudget = 0.0;
			// Example: if accounts 2 and 5 form the group for accountId -1 with budgets 100 and
			// 50, the clause becomes (account_id='2' or account_id='5') and the total is 150.
			// Accounts without a budget add nothing.
			List<Budget> budgets = queryBudgets("select * from "+TABLE_BUDGETS+" where "+buildAccountClause(accountId));
			for(Budget tempBudget : budgets) {
				totalBudget = totalBudget + tempBudget.getBudget();
			}

			budget.setBudget(totalBudget);
		} else {
			db = this.getReadableDatabase();
			Cursor cursor = db.query(TABLE_BUDGETS, new String[] { KEY_ID, KEY_BUDGET, KEY_ACCOUNT },
					KEY_ACCOUNT + "=?",
					new String[] { String.valueOf(accountId) }, null, null, null, null);

			if (cursor != null)
				cursor.moveToFirst();

			if (cursor.moveToFirst()) {
				budget = new Budget();
				budget.setId(Integer.parseInt(cursor.getString(0)));
				budget.setBudget(cursor.getDouble(1));
				budget.setAccountId(Integer.parseInt(cursor.getString(2)));
			}
			cursor.close();
			db.close();
		}

		return budget;
	}

	/**
	 * The projection order fixes the cursor indexes read below; category_id comes back as text
	 * from this VARCHAR column and is parsed to an int.
	 */
	public RecurringItem getRecurring(int id) {
		SQLiteDatabase db = this.getReadableDatabase();
		RecurringItem recurring = null;

		Cursor cursor = db.query(TABLE_RECURRINGS, new String[]{KEY_ID, KEY_NAME, KEY_CATEGORY, KEY_VALUE,
						KEY_PERIODE, KEY_PERIODE_SELECT, KEY_RECUR_TIME, KEY_NEXT_EVENT, KEY_STATUS, KEY_ACCOUNT},
				KEY_ID + "=?",
				new String[]{String.valueOf(id)}, null, null, null, null);
		if (cursor != null)
			cursor.moveToFirst();

		if (cursor.moveToFirst()) {
			recurring = new RecurringItem();
			recurring.setId(Integer.parseInt(cursor.getString(0)));
			recurring.setName(cursor.getString(1));
			recurring.setCategoryId(Integer.parseInt(cursor.getString(2)));
			recurring.setValue(cursor.getDouble(3));
			recurring.setPeriode(cursor.getString(4));
			recurring.setPeriodeSpecific(Integer.parseInt(cursor.getString(5)));
			recurring.setRecurTime(cursor.getString(6));
			recurring.setNextEvent(cursor.getString(7));
			recurring.setStatus(Integer.parseInt(cursor.getString(8)) != 0);
			recurring.setAccountId(Integer.parseInt(cursor.getString(9)));
		}
		cursor.close();
		db.close();
		return recurring;
	}

	/**
	 * Returns null for an unknown id. Besides the raw code, a CurrencyUnit built from that code
	 * through CurrencyUnit.fromCode is attached to the account.
	 */
	public Account getAccount(int id) {
		SQLiteDatabase db = this.getReadableDatabase();
		Account account = null;

		Cursor cursor = db.query(TABLE_ACCOUNTS, new String[]{KEY_ID, KEY_NAME, KEY_COLOR_ACCOUNT,
						KEY_CURRENCY_CODE, KEY_STATUS},
				KEY_ID + "=?",
				new String[]{String.valueOf(id)}, null, null, null, null);
		if (cursor != null)
			cursor.moveToFirst();

		if (cursor.moveToFirst()) {
			account = new Account();
			account.setId(Integer.parseInt(cursor.getString(0)));
			account.setName(cursor.getString(1));
			account.setColor(cursor.getString(2));
			account.setCurrencyCode(cursor.getString(3));
			account.setStatus(cursor.getString(4));
			account.setCurrency(CurrencyUnit.fromCode(appContext, cursor.getString(3)));
		}
		cursor.close();
		db.close();
		return account;
	}

	/**
	 * Reads only the first settings row and parses it with Gson; returns null on an empty table,
	 * which copyDatabaseTo and importDatabase use to choose between insert and update.
	 */
	public SettingsSnapshot getSettings() {
		SQLiteDatabase db = this.getReadableDatabase();
		SettingsSnapshot settings = null;

		Cursor cursor = db.query(TABLE_SETTINGS, new String[]{KEY_SETTING_VALUE}, null,
				null, null, null, null, null);
		if (cursor != null)
			cursor.moveToFirst();

		if (cursor.moveToFirst()) {
			String json = cursor.getString(0);
			settings = AppUtils.getGson().fromJson(json, SettingsSnapshot.class);
		}
		cursor.close();
		db.close();
		return settings;
	}

	/**
	 * Runs a caller-supplied SELECT whose columns must follow the items table order, as each field
	 * is read by index. Any exception is swallowed and the rows mapped before it are returned, so
	 * an empty list can mean either no match or a failed query.
	 */
	public ArrayList<Item> queryItems(String query) {
		ArrayList<Item> listItems = new ArrayList<Item>();
		try {
			SQLiteDatabase db = this.getWritableDatabase();

			Cursor cursor = db.rawQuery(query, null);

			if (cursor.moveToFirst()) {
				do {
					Item item = new Item();
					item.setId(Integer.parseInt(cursor.getString(0)));
					item.setName(cursor.getString(1));
					item.setPrice(cursor.getString(2));
					item.setCategoryId(Integer.parseInt(cursor.getString(3)));
					item.setType(cursor.getString(4));
					item.setAccountId(Integer.parseInt(cursor.getString(5)));
					listItems.add(item);
				} while (cursor.moveToNext());
			}
			cursor.close();
			db.close();
		} catch (Exception e) {
		}
		return listItems;
	}

	/**
	 * Maps raw rows into Transaction objects by position: id, amount, note, date, category, type,
	 * account, transfer_from, transfer_to. getDailyRecords and getDailyRecordsByType pass SELECT *
	 * statements, which yield exactly this order.
	 */
	public ArrayList<Transaction> queryRecords(String query) {
		SQLiteDatabase db = this.getWritableDatabase();

		ArrayList<Transaction> listRecords = new ArrayList<Transaction>();
		try {
			Cursor cursor = db.rawQuery(query, null);

			if (cursor.moveToFirst()) {
				do {
					Transaction record = new Transaction();
					record.setId(Integer.parseInt(cursor.getString(0)));
					record.setAmount(cursor.getDouble(1));
					record.setNote(cursor.getString(2));
					record.setDate(cursor.getString(3));
					record.setCategoryId(Integer.parseInt(cursor.getString(4)));
					record.setType(cursor.getString(5));
					record.setAccountId(Integer.parseInt(cursor.getString(6)));
					record.setTransferFrom(Integer.parseInt(cursor.getString(7)));
					record.setTransferTo(Integer.parseInt(cursor.getString(8)));
					listRecords.add(record);
				} while (cursor.moveToNext());
			}

			cursor.close();
		} catch (Exception e) {
			db.close();
		}
		return listRecords;
	}

	/**
	 * Same contract as queryItems for categories: columns id, name, colour and type read by index,
	 * with exceptions swallowed.
	 */
	public ArrayList<Category> queryCategories(String query) {
		ArrayList<Category> listCategories = new ArrayList<Category>();
		try {
			SQLiteDatabase db = this.getWritableDatabase();

			Cursor cursor = db.rawQuery(query, null);

			if (cursor.moveToFirst()) {
				do {
					Category category = new Category();
					category.setId(Integer.parseInt(cursor.getString(0)));
					category.setName(cursor.getString(1));
					category.setColor(cursor.getString(2));
					category.setType(cursor.getString(3));
					listCategories.add(category);
				} while (cursor.moveToNext());
			}
			cursor.close();
			db.close();
		} catch (Exception e) {
		}
		return listCategories;
	}

	/**
	 * Columns are read as id, budget, account_id; getBudget sums the list returned here for
	 * currency groups.
	 */
	public ArrayList<Budget> queryBudgets(String query) {
		ArrayList<Budget> listBudgets = new ArrayList<Budget>();
		try {
			SQLiteDatabase db = this.getWritableDatabase();

			Cursor cursor = db.rawQuery(query, null);

			if (cursor.moveToFirst()) {
				do {
					Budget budget = new Budget();
					budget.setId(Integer.parseInt(cursor.getString(0)));
					budget.setBudget(cursor.getDouble(1));
					budget.setAccountId(Integer.parseInt(cursor.getString(2)));
					listBudgets.add(budget);
				} while (cursor.moveToNext());
			}
			cursor.close();
			db.close();
		} catch (Exception e) {
		}
		return listBudgets;
	}

	/**
	 * Mirrors getRecurring's column mapping for many rows; applyRecurrings passes select * and
	 * walks every row.
	 */
	public ArrayList<RecurringItem> queryRecurrings(String query) {
		SQLiteDatabase db = this.getWritableDatabase();

		ArrayList<RecurringItem> listRecurrings = new ArrayList<RecurringItem>();
		try {
			Cursor cursor = db.rawQuery(query,
					null);

			if (cursor.moveToFirst()) {
				do {
					RecurringItem recurring = new RecurringItem();
					recurring.setId(Integer.parseInt(cursor.getString(0)));
					recurring.setName(cursor.getString(1));
					recurring.setCategoryId(Integer.parseInt(cursor.getString(2)));
					recurring.setValue(cursor.getDouble(3));
					recurring.setPeriode(cursor.getString(4));
					recurring.setPeriodeSpecific(Integer.parseInt(cursor.getString(5)));
					recurring.setRecurTime(cursor.getString(6));
					recurring.setNextEvent(cursor.getString(7));
					recurring.setStatus(Integer.parseInt(cursor.getString(8)) != 0);
					recurring.setAccountId(Integer.parseInt(cursor.getString(9)));
					listRecurrings.add(recurring);
				} while (cursor.moveToNext());
			}
			cursor.close();
		} catch (Exception e) {
			db.close();
		}
		return listRecurrings;
	}

	/**
	 * Rows whose status equals account_status_removed are dropped here, so removed accounts never
	 * reach getCurrencies, buildAccountClause or buildTransferClause.
	 */
	public ArrayList<Account> queryAccounts(String query) {
		SQLiteDatabase db = this.getWritableDatabase();

		ArrayList<Account> listAccounts = new ArrayList<Account>();
		try {
			Cursor cursor = db.rawQuery(query,
					null);

			if (cursor.moveToFirst()) {
				do {
					Account account = new Account();
					account.setId(Integer.parseInt(cursor.getString(0)));
					account.setName(cursor.getString(1));
					account.setColor(cursor.getString(2));
					account.setCurrencyCode(cursor.getString(3));
					account.setStatus(cursor.getString(4));
					account.setCurrency(CurrencyUnit.fromCode(appContext, cursor.getString(3)));

					if (!account.getStatus().equals("account_status_removed"))
						listAccounts.add(account);
				} while (cursor.moveToNext());
			}
			cursor.close();
		} catch (Exception e) {
			db.close();
		}
		return listAccounts;
	}

	/**
	 * Returns the number of rows changed, 0 when the id does not exist; the id is written too, but
	 * it equals the WHERE value, so the row keeps its key.
	 */
	public int updateItem(Item item) {
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put(KEY_ID, item.getId());
		values.put(KEY_NAME, item.getName());
		values.put(KEY_PRICE, item.getPrice());
		values.put(KEY_CATEGORY, item.getCategoryId());
		values.put(KEY_TYPE, item.getType());
		values.put(KEY_ACCOUNT, item.getAccountId());

		return db.update(TABLE_ITEMS, values, KEY_ID + " = ?",
				new String[] { String.valueOf(item.getId()) });
	}

	/**
	 * Rewrites every column of the record matched by id, including both transfer columns.
	 */
	public int updateRecord(Transaction record) {
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put(KEY_ID, record.getId());
		values.put(KEY_AMOUNT, record.getAmount());
		values.put(KEY_NOTE, record.getNote());
		values.put(KEY_DATE, record.getDate());
		values.put(KEY_CATEGORY, record.getCategoryId());
		values.put(KEY_TYPE, record.getType());
		values.put(KEY_ACCOUNT, record.getAccountId());
		values.put(KEY_TRANSFER_FROM, record.getTransferFrom());
		values.put(KEY_TRANSFER_TO, record.getTransferTo());

		return db.update(TABLE_RECORDS, values, KEY_ID + " = ?",
				new String[] { String.valueOf(record.getId()) });
	}

	public int updateCategory(Category category) {
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put(KEY_ID, category.getId());
		values.put(KEY_CATEGORY_NAME, category.getName());
		values.put(KEY_COLOR, category.getColor());
		values.put(KEY_TYPE, category.getType());

		return db.update(TABLE_CATEGORIES, values,
				KEY_ID + " = ?", new String[] { String.valueOf(category.getId()) });
	}

	/**
	 * Updates by row id. Changing account_id to one that already has a budget triggers the table's
	 * ON CONFLICT REPLACE, which removes the row that held that account.
	 */
	public int updateBudget(Budget budget) {
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put(KEY_ID, budget.getId());
		values.put(KEY_BUDGET, budget.getBudget());
		values.put(KEY_ACCOUNT, budget.getAccountId());

		return db.update(TABLE_BUDGETS, values, KEY_ID + " = ?",
				new String[] { String.valueOf(budget.getId()) });
	}

	/**
	 * Writes every column, including status as a boolean; applyRecurring uses this to store each
	 * advanced next_event.
	 */
	public int updateRecurring(RecurringItem recurring) {
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put(KEY_ID, recurring.getId());
		values.put(KEY_NAME, recurring.getName());
		values.put(KEY_CATEGORY, recurring.getCategoryId());
		values.put(KEY_VALUE, recurring.getValue());
		values.put(KEY_PERIODE, recurring.getPeriode());
		values.put(KEY_PERIODE_SELECT, recurring.getPeriodeSpecific());
		values.put(KEY_RECUR_TIME, recurring.getRecurTime());
		values.put(KEY_NEXT_EVENT, recurring.getNextEvent());
		values.put(KEY_STATUS, recurring.getStatus());
		values.put(KEY_ACCOUNT, recurring.getAccountId());

		return db.update(TABLE_RECURRINGS, values, KEY_ID + " = ?",
				new String[] { String.valueOf(recurring.getId()) });
	}

	/**
	 * Setting status to account_status_inactive first switches off every recurring entry of the
	 * account, so applyRecurring keeps advancing their next_event without inserting records.
	 * Returns the count of account rows changed; the recurring update count is not returned.
	 */
	public int updateAccount(Account account) {
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put(KEY_ID, account.getId());
		values.put(KEY_NAME, account.getName());
		values.put(KEY_COLOR_ACCOUNT, account.getColor());
		values.put(KEY_CURRENCY_CODE, account.getCurrencyCode());
		values.put(KEY_STATUS, account.getStatus());

		if (account.getStatus().equals("account_status_inactive")) {
			ContentValues valuesRecurring = new ContentValues();
			valuesRecurring.put(KEY_STATUS, false);

			db.update(TABLE_RECURRINGS, valuesRecurring, KEY_ACCOUNT + " = ?",
					new String[] { String.valueOf(account.getId()) });
		}

		return db.update(TABLE_ACCOUNTS, values, KEY_ID + " = ?",
				new String[] { String.valueOf(account.getId()) });
	}

	/**
	 * Has no WHERE clause, so every row of the settings table receives the same JSON; returns how
	 * many rows changed, which is 0 on an empty table.
	 */
	public int updateSettings(SettingsSnapshot settings) {
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put(KEY_SETTING_VALUE, AppUtils.getGson().toJson(settings));

		return db.update(TABLE_SETTINGS, values, null, null);
	}

	public void deleteItem(int id) {
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete(TABLE_ITEMS, KEY_ID + " = ?",
				new String[] { String.valueOf(id) });
		db.close();
	}

	public void deleteRecord(int id) {
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete(TABLE_RECORDS, KEY_ID + " = ?",
				new String[] { String.valueOf(id) });
		db.close();
	}

	/**
	 * Removes everything that refers to the category before the category itself: quick-pick items,
	 * recurring entries and all records filed under it. Recorded history in that category is
	 * deleted, not reassigned.
	 */
	public void deleteCategory(int id) {
		SQLiteDatabase db = this.getWritableDatabase();

		db.delete(TABLE_ITEMS, KEY_CATEGORY + " = ?",
				new String[] { String.valueOf(id) });
		db.delete(TABLE_RECURRINGS, KEY_CATEGORY + " = ?",
				new String[] { String.valueOf(id) });
		db.delete(TABLE_RECORDS, KEY_CATEGORY + " = ?",
				new String[] { String.valueOf(id) });
		db.delete(TABLE_CATEGORIES, KEY_ID + " = ?",
				new String[] { String.valueOf(id) });
		db.close();
	}

	public void deleteRecurring(int id) {
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete(TABLE_RECURRINGS, KEY_ID + " = ?",
				new String[] { String.valueOf(id) });
		db.close();
	}

	/**
	 * Deletes items, recurring entries, budgets and records whose account_id matches, then the
	 * account row itself.
	 */
	public void deleteAccount(int id) {
		SQLiteDatabase db = this.getWritableDatabase();

		db.delete(TABLE_ITEMS, KEY_ACCOUNT + " = ?",
				new String[] { String.valueOf(id) });
		db.delete(TABLE_RECURRINGS, KEY_ACCOUNT + " = ?",
				new String[] { String.valueOf(id) });
		db.delete(TABLE_BUDGETS, KEY_ACCOUNT + " = ?",
				new String[] { String.valueOf(id) });
		db.delete(TABLE_RECORDS, KEY_ACCOUNT + " = ?",
				new String[] { String.valueOf(id) });
		db.delete(TABLE_ACCOUNTS, KEY_ID + " = ?",
				new String[] { String.valueOf(id) });

		db.close();
	}

	/**
	 * Returns a WHERE fragment. Positive ids give account_id='N'. Otherwise -accountId indexes the
	 * sorted currency list, and the fragment ORs every active account of that currency: with
	 * currencies [EUR, USD] and accountId -1, USD accounts 3 and 4 give (account_id='3' or
	 * account_id='4'). -accountId must be below the number of currencies, or the list lookup
	 * throws.
	 */
	public String buildAccountClause(int accountId) {
		String accountClause;
		if (accountId > 0) {
			accountClause = KEY_ACCOUNT + "='" + accountId + "'";
		} else {
			List<String> currencyCodes = getCurrencies();
			List<Account> accounts = queryAccounts("select * from " + TABLE_ACCOUNTS + " where " + KEY_CURRENCY_CODE + "='" + currencyCodes.get(-accountId) + "'");

			accountClause = "(";
			// The currency code came from getCurrencies, which reads the same active accounts, so
			// at least one account matches; ' or ' goes after every entry except the last.
			for (int i = 0; i < accounts.size(); i++) {
				accountClause+= KEY_ACCOUNT + "='" + accounts.get(i).getId() + "'";
				if (i != accounts.size() - 1) {
					accountClause += " or ";
				}
			}
			accountClause +=")";
		}
		return accountClause;
	}

	/**
	 * Same structure as buildAccountClause for the transfer columns. A null key matches a transfer
	 * on either side, so account 4 gives ( transfer_from='4' OR transfer_to='4' ); a column name
	 * as key matches only that side, such as transfer_to='4'. For a currency group each member
	 * adds one such term, joined with or.
	 */
	public String buildTransferClause(int accountId, String key) {
		String accountClause;
		if (accountId > 0) {
			if (key == null) {
				accountClause = "( " + KEY_TRANSFER_FROM + "='" + accountId + "' OR " + KEY_TRANSFER_TO + "='" + accountId + "' )";
			} else {
				accountClause = key + "='" + accountId + "'";
			}
		} else {
			List<String> currencyCodes = getCurrencies();
			List<Account> accounts = queryAccounts("select * from " + TABLE_ACCOUNTS + " where " + KEY_CURRENCY_CODE + "='" + currencyCodes.get(-accountId) + "'");

			accountClause = "(";
			for (int i = 0; i < accounts.size(); i++) {
				int tempAccountId = accounts.get(i).getId();
				if (key == null) {
					accountClause+= "( " + KEY_TRANSFER_FROM + "='" + tempAccountId + "' OR " + KEY_TRANSFER_TO + "='" + tempAccountId + "' )";
				} else {
					accountClause+= key + "='" + tempAccountId + "'";
				}
				if (i != accounts.size() - 1) {
					accountClause += " or ";
				}
			}
			accountClause +=")";
		}
		return accountClause;
	}

	/**
	 * Month-grouped list of all records for the account; any incomeOutcome other than Expense or
	 * Income, such as the string passed here, selects the unfiltered branch.
	 */
	public ArrayList<? extends DailyRecordGroup> getTransactions(int accountId) {
		return getTransactionsByType(accountId, 0, "Expense and Income");
	}
	
	/**
	 * type 0 selects per-month groups of full records; the incomeOutcome string picks expense,
	 * income or both.
	 */
	public ArrayList<? extends DailyRecordGroup> getTransactionsOfType(int accountId, String type) {
		return getFilteredTransactions(accountId, 0, type, "");
	}
	
	public ArrayList<? extends DailyRecordGroup> getTransactionsByType(int accountId, int type, String incomeOutcome) {
		return getFilteredTransactions(accountId, type, incomeOutcome, "");
	}
	
	/**
	 * Dispatches on the exact strings Expense and Income, and every other value lists both. type 0
	 * returns DaySummary groups holding full records; any other type returns MonthAmounts holding
	 * daily net totals. query is a note substring filter, ignored when blank.
	 */
	public ArrayList<? extends DailyRecordGroup> getFilteredTransactions(int accountId, int type, String incomeOutcome, String query) {
		return incomeOutcome.equals("Expense") ? queryIncomeExpense(accountId, type, false, query) :
			incomeOutcome.equals("Income") ?	queryIncomeExpense(accountId, type, true, query)
				: queryAllTransactions(accountId, type, query);
	}

	/**
	 * Same selection as getFilteredTransactions, but the visitor sees each record or daily entry
	 * as it is read, and the lists built on the way are discarded.
	 */
	public void forEachTransaction(int accountId, int type, String incomeOutcome, String query, RecordVisitor visitor) {
		if (incomeOutcome.equals("Expense")) {
			queryIncomeExpenseVisit(accountId, type, false, query, visitor);
		} else if (incomeOutcome.equals("Income")) {
			queryIncomeExpenseVisit(accountId, type, true, query, visitor);
		} else {
			queryNoteTransactions(accountId, type, query, visitor);
		}
	}

	/**
	 * Called with a Transaction in month-grouping mode and with a DailyEntry in daily-total mode,
	 * so implementations must not assume one concrete subtype.
	 */
	public interface RecordVisitor {
		void visit(BaseTransaction record);
	}

	private ArrayList<? extends DailyRecordGroup> queryAllTransactions(int accountId, int type, String note) {
		return queryNoteTransactions(accountId, type, note, null);
	}

	/**
	 * The account clause ORs transfer matches with account_id matches, so a transfer appears for
	 * both the sending and the receiving account. The note filter doubles single quotes before
	 * embedding the text in a LIKE '%...%' pattern.
	 */
	private ArrayList<? extends DailyRecordGroup> queryNoteTransactions(int accountId, int type, String note, RecordVisitor visitor) {

		String clause_account = "( " + buildTransferClause(accountId, null) + " OR " + buildAccountClause(accountId) + " ) ";
		String clause_note = note.trim().equals("") ? "" : "AND " + KEY_NOTE + " like '%"+note.replace("'", "''")+"%'";
		String clause = clause_account+clause_note;

		// Derived table adding general_amount, a signed amount relative to accountId: expenses
		// negative, income positive, transfers negative when sent from accountId and positive when
		// received. Example: a transfer of 30 from account 2 to 5 counts -30 for accountId 2 and
		// +30 for 5. A negative group id equals no stored account id, so transfers count 0 there.
		String innerQueries = "( SELECT *, CASE (" + KEY_TYPE + ")" +
								" WHEN 'expense' THEN -1 * " + KEY_AMOUNT+
								" WHEN 'income' THEN " + KEY_AMOUNT+
								" ELSE CASE WHEN " + KEY_TRANSFER_FROM + "='"+accountId+"'" +
									" THEN -1 * " + KEY_AMOUNT +
									" WHEN " + KEY_TRANSFER_TO + "='"+accountId+"'" +
									" THEN " + KEY_AMOUNT +
									" ELSE '0' END" +
								" END AS general_amount FROM "+TABLE_RECORDS+" )";

		// Grouping and sorting happen in groupRecordsByMonth or groupAmountsByDay; only the daily
		// mode needs the derived table.
		return (type == 0) ? groupRecordsByMonth(clause, visitor) : groupAmountsByDay(clause, innerQueries, visitor);
	}


	private ArrayList<? extends DailyRecordGroup> queryIncomeExpense(int accountId, int type, boolean incomeOutcome, String note) {
		return queryIncomeExpenseVisit(accountId, type, incomeOutcome, note, null);
	}

	/**
	 * Expense mode keeps the account's expense rows plus transfers sent from accountId; income
	 * mode keeps income rows plus transfers received. The transfer side compares the raw
	 * accountId, not a currency group clause.
	 */
	private ArrayList<? extends DailyRecordGroup> queryIncomeExpenseVisit(int accountId, int type, boolean incomeOutcome, String note, RecordVisitor visitor) {

		String clause_account = "( ( " + buildAccountClause(accountId) + " AND " + KEY_TYPE + "='" + (incomeOutcome ? "income" : "expense") + "' ) "+
				"OR ( " + (incomeOutcome ? KEY_TRANSFER_TO : KEY_TRANSFER_FROM) + "='"+accountId+"' AND " + KEY_TYPE + "='transfer' ) ) ";
		String clause_note = note.trim().equals("") ? "" : "AND " + KEY_NOTE + " like '%"+note.replace("'", "''")+"%'";
		String clause = clause_account+clause_note;

		String innerQueries = "( SELECT *, CASE (" + KEY_TYPE + ")" +
				" WHEN 'expense' THEN -1 * " + KEY_AMOUNT+
				" WHEN 'income' THEN " + KEY_AMOUNT+
				" ELSE CASE WHEN " + KEY_TRANSFER_FROM + "='"+accountId+"'" +
				" THEN -1 * " + KEY_AMOUNT +
				" WHEN " + KEY_TRANSFER_TO + "='"+accountId+"'" +
				" THEN " + KEY_AMOUNT +
				" ELSE '0' END" +
				" END AS general_amount FROM "+TABLE_RECORDS+" )";

		return (type == 0) ? groupRecordsByMonth(clause, visitor) : groupAmountsByDay(clause, innerQueries, visitor);
	}

	/**
	 * Two-level read: the first query lists each year-month that has matching records, newest
	 * first; for each one, a second query loads that month's matching rows ordered by date, then
	 * id, both descending. query is an SQL condition without WHERE, and empty means no filter.
	 */
	public ArrayList<DaySummary> groupRecordsByMonth(String query, RecordVisitor visitor) {

		ArrayList<DaySummary> daySummaries = new ArrayList<DaySummary>();
		SQLiteDatabase db = this.getWritableDatabase();

		Cursor distinct = db.rawQuery("SELECT strftime('%Y-%m', `" + KEY_DATE + "`), " +
				"SUM(" + KEY_AMOUNT + ") " +
				"FROM " + TABLE_RECORDS + " " +
				(!query.equals("") ? "WHERE " + query + " " : "") +
				"GROUP BY strftime('%Y-%m', `" + KEY_DATE + "`) " +
				"ORDER BY strftime('%Y-%m', `" + KEY_DATE + "`) DESC", null);

		if (distinct.moveToFirst()) {
			do {
				// strftime('%Y-%m') yields two dash-separated parts, so day falls back to 1 and
				// each DaySummary stands for a whole month.
				String period = distinct.getString(0);
				String year = period.split("-")[0];
				String month = period.split("-")[1];
				String day = period.split("-").length > 2 ? period.split("-")[2] : "1";

				Cursor cursor = db.rawQuery("SELECT * " +
						"FROM " + TABLE_RECORDS + " " +
						"WHERE strftime('%Y-%m', `" + KEY_DATE + "`)='" + period + "' " +
						(!query.equals("") ? "AND ( " + query + " ) " : "") +
						"ORDER BY " + KEY_DATE + " DESC, " + KEY_ID + " DESC", null);

				ArrayList<Transaction> transactions = new ArrayList<Transaction>();
				if (cursor.moveToFirst()) {
					do {
						Transaction record = new Transaction();
						record.setId(Integer.parseInt(cursor.getString(0)));
						record.setAmount(cursor.getDouble(1));
						record.setNote(cursor.getString(2));
						record.setDate(cursor.getString(3));
						record.setCategoryId(Integer.parseInt(cursor.getString(4)));
						record.setType(cursor.getString(5));
						record.setAccountId(Integer.parseInt(cursor.getString(6)));
						record.setTransferFrom(Integer.parseInt(cursor.getString(7)));
						record.setTransferTo(Integer.parseInt(cursor.getString(8)));
						transactions.add(record);
						// The visitor is called in the order rows are added, newest first within
						// each month and months newest first.
						if (visitor != null)
							visitor.visit(record);
					} while (cursor.moveToNext());
				}
				cursor.close();

				DaySummary daySummary = new DaySummary();
				daySummary.setDay(Integer.parseInt(day));
				daySummary.setMonth(Integer.parseInt(month));
				daySummary.setYear(Integer.parseInt(year));
				daySummary.setRecords(transactions);
				daySummaries.add(daySummary);

			} while (distinct.moveToNext());
		}
		distinct.close();
		db.close();
		return daySummaries;
	}

	/**
	 * Months come from the records table filtered by query, while the per-day sums read from
	 * table, the general_amount subquery. query is applied to both, which works because SELECT *
	 * keeps every records column in the subquery. Each day row becomes a DailyEntry holding its
	 * date and net signed total.
	 */
	public ArrayList<MonthAmounts> groupAmountsByDay(String query, String table, RecordVisitor visitor) {

		ArrayList<MonthAmounts> monthAmountsList = new ArrayList<MonthAmounts>();
		SQLiteDatabase db = this.getWritableDatabase();

		Cursor distinct = db.rawQuery("SELECT strftime('%Y-%m', `" + KEY_DATE + "`), " +
				"SUM("+KEY_AMOUNT+") " +
				"FROM " + TABLE_RECORDS + " " +
				(!query.equals("") ? "WHERE " + query + " " : "") +
				"GROUP BY strftime('%Y-%m', `" + KEY_DATE + "`) " +
				"ORDER BY strftime('%Y-%m', `" + KEY_DATE + "`) DESC", null);

		if (distinct.moveToFirst()) {
			do {
				String period = distinct.getString(0);
				String year = period.split("-")[0];
				String month = period.split("-")[1];
				String day = period.split("-").length > 2 ? period.split("-")[2] : "1";

				Cursor cursor = db.rawQuery("SELECT strftime('%Y-%m-%d', `" + KEY_DATE + "`), "+
						"SUM(general_amount) " +
						"FROM " + table + " " +
						"WHERE strftime('%Y-%m', `" + KEY_DATE + "`)='" + period + "' " +
						(!query.equals("") ? "AND ( " + query + " ) " : "") +
						"GROUP BY strftime('%Y-%m-%d', `" + KEY_DATE + "`) " +
						"ORDER BY " + KEY_DATE + " DESC, " + KEY_ID + " DESC", null);

				ArrayList<DailyEntry> entries = new ArrayList<DailyEntry>();
				if (cursor.moveToFirst()) {
					do {
						DailyEntry entry = new DailyEntry();
						// Example: on one day, an expense of 20 and an income of 50 for the
						// account give a DailyEntry amount of 30.
						entry.setDate(cursor.getString(0));
						entry.setAmount(cursor.getDouble(1));

						entries.add(entry);

						if (visitor != null)
							visitor.visit(entry);

					} while (cursor.moveToNext());
				}
				cursor.close();

				MonthAmounts monthAmounts = new MonthAmounts();
				monthAmounts.setDay(Integer.parseInt(day));
				monthAmounts.setMonth(Integer.parseInt(month));
				monthAmounts.setYear(Integer.parseInt(year));
				monthAmounts.setEntries(entries);
				monthAmountsList.add(monthAmounts);

			} while (distinct.moveToNext());
		}
		distinct.close();
		db.close();

		return monthAmountsList;
	}

	/**
	 * date must be yyyy-MM-dd: it is split into three parts for the summary and matched against
	 * strftime('%Y-%m-%d'). Records are those of the account or group plus transfers touching it,
	 * newest id first within the day.
	 */
	public DaySummary getDailyRecords(int accountId, String date) {

		DaySummary daySummary = new DaySummary();
		daySummary.setYear(Integer.parseInt(date.split("-")[0]));
		daySummary.setMonth(Integer.parseInt(date.split("-")[1]));
		daySummary.setDay(Integer.parseInt(date.split("-")[2]));

		String clause_account = buildTransferClause(accountId, null) + " OR " + buildAccountClause(accountId);

		String query = "SELECT * " +
				"FROM " + TABLE_RECORDS + " " +
				"WHERE strftime('%Y-%m-%d', `" + KEY_DATE + "`)='" + date + "' " +
				(!clause_account.equals("") ? "AND ( " + clause_account + " ) " : "") +
				"ORDER BY " + KEY_DATE + " DESC, " + KEY_ID + " DESC";

		ArrayList<Transaction> transactions = queryRecords(query);
		daySummary.setRecords(transactions);

		return daySummary;
	}

	/**
	 * The transfer side uses buildTransferClause with the chosen column, so for a currency group
	 * the transfers into (income) or out of (expense) any member account are included.
	 */
	public DaySummary getDailyRecordsByType(int accountId, boolean incomeOutcome, String date) {

		DaySummary daySummary = new DaySummary();
		daySummary.setYear(Integer.parseInt(date.split("-")[0]));
		daySummary.setMonth(Integer.parseInt(date.split("-")[1]));
		daySummary.setDay(Integer.parseInt(date.split("-")[2]));

		String clause_account = "( " + buildAccountClause(accountId) + " AND " + KEY_TYPE + "='" + (incomeOutcome ? "income" : "expense") + "' ) "+
				"OR ( " + buildTransferClause(accountId, incomeOutcome ? KEY_TRANSFER_TO : KEY_TRANSFER_FROM) + " AND " + KEY_TYPE + "='transfer' )";

		String query = "SELECT * " +
				"FROM " + TABLE_RECORDS + " " +
				"WHERE strftime('%Y-%m-%d', `" + KEY_DATE + "`)='" + date + "' " +
				(!clause_account.equals("") ? "AND ( " + clause_account + " ) " : "") +
				"ORDER BY " + KEY_DATE + " DESC, " + KEY_ID + " DESC";

		ArrayList<Transaction> transactions = queryRecords(query);
		daySummary.setRecords(transactions);

		return daySummary;
	}

	/**
	 * Daily counterpart of getFilteredTransactions, with the same dispatch on the Expense and
	 * Income strings.
	 */
	public DaySummary getDailyTransactions(int accountId, String incomeOutcome, String date) {
		return incomeOutcome.equals("Expense") ? getDailyRecordsByType(accountId, false, date) : 
			incomeOutcome.equals("Income") ? getDailyRecordsByType(accountId, true, date)
				: getDailyRecords(accountId, date);
	}

	/**
	 * Sums expense or income per time bucket for chart series. Supported pairs are type 2 with
	 * periode 0 (per day of month) and type 3 with periode 0 (per day of year) or 2 (per month);
	 * any other pair leaves group empty, the statement ends in a bare GROUP BY, and SQLite rejects
	 * it.
	 */
	public Map<String, SparseArray<Double>> getChartData(int type, int periode, boolean incomeOutcome, int accountId) {

		String group = "";
		switch (type) {
		case 2:
			switch (periode) {
			case 0:
				group = "strftime('%Y',`" + KEY_DATE + "`), strftime('%m',`" + KEY_DATE + "`), strftime('%d',`" + KEY_DATE + "`)";
				break;
			}
			break;
		case 3:
			switch (periode) {
			case 0:
				group = "strftime('%Y',`" + KEY_DATE + "`), strftime('%j',`" + KEY_DATE + "`)";
				break;
			case 2:
				group = "strftime('%Y',`" + KEY_DATE + "`), strftime('%m',`" + KEY_DATE + "`)";
				break;
			}
			break;
		}

		Map<String, SparseArray<Double>> list = new HashMap<String, SparseArray<Double>>();
		SQLiteDatabase db = this.getWritableDatabase();

		String INCOME_OUTCOME = incomeOutcome ? "income" : "expense";
		String KEY_TRANSFER = incomeOutcome ? KEY_TRANSFER_TO : KEY_TRANSFER_FROM;

		// Transfers are compared against the raw accountId, so a currency group's series contains
		// only the expense or income rows of its accounts.
		String CLAUSE = "( " + buildAccountClause(accountId) + " AND " + KEY_TYPE + "='" + INCOME_OUTCOME + "' ) "+
				"OR ( " + KEY_TRANSFER + "='" + accountId + "' AND " + KEY_TYPE + "='transfer' )";

		// All four date parts are selected whatever the grouping; the switch below picks which one
		// becomes the SparseArray index.
		Cursor cursor = db.rawQuery("SELECT strftime('%Y',`" + KEY_DATE + "`), strftime('%m',`" +
				KEY_DATE + "`), strftime('%j',`" +
				KEY_DATE + "`), strftime('%d',`" +
				KEY_DATE + "`), SUM(`" + KEY_AMOUNT + "`) FROM `" + TABLE_RECORDS + "` WHERE " + CLAUSE + " GROUP BY " +
				group, null);

		if (cursor.moveToFirst()) {
			String tempKey = "";
			SparseArray<Double> tempList = new SparseArray<Double>();
			do {
				int year = Integer.parseInt(cursor.getString(0));
				int month = Integer.parseInt(cursor.getString(1));
				int dayOfYear = Integer.parseInt(cursor.getString(2));
				int dayOfMonth = Integer.parseInt(cursor.getString(3));
				double total = cursor.getDouble(4);

				// Index within a series: day of month for type 2, and day of year or month number
				// for type 3.
				int day = dayOfMonth;

				switch (type) {
				case 2:
					switch (periode) {
					case 0:
						day = dayOfMonth;
						break;
					}
					break;
				case 3:
					switch (periode) {
					case 0:
						day = dayOfYear;
						break;
					case 2:
						day = month;
						break;
					default:
						day = dayOfMonth;
						break;
					}
					break;
				}

				// Series key: type 2 gives year, zero-padded month and type, so year Y, month 4
				// and expense give Y-04-expense; type 3 gives Y-expense. getPeriodTotals and
				// getCategoryTotals build keys the same way.
				String key = year + (type == 2 ? ("-" + (month < 10 ? "0" : "") + month) : "") + "-" + INCOME_OUTCOME;

				// Rows of one key must arrive consecutively: when the key changes, the finished
				// series is stored under the previous key and a new one starts. tempKey is empty
				// only before the first row, so the first row never flushes.
				if (!key.equals(tempKey) && !tempKey.equals("")) {
					// Stores a copy because tempList is cleared and reused for the next key.
					list.put(tempKey, tempList.clone());
					tempList.clear();
					tempList.put(day, total);
				} else {
					tempList.put(day, total);
				}

				tempKey = key;
			} while (cursor.moveToNext());
			// Flushes the last series, which the key-change check inside the loop never reaches.
			list.put(tempKey, tempList.clone());
		}
		cursor.close();

		return (list);
	}

	/**
	 * month is zero-based like Calendar.MONTH, so month 0 becomes -01 and month 11 becomes -12.
	 * Returns expense or income sums keyed by day of month, including transfers out of or into
	 * accountId.
	 */
	public SparseArray<Double> getDayAmounts(int year, int month, boolean incomeOutcome, int accountId) {
		String date = String.valueOf(year) + "-" + ((month + 1 < 10) ? "0" : "") + (month + 1);

		SparseArray<Double> totalList = new SparseArray<Double>();
		SQLiteDatabase db = this.getWritableDatabase();

		String INCOME_OUTCOME = incomeOutcome ? "income" : "expense";
		String KEY_TRANSFER = incomeOutcome ? KEY_TRANSFER_TO : KEY_TRANSFER_FROM;

		String CLAUSE = "( " + buildAccountClause(accountId) + " AND " + KEY_TYPE + "='" + INCOME_OUTCOME + "' ) "+
				"OR ( " + KEY_TRANSFER + "='" + accountId + "' AND " + KEY_TYPE + "='transfer' )";

		Cursor cursor = db.rawQuery("SELECT strftime('%d',`" + KEY_DATE + "`), " +
				"SUM(`" + KEY_AMOUNT + "`) " +
				"FROM `" + TABLE_RECORDS + "` " +
				"WHERE strftime('%Y-%m', `" + KEY_DATE + "`)='" + date + "' " +
				(!CLAUSE.equals("") ? "AND ( " + CLAUSE + " ) " : "") +
				"GROUP BY `" + KEY_DATE + "`", null);

		if (cursor.moveToFirst()) {
			do {
				// Days without records are absent from the SparseArray rather than stored as 0.
				totalList.put(Integer.parseInt(cursor.getString(0)), cursor.getDouble(1));
			} while (cursor.moveToNext());
		}
		cursor.close();

		return (totalList);
	}

	/**
	 * The window runs from 31 days before now to today, both ends included since SQL BETWEEN is
	 * inclusive. Dates are zero-padded to yyyy-MM-dd so the text comparison with the stored date
	 * column orders correctly. Transfers are not counted here.
	 */
	public Map<String, Double> getLast30DayAmounts(boolean incomeOutcome, int accountId) {

		Calendar thisDay = Calendar.getInstance();
		Calendar monthAgo = Calendar.getInstance();
		monthAgo.add(Calendar.DAY_OF_MONTH, -31);

		// Calendar.MONTH is zero-based, hence the + 1 before padding.
		String today = thisDay.get(Calendar.YEAR) + "-" + ((thisDay.get(Calendar.MONTH) + 1 < 10) ? "0" : "") + (thisDay.get(Calendar.MONTH) + 1) + "-" + ((thisDay.get(Calendar.DATE) < 10) ? "0" : "") + thisDay.get(Calendar.DATE);
		String monthAgoString = monthAgo.get(Calendar.YEAR) + "-" + ((monthAgo.get(Calendar.MONTH) + 1 < 10) ? "0" : "") + (monthAgo.get(Calendar.MONTH) + 1) + "-" + ((monthAgo.get(Calendar.DATE) < 10) ? "0" : "") + monthAgo.get(Calendar.DATE);

		Map<String, Double> list = new HashMap<String, Double>();
		SQLiteDatabase db = this.getWritableDatabase();

		String INCOME_OUTCOME = incomeOutcome ? "income" : "expense";
		String CLAUSE = "( " + buildAccountClause(accountId) + " AND " + KEY_TYPE + "='" + INCOME_OUTCOME + "' )";

		Cursor cursor = db.rawQuery("SELECT strftime('%Y-%m-%d',`" + KEY_DATE + "`), " +
				"SUM(`" + KEY_AMOUNT + "`) " +
				"FROM `" + TABLE_RECORDS + "` " +
				"WHERE `" + KEY_DATE + "` BETWEEN date('" + monthAgoString + "') AND date('" + today + "') " +
				(!CLAUSE.equals("") ? "AND ( " + CLAUSE + " ) " : "") +
				"GROUP BY `" + KEY_DATE + "` ORDER BY `" + KEY_DATE + "` DESC", null);

		if (cursor.moveToFirst()) {

			do {
				String date = cursor.getString(0);
				double total = cursor.getDouble(1);
				list.put(date, total);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return (list);
	}

	/**
	 * A positive account is first widened to its currency group: with currencies [EUR, USD] and
	 * account 4 in USD, accountId becomes -1. The result maps each period key to per-account sums,
	 * where a transfer counts under its destination (income) or source (expense) account and other
	 * records under account_id.
	 */
	public Map<String, SparseArray<Double>> getPeriodTotals(int type, boolean incomeOutcome, int accountId) {
		
		if (accountId > 0) {
			accountId = -getCurrencies().indexOf(getAccount(accountId).getCurrencyCode());
		}

		String group = "";
		switch (type) {
			case 2:
				group = "strftime('%Y',`" + KEY_DATE + "`), strftime('%m',`" + KEY_DATE + "`)";
				break;
			case 3:
				group = "strftime('%Y',`" + KEY_DATE + "`)";
				break;
		}

		Map<String, SparseArray<Double>> list = new HashMap<String, SparseArray<Double>>();
		SQLiteDatabase db = this.getWritableDatabase();

		String INCOME_OUTCOME = incomeOutcome ? "income" : "expense";
		String KEY_TRANSFER = incomeOutcome ? KEY_TRANSFER_TO : KEY_TRANSFER_FROM;

		// Only account_id is filtered, across the whole currency group.
		String CLAUSE = buildAccountClause(accountId);

		Cursor cursor = db.rawQuery("SELECT strftime('%Y',`" + KEY_DATE + "`), " +
				"strftime('%m',`" + KEY_DATE + "`), " +
				"strftime('%d',`" + KEY_DATE + "`), " +
				"(CASE " + "`" + KEY_TYPE + "`" + " " +
				"WHEN 'transfer' THEN " + "`" + KEY_TRANSFER + "` " +
				"ELSE " + "`" + KEY_ACCOUNT + "` " +
				"END) as Acc, " +
				"SUM(`" + KEY_AMOUNT + "`) " +
				"FROM `" + TABLE_RECORDS + "` " +
				"WHERE `" + KEY_TYPE + "`=" + "(CASE " + "`" + KEY_TYPE + "` " +
				"WHEN 'transfer' THEN 'transfer' " +
				"ELSE '" + INCOME_OUTCOME + "' " +
				"END) " +
				(!CLAUSE.equals("") ? "AND ( " + CLAUSE + " ) " : "") +
				"GROUP BY " + group + ", Acc " +
				"ORDER BY " + group + " ASC", null);

		if (cursor.moveToFirst()) {
			String tempKey = "";
			SparseArray<Double> tempList = new SparseArray<Double>();

			// Sentinel above any account id, so the first row never merges into a previous one.
			int lastAccount = Integer.MAX_VALUE;
			do {
				int year = Integer.parseInt(cursor.getString(0));
				int month = Integer.parseInt(cursor.getString(1));
				int account = Integer.parseInt(cursor.getString(3));
				Double total = cursor.getDouble(4);

				String key = year + (type == 2 ? ("-" + (month < 10 ? "0" : "") + month) : "") + "-" + INCOME_OUTCOME;

				if (!key.equals(tempKey) && !tempKey.equals("")) {
					list.put(tempKey, tempList.clone());
					tempList.clear();
					tempList.put(account, total);

				} else {
					// Within one key, a row for the same account as the previous row adds to its
					// stored sum instead of replacing it.
					if (account == lastAccount) {
						Double temp = tempList.get(account);
						tempList.put(account, temp + total);
					} else
						tempList.put(account, total);
				}

				lastAccount = account;
				tempKey = key;
			} while (cursor.moveToNext());
			list.put(tempKey, tempList.clone());
		}
		cursor.close();
		db.close();
		return (list);
	}

	/**
	 * Per-period totals broken down by category id; transfers count when accountId sent (expense)
	 * or received (income) them. The ORDER BY on year and month keeps each key's rows together for
	 * the flush loop below.
	 */
	public Map<String, SparseArray<Double>> getCategoryTotals(int type, boolean incomeOutcome, int accountId) {

		String group = "";
		switch (type) {
		case 2:
			group = "strftime('%Y',`" + KEY_DATE + "`), strftime('%m',`" + KEY_DATE + "`)";
			break;
		case 3:
			group = "strftime('%Y',`" + KEY_DATE + "`)";
			break;
		}

		Map<String, SparseArray<Double>> list = new HashMap<String, SparseArray<Double>>();
		SQLiteDatabase db = this.getWritableDatabase();

		String INCOME_OUTCOME = incomeOutcome ? "income" : "expense";
		String KEY_TRANSFER = incomeOutcome ? KEY_TRANSFER_TO : KEY_TRANSFER_FROM;

		String CLAUSE = "( " + buildAccountClause(accountId) + " AND " + KEY_TYPE + "='" + INCOME_OUTCOME + "' ) "+
				"OR ( " + KEY_TRANSFER + "='" + accountId + "' AND " + KEY_TYPE + "='transfer' )";

		Cursor cursor = db.rawQuery("SELECT strftime('%Y',`" + KEY_DATE + "`), strftime('%m',`" + KEY_DATE + "`), " +
				"`" + KEY_CATEGORY + "`, " +
				"SUM(`" + KEY_AMOUNT + "`) " +
				"FROM `" + TABLE_RECORDS + "` " +
				"WHERE " + CLAUSE + " " +
				"GROUP BY " + group + ", `" + KEY_CATEGORY + "` " +
				"ORDER BY " +
				"strftime('%Y',`" + KEY_DATE + "`) ASC, " +
				"strftime('%m',`" + KEY_DATE + "`) ASC, " +
				"strftime('%W',`" + KEY_DATE + "`) ASC, " +
				"strftime('%d',`" + KEY_DATE + "`) ASC", null);

		if (cursor.moveToFirst()) {
			String tempKey = "";
			SparseArray<Double> tempList = new SparseArray<Double>();
			int lastCategory = Integer.MAX_VALUE;

			do {
				int year = Integer.parseInt(cursor.getString(0));
				int month = Integer.parseInt(cursor.getString(1));
				int category = Integer.parseInt(cursor.getString(2));
				Double total = cursor.getDouble(3);

				String key = year + (type == 2 ? ("-" + (month < 10 ? "0" : "") + month) : "") + "-" + INCOME_OUTCOME;

				if (!key.equals(tempKey) && !tempKey.equals("")) {
					list.put(tempKey, tempList.clone());
					tempList.clear();
					tempList.put(category, total);

				} else {
					if (category == lastCategory) {
						Double temp = tempList.get(category);
						tempList.put(category, temp + total);
					} else
						tempList.put(category, total);
				}

				lastCategory = category;
				tempKey = key;
			} while (cursor.moveToNext());
			list.put(tempKey, tempList.clone());
		}
		cursor.close();
		db.close();
		return (list);
	}

	/**
	 * Highest expense category of one month for the account or group, with month zero-based. Only
	 * sums above 0 can win and ties keep the category read first; with no such sum, catId stays 0
	 * and the result is getCategory(0). The join with categories skips records whose category row
	 * no longer exists.
	 */
	public Category getTopCategory(int month, int year, int accountId) {
		String strMonth = month + 1 < 10 ? "0" + String.valueOf(month + 1)
				: String.valueOf(month + 1);
		String strYear = String.valueOf(year);
		String strDate = strYear + "-" + strMonth;

		SQLiteDatabase db = this.getWritableDatabase();

		int catId = 0;
		Cursor cursor = db.rawQuery("SELECT records.category_id, SUM(amount) "
				+ "FROM records,categories "
				+ "WHERE strftime('%Y-%m', `date`)='" + strDate + "' and "
				+ "records.category_id=categories.id and "
				+ "records.type='expense' and " + buildAccountClause(accountId) + " "
				+ "GROUP BY records.category_id", null);

		double highest = 0;

		if (cursor.moveToFirst()) {
			do {
				int categoryId = Integer.parseInt(cursor.getString(0));
				Double total = cursor.getDouble(1);
				if (total > highest) {
					highest = total;
					catId = categoryId;
				}
			} while (cursor.moveToNext());
		}
		cursor.close();
		db.close();

		return getCategory(catId);
	}
	
	/**
	 * Distinct currency codes of active accounts in ascending order. A code's position here is the
	 * negated id used for All views, so adding an account whose new code sorts earlier shifts what
	 * existing negative ids select.
	 */
	public ArrayList<String> getCurrencies() {
		ArrayList<String> currencies = new ArrayList<String>();
		for (Account account : queryAccounts("select * from " + TABLE_ACCOUNTS + " order by "+KEY_CURRENCY_CODE+" asc")) {
			if (!currencies.contains(account.getCurrencyCode()))
				currencies.add(account.getCurrencyCode());
		}

		return currencies;
	}

	/**
	 * For a positive id, an unknown account falls back to the one stored under
	 * prefkey_default_account_id, default 1. For zero or a negative id, an index past the currency
	 * list resets to 0; with two currencies, -5 becomes 0. The currency list must be non-empty,
	 * since get(0) follows.
	 */
	public AccountOption getAccountOption(int accountId) {
		AccountOption accountOption = new AccountOption();
		if (accountId > 0) {
			SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(appContext.getApplicationContext());
			int defaultAccountId = sharedPref.getInt("prefkey_default_account_id", 1);
			Account account = getAccount(accountId) == null ? getAccount(defaultAccountId) : getAccount(accountId);

			accountOption.setId(account.getId());
			accountOption.setName(account.getName());
			accountOption.setCurrencyCode(account.getCurrencyCode());
			accountOption.setColor(account.getColor());
			accountOption.setCurrency(account.getCurrency());
		} else {
			List<String> currencyCodes = getCurrencies();
			accountId = -accountId < currencyCodes.size() ? accountId : 0;
			accountOption.setId(accountId);
			accountOption.setName("All");
			accountOption.setCurrencyCode(currencyCodes.get(-accountId));
			accountOption.setColor("#444444");
			accountOption.setCurrency(CurrencyUnit.fromCode(appContext, currencyCodes.get(-accountId)));
		}

		return accountOption;
	}

	/**
	 * With addRecord false, due entries only have next_event moved forward, and no records are
	 * created.
	 */
	public void applyRecurrings(boolean addRecord) {
		ArrayList<RecurringItem> recurrings = queryRecurrings("select * from " + TABLE_RECURRINGS);
		for (RecurringItem recurring : recurrings) {
			applyRecurring(recurring.getId(), addRecord);
		}
	}

	/**
	 * Each call that finds the entry due inserts at most one record dated at next_event, moves
	 * next_event one period ahead, saves it and calls itself, which reloads the row. So each
	 * missed occurrence produces its own record until AppUtils.compareDays(today, date) turns
	 * negative. periode must be year, month, week or day, otherwise the date never advances.
	 */
	private void applyRecurring(int recurId, boolean insert) {
		RecurringItem recurring = getRecurring(recurId);

		Calendar today = Calendar.getInstance();
		Calendar date = Calendar.getInstance();
		date.set(Calendar.YEAR, Integer.parseInt(
				recurring.getNextEvent().split("-")[0]));
		date.set(Calendar.MONTH, Integer.parseInt(
				recurring.getNextEvent().split("-")[1]) - 1);
		date.set(Calendar.DAY_OF_MONTH, Integer.parseInt(
				recurring.getNextEvent().split("-")[2]));

		if (AppUtils.compareDays(today, date) >= 0) {
			if (insert && recurring.getStatus()) {
				// The record's type is copied from its category, so the category must exist;
				// inactive entries (status false) skip the insert but still advance.
				Category category = getCategory(recurring.getCategoryId());

				Transaction record = new Transaction();
				record.setAmount(recurring.getValue());
				record.setCategoryId(recurring.getCategoryId());
				record.setDate(recurring.getNextEvent());
				record.setNote(recurring.getName());
				record.setType(category.getType());
				record.setAccountId(recurring.getAccountId());

				insertRecord(record);
			}

			// Calendar.add clamps to the month's length: a next_event on day 31 moves to the last
			// day of a shorter month and keeps that day afterwards.
			if (recurring.getPeriode().equals("year"))
				date.add(Calendar.YEAR, 1);
			else if (recurring.getPeriode().equals("month"))
				date.add(Calendar.MONTH, 1);
			else if (recurring.getPeriode().equals("week"))
				date.add(Calendar.DAY_OF_MONTH, 7);
			else if (recurring.getPeriode().equals("day"))
				date.add(Calendar.DAY_OF_MONTH, 1);

			// Written as yyyy-MM-dd, the same form the split above parses on the next call.
			String nextEvent = new SimpleDateFormat("yyyy-MM-dd").format(date.getTime());

			RecurringItem newrecurring = new RecurringItem();
			newrecurring.setStatus(recurring.getStatus());
			newrecurring.setCategoryId(recurring.getCategoryId());
			newrecurring.setId(recurring.getId());
			newrecurring.setName(recurring.getName());
			newrecurring.setPeriode(recurring.getPeriode());
			newrecurring.setPeriodeSpecific(recurring.getPeriodeSpecific());
			newrecurring.setRecurTime(recurring.getRecurTime());
			newrecurring.setValue(recurring.getValue());
			newrecurring.setNextEvent(nextEvent);
			newrecurring.setAccountId(recurring.getAccountId());

			updateRecurring(newrecurring);
			// Recursive
			applyRecurring(recurId, insert);
		}
	}
	
	/**
	 * Copies the database into AppConstants.backupDir.
	 */
	public boolean exportDatabase(Context context) {
		return copyDatabaseTo(context, true);
	}

	/**
	 * Same copy into AppConstants.autoBackupDir.
	 */
	public boolean exportDatabaseToCache(Context context) {
		return copyDatabaseTo(context, false);
	}
	
	/**
	 * The current app settings are written into the settings table first, so the copied file
	 * carries them and importDatabase can restore them. The file name is built from the current
	 * date and time, with the extension .dailymonmgr. The return value reports whether the
	 * database file exists and was copied.
	 */
	public boolean copyDatabaseTo(Context context, boolean backup) {
		// Releases the helper's open handle before the file is copied; the settings calls below
		// open the database again.
		close();
		
		SettingsSnapshot settings = getSettings();
		// Settings loaded through AppUtils replace whatever row the database holds, so the copy
		// carries the live app settings.
		SettingsSnapshot appsettings = AppUtils.loadSettings(context);
		
		if (settings == null) {
			insertSettings(appsettings);
		} else {
			updateSettings(appsettings);
		}
		
		int intYear = Calendar.getInstance().get(Calendar.YEAR);
		int intMonth = Calendar.getInstance().get(Calendar.MONTH) + 1;
		int intDay = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
		int intHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		int intMinute = Calendar.getInstance().get(Calendar.MINUTE);
		int intSecond = Calendar.getInstance().get(Calendar.SECOND);
		
		boolean retStatus = true;
		
		String dirLocation = backup ? AppConstants.backupDir : AppConstants.autoBackupDir;
		
		File file = new File(dirLocation);
		// Creates the whole missing directory chain before the output file is opened.
		if (!file.exists()) {
			file.mkdirs();
		}

		File currentDB = context.getDatabasePath(DATABASE_NAME);

		String strMonth = intMonth < 10 ? "0" + intMonth : "" + intMonth;
		String strDay = intDay < 10 ? "0" + intDay : "" + intDay;

		// Example: at 9:05:07 the time suffix is 090507, preceded by the zero-padded
		// year-month-day and an underscore.
		File backupDB = new File(dirLocation+"/"+intYear + "-" + strMonth + "-" + strDay + "_" + String.format(Locale.US, "%02d%02d%02d", intHour, intMinute, intSecond) + ".dailymonmgr");

		if (currentDB.exists()) {
			try {
				FileOutputStream output = new FileOutputStream(backupDB);
				AppUtils.copyFile(new FileInputStream(currentDB), output);
			} catch (Exception e) {
				// Any failure during the copy reports false; the method still continues to the
				// open-and-close step below.
				retStatus = false;
			}

			getWritableDatabase().close();
		} else {
			retStatus = false;
		}
		return retStatus;
	}

	/**
	 * Overwrites the live database file with the given file, then reopens it, which lets
	 * SQLiteOpenHelper run onUpgrade when the imported file has an older version. The settings are
	 * then repaired and saved to the app: a default account missing from the imported data becomes
	 * the first active account, and an unknown currency becomes the first code of getCurrencies.
	 * These repairs need at least one active account in the imported data.
	 */
	public boolean importDatabase(Context context, String internalFileSource) {
		close();
		boolean status = true;
		File currentDB = context.getDatabasePath(DATABASE_NAME);
		
		File tempfile = new File(internalFileSource);
		
		if (tempfile.exists()) {
			try {
				AppUtils.copyFile(new FileInputStream(tempfile), new FileOutputStream(currentDB));
			} catch (Exception e) {
				// A failed copy returns false at once, skipping the reopen and the settings steps.
				return false;
			}

			getWritableDatabase().close();

			SettingsSnapshot settings = getSettings();
			// A file without a settings row keeps the current settings, as copyDatabaseTo stores them.
			if (settings == null) {
				insertSettings(AppUtils.loadSettings(context));
				settings = getSettings();
			}

			if (getAccount(settings.getDefaultAccountId()) == null) {
				settings.setDefaultAccountId(queryAccounts("select * from "
						+ TABLE_ACCOUNTS).get(0).getId());
			}
			// indexOf returns -1 when the saved currency is not among the imported accounts'
			// codes.
			if (getCurrencies().indexOf(settings.getCurrency()) == -1) {
				settings.setCurrency(getCurrencies().get(0));
			}
			
			AppUtils.saveSettings(context, settings);

		} else {
			status = false;
		}
			
		return status;
	}
	
	/**
	 * Deletes the database file through the application context.
	 */
	public void resetDatabase() {
		appContext.deleteDatabase(DATABASE_NAME);
	}
	
}
