/*
 * Shows the current account's monthly budget as a number and a pie chart of this month's spending
 * against it, and lets the user edit the budget. onResume loads the budget into budgetAmount,
 * wires the amount and chart listeners and calls updateChart. Tapping the amount leads to
 * openInsertDialog, either directly or after an account list when the current account id is zero
 * or less. The NumberInputDialog reports back through onActivityResult under request code 1212,
 * which saves the budget, adjusts budgetAmount and redraws. selectedAccount carries the chosen
 * account from the dialog launch to that result.
 */
package custom.analytic.fragments;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.welrario.dailymoneymanager.MainActivity;
import com.welrario.dailymoneymanager.R;

import custom.fragments.BaseFragment;
import custom.dialog.ListDialogFragment;
import custom.dialog.NumberInputDialog;
import custom.views.CPieChart;

import model.Account;
import model.Budget;
import model.view.AccountOption;
import app.util.AppUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class BudgetFragment extends BaseFragment {
    private TextView amountView;
    private TextView accountView;

    private TextView noDataView;

    private CPieChart chartView;

    /**
     * Budget total shown and charted; it can be the sum over several accounts, and zero means
     * there is no budget, which hides the chart.
     */
    private double budgetAmount;

    /**
     * Set in openInsertDialog and read in onActivityResult, so the dialog result is saved against
     * the account chosen when the dialog was opened.
     */
    private Account selectedAccount;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.fragment_budget_management, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        amountView = (TextView) view.findViewById(R.id.amount_tv);
        accountView = (TextView) view.findViewById(R.id.account_tv);
        noDataView = (TextView) view.findViewById(R.id.no_data_tv);

        chartView = (CPieChart) view.findViewById(R.id.budget_pc);
    }

    @Override
    public void onResume() {
        super.onResume();

        // All loading lives in onResume so that onValueChanged can reload the screen by calling it
        // again; a missing budget leaves the amount at 0.
        Budget budget = dataLoader.getBudget(currentAccount.getId());
        budgetAmount = 0;

        if (budget != null) {
            budgetAmount = budget.getBudget();
        }

        amountView.setText(AppUtils.formatAmount("" + budgetAmount, currentAccount.getCurrency()));
        amountView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An id of zero or less takes the list path, which offers every account sharing
                // the current currency code; a positive id edits that one account directly.
                if (currentAccount.getId() <= 0) {
                    String where = "select * from accounts where currency_code='" + currentAccount.getCurrencyCode() + "'";
                    final List<Account> accounts = dataLoader.queryAccounts(where);

                    List<String> leftTextList = new ArrayList<>();
                    List<String> rightTextList = new ArrayList<>();

                    for (Account account : accounts) {
                        leftTextList.add(account.getName());

                        // Each row pairs an account name with its own budget, or 0 when none is
                        // stored, so both lists stay index-aligned with accounts.
                        Budget accountBudget = dataLoader.getBudget(account.getId());
                        double amount = 0;

                        if (accountBudget != null) {
                            amount = accountBudget.getBudget();
                        }

                        rightTextList.add(AppUtils.formatAmount("" + amount, account.getCurrency()));
                    }

                    Bundle args = new Bundle();
                    args.putString("title", getResources().getString(R.string.title_select_account));
                    args.putStringArray("left_array", leftTextList.toArray(new String[0]));
                    args.putStringArray("right_array", rightTextList.toArray(new String[0]));
                    args.putInt("selected_position", 0);

                    final ListDialogFragment fragment = new ListDialogFragment();
                    fragment.setListener(new ListDialogFragment.ListItemListener() {
                        @Override
                        public void onItemClick(ListDialogFragment fragment, int position) {
                            // The list position maps straight back into accounts because both
                            // string arrays were built in the same loop order.
                            openInsertDialog(accounts.get(position));
                            fragment.getDialog().dismiss();
                        }
                    });
                    fragment.setArguments(args);
                    fragment.show(getActivity().getSupportFragmentManager(), "tag_fragment_list_dialog");
                } else {
                    Account account = dataLoader.getAccount(currentAccount.getId());

                    openInsertDialog(account);
                }
            }
        });

        // A positive option id shows the plain name; otherwise the currency code is appended to
        // the label.
        AccountOption accountOption = dataLoader.getAccountOption(currentAccount.getId());
        if (accountOption.getId() > 0) {
            accountView.setText(accountOption.getName());
        } else {
            accountView.setText(accountOption.getName() + " - " + accountOption.getCurrencyCode());
        }
        accountView.setBackgroundColor(Color.parseColor(accountOption.getColor()));

        // The flag is read under this preference key and stored as multipleAccounts; when it is
        // false the account label is hidden.
        boolean multipleAccounts = getMainActivity().getAppPreferences().getBoolean("prefkey_no_account_management",false);

        if(!multipleAccounts) {
            accountView.setVisibility(View.GONE);
        }


        // Configure PieChart
        chartView.setHoleColor(ContextCompat.getColor(getActivity(), R.color.color_default_activity_background));
        chartView.setHoleRadius(60);
        chartView.setDescription("");
        chartView.setNoDataText(getResources().getString(R.string.label_no_budget));
        chartView.setInfoColor(Color.BLACK);

        chartView.setDrawCenterText(true);
        chartView.setDrawHoleEnabled(true);
        chartView.setRotationAngle(0);

        chartView.setRotationEnabled(true);
        // With percent values on, slices are drawn as shares of the total: a 500 budget with 200
        // spent gives 60 and 40.
        chartView.setUsePercentValues(true);

        chartView.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry entry, int i, Highlight highlight) {
                // Selecting a slice puts its raw amount in the center; onNothingSelected clears
                // the text again.
                chartView.setCenterText(AppUtils.formatAmount("" + entry.getVal(), currentAccount.getCurrency()));
            }

            @Override
            public void onNothingSelected() {
                chartView.setCenterText("");
            }
        });

        // Dividing the pixel dimension by scaledDensity converts it back to the scaled units the
        // chart's text size expects.
        chartView.setCenterTextSize(getResources().getDimension(R.dimen.font18) / getActivity().getResources().getDisplayMetrics().scaledDensity);

        // Runs after the chart is configured so the data is applied to the styled chart.
        updateChart();

        // showcase
        if (!((MainActivity) getActivity()).getAppPreferences().getBoolean("prefkey_showcase_first_budget", false)) {
            // The tutorial overlay is posted 250 ms later on this thread's handler, and only while
            // the first-budget preference flag is still false.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    ShowcaseView showcaseView = new ShowcaseView.Builder(getActivity())
                            .setTarget(new com.github.amlcurran.showcaseview.targets.ViewTarget(R.id.amount_tv, getActivity()))
                            .setContentTitle(R.string.title_set_budget)
                            .setContentText(R.string.description_set_budget)
                            .setStyle(R.style.AppTheme_Animation_ShowcaseView)
                            .hideOnTouchOutside().build();

                    // The same preference key is handed over here, so the check above and this
                    // call share one flag.
                    AppUtils.runFirstTimeOnce(getActivity(), showcaseView, "prefkey_showcase_first_budget");
                }
            }, 250);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Any configuration change hands control to the main activity's showBudget.
        getMainActivity().showBudget();
    }

    private void updateChart() {
        // A budget of exactly zero shows the empty message instead of a chart; any other amount,
        // negative included, is charted.
        if (budgetAmount == 0) {
            // Show no budget
            noDataView.setVisibility(View.VISIBLE);
            chartView.setVisibility(View.GONE);
        }
        else {
            noDataView.setVisibility(View.GONE);
            chartView.setVisibility(View.VISIBLE);

            double overhead = 0;

            // Calendar.MONTH is zero-based and is passed as it is; the loop below asks for days 1
            // to the month's last day.
            int month = Calendar.getInstance().get(Calendar.MONTH);
            int year = Calendar.getInstance().get(Calendar.YEAR);
            int daysInMonth = Calendar.getInstance().getActualMaximum(Calendar.DAY_OF_MONTH);
            SparseArray<Double> overheads;
            // The sparse array is keyed by day of month; days with no entry are skipped rather
            // than counted as zero.
            overheads = dataLoader.getDayAmounts(year, month, false, ((MainActivity)getActivity()).getCurrentAccountId());

            for (int i = 0; i < daysInMonth; i++) {
                if (overheads.get((i + 1)) != null)
                    overhead = overheads.get((i + 1)) + overhead;
            }

            ArrayList<String> xVals = new ArrayList<>();
            // Labels must follow the same comparison that createChartDataSet uses to order its
            // entries, so index 0 and 1 match their text.
            if (overhead <= budgetAmount) {
                xVals.add(getResources().getString(R.string.label_left));
                xVals.add(getResources().getString(R.string.label_used));
            }
            else {
                xVals.add(getResources().getString(R.string.label_overhead));
                xVals.add(getResources().getString(R.string.label_budget));
            }

            // createChartDataSet recomputes the month's spending itself, so this overhead is used
            // only to choose the labels.
            PieData data = new PieData(xVals, createChartDataSet());

            chartView.setCenterText("");

            data.setValueTextSize(getResources().getDimension(R.dimen.font14) / getActivity().getResources().getDisplayMetrics().scaledDensity);
            data.setValueTextColor(Color.WHITE);
            data.setValueTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

            data.setValueFormatter(new ValueFormatter() {
                @Override
                public String getFormattedValue(float value, Entry entry, int i, ViewPortHandler viewPortHandler) {
                    // Values arrive as percentages because of setUsePercentValues, so 60 is shown
                    // as 60.00 with a percent sign, formatted in the US locale.
                    return String.format(Locale.US,"%.2f", value) + " %";
                }
            });

            chartView.setData(data);
            chartView.animateXY(1500, 1500);
        }

        // Runs in both branches, so the legend is hidden whether or not data is set.
        chartView.getLegend().setEnabled(false);
    }

    private PieDataSet createChartDataSet() {
        ArrayList<Entry> entries = new ArrayList<Entry>();

        double overhead = 0;
        int month = Calendar.getInstance().get(Calendar.MONTH);
        int year = Calendar.getInstance().get(Calendar.YEAR);
        int daysInMonth = Calendar.getInstance().getActualMaximum(Calendar.DAY_OF_MONTH);
        SparseArray<Double> overheads;

        // Same query and day loop as in updateChart; both must stay in step or the labels and
        // slices disagree.
        overheads = dataLoader.getDayAmounts(year, month, false, ((MainActivity)getActivity()).getCurrentAccountId());

        for (int i = 0; i < daysInMonth; i++) {
            if (overheads.get((i + 1)) != null)
                overhead = overheads.get((i + 1)) + overhead;
        }

        // Under budget gives slices of remaining and spent: budget 500 and spent 200 give 300 and
        // 200. Over budget gives the excess and the budget: spent 700 gives 200 and 500.
        if(overhead <= budgetAmount) {
            entries.add(new Entry((float)(budgetAmount - overhead), 0));
            entries.add(new Entry((float)overhead, 1));
        }
        else {
            entries.add(new Entry((float)(overhead - budgetAmount), 0));
            entries.add(new Entry((float)budgetAmount, 1));
        }

        PieDataSet dataSet = new PieDataSet(entries, "");

        ArrayList<Integer> colors = new ArrayList<>();
        // The first slice's color depends on the same under or over comparison; the second slice
        // always gets the last color in the list.
        if(overhead <= budgetAmount)
            colors.add(Color.parseColor("#aeaeae"));
        else
            colors.add(Color.parseColor("#333333"));

        colors.add(Color.parseColor("#666666"));

        dataSet.setColors(colors);
        dataSet.setSliceSpace(3);

        return dataSet;
    }

    private void openInsertDialog(Account account) {
        // Stored before the dialog opens so onActivityResult knows which account the entered
        // number belongs to.
        selectedAccount = account;

        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();

        // An earlier number dialog under the same tag is dismissed and removed before a new one is
        // shown.
        Fragment prev = getActivity().getSupportFragmentManager().findFragmentByTag("tag_fragment_insert_number_dialog");

        if (prev != null) {
            if (((NumberInputDialog)prev).getDialog() != null)
            {
                ((NumberInputDialog)prev).getDialog().dismiss();
            }
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        // The dialog opens pre-filled with the account's stored budget, or 0 when it has none.
        Budget budget = dataLoader.getBudget(selectedAccount.getId());

        double amount = 0;
        if (budget != null) {
            amount = budget.getBudget();
        }

        Bundle args = new Bundle();
        args.putDouble("number", amount);
        args.putString("mode", "currency");
        // The currency comes from the current account; in the list path the accounts were filtered
        // by that currency code, so it matches the selected account.
        args.putString("currency_code", currentAccount.getCurrencyCode());
        args.putBoolean("from_fragment", true);

        NumberInputDialog fragment = new NumberInputDialog();
        fragment.setArguments(args);
        // Request code 1212 is what onActivityResult switches on to find this dialog's result.
        fragment.setTargetFragment(this, 1212);
        fragment.show(getActivity().getSupportFragmentManager(), "tag_fragment_insert_number_dialog");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1212:
                if (resultCode == Activity.RESULT_OK) {
                    // A missing extra reads as 0, which is saved as a zero budget.
                    double newBudgetAmount = data.getDoubleExtra("parsed_number", 0);

                    Budget budget = dataLoader.getBudget(selectedAccount.getId());

                    // An existing row is updated by its id; otherwise a new budget row is inserted
                    // for the selected account.
                    if (budget != null) {
                        Budget newBudget = new Budget();
                        newBudget.setId(budget.getId());
                        newBudget.setBudget(newBudgetAmount);
                        newBudget.setAccountId(selectedAccount.getId());
                        dataLoader.updateBudget(newBudget);

                        // Swaps the account's old budget out of the total: total 300 with an old
                        // 100 and a new 150 becomes 300 - 100 + 150 = 350.
                        budgetAmount = newBudgetAmount + (budgetAmount - budget.getBudget());
                    } else {
                        Budget newBudget = new Budget();
                        newBudget.setBudget(newBudgetAmount);
                        newBudget.setAccountId(selectedAccount.getId());
                        dataLoader.insertBudget(newBudget);

                        // With no earlier budget the new amount is simply added: total 300 plus 50
                        // gives 350.
                        budgetAmount = newBudgetAmount + budgetAmount;
                    }

                    // The amount label and chart are refreshed from the adjusted total without
                    // reloading from storage.
                    amountView.setText(AppUtils.formatAmount("" + budgetAmount, currentAccount.getCurrency()));

                    updateChart();
                }

                break;
        }
    }

    @Override
    public void onValueChanged(int value) {
        super.onValueChanged(value);

        // Reuses onResume to reload the budget, labels and chart for the changed value.
        onResume();
    }
}
