/*
 * A budget amount tied to an account id. Unlike the other row classes, it is not Serializable.
 */
package model;

/**
 * One row of the budgets table. An account id of 0 or below stands for all accounts of one
 * currency, with the budget summed over them.
 */
public class Budget {

    private int id;
    private double budget;
    /**
     * Read with the same rule as AccountOption's id: above 0 is one account, 0 or below is a
     * currency group.
     */
    private int accountId;

    public Budget() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public double getBudget() {
        return budget;
    }

    public void setBudget(double budget) {
        this.budget = budget;
    }

    public int getAccountId() {
        return accountId;
    }

    public void setAccountId(int accountId) {
        this.accountId = accountId;
    }
}
