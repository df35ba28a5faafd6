/*
 * Wraps a BillingHelper that lives from startSetup until dispose. startSetup registers a purchase
 * listener and then starts setup. When setup calls back, the helper is published through billing,
 * and billing gates both buyPremium and getBilling. Either listener that finds the premium SKU
 * owned writes the preference flag. isPremium only reads that flag, so dispose leaves the premium
 * status as it was.
 */
package app.core;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import billing.BillingHelper;
import billing.BillingResult;

/**
 * The premium purchase over the billing helper. The purchase is recorded in the default
 * preferences as "prefkey_buy_premium", which is what the premium pages check; this class is the
 * only place a purchase sets it. The flag is recorded when the store reports the premium item
 * owned, at setup (which also restores it after a reset) or after a purchase.
 */
public class PremiumManager {
    public static final String SKU_PREMIUM = "premium";

    // Request code of the purchase flow; the helper claims the activity result carrying it.
    private static final int REQUEST_CODE_PREMIUM = 10001;

    private Activity activity;
    private SharedPreferences preferences;
    private BillingHelper helper;
    /**
     * The same object as helper, but assigned only once setup has called back. It is null before
     * that and after dispose.
     */
    private BillingHelper billing;

    public PremiumManager(Activity activity) {
        this.activity = activity;
        this.preferences = PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext());
    }

    public void startSetup() {
        helper = new BillingHelper(activity);

        // Purchase results. Only a result that leaves the premium item owned counts.
        helper.addListener(new BillingHelper.Listener() {
            @Override
            public void onResult(BillingResult result) {
                // helper is checked because dispose sets it to null, and a result can still arrive
                // after that.
                if (result.isSuccess() && helper != null && helper.isOwned(SKU_PREMIUM)) {
                    recordPremium();
                }
            }
        });

        helper.startSetup(new BillingHelper.Listener() {
            @Override
            public void onResult(BillingResult result) {
                // A setup result that arrives after dispose is ignored, so billing stays null.
                if (helper == null) return;

                // From here on activity results go through the helper.
                billing = helper;

                if (result.isSuccess() && helper.isOwned(SKU_PREMIUM)) {
                    recordPremium();
                }
            }
        });
    }

    /**
     * Null until setup has finished.
     */
    public BillingHelper getBilling() {
        return billing;
    }

    /**
     * Starts the purchase of the premium item. Does nothing before setup has finished.
     */
    public void buyPremium() {
        if (billing == null) return;

        billing.launchPurchase(activity, SKU_PREMIUM, REQUEST_CODE_PREMIUM);
    }

    public boolean isPremium() {
        return preferences.getBoolean("prefkey_buy_premium", false);
    }

    public void dispose() {
        if (helper != null) {
            helper.dispose();
        }

        helper = null;
        billing = null;
    }

    private void recordPremium() {
        // commit writes synchronously, so the flag is stored before the listener returns. Nothing
        // in this class ever sets it back to false.
        preferences.edit().putBoolean("prefkey_buy_premium", true).commit();
    }
}
