/*
 * Builds a RecyclerView of overview cards for one account, where each entry of moduleIds is both
 * the card's id and its view type. calculateSummary walks the account's transactions once and
 * fills the public income, expense and balance totals for all time, the current year, month and
 * day, plus monthly and daily averages. onBindViewHolder then hands each card the subset of those
 * totals it shows. updateModules filters ids through the visibility map and recalculates,
 * refreshAllItems rebinds every position, and id 100 is the configuration card that
 * addConfigModule puts at the top.
 */
package custom.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welrario.dailymoneymanager.R;

import custom.overview.AnnualExpenseModule;
import custom.overview.AnnualIncomeModule;
import custom.overview.BalanceModule;
import custom.overview.BudgetExpenseModule;
import custom.overview.CurrentMonthIncomeModule;
import custom.overview.EmptyViewHolder;
import custom.overview.ExpenseModule;
import custom.overview.IncomeModule;
import custom.overview.TodayBalanceModule;
import custom.overview.YearBalanceModule;
import app.db.DatabaseHelper;
import app.listener.ModuleActionListener;
import model.BaseTransaction;
import model.Transaction;
import model.view.AccountOption;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OverviewAdapter extends RecyclerView.Adapter {
    private Context context;
    /**
     * Ordered ids that getItemViewType returns directly; 0 to 8 map to summary cards and 100 to
     * the configuration card in onCreateViewHolder.
     */
    private List<Integer> moduleIds;
    private AccountOption account;
    private boolean showHidden;
    private DatabaseHelper database;

    /**
     * Keys are the module id times 100 written as a string, for example "500" for module 5; the
     * same map is also passed to every card when it is bound.
     */
    private Map<String, Boolean> moduleVisibility;
    private ModuleActionListener actionListener;

    /**
     * Filled by calculateSummary and read by onBindViewHolder, so they hold zeros until
     * calculateSummary has run.
     */
    public double
            totalBalance, yearBalance, monthBalance, dayBalance,
            avgMonthlyBalance, avgDailyBalance,
            totalIncome, yearIncome, monthIncome, dayIncome,
            avgMonthlyIncome, avgDailyIncome,
            totalExpense, yearExpense, monthExpense, dayExpense,
            avgMonthlyExpense, avgDailyExpense;

    public OverviewAdapter(Context context, List<Integer> moduleIds, AccountOption account, ModuleActionListener actionListener) {
        this.context = context;
        this.account = account;
        this.moduleIds = moduleIds;
        this.database = new DatabaseHelper(context);
        this.actionListener =  actionListener;
        moduleVisibility = new HashMap<>();
        showHidden = false;
    }

    public void setAccount(AccountOption option) {
        this.account = option;
    }

    public void setShowHidden(boolean showHidden) {
        this.showHidden = showHidden;
    }

    public Map<String, Boolean> getModuleVisibility() {
        return moduleVisibility;
    }

    public void setModuleVisibility(Map<String, Boolean> moduleVisibility) {
        this.moduleVisibility = moduleVisibility;
    }

    public void calculateSummary() {
        // Every total is reset first because the visitor below only adds to them, so a second call
        // would otherwise double the sums.
        totalBalance = yearBalance = monthBalance = dayBalance =
                avgMonthlyBalance = avgDailyBalance =
                totalIncome = yearIncome = monthIncome = dayIncome =
                avgMonthlyIncome = avgDailyIncome =
                totalExpense = yearExpense = monthExpense = dayExpense =
                avgMonthlyExpense = avgDailyExpense =
                        0;

        final int currentDay = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        final int currentMonth = Calendar.getInstance().get(Calendar.MONTH);
        final int currentYear = Calendar.getInstance().get(Calendar.YEAR);

        // Length of the current month, for example 30 in June or 28 or 29 in February, used as the
        // divisor of the daily averages.
        final int daysPerMonth = Calendar.getInstance().getActualMaximum(Calendar.DAY_OF_MONTH);

        // Earliest month of the current year and earliest day of the current month that have an amount
        final Map<Integer, Integer> openMonth = new HashMap<>();
        // Start values above any real one: 12 is one past December in zero-based months and 31 is
        // the largest possible day.
        openMonth.put(Calendar.MONTH, 12);
        openMonth.put(Calendar.DAY_OF_MONTH, 31);

        database.forEachTransaction(account.getId(), 0, "Expense and Income", "", new DatabaseHelper.RecordVisitor() {
            @Override
            public void visit(BaseTransaction o) {
                Transaction transaction = (Transaction)o;
                // Dates are split on "-" into year, month and day, and the month is shifted to
                // zero-based so it compares with Calendar.MONTH; a month part of 03 becomes 2.
                int year = Integer.parseInt(transaction.getDate().split("-")[0]);
                int month = Integer.parseInt(transaction.getDate().split("-")[1]) - 1;
                int day = Integer.parseInt(transaction.getDate().split("-")[2]);

                // A transfer counts as income when it goes to this account and as expense when it
                // comes from it, so one with both ends on this account counts as both. Types other
                // than income, expense and transfer add nothing to either side.
                double income = transaction.getType().equals("income") || (transaction.getType().equals("transfer") && transaction.getTransferTo() == account.getId()) ?
                        transaction.getAmount() : 0;
                double expense = transaction.getType().equals("expense") || (transaction.getType().equals("transfer") && transaction.getTransferFrom() == account.getId()) ?
                        transaction.getAmount() : 0;

                // Transactions with no amount still pass through the totals as zero, but hasAmount
                // keeps them from lowering the earliest month or day.
                boolean hasAmount = income > 0 || expense > 0;

                totalIncome += income;
                totalExpense += expense;

                if (currentYear == year) {
                    yearIncome += income;
                    yearExpense += expense;
                    // Keeps the smallest zero-based month of the current year that has an amount.
                    openMonth.put(Calendar.MONTH, month < openMonth.get(Calendar.MONTH) && hasAmount ? month : openMonth.get(Calendar.MONTH));
                    if (currentMonth == month) {
                        monthIncome += income;
                        monthExpense += expense;
                        openMonth.put(Calendar.DAY_OF_MONTH, day < openMonth.get(Calendar.DAY_OF_MONTH) && hasAmount ? day : openMonth.get(Calendar.DAY_OF_MONTH));
                        if (currentDay == day) {
                            dayIncome += income;
                            dayExpense += expense;
                        }
                    }
                }
            }
        });
        // If the current year had no amounts the month is still 12 and becomes 0 here, so the
        // monthly averages divide by the months since January.
        openMonth.put(Calendar.MONTH, openMonth.get(Calendar.MONTH) % 12);
        totalBalance = totalIncome - totalExpense;

        yearBalance = yearIncome - yearExpense;
        monthBalance = monthIncome - monthExpense;
        dayBalance = dayIncome - dayExpense;

        // Divides by the months from the earliest month with an amount through the current one,
        // inclusive: earliest month 2 and current month 5 give 5 - 2 + 1 = 4 months.
        avgMonthlyIncome = yearIncome / (currentMonth - openMonth.get(Calendar.MONTH) + 1);
        avgMonthlyExpense = yearExpense / (currentMonth - openMonth.get(Calendar.MONTH) + 1);
        avgMonthlyBalance = yearBalance / (currentMonth - openMonth.get(Calendar.MONTH) + 1);

        // Daily averages spread the month's totals over every day of the month, not only the days
        // so far: 300 of income in a 30-day month gives 10.
        avgDailyIncome = monthIncome / daysPerMonth;
        avgDailyExpense = monthExpense / daysPerMonth;
        avgDailyBalance = monthBalance / daysPerMonth;
    }

    public void addConfigModule() {
        // The first id is read before inserting, so the list must not be empty; the check keeps
        // the configuration card from being added twice.
        if (moduleIds.get(0) != 100) {
            moduleIds.add(0, 100);
            this.notifyItemInserted(0);
        }
    }

    public void updateModules(List<Integer> moduleIds) {
        this.moduleIds.clear();
        for (Integer id : moduleIds) {
            // With showHidden set, every id is kept, hidden ones included.
            if (isModuleVisible(id) || showHidden) {
                this.moduleIds.add(id);
            }
        }
        // Only the totals are recalculated here; no change notification is sent to the
        // RecyclerView.
        calculateSummary();
    }

    public void refreshAllItems() {
        // Each position is rebound through onBindViewHolder, which reads the current totals and
        // visibility map.
        for (int i = 0; i < getItemCount(); i++) {
            this.notifyItemChanged(i);
        }
    }

    public boolean isModuleVisible(int moduleId) {
        String key = "" + (moduleId * 100 + 0);
        // Modules 2, 5 and 8 are shown unless configured otherwise
        return moduleVisibility.containsKey(key) ? moduleVisibility.get(key) :
                (moduleId == 2 || moduleId == 5 ||
                moduleId == 8);
    }

    @Override
    public int getItemViewType(int position) {
        return moduleIds.get(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // All summary cards share one container layout and differ only in the holder class that
        // fills it.
        View v = inflater.inflate(R.layout.layout_overview_module_container, null);
        switch (viewType) {
            case 0:
                holder = new TodayBalanceModule(v);
                break;
            case 1:
                holder = new BalanceModule(v);
                break;
            case 2:
                holder = new YearBalanceModule(v);
                break;
            case 3:
                holder = new CurrentMonthIncomeModule(v);
                break;
            case 4:
                holder = new IncomeModule(v);
                break;
            case 5:
                holder = new AnnualIncomeModule(v);
                break;
            case 6:
                holder = new BudgetExpenseModule(v);
                break;
            case 7:
                holder = new ExpenseModule(v);
                break;
            case 8:
                holder = new AnnualExpenseModule(v);
                break;
            case 100:
                v = inflater.inflate(R.layout.layout_overview_config, null);
                holder = new EmptyViewHolder(v);
                break;
            default:
                // Unknown ids get a bare View so the list can still create a holder for them.
                holder = new EmptyViewHolder(new View(context));
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The type is looked up again from the position; it matches the holder because the type is
        // the module id stored at that position.
        int viewType = getItemViewType(position);
        switch (viewType) {
            case 0:
                ((TodayBalanceModule)holder).setData(moduleVisibility, showHidden, account, monthBalance, dayBalance, avgDailyBalance);
                break;
            case 1:
                ((BalanceModule)holder).setData(moduleVisibility, showHidden, account, yearBalance, monthBalance, avgMonthlyBalance, dayBalance, avgDailyBalance);
                break;
            case 2:
                ((YearBalanceModule)holder).setData(moduleVisibility, showHidden, account, totalBalance, yearBalance, monthBalance, avgMonthlyBalance, dayBalance, avgDailyBalance);
                break;
            case 3:
                ((CurrentMonthIncomeModule)holder).configureCurrentMonth(actionListener, moduleVisibility, showHidden, account, monthIncome, dayIncome, avgDailyIncome);
                break;
            case 4:
                ((IncomeModule)holder).configureIncome(moduleVisibility, showHidden, account, yearIncome, monthIncome, avgMonthlyIncome, dayIncome, avgDailyIncome);
                break;
            case 5:
                ((AnnualIncomeModule)holder).configureAnnualIncome(moduleVisibility, showHidden, account, totalIncome, yearIncome, monthIncome, avgMonthlyIncome, dayIncome, avgDailyIncome);
                break;
            case 6:
                ((BudgetExpenseModule)holder).setData(actionListener, moduleVisibility, showHidden, account, monthExpense, dayExpense, avgDailyExpense);
                break;
            case 7:
                ((ExpenseModule)holder).setData(moduleVisibility, showHidden, account, yearExpense, monthExpense, avgMonthlyExpense, dayExpense, avgDailyExpense);
                break;
            case 8:
                ((AnnualExpenseModule) holder).configureAnnualExpense(moduleVisibility, showHidden, account, totalExpense, yearExpense, monthExpense, avgMonthlyExpense, dayExpense, avgDailyExpense);
                break;
            // Id 100 and unknown ids reach this branch and are left unbound.
            default: return;
        }
    }

    @Override
    public int getItemCount() {
        return moduleIds.size();
    }
}
