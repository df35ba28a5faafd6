/*
 * A serializable repeating record: name, category, account and value, how often it repeats, the
 * next date it falls due, and an on/off status.
 */
package model;

import java.io.Serializable;

/**
 * One row of the recurrings table. The periode is "year", "month", "week" or "day" and the next
 * event is a "yyyy-MM-dd" date.
 */
public class RecurringItem implements Serializable {

    private int id;
    private String name;
    private int categoryId;
    /**
     * A double, unlike Item's price, which is stored as text.
     */
    private double value;
    /**
     * The unit of repetition, compared as text, so its spelling must match exactly.
     * periodeSpecific and recurTime refine it.
     */
    private String periode;
    private int periodeSpecific;
    private String recurTime;
    /**
     * Kept as "yyyy-MM-dd" text. In that format string order matches date order, so two next
     * events can be compared or sorted as plain strings.
     */
    private String nextEvent;
    private boolean status;
    private int accountId;

    public RecurringItem() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public double getValue() {
        return value;
    }

    public void setValue(double value) {
        this.value = value;
    }

    public String getPeriode() {
        return periode;
    }

    public void setPeriode(String periode) {
        this.periode = periode;
    }

    public int getPeriodeSpecific() {
        return periodeSpecific;
    }

    public void setPeriodeSpecific(int periodeSpecific) {
        this.periodeSpecific = periodeSpecific;
    }

    public String getRecurTime() {
        return recurTime;
    }

    public void setRecurTime(String recurTime) {
        this.recurTime = recurTime;
    }

    public String getNextEvent() {
        return nextEvent;
    }

    public void setNextEvent(String nextEvent) {
        this.nextEvent = nextEvent;
    }

    public boolean getStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public int getAccountId() {
        return accountId;
    }

    public void setAccountId(int accountId) {
        this.accountId = accountId;
    }
}
