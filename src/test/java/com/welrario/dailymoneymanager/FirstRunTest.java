/*
 * Checks the first launch: the launcher lands on InitiateCurrencyActivity with the default
 * locale's currency filled in. A currency is then picked from the list dialog, and OK stores three
 * accounts in that currency, plus the currency preference, before starting MainActivity. The last
 * part checks that a later launch skips the currency screen.
 */
package com.welrario.dailymoneymanager;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Currency;
import java.util.List;
import java.util.Locale;

import app.db.DatabaseHelper;
import custom.dialog.ListFragment;
import model.Account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J1: first-run currency setup, started from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class FirstRunTest {

    @Test
    public void firstRunStoresStarterAccountsInTheChosenCurrencyThenOpensMain() {
        AppCompatActivity screen = (AppCompatActivity) AppLauncher.launch();
        assertTrue(screen instanceof InitiateCurrencyActivity);
        EditText currency = (EditText) screen.findViewById(R.id.currency_et);
        // The field starts on the currency of the default locale's country.
        assertEquals(Currency.getInstance(Locale.getDefault()).getCurrencyCode(), currency.getText().toString());

        currency.performClick();
        shadowOf(screen.getMainLooper()).idle();
        ListFragment list = (ListFragment) screen.getSupportFragmentManager()
                .findFragmentByTag("tag_fragment_list_dialog");
        ListView items = (ListView) list.getView().findViewById(R.id.item_lv);
        // Every row is built and checked; only the EUR row is clicked, and the loop keeps going
        // after it.
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            View row = items.getAdapter().getView(i, null, items);
            if ("EUR".equals(((TextView) row.findViewById(R.id.left_tv)).getText().toString())) {
                row.performClick();
            }
        }
        assertEquals("EUR", currency.getText().toString());

        // The accounts can be queried right after this click with no looper drain, so OK stores
        // them before returning.
        screen.findViewById(R.id.ok_b).performClick();

        List<Account> accounts = new DatabaseHelper(screen).queryAccounts("select * from accounts");
        assertEquals(3, accounts.size());
        for (Account account : accounts) {
            assertEquals("EUR", account.getCurrencyCode());
        }
        assertEquals("EUR", PreferenceManager.getDefaultSharedPreferences(screen).getString("prefkey_currency", null));
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // Following the intent builds MainActivity, whose texts must include the overview label.
        Activity main = AppLauncher.follow(next);
        assertTrue(AppLauncher.texts(main.getWindow().getDecorView()).contains(main.getString(R.string.label_overview)));

        // A second start, with accounts present, goes straight to MainActivity, also under a
        // locale without a region and with multiple accounts.
        PreferenceManager.getDefaultSharedPreferences(screen).edit().putBoolean("prefkey_no_account_management", true).commit();
        Locale locale = Locale.getDefault();
        // The old default is restored in finally, so a failing assert does not leave later tests
        // under this locale.
        Locale.setDefault(new Locale("en"));
        try {
            assertTrue(AppLauncher.launch() instanceof MainActivity);
        } finally {
            Locale.setDefault(locale);
        }
    }
}
