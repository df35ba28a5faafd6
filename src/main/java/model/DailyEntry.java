/*
 * A row holding one day's sum. getKind returns 1, which sets it apart from a single Transaction
 * (0).
 */
package model;

/**
 * The signed sum of one day's records, seen from the account the history was built for.
 */
public class DailyEntry extends BaseTransaction {

    public DailyEntry() {
    }

    @Override
    public int getKind() {
        return 1;
    }
}
