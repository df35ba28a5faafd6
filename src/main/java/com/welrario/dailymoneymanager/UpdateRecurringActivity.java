/*
 * Edits one existing recurring income or expense entry passed in the launching intent under
 * "recurring", and writes the edited copy back to the database. onCreate fills the form from that
 * item and its stored account and category, then restores any saved period, recur time, next date,
 * category position and open amount dialog. Choosing a period or recur time goes through
 * setYearlyDate, setMonthlyDate, setWeeklyDate or setDailyDate, which each set the shared
 * recurValue and nextDate fields and the two date fields on screen. Save and remove in the options
 * menu update or delete the row and return the item to the caller with RESULT_OK.
 */
package com.welrario.dailymoneymanager;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import app.db.DatabaseHelper;
import app.util.AppUtils;

import model.Account;
import model.Category;
import model.RecurringItem;

import custom.dialog.AlertDialogFragment;
import custom.dialog.ListFragment;
import custom.dialog.NumberInputDialog;
import custom.dialog.TitledDatePickerDialog;
import custom.views.CategorySelectionListView;

import java.lang.reflect.Field;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * Implements NumberInputListener, whose onConfirm and onCancel take in the outcome of the amount
 * dialog opened by showAmountDialog.
 */
public class UpdateRecurringActivity extends BaseActivity implements NumberInputDialog.NumberInputListener {
    private EditText nameEdit;
    private DatabaseHelper database;
    private ArrayList<Category> categories;
    private TextView amountView, accountView;
    private double amount;
    private CategorySelectionListView categoryView;
    private RecurringItem recurring;
    private Account account;
    /**
     * True while the amount dialog is meant to be open; set by showAmountDialog, cleared by
     * onConfirm and onCancel, and saved so onCreate can reopen the dialog after recreation.
     */
    private boolean showCurrencyDialog;
    private EditText periodEdit;
    /**
     * Index into both periodUnits and the array_period_titles resource, so the titles must be
     * listed in the same order as the units.
     */
    private int periodIndex;
    /**
     * The unit string at periodIndex is what is stored as the item's periode, and onCreate finds
     * the index again with indexOf on this array.
     */
    private final String[] periodUnits = {"year", "month", "week", "day"};
    /**
     * Recur time as stored: "MM-dd" for yearly, "1" to "28" for monthly, "1" to "7" (Calendar
     * DAY_OF_WEEK, Sunday is 1) for weekly, and "-" for daily.
     */
    private String recurValue;
    /**
     * Next event date as stored, in yyyy-MM-dd form; onCreate splits it on "-" to show it.
     */
    private String nextDate;
    /**
     * Shared by the yearly date picker, which opens on its date, and setYearlyDate, which
     * overwrites its fields, so the picker reopens on the last yearly choice.
     */
    private Calendar calendar;
    private EditText recurTimeEdit, nextEventEdit;
    private SharedPreferences prefs;
    private RadioGroup typeGroup;
    private CheckBox activeCheckBox;

