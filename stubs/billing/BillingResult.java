// Stand-in for the Play billing service's result (the service can't be had here): whether a
// billing step succeeded, and a message saying why.
package billing;

public class BillingResult {
    private final boolean success;
    private final String message;

    public BillingResult(boolean success, String message) {
        this.success = success;
        this.message = message;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }
}
