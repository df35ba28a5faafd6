/*
 * Base for one section of the history: its date, a collapsed flag and the organizer id. Subclasses
 * supply the rows and the three totals. DaySummary works its totals out from single records by
 * type, and MonthAmounts from daily sums that are already signed, so callers can show either kind
 * the same way.
 */
package model.view;

import java.util.List;

import model.BaseTransaction;

/**
 * One month (or one day) of history rows with its totals. The month is 1-based. The organizer id
 * is the account (above 0) or currency group (0 or below) the group is seen from; transfers are
 * signed from its side.
 */
public abstract class DailyRecordGroup {

    private int day;
    /**
     * 1-based, so January is 1. Calendar.MONTH values need 1 added before they are stored here.
     */
    private int month;
    private int year;
    /**
     * Starts as true, so a new group reads as collapsed until setCollapsed(false) is called.
     */
    private boolean collapsed = true;
    private int organizerId;

    /**
     * The wildcard lets DaySummary return List<Transaction> and MonthAmounts return
     * List<DailyEntry>.
     */
    public abstract List<? extends BaseTransaction> getRecords();

    /**
     * Income plus expense plus transfers, each signed from the organizer's side.
     */
    public abstract double getTotal();

    /**
     * Money in, as a positive amount.
     */
    public abstract double getTotalIncome();

    /**
     * Money out, as a positive amount.
     */
    public abstract double getTotalExpense();

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public boolean isCollapsed() {
        return collapsed;
    }

    public void setCollapsed(boolean collapsed) {
        this.collapsed = collapsed;
    }

    public int getOrganizerId() {
        return organizerId;
    }

    public void setOrganizerId(int organizerId) {
        this.organizerId = organizerId;
    }
}
