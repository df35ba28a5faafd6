/*
 * Builds and saves a new recurring income or expense entry from a form. The amount, account,
 * period and recur time each open a picker dialog, and each picker writes back into shared fields
 * of the activity. The period pickers fill two of those fields: recurValue, the recurrence key,
 * and nextDate, the first due date, computed from the current date. Those fields, together with
 * the amount and selections, are kept in the saved-instance bundle across recreation. onSave
 * validates the form, inserts a RecurringItem through the inherited database, and returns it to
 * the caller as the activity result.
 */
package com.welrario.dailymoneymanager;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import app.util.AppUtils;

import model.Account;
import model.Category;
import model.RecurringItem;

import custom.dialog.ListFragment;
import custom.dialog.NumberInputDialog;
import custom.dialog.TitledDatePickerDialog;
import custom.views.CategorySelectionListView;

import java.lang.reflect.Field;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

public class InsertRecurringActivity extends BaseSaveCancelActivity implements NumberInputDialog.NumberInputListener {
    private RadioGroup typeGroup;
    private TextView amountView;
    private TextView accountView;
    private EditText nameView;
    private EditText periodView;
    private EditText recurTimeView;
    private EditText nextEventView;
    private CategorySelectionListView categoryList;
    private CheckBox activeCheck;

    /**
     * Holds the categories of the currently checked type; the category list's selected position
     * indexes into it, which onSave relies on.
     */
    private ArrayList<Category> categories;
    private Account selectedAccount;
    /**
     * Shared between the year-period date dialog, which opens at its current date, and
     * setMonthDay, which leaves it at the computed next date, so reopening the dialog starts from
     * the last pick.
     */
    private Calendar calendar;
    /**
     * Recurrence key stored on the item: "MM-dd" for yearly, "1" to "28" for monthly, "1" to "7"
     * for weekly, and "-" for daily.
     */
    private String recurValue;
    /**
     * First due date as a "yyyy-MM-dd" string, always a date after today as computed by the set*
     * helpers.
     */
    private String nextDate;

    private double amount;
    /**
     * Index into both periodUnits and the array_period_titles resource, so the titles must be
     * listed in the same year, month, week, day order.
     */
    private int periodIndex;
    /**
     * True while the number dialog is open; it is saved so a recreated screen reopens the dialog,
     * and cleared by onConfirm and onCancel.
     */
    private boolean showCurrencyDialog;

    /**
     * These strings are stored as the item's period and also drive every branch choosing a picker
     * or a next-date helper.
     */
    private final String[] periodUnits = {"year", "month", "week", "day"};

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Everything is saved in one try block, so an exception from any earlier put stops the
        // later values from being saved.
        try {
            super.onSaveInstanceState(outState);
            outState.putBoolean("show_currency_dialog", showCurrencyDialog);
            outState.putDouble("amount", amount);
            outState.putSerializable("selected_account", selectedAccount);
            // Stored as a position rather than a category; onCreate restores it only after
            // reloading categories for the checked type.
            outState.putInt("selected_category_index", categoryList.getSelectedPos());
            outState.putInt("period_index", periodIndex);
            outState.putString("recur_value", recurValue);
            outState.putString("next_date", nextDate);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_insert_recurring);

            typeGroup = (RadioGroup) findViewById(R.id.type_rg);
            amountView = (TextView) findViewById(R.id.amount_tv);
            accountView = (TextView) findViewById(R.id.account_tv);
            nameView = (EditText) findViewById(R.id.name_et);
            periodView = (EditText) findViewById(R.id.periode_et);
            recurTimeView = (EditText) findViewById(R.id.recur_time_et);
            nextEventView = (EditText) findViewById(R.id.next_event_et);
            categoryList = (CategorySelectionListView) findViewById(R.id.category_slv);
            activeCheck = (CheckBox) findViewById(R.id.active_cb);