    /**
     * Keeps whether the amount dialog was open, which category was selected and the period, recur
     * time and next date chosen, so onCreate can restore them. Failures here are ignored.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        try {
            outState.putBoolean("show_currency_dialog", showCurrencyDialog);
            outState.putInt("selected_category_index", categoryView.getSelectedPos());
            outState.putInt("period_index", periodIndex);
            outState.putString("recur_value", recurValue);
            outState.putString("next_date", nextDate);
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_insert_recurring);

        typeGroup = (RadioGroup) findViewById(R.id.type_rg);
        amountView = (TextView) findViewById(R.id.amount_tv);
        accountView = (TextView) findViewById(R.id.account_tv);
        nameEdit = (EditText) findViewById(R.id.name_et);
        periodEdit = (EditText) findViewById(R.id.periode_et);
        recurTimeEdit = (EditText) findViewById(R.id.recur_time_et);
        nextEventEdit = (EditText) findViewById(R.id.next_event_et);
        categoryView = (CategorySelectionListView) findViewById(R.id.category_slv);
        activeCheckBox = (CheckBox) findViewById(R.id.active_cb);

        // The amount is changed only through the number dialog, whose confirmed value arrives in
        // onConfirm.
        amountView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAmountDialog();
            }
        });
        accountView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only active accounts are offered, ordered by currency code; the chosen index
                // maps back into this same list.
                final List<Account> accounts = database.queryAccounts("select * from accounts where status='account_status_active' order by currency_code asc");
                List<String> accountNames = new ArrayList<>();
                for (Account account : accounts) {
                    accountNames.add(account.getName());
                }
                Bundle bundle = new Bundle();
                bundle.putString("title", getResources().getString(R.string.title_select_account));
                bundle.putStringArray("array", accountNames.toArray(new String[0]));

                ListFragment fragment = new ListFragment();
                fragment.setListener(new ListFragment.ListFragmentListener() {
                    @Override
                    public void onItemSelected(ListFragment fragment, int index) {
                        try {
                            account = accounts.get(index);
                            accountView.setText(AppUtils.initials(account.getName()));
                            accountView.setBackgroundColor(Color.parseColor(account.getColor()));
                            // The amount is redrawn so it shows in the newly chosen account's
                            // currency; the number itself is unchanged.
                            amountView.setText(AppUtils.formatAmount("" + amount, account.getCurrency()));
                            fragment.getDialog().dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                fragment.setArguments(bundle);
                fragment.show(getSupportFragmentManager(), "tag_fragment_list_dialog");
            }
        });

        periodEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String[] periodTitles = getResources().getStringArray(R.array.array_period_titles);
                Bundle bundle = new Bundle();
                bundle.putString("title", getResources().getString(R.string.title_select_period));
                bundle.putStringArray("array", periodTitles);

                ListFragment fragment = new ListFragment();
                fragment.setListener(new ListFragment.ListFragmentListener() {
                    @Override
                    public void onItemSelected(ListFragment fragment, int index) {
                        try {
                            // Picking a period resets the recur time to that period's first choice
                            // (1 January, day 1 of the month, weekday index 0 which is Sunday, or
                            // daily) and recomputes the next date.
                            periodIndex = index;
                            periodEdit.setText(periodTitles[periodIndex]);
                            if (periodUnits[periodIndex].equals("year")) {
                                setYearlyDate(0, 0);
                            } else if (periodUnits[periodIndex].equals("month")) {
                                setMonthlyDate(0);
                            } else if (periodUnits[periodIndex].equals("week")) {
                                setWeeklyDate(0);
                            } else if (periodUnits[periodIndex].equals("day")) {
                                setDailyDate();
                            }
                            fragment.getDialog().dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                fragment.setArguments(bundle);
                fragment.show(getSupportFragmentManager(), "tag_fragment_list_dialog");
            }
        });
        // Must exist before the yearly date picker or setYearlyDate use it; both read and change
        // this one instance.
        calendar = Calendar.getInstance();
        final DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                try {
                    // The picker gives a 1-based day while setYearlyDate takes a 0-based one and
                    // adds 1 back, so 14 March arrives as (2, 14) and is passed as (2, 13); the
                    // picked year is ignored.
                    setYearlyDate(monthOfYear, dayOfMonth - 1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        recurTimeEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog offered depends on the current period; the daily branch shows
                // nothing, as daily items keep the recur time "-".
                if (periodUnits[periodIndex].equals("year")) {
                    // Opens on the shared calendar's date; only month and day matter to the
                    // result.
                    TitledDatePickerDialog dialog = new TitledDatePickerDialog(UpdateRecurringActivity.this, dateListener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                    dialog.setDialogTitle(getResources().getString(R.string.label_recur_time));
                    // Hide the year spinner of the platform date picker via reflection
                    try {
                        // The field is looked up on the dialog's superclass; if either field name
                        // is absent or access fails, the exception is swallowed and the picker
                        // still opens with its year spinner.
                        Field[] datePickerDialogFields = dialog.getClass().getSuperclass().getDeclaredFields();

                        for (Field datePickerDialogField : datePickerDialogFields) {
                            if (datePickerDialogField.getName().equals("mDatePicker")) {
                                datePickerDialogField.setAccessible(true);
                                DatePicker datePicker = (DatePicker) datePickerDialogField.get(dialog);
                                Field datePickerFields[] = datePickerDialogField.getType().getDeclaredFields();
                                for (Field datePickerField : datePickerFields) {
                                    if ("mYearSpinner".equals(datePickerField.getName())) {
                                        datePickerField.setAccessible(true);
                                        Object yearPicker = new Object();
                                        yearPicker = datePickerField.get(datePicker);
                                        ((View) yearPicker).setVisibility(View.GONE);
                                    }
                                }
                            }
                        }
                    } catch (Exception ignored) {
                    }
                    dialog.show();
                } else if (periodUnits[periodIndex].equals("month")) {
                    // Only days 1 to 28 are offered; list index i stands for day i + 1.
                    String[] items = new String[28];
                    for (int i = 0; i < 28; i++) {
                        items[i] = "" + (i + 1);
                    }
                    Bundle bundle = new Bundle();
                    bundle.putString("title", getResources().getString(R.string.title_select_day_of_month));
                    bundle.putStringArray("array", items);

                    ListFragment fragment = new ListFragment();
                    fragment.setListener(new ListFragment.ListFragmentListener() {
                        @Override
                        public void onItemSelected(ListFragment fragment, int index) {
                            try {
                                setMonthlyDate(index);
                                fragment.getDialog().dismiss();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    fragment.setArguments(bundle);
                    fragment.show(getSupportFragmentManager(), "tag_fragment_list_dialog");
                } else if (periodUnits[periodIndex].equals("week")) {
                    // The weekday list is built from DateFormatSymbols, whose getWeekdays array
                    // has an unused slot at index 0, so items[i] is the name for Calendar
                    // DAY_OF_WEEK i + 1.
                    int lastDay = calendar.getActualMaximum(Calendar.DAY_OF_WEEK);
                    String[] items = new String[lastDay];
                    String[] days = (new DateFormatSymbols()).getWeekdays();
                    for (int i = 0; i < lastDay; i++) {
                        items[i] = days[i + 1];
                    }
                    Bundle bundle = new Bundle();
                    bundle.putString("title", getResources().getString(R.string.title_select_day_of_week));
                    bundle.putStringArray("array", items);
                    ListFragment fragment = new ListFragment();
                    fragment.setListener(new ListFragment.ListFragmentListener() {
                        @Override
                        public void onItemSelected(ListFragment fragment, int index) {
                            try {
                                setWeeklyDate(index);
                                fragment.getDialog().dismiss();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    fragment.setArguments(bundle);
                    fragment.show(getSupportFragmentManager(), "tag_fragment_list_dialog");
                } else if (periodUnits[periodIndex].equals("day")) {
                }
            }
        });

        typeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                // Income unless the expense button is checked; the list is cleared and refilled
                // for that type, handed to categoryView with the first entry selected when any
                // exist, and the view is refreshed either way.
                String categoryType = "income";
                if (typeGroup.getCheckedRadioButtonId() == R.id.expense_rb)
                    categoryType = "expense";
                categories.clear();
                categories.addAll(database.queryCategories("select * from categories where type='" + categoryType + "'"));
                if (categories.size() > 0) {
                    categoryView.setData(categories);
                    categoryView.setSelectedPos(0);
                }
                categoryView.refresh();
            }
        });

        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        database = new DatabaseHelper(this);

        // The item to edit must be in the intent extras; its account and category are then
        // resolved from the database by id.
        recurring = (RecurringItem) getIntent().getExtras().getSerializable("recurring");
        account = database.getAccount(recurring.getAccountId());
        categories = new ArrayList<>();

        nameEdit.setText(recurring.getName());
        amount = recurring.getValue();
        // The account row is hidden when the prefkey_no_account_management preference is false or
        // unset.
        if (!prefs.getBoolean("prefkey_no_account_management", false))
            findViewById(R.id.account_container_ll).setVisibility(View.GONE);
        amountView.setText(AppUtils.formatAmount("" + amount, account.getCurrency()));
        Category category = database.getCategory(recurring.getCategoryId());
        activeCheckBox.setChecked(recurring.getStatus());
        recurValue = recurring.getRecurTime();
        // The stored periode must be one of the periodUnits strings; its index selects the
        // matching title.
        periodIndex = Arrays.asList(periodUnits).indexOf(recurring.getPeriode());
        String[] periodTitles = getResources().getStringArray(R.array.array_period_titles);
        periodEdit.setText(periodTitles[periodIndex]);
        // The setters redraw the recur time from the stored value, converted to their 0-based
        // arguments: monthly "15" becomes setMonthlyDate(14) and yearly "03-10" becomes
        // setYearlyDate(2, 9). They also compute a fresh next date, which the following lines
        // replace.
        if (periodUnits[periodIndex].equals("year")) {
            setYearlyDate(Integer.parseInt(recurValue.split("-")[0]) - 1, Integer.parseInt(recurValue.split("-")[1]) - 1);
        } else if (periodUnits[periodIndex].equals("month")) {
            setMonthlyDate(Integer.parseInt(recurValue) - 1);
        } else if (periodUnits[periodIndex].equals("week")) {
            setWeeklyDate(Integer.parseInt(recurValue) - 1);
        } else if (periodUnits[periodIndex].equals("day")) {
            setDailyDate();
        }
        // The stored next event wins over the date the setter just computed, so opening and saving
        // without changing the period or recur time keeps it.
        nextDate = recurring.getNextEvent();
        Calendar nextDateCalendar = Calendar.getInstance();
        nextDateCalendar.set(Calendar.YEAR, Integer.parseInt(nextDate.split("-")[0]));
        nextDateCalendar.set(Calendar.MONTH, Integer.parseInt(nextDate.split("-")[1]) - 1);
        nextDateCalendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(nextDate.split("-")[2]));
        nextEventEdit.setText(new SimpleDateFormat("dd MMMM yyyy").format(nextDateCalendar.getTime()));
        // After recreation, the period, recur time and next date chosen before replace the stored
        // ones; their fields show them again from their own saved state.
        if (savedInstanceState != null) {
            periodIndex = savedInstanceState.getInt("period_index");
            recurValue = savedInstanceState.getString("recur_value");
            nextDate = savedInstanceState.getString("next_date");
        }

        accountView.setText(AppUtils.initials(account.getName()));
        accountView.setBackgroundColor(Color.parseColor(account.getColor()));
        // Categories are loaded for the stored category's type, and its position is found by id,
        // falling back to 0 when it is not in the list.
        categories = database.queryCategories("select * from categories where type='" + category.getType() + "'");
        categoryView.setData(categories);
        int categoryPos = 0;
        for (int i = 0; i < categories.size(); i++) {
            if (categories.get(i).getId() == category.getId()) {
                categoryPos = i;
                break;
            }
        }
        // Checking the type button may fire the listener, which reloads the list and selects
        // position 0, so the selection is set again on the next line: the saved index after
        // recreation, else the stored category's position.
        typeGroup.check(category.getType().equals("expense") ? R.id.expense_rb : R.id.income_rb);
        categoryView.setSelectedPos(savedInstanceState != null ? savedInstanceState.getInt("selected_category_index") : categoryPos);
        categoryView.refresh();

        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.title_update_recurring);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, android.R.color.transparent)));

        showCurrencyDialog = false;
        // Reopens the amount dialog if it was open when the state was saved.
        if (savedInstanceState != null) {
            showCurrencyDialog = savedInstanceState.getBoolean("show_currency_dialog");
        }

        if (showCurrencyDialog) {
            showAmountDialog();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.edit_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home always works; every other item, save and remove included, runs only when the
        // account is not inactive, and otherwise an info dialog explains that the account is
        // inactive.
        if (item.getItemId() == android.R.id.home || !account.getStatus().equals("account_status_inactive")) {
            switch (item.getItemId()) {
                case R.id.action_save: {
                    // Save stops at the first failed check and shows a snackbar: zero amount,
                    // blank name, or no categories for the chosen type.
                    if (amount == 0d) {
                        showSnackbar(R.string.description_recurring_value_empty, R.string.label_ok);
                        return true;
                    }
                    if (nameEdit.getText().toString().trim().equals("")) {
                        showSnackbar(R.string.description_recurring_name_empty, R.string.label_ok);
                        return true;
                    }
                    if (categories.isEmpty()) {
                        showSnackbar(R.string.description_category_empty, R.string.label_ok);
                        return true;
                    }
                    // A fresh item keeps the original id, so updateRecurring targets the same row;
                    // the category comes from the selected position in the current list.
                    RecurringItem recurringItem = new RecurringItem();
                    recurringItem.setId(recurring.getId());
                    recurringItem.setName(nameEdit.getText().toString());
                    recurringItem.setValue(amount);
                    recurringItem.setCategoryId(categories.get(categoryView.getSelectedPos()).getId());
                    recurringItem.setStatus(activeCheckBox.isChecked());
                    recurringItem.setPeriode(periodUnits[periodIndex]);
                    recurringItem.setPeriodeSpecific(1);
                    recurringItem.setRecurTime(recurValue);
                    recurringItem.setNextEvent(nextDate);
                    recurringItem.setAccountId(account.getId());
                    database.updateRecurring(recurringItem);
                    // The caller gets its original extras back, with "recurring" replaced by the
                    // updated item.
                    Intent data = new Intent();
                    data.putExtras(getIntent().getExtras());
                    data.putExtra("recurring", recurringItem);
                    setResult(Activity.RESULT_OK, data);
                    finish();
                    return true;
                }
                case R.id.action_remove: {
                    // Removal returns the item as it was loaded, not any unsaved edits.
                    database.deleteRecurring(recurring.getId());
                    Intent data = new Intent();
                    data.putExtras(getIntent().getExtras());
                    data.putExtra("recurring", recurring);
                    setResult(Activity.RESULT_OK, data);
                    finish();
                    return true;
                }
                case android.R.id.home: {
                    onBackPressed();
                    return true;
                }
                default: {
                    return super.onOptionsItemSelected(item);
                }
            }
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("title", getResources().getString(R.string.title_info));
            bundle.putString("content", getResources().getString(R.string.description_account_inactive));
            bundle.putString("yes_label", getResources().getString(R.string.label_ok));

            AlertDialogFragment fragment = new AlertDialogFragment();
            fragment.setListener(new AlertDialogFragment.OkListener() {
                @Override
                public void onOk(AlertDialogFragment fragment) {
                    fragment.getDialog().dismiss();
                }
            });
            fragment.setArguments(bundle);
            fragment.show(getSupportFragmentManager(), "tag_fragment_list_dialog");

            return true;
        }
    }

    private void setYearlyDate(int monthOfYear, int dayOfMonth) {
        // The year is set to a fixed value only so month and day can be formatted; below it is
        // replaced by this year or next. nextDate further down is the same object as the field
        // calendar, so that calendar keeps the computed next date.
        calendar.set(Calendar.YEAR, 2015);
        calendar.set(Calendar.MONTH, monthOfYear);
        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth + 1);
        final SimpleDateFormat sdf = new SimpleDateFormat("MM-dd");
        recurValue = sdf.format(calendar.getTime());
        String[] months = (new DateFormatSymbols()).getMonths();
        // The label is day and month name, such as 10 March, while recurValue for the same choice
        // is 03-10.
        recurTimeEdit.setText(calendar.get(Calendar.DAY_OF_MONTH) + " " + months[monthOfYear]);
        Calendar today = Calendar.getInstance();
        Calendar nextDate = calendar;
        nextDate.set(Calendar.YEAR, today.get(Calendar.YEAR));
        // A date earlier in the year than today, or today itself, moves to next year. With today
        // 10 March: (2, 9), which is 10 March, gives next year; (2, 10), 11 March, stays in this
        // year; any April date stays in this year.
        if (monthOfYear < today.get(Calendar.MONTH)) {
            nextDate.set(Calendar.YEAR, today.get(Calendar.YEAR) + 1);
        } else if (monthOfYear == today.get(Calendar.MONTH)) {
            if ((dayOfMonth + 1) <= today.get(Calendar.DAY_OF_MONTH)) {
                nextDate.set(Calendar.YEAR, today.get(Calendar.YEAR) + 1);
            }
        }
        this.nextDate = new SimpleDateFormat("yyyy-MM-dd").format(nextDate.getTime());
        nextEventEdit.setText(new SimpleDateFormat("dd MMMM yyyy").format(nextDate.getTime()));
    }

    private void setMonthlyDate(int dayOfMonth) {
        // recurValue and the label hold the 1-based day, so index 14 becomes "15".
        recurValue = "" + (dayOfMonth + 1);
        recurTimeEdit.setText(recurValue);
        Calendar today = Calendar.getInstance();
        Calendar nextdate = Calendar.getInstance();
        nextdate.set(Calendar.DAY_OF_MONTH, dayOfMonth + 1);
        // A day on or before today's moves to next month, December rolling to January of next
        // year. With today 15 May: day 20 gives 20 May, day 15 gives 15 June; with today 15
        // December, day 3 gives 3 January. Days stop at 28, so every month has the chosen day.
        if ((dayOfMonth + 1) <= today.get(Calendar.DAY_OF_MONTH)) {
            int month = nextdate.get(Calendar.MONTH);
            int year = nextdate.get(Calendar.YEAR);
            if (month == Calendar.getInstance().getActualMaximum(Calendar.MONTH)) {
                year++;
                month = Calendar.getInstance().getActualMinimum(Calendar.MONTH);
            } else
                month++;
            nextdate.set(Calendar.YEAR, year);
            nextdate.set(Calendar.MONTH, month);
        }
        nextDate = new SimpleDateFormat("yyyy-MM-dd").format(nextdate.getTime());
        nextEventEdit.setText(new SimpleDateFormat("dd MMMM yyyy").format(nextdate.getTime()));
    }

    private void setWeeklyDate(int dayOfWeek) {
        int lastDay = Calendar.getInstance().getActualMaximum(Calendar.DAY_OF_WEEK);
        String[] items = new String[lastDay];
        String[] days = (new DateFormatSymbols()).getWeekdays();
        for (int i = 0; i < lastDay; i++) {
            items[i] = days[i + 1];
        }
        // recurValue is the Calendar DAY_OF_WEEK constant, 1 for Sunday through 7 for Saturday.
        recurValue = "" + (dayOfWeek + 1);
        recurTimeEdit.setText(items[dayOfWeek]);
        // The search starts tomorrow and steps one day at a time until the weekday matches, so the
        // next date is 1 to 7 days ahead and never today; choosing today's weekday gives the same
        // day next week.
        GregorianCalendar calendar = new GregorianCalendar();
        calendar.add(GregorianCalendar.DAY_OF_MONTH, 1);
        while (true) {
            if (calendar.get(GregorianCalendar.DAY_OF_WEEK) == (dayOfWeek + 1)) {
                break;
            }
            calendar.add(GregorianCalendar.DAY_OF_MONTH, 1);
        }
        nextDate = new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime());
        nextEventEdit.setText(new SimpleDateFormat("dd MMMM yyyy").format(calendar.getTime()));
    }

    private void setDailyDate() {
        // Daily items have no recur time, stored as "-", and their next event is always tomorrow.
        recurValue = "-";
        recurTimeEdit.setText(recurValue);
        GregorianCalendar calendar = new GregorianCalendar();
        calendar.add(GregorianCalendar.DAY_OF_MONTH, 1);
        nextDate = new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime());
        nextEventEdit.setText(new SimpleDateFormat("dd MMMM yyyy").format(calendar.getTime()));
    }

    private void showAmountDialog() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // An earlier amount dialog under the same tag is dismissed and removed first, so two are
        // not shown at once.
        Fragment prev = getSupportFragmentManager().findFragmentByTag("tag_fragment_insert_number_dialog");
        if (prev != null) {
            if (((NumberInputDialog) prev).getDialog() != null) {
                ((NumberInputDialog) prev).getDialog().dismiss();
            }
            ft.remove(prev);
        }
        ft.addToBackStack(null);
        Bundle bundle = new Bundle();
        // The dialog starts from the current amount, in currency mode for the account's currency
        // code.
        bundle.putDouble("number", amount);
        bundle.putString("mode", "currency");
        bundle.putString("currency_code", account.getCurrencyCode());
        NumberInputDialog fragment = new NumberInputDialog();
        fragment.setArguments(bundle);
        fragment.show(getSupportFragmentManager(), "tag_fragment_insert_number_dialog");
        showCurrencyDialog = true;
    }

    @Override
    public void onConfirm(NumberInputDialog fragment, double result) {
        // Stores the confirmed amount and shows it in the account's currency; clearing the flag
        // keeps a later recreation from reopening the dialog.
        this.amount = result;
        amountView.setText(AppUtils.formatAmount(String.valueOf(amount), account.getCurrency()));
        showCurrencyDialog = false;
    }

    @Override
    public void onCancel(NumberInputDialog fragment) {
        // Cancelling keeps the previous amount and only clears the reopen flag.
        showCurrencyDialog = false;
    }
}
