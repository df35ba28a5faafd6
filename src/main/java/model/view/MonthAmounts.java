/*
 * Totals one month of DailyEntry sums by sign alone. A positive day adds to income, a negative day
 * adds to expense, and a day of exactly 0 adds to neither, so getTotal always equals income minus
 * expense. Example: the days +40, -15, 0 and -5 give income 40, expense 20 and total 20.
 */
package model.view;

import java.util.ArrayList;
import java.util.List;

import model.DailyEntry;

/**
 * One month of daily sums (from groupAmountsByDay). Each entry is already signed from the side of
 * the account the history was queried for, so a positive day counts as income and a negative day
 * as expense.
 */
public class MonthAmounts extends DailyRecordGroup {

    /**
     * The list passed to setEntries is kept as it is, not copied.
     */
    private List<DailyEntry> entries = new ArrayList<DailyEntry>();

    public MonthAmounts() {
    }

    @Override
    public List<DailyEntry> getRecords() {
        return entries;
    }

    public void setEntries(List<DailyEntry> entries) {
        this.entries = entries;
    }

    /**
     * Sum of the positive days.
     */
    @Override
    public double getTotalIncome() {
        double total = 0;
        for (DailyEntry entry : entries) {
            // A day's net sum hides its parts: a day with 30 income and 50 expense shows only as
            // 20 expense. So these totals can differ from DaySummary's totals over the same
            // records.
            if (entry.getAmount() > 0) {
                total += entry.getAmount();
            }
        }
        return total;
    }

    /**
     * Sum of the negative days, as a positive amount.
     */
    @Override
    public double getTotalExpense() {
        double total = 0;
        for (DailyEntry entry : entries) {
            if (entry.getAmount() < 0) {
                // Subtracting a negative amount adds its size: a day of -15 adds 15 to total.
                total -= entry.getAmount();
            }
        }
        return total;
    }

    /**
     * Sum of all days.
     */
    @Override
    public double getTotal() {
        double total = 0;
        for (DailyEntry entry : entries) {
            total += entry.getAmount();
        }
        return total;
    }
}
