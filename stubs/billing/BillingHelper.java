// Stand-in for the Play billing service (the store can't be had here): it answers unpaid. Setup
// succeeds, nothing is owned, every purchase attempt ends unsuccessful. Only a test's own call to
// setOwnedForTest marks a purchase owned.
package billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class BillingHelper {

    public interface Listener {
        void onResult(BillingResult result);
    }

    /** No request pending. */
    private static final int NO_REQUEST = -1;

    /** What the store account owns; process-wide, as the account is. */
    private static final Set<String> OWNED = new HashSet<>();

    private final Context context;
    private final List<Listener> listeners = new ArrayList<>();
    private int pendingRequestCode = NO_REQUEST;

    public BillingHelper(Context context) {
        this.context = context;
    }

    /** Setup always succeeds; the listener is called at once. */
    public void startSetup(Listener setupListener) {
        if (setupListener != null)
            setupListener.onResult(new BillingResult(true));
    }

    public boolean isOwned(String sku) {
        synchronized (OWNED) {
            return OWNED.contains(sku);
        }
    }

    /**
     * There is no store to buy from: the request code is remembered and every added listener is
     * told the purchase did not succeed.
     */
    public void launchPurchase(Activity activity, String sku, int requestCode) {
        pendingRequestCode = requestCode;
        BillingResult result = new BillingResult(false);
        for (Listener listener : new ArrayList<>(listeners))
            listener.onResult(result);
    }

    /** Consumes only the result of the purchase launched last; any other request code is not ours. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (pendingRequestCode == NO_REQUEST || requestCode != pendingRequestCode)
            return false;
        pendingRequestCode = NO_REQUEST;
        return true;
    }

    public void addListener(Listener listener) {
        if (listener != null)
            listeners.add(listener);
    }

    public void dispose() {
        listeners.clear();
        pendingRequestCode = NO_REQUEST;
    }

    /** For tests only: marks sku owned, as a completed purchase would; null clears every purchase. */
    public static void setOwnedForTest(String sku) {
        synchronized (OWNED) {
            if (sku == null)
                OWNED.clear();
            else
                OWNED.add(sku);
        }
    }
}
