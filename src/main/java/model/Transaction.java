/*
 * A single record row, with getKind 0, that adds note, category, type and account fields to
 * BaseTransaction's id, date and positive amount. DaySummary sums these rows by type, and it
 * matches the transfer ids against its organizer id to decide which side a transfer counts on.
 */
package model;

/**
 * One row of the records table. The amount is positive; the type ("expense", "income" or
 * "transfer") gives the sign. A transfer names its two accounts in transferFrom and transferTo
 * (the columns transfer_from and transfer_to); a transfer's account id and another record's
 * transfer ids stay 0.
 */
public class Transaction extends BaseTransaction {

    private String note;
    private int categoryId;
    /**
     * Must not be null, because DaySummary calls equals on it.
     */
    private String type;
    private int accountId;
    /**
     * Example: a transfer of 50 from account 3 to account 5 counts as 50 expense in a group
     * organized by 3, 50 income in a group organized by 5, and nothing in a currency group.
     */
    private int transferFrom;
    private int transferTo;

    public Transaction() {
    }

    @Override
    public int getKind() {
        return 0;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getAccountId() {
        return accountId;
    }

    public void setAccountId(int accountId) {
        this.accountId = accountId;
    }

    public int getTransferFrom() {
        return transferFrom;
    }

    public void setTransferFrom(int transferFrom) {
        this.transferFrom = transferFrom;
    }

    public int getTransferTo() {
        return transferTo;
    }

    public void setTransferTo(int transferTo) {
        this.transferTo = transferTo;
    }
}