            amountView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showNumberDialog();
                }
            });

            accountView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only active accounts are offered, ordered by currency code; the names list
                    // is built in the same order, so a list position maps straight back into
                    // accounts.
                    List<Account> accounts = database.queryAccounts("select * from accounts where status='account_status_active' order by currency_code asc");
                    List<String> names = new ArrayList<>();
                    for (Account account : accounts) {
                        names.add(account.getName());
                    }
                    Bundle args = new Bundle();
                    args.putString("title", getResources().getString(R.string.title_select_account));
                    args.putStringArray("array", names.toArray(new String[]{}));
                    ListFragment listFragment = new ListFragment();
                    listFragment.setListener(new ListFragment.ListFragmentListener() {
                        @Override
                        public void onItemSelected(ListFragment fragment, int position) {
                            try {
                                selectedAccount = accounts.get(position);
                                accountView.setText(AppUtils.initials(selectedAccount.getName()));
                                accountView.setBackgroundColor(Color.parseColor(selectedAccount.getColor()));
                                // The amount is re-rendered because the display depends on the
                                // selected account's currency.
                                amountView.setText(AppUtils.formatAmount(String.valueOf(amount), selectedAccount.getCurrency()));
                                fragment.getDialog().dismiss();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    listFragment.setArguments(args);
                    listFragment.show(getSupportFragmentManager(), "tag_fragment_list_dialog");
                }
            });

            periodView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    final String[] periodTitles = InsertRecurringActivity.this.getResources().getStringArray(R.array.array_period_titles);

                    Bundle args = new Bundle();
                    args.putString("title", getResources().getString(R.string.title_select_period));
                    args.putStringArray("array", periodTitles);
                    ListFragment listFragment = new ListFragment();
                    listFragment.setListener(new ListFragment.ListFragmentListener() {
                        @Override
                        public void onItemSelected(ListFragment fragment, int position) {
                            try {
                                // The position doubles as the index into periodUnits, which is why
                                // the titles array order has to match.
                                periodIndex = position;
                                periodView.setText(periodTitles[periodIndex]);

                                //Set next event and recurring value based on selected
                                // period.
                                if (periodUnits[periodIndex].equals("year")) {
                                    setMonthDay(0, 0);
                                } else if (periodUnits[periodIndex].equals("month")) {
                                    setDayOfMonth(0);
                                } else if (periodUnits[periodIndex].equals("week")) {
                                    setDayOfWeek(0);
                                } else if (periodUnits[periodIndex].equals("day")) {
                                    setEveryDay();
                                }
                                fragment.getDialog().dismiss();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    listFragment.setArguments(args);
                    listFragment.show(getSupportFragmentManager(), "tag_fragment_list_dialog");
                }
            });

            //choose month and day dialog
            calendar = Calendar.getInstance();
            final DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                    try {
                        // onDateSet gives a 1-based day while setMonthDay takes a 0-based one and
                        // adds 1 back; picking 15 March passes (2, 14).
                        setMonthDay(month, day - 1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };

            recurTimeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (periodUnits[periodIndex].equals("year")) {
                        // The dialog opens at the shared calendar's date, which after a previous
                        // pick is the computed next occurrence.
                        TitledDatePickerDialog monthDayDialog = new TitledDatePickerDialog(InsertRecurringActivity.this, dateListener,
                                calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                                calendar.get(Calendar.DAY_OF_MONTH));
                        monthDayDialog.setDialogTitle(getResources().getString(R.string.label_recur_time));
                        //hide the year spinner so only month and day can be picked
                        try {
                            // Reflection looks in the superclass of TitledDatePickerDialog for its
                            // mDatePicker field, then in that field's type for mYearSpinner, and
                            // hides that spinner; if either field is absent, the exception is
                            // swallowed and the dialog still shows with a year.
                            for (Field datePickerDialogField : monthDayDialog.getClass().getSuperclass().getDeclaredFields()) {
                                if (datePickerDialogField.getName().equals("mDatePicker")) {
                                    datePickerDialogField.setAccessible(true);
                                    DatePicker datePicker = (DatePicker) datePickerDialogField.get(monthDayDialog);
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
                        } catch (Exception e) {
                        }

                        monthDayDialog.show();
                    } else if (periodUnits[periodIndex].equals("month")) {
                        // Only days 1 to 28 are offered, so the chosen day exists in every month
                        // and setDayOfMonth never rolls into the following month.
                        final String[] days = new String[28];
                        for (int i = 0; i < days.length; i++) {
                            days[i] = "" + (i + 1);
                        }
                        Bundle args = new Bundle();
                        args.putString("title", getResources().getString(R.string.title_select_day_of_month));
                        args.putStringArray("array", days);
                        ListFragment listFragment = new ListFragment();
                        listFragment.setListener(new ListFragment.ListFragmentListener() {
                            @Override
                            public void onItemSelected(ListFragment fragment, int position) {
                                try {
                                    setDayOfMonth(position);
                                    fragment.getDialog().dismiss();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        listFragment.setArguments(args);
                        listFragment.show(getSupportFragmentManager(), "tag_fragment_list_dialog");
                    } else if (periodUnits[periodIndex].equals("week")) {
                        // In a Gregorian calendar the actual maximum is 7; getWeekdays leaves
                        // index 0 empty, so names are copied from index i+1, giving Sunday at
                        // position 0 in the default ordering.
                        int maxDay = calendar.getActualMaximum(Calendar.DAY_OF_WEEK);
                        final String[] days = new String[maxDay];
                        final String[] dayNames = new DateFormatSymbols().getWeekdays();
                        for (int i = 0; i < maxDay; i++) {
                            days[i] = dayNames[i+1];
                        }
                        Bundle args = new Bundle();
                        args.putString("title", getResources().getString(R.string.title_select_day_of_week));
                        args.putStringArray("array", days);
                        ListFragment listFragment = new ListFragment();
                        listFragment.setListener(new ListFragment.ListFragmentListener() {
                            @Override
                            public void onItemSelected(ListFragment fragment, int position) {
                                try {
                                    setDayOfWeek(position);
                                    fragment.getDialog().dismiss();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        listFragment.setArguments(args);
                        listFragment.show(getSupportFragmentManager(), "tag_fragment_list_dialog");
                    } else if (periodUnits[periodIndex].equals("day")) {
                    }
                }
            });

            typeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    // The categories list is refilled in place; selection resets to the first
                    // entry only when the new type has categories, and onSave refuses to save when
                    // it is empty.
                    String type = typeGroup.getCheckedRadioButtonId() == R.id.expense_rb ? "expense" : "income";
                    categories.clear();
                    categories.addAll(database.queryCategories("select * from categories where type='" + type + "'"));
                    if (categories.size() > 0) {
                        categoryList.setData(categories);
                        categoryList.setSelectedPos(0);
                    }
                    categoryList.refresh();
                }
            });

            // The default account must resolve to an object, because its currency, name and color
            // are read below without a null check.
            selectedAccount = database.getAccount(AppUtils.getDefaultAccountId(getApplicationContext()));

            String type = typeGroup.getCheckedRadioButtonId() == R.id.expense_rb ? "expense" : "income";
            // Categories are loaded for whichever type radio is checked on entry before the saved
            // category position is applied, so that position refers to the same type's list.
            categories = database.queryCategories("select * from categories where type='" + type + "'");
            categoryList.setData(categories);
            categoryList.setSelectedPos(savedInstanceState == null? 0: savedInstanceState.getInt("selected_category_index"));
            categoryList.refresh();

            // Defaults come first (amount 0, period index 1, which is "month"), then saved state
            // overrides them.
            this.amount = 0;
            this.periodIndex = 1;
            this.showCurrencyDialog = false;
            if (savedInstanceState != null) {
                amount = savedInstanceState.getDouble("amount");
                showCurrencyDialog = savedInstanceState.getBoolean("show_currency_dialog");
                selectedAccount = (Account) savedInstanceState.getSerializable("selected_account");
                periodIndex = savedInstanceState.getInt("period_index");
            }
            amountView.setText(AppUtils.formatAmount(String.valueOf(amount), selectedAccount.getCurrency()));

            if (!preferences.getBoolean("prefkey_no_account_management", false)) {
                findViewById(R.id.account_container_ll).setVisibility(View.GONE);
            }
            accountView.setText(AppUtils.initials(selectedAccount.getName()));
            accountView.setBackgroundColor(Color.parseColor(selectedAccount.getColor()));

            //Fill period name and set the recurring day to the first day of the month
            periodView.setText((getResources().getStringArray(R.array.array_period_titles))[periodIndex]);
            // This recomputes recurValue and nextDate for day 1 of the month on every start, which
            // is why the restored values are read afterwards and overwrite it.
            setDayOfMonth(0);
            // A recreated screen keeps the recur time and next date chosen before; their fields
            // show them again from their own saved state.
            if (savedInstanceState != null) {
                recurValue = savedInstanceState.getString("recur_value");
                nextDate = savedInstanceState.getString("next_date");
            }
            // Reopens the number dialog after recreation when it was open before; showNumberDialog
            // seeds it with the restored amount.
            if (showCurrencyDialog) {
                showNumberDialog();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs outside the try block, so the screen is tracked even if setup above threw.
        AppUtils.trackScreen(this, "INSERT RECURRING SCREEN");
    }

    @Override
    protected void onSave() {
        // Checks run in order and only the first failure is shown: zero amount, then blank name,
        // then no categories.
        if (amount == 0) {
            showSnackbar(R.string.description_recurring_value_empty, R.string.label_ok);
        } else if (nameView.getText().toString().trim().equals("")) {
            showSnackbar(R.string.description_recurring_name_empty, R.string.label_ok);
        } else if (categories.isEmpty()) {
            showSnackbar(R.string.description_category_empty, R.string.label_ok);
        } else {
            RecurringItem recurringItem = new RecurringItem();
            recurringItem.setName(nameView.getText().toString());
            recurringItem.setValue(amount);
            // The category comes from the list position, so the list and categories must still
            // refer to the same type.
            recurringItem.setCategoryId(categories.get(categoryList.getSelectedPos()).getId());
            recurringItem.setStatus(activeCheck.isChecked());
            recurringItem.setPeriode(periodUnits[periodIndex]);
            recurringItem.setPeriodeSpecific(1);
            recurringItem.setRecurTime(recurValue);
            recurringItem.setNextEvent(nextDate);
            recurringItem.setAccountId(selectedAccount.getId());
            // The inserted item is also returned in the result intent under "recurring" before the
            // activity closes.
            database.insertRecurring(recurringItem);

            Intent result = new Intent();
            result.putExtra("recurring", recurringItem);
            setResult(RESULT_OK, result);
            finish();
        }
    }

    /**
     * Takes a 0-based month and a 0-based day; picking 1 March arrives as (2, 0).
     */
    private void setMonthDay(int month, int day) {
        // The year is set first so the month and day land on a fixed calendar; it only affects the
        // "MM-dd" recurValue and the label, and is replaced from the current year right after.
        calendar.set(Calendar.YEAR, 2015);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DAY_OF_MONTH, day + 1);
        recurValue = (new SimpleDateFormat("MM-dd")).format(calendar.getTime());
        String[] monthLabels = (new DateFormatSymbols()).getMonths();
        // The month names array is 0-based like Calendar months, so monthLabels[month] names the
        // chosen month.
        recurTimeView.setText("" + calendar.get(Calendar.DAY_OF_MONTH) + " " + monthLabels[month]);

        Calendar now = Calendar.getInstance();
        calendar.set(Calendar.YEAR, now.get(Calendar.YEAR));
        //if selected month is before current month, increase year to next year
        if (month < now.get(Calendar.MONTH)) {
            calendar.set(Calendar.YEAR, now.get(Calendar.YEAR) + 1);
        } else if (month == now.get(Calendar.MONTH)) {
            //if selected month is current month and selected day is before or the same as current day, increase year to next year
            if (day + 1 <= now.get(Calendar.DAY_OF_MONTH)) {
                calendar.set(Calendar.YEAR, now.get(Calendar.YEAR) + 1);
            }
        }
        nextDate = (new SimpleDateFormat("yyyy-MM-dd")).format(calendar.getTime());
        // Only nextDate is stored; the "dd MMMM yyyy" text is for display.
        nextEventView.setText(new SimpleDateFormat("dd MMMM yyyy").format(calendar.getTime()));
    }

    /**
     * Takes a 0-based day index; position 9 means the 10th of the month.
     */
    private void setDayOfMonth(int dayOfMonth) {
        recurValue = "" + (dayOfMonth + 1);
        recurTimeView.setText(recurValue);

        Calendar now = Calendar.getInstance();
        Calendar c = Calendar.getInstance();
        // Setting the day before changing the month is safe because the day is at most 28.
        c.set(Calendar.DAY_OF_MONTH, dayOfMonth + 1);
        //if selected day is before or the same as current day, increase month
        if (dayOfMonth + 1 <= now.get(Calendar.DAY_OF_MONTH)) {
            int month = c.get(Calendar.MONTH);
            int year = c.get(Calendar.YEAR);
            //if current month is the last month of the year, increase year
            if (month == Calendar.getInstance().getActualMaximum(Calendar.MONTH)) {
                year = year + 1;
                month = Calendar.getInstance().getActualMinimum(Calendar.MONTH);
            } else {
                month = month + 1;
            }
            c.set(Calendar.YEAR, year);
            c.set(Calendar.MONTH, month);
        }
        nextDate = (new SimpleDateFormat("yyyy-MM-dd")).format(c.getTime());
        nextEventView.setText(new SimpleDateFormat("dd MMMM yyyy").format(c.getTime()));
    }

    /**
     * Takes a 0-based index into the weekday names; the index plus 1 matches the Calendar
     * DAY_OF_WEEK value, so index 0 stores "1", which is Calendar.SUNDAY.
     */
    private void setDayOfWeek(int dayOfWeek) {
        //set days list based on current locale to list the locale for user.
        //the actual value is the same as number
        final Calendar c = Calendar.getInstance();
        int maxDay = c.getActualMaximum(Calendar.DAY_OF_WEEK);
        final String[] days = new String[maxDay];
        final String[] dayNames = new DateFormatSymbols().getWeekdays();
        for (int i = 0; i < maxDay; i++) {
            days[i] = dayNames[i + 1];
        }

        recurValue = "" + (dayOfWeek + 1);
        // The label is the locale's weekday name while recurValue keeps the number.
        recurTimeView.setText(days[dayOfWeek]);

        GregorianCalendar gc = new GregorianCalendar();
        // Starting from tomorrow means the result is strictly after today; choosing Monday on a
        // Monday gives the following Monday, 7 days ahead. The loop ends within 7 steps.
        gc.add(Calendar.DATE, 1);
        //check and get next day of week by skipping first day
        while(gc.get(Calendar.DAY_OF_WEEK) != dayOfWeek + 1) {
            gc.add(Calendar.DATE, 1);
        }
        nextDate = (new SimpleDateFormat("yyyy-MM-dd")).format(gc.getTime());
        nextEventView.setText(new SimpleDateFormat("dd MMMM yyyy").format(gc.getTime()));
    }

    private void setEveryDay() {
        // Daily recurrence has no specific time, so "-" is both the stored value and the label.
        recurValue = "-";
        recurTimeView.setText(recurValue);

        GregorianCalendar gc = new GregorianCalendar();
        // The first event of a daily item is always tomorrow.
        gc.add(Calendar.DATE, 1);
        nextDate = (new SimpleDateFormat("yyyy-MM-dd")).format(gc.getTime());
        nextEventView.setText(new SimpleDateFormat("dd MMMM yyyy").format(gc.getTime()));
    }

    private void showNumberDialog() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // An earlier number dialog found under the same tag has its dialog dismissed first, so two
        // copies are not left on screen after recreation.
        Fragment dialog = getSupportFragmentManager().findFragmentByTag("tag_fragment_insert_number_dialog");
        if (dialog != null) {
            if (((NumberInputDialog) dialog).getDialog() != null) {
                ((NumberInputDialog) dialog).getDialog().dismiss();
            }
            transaction.remove(dialog);
        }
        transaction.addToBackStack(null);
        Bundle args = new Bundle();
        // The dialog is seeded with the current amount and the account's currency code so editing
        // starts from the existing value.
        args.putDouble("number", amount);
        args.putString("mode", "currency");
        args.putString("currency_code", selectedAccount.getCurrencyCode());
        NumberInputDialog numberInputDialog = new NumberInputDialog();
        numberInputDialog.setArguments(args);
        numberInputDialog.show(getSupportFragmentManager(), "tag_fragment_insert_number_dialog");
        // Set after show so the flag is true whenever the dialog has been opened;
        // onSaveInstanceState persists it.
        showCurrencyDialog = true;
    }

    @Override
    public void onConfirm(NumberInputDialog dialog, double number) {
        amount = number;
        // The amount text always uses the selected account's currency, matching the account
        // picker's re-render.
        amountView.setText(AppUtils.formatAmount(String.valueOf(amount), selectedAccount.getCurrency()));
        showCurrencyDialog = false;
    }

    @Override
    public void onCancel(NumberInputDialog dialog) {
        // Cancelling keeps the previous amount and only clears the flag, so the dialog is not
        // reopened after recreation.
        showCurrencyDialog = false;
    }
}
