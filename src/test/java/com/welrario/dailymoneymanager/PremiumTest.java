/*
 * Drives MainActivity through Robolectric to check that the statistics and distribution drawer
 * rows stay locked behind a promo page until BillingHelper reports the premium SKU as owned. The
 * test keeps one activity controller. It first walks the unpaid path through the drawer, the promo
 * buy button and the settings buy row. It then sets the owned SKU and recreates the same
 * controller so the activity's setup records the purchase. Helpers find drawer rows by their
 * title's index in AppUtils.getManagementTabTitles, read the page fragment by its tag, and advance
 * the main looper by 700 ms after each action.
 */
package com.welrario.dailymoneymanager;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import app.core.PremiumManager;
import app.util.AppUtils;
import billing.BillingHelper;
import custom.analytic.fragments.PromoFragment;
import custom.fragments.DistributionFragment;
import custom.fragments.ReportTabPagerFragment;
import custom.fragments.StatisticFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J26: the premium purchase gates the statistics and distribution pages. */
@RunWith(RobolectricTestRunner.class)
public class PremiumTest {

    /**
     * The owned SKU set through BillingHelper's static setter would otherwise carry into later
     * tests, which expect to start unpaid, so it is cleared with null after every test.
     */
    @After
    public void clearPurchase() {
        BillingHelper.setOwnedForTest(null);
    }

    @Test
    public void unpaidPagesShowThePromoUntilTheStoreReportsThePurchaseOwned() {
        // setup() runs create, start and resume. The controller itself is kept, not just the
        // activity, so that the same screen can be recreated later.
        ActivityController<MainActivity> home =
                Robolectric.buildActivity(MainActivity.class, AppLauncher.firstRun().getIntent()).setup();
        MainActivity main = home.get();

        // Unpaid: both rows carry the lock and open the promo page, whose buy button unlocks nothing.
        for (int label : new int[] {R.string.label_distribution, R.string.label_statistic}) {
            assertNotNull(lockIcon(main, label));
            open(main, label);
            assertTrue(page(main) instanceof PromoFragment);
        }
        // Clicked once, on the promo page left showing by the last pass of the loop.
        page(main).getView().findViewById(R.id.buy_b).performClick();
        idle();
        // premium() reads the stored preference, so false here means the buy flow stored nothing
        // while the store reports no ownership.
        assertFalse(premium(main));
        assertTrue(page(main) instanceof PromoFragment);

        // Settings' buy row runs the same purchase: still unpaid.
        SettingsActivity settings = openSettings(main);
        clickPreference(settings, "prefkey_buy_premium");
        assertFalse(premium(main));
        // The row still offers the purchase; after ownership the same row carries the licence
        // title instead.
        assertEquals("Buy premium", settings.findPreference("prefkey_buy_premium").getTitle());

        // The store now reports the purchase owned: MainActivity's setup records it when the screen
        // is created again, the drawer is unlocked and the promo page gives way to the overview.
        BillingHelper.setOwnedForTest(PremiumManager.SKU_PREMIUM);
        // recreate() destroys and rebuilds the activity, so main must be replaced by the new
        // instance the controller returns.
        main = home.recreate().get();
        idle();
        assertTrue(premium(main));
        // With the override flag still false, the premium state can only have come from the
        // store's report.
        assertFalse(DailyMoneyManagerApp.premiumOverride);
        assertTrue(page(main) instanceof ReportTabPagerFragment);
        // A null right-hand compound drawable means the lock icon was removed from the row.
        assertNull(lockIcon(main, R.string.label_statistic));
        assertNull(lockIcon(main, R.string.label_distribution));
        open(main, R.string.label_statistic);
        assertTrue(page(main) instanceof StatisticFragment);
        open(main, R.string.label_distribution);
        assertTrue(page(main) instanceof DistributionFragment);

        // Settings shows the licence row, which opens the licence dialog.
        settings = openSettings(main);
        assertEquals(main.getString(R.string.title_premium_license),
                settings.findPreference("prefkey_buy_premium").getTitle());
        clickPreference(settings, "prefkey_buy_premium");
        assertNotNull(ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * The purchase state is the boolean stored under the buy row's key; a missing entry defaults
     * to false and counts as unpaid.
     */
    private static boolean premium(MainActivity main) {
        return PreferenceManager.getDefaultSharedPreferences(main).getBoolean("prefkey_buy_premium", false);
    }

    /**
     * Builds a fresh row view from the drawer adapter at the position the label holds in the
     * management tab titles, so the drawer must list entries in that same order. The item_tv view
     * of that row is returned.
     */
    private static View drawerRow(MainActivity main, int label) {
        ListView drawer = (ListView) main.findViewById(R.id.left_drawer);
        int position = AppUtils.getManagementTabTitles(main).indexOf(main.getString(label));
        return drawer.getAdapter().getView(position, null, drawer).findViewById(R.id.item_tv);
    }

    private static Drawable lockIcon(MainActivity main, int label) {
        // Index 2 of getCompoundDrawables is the right-hand drawable, where the lock sits. It is
        // null when the row has none.
        return ((TextView) drawerRow(main, label)).getCompoundDrawables()[2];
    }

    private static void open(MainActivity main, int label) {
        // The idle lets the page fragment transaction commit before page() reads it.
        drawerRow(main, label).performClick();
        idle();
    }

    private static Fragment page(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentByTag("tag_fragment_page");
    }

    private static SettingsActivity openSettings(MainActivity main) {
        // Item 0 of the options menu starts SettingsActivity. The started intent is taken from the
        // shadow and built by hand, since Robolectric does not launch it.
        shadowOf(main).clickMenuItem(0);
        Intent intent = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
    }

    private static void clickPreference(SettingsActivity settings, String key) {
        Preference preference = settings.findPreference(key);
        ListView list = settings.getListView();
        ListAdapter adapter = list.getAdapter();
        // Searches the adapter for the very Preference object, because its row position isn't
        // known up front. Every match is clicked, and a key with no row clicks nothing.
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) == preference) {
                list.performItemClick(adapter.getView(i, null, list), i, adapter.getItemId(i));
            }
        }
        idle();
    }

    private static void idle() {
        // Advances Robolectric's simulated clock by 700 ms, long enough for the delayed steps
        // these tests wait on. No real time passes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
    }
}
