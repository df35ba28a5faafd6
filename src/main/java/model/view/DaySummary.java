/*
 * Totals a list of full Transaction rows for the organizer. getTotalIncome and getTotalExpense
 * each scan the list once by type, and getTotal subtracts one from the other, so it walks the list
 * twice. The list is the one passed to setRecords, not a copy, so changes made to it show up in
 * the next total.
 */
package model.view;

import java.util.ArrayList;
import java.util.List;

import model.Transaction;

/**
 * The records of one month (from groupRecordsByMonth, day 1) or of one day. Amounts are stored
 * positive; the totals sign them the way DatabaseHelper's general_amount does: income counts in,
 * expense counts out, and a transfer counts out when it leaves the organizer account, in when it
 * arrives there, and not at all otherwise (so never for a currency group, organizer id 0 or
 * below).
 */
public class DaySummary extends DailyRecordGroup {

    private List<Transaction> records = new ArrayList<Transaction>();

    public DaySummary() {
    }

    @Override
    public List<Transaction> getRecords() {
        return records;
    }

    public void setRecords(List<Transaction> records) {
        this.records = records;
    }

    /**
     * Income records plus transfers into the organizer account.
     */
    @Override
    public double getTotalIncome() {
        double total = 0;
        for (Transaction record : records) {
            // Example with organizer 3 and the records income 20, expense 5, a transfer of 50 from
            // 3 to 5, and a transfer of 10 from 5 to 3: income is 20 + 10 = 30. A record with a
            // null type throws here.
            if (record.getType().equals("income")
                    || (record.getType().equals("transfer") && record.getTransferTo() == getOrganizerId())) {
                total += record.getAmount();
            }
        }
        return total;
    }

    /**
     * Expense records plus transfers out of the organizer account, as a positive amount.
     */
    @Override
    public double getTotalExpense() {
        double total = 0;
        for (Transaction record : records) {
            if (record.getType().equals("expense")
                    || (record.getType().equals("transfer") && record.getTransferFrom() == getOrganizerId())) {
                total += record.getAmount();
            }
        }
        return total;
    }

    /**
     * getTotalIncome() minus getTotalExpense(); equals the day's sum that groupAmountsByDay gives.
     */
    @Override
    public double getTotal() {
        return getTotalIncome() - getTotalExpense();
    }
}
