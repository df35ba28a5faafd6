// Stand-in for the Play billing service's result (the service can't be had here): whether a
// billing step succeeded.
package billing;

public class BillingResult {
    private final boolean success;

    public BillingResult(boolean success) {
        this.success = success;
    }

    public boolean isSuccess() {
        return success;
    }
}
