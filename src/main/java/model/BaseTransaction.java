/*
 * Shared base for the rows of a history list: id, date and amount. getKind is fixed by each
 * subclass, 0 for Transaction and 1 for DailyEntry, and code can branch on it to tell the two
 * apart.
 */
package model;

import java.io.Serializable;

/**
 * A row of a history list: a single record (kind 0) or the sum of one day (any other kind). The
 * date is "yyyy-MM-dd".
 */
public abstract class BaseTransaction implements Serializable {

    private int id;
    private String date;
    /**
     * Its meaning depends on the subclass: always positive for a Transaction, signed for a
     * DailyEntry.
     */
    private double amount;

    public abstract int getKind();

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }
}
