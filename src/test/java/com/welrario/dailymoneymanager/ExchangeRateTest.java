/*
 * Checks that the exchange-rate page shows its retry panel when the rate service cannot be
 * reached, and lists rates after a retry. The JVM proxy properties send the page's HTTP requests
 * to an ExchangeRateServer on the loopback address: first one that is already stopped, then a new
 * one on its own port. stopServer stops the server and clears both properties, so later tests
 * connect directly. awaitLoaded polls because the download runs off the main thread.
 */
package com.welrario.dailymoneymanager;

import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.util.AppUtils;
import xchange.ExchangeRateServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** J17: the exchange-rate page; its service is the local stand-in, reached through the JVM's HTTP proxy setting. */
@RunWith(RobolectricTestRunner.class)
public class ExchangeRateTest {

    private ExchangeRateServer server;

    @After
    public void stopServer() {
        if (server != null) server.stop();
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    @Test
    public void pageShowsRetryWhileTheServiceIsDownThenRetryListsRatesAgainstTheCurrentCurrency() throws Exception {
        MainActivity main = AppLauncher.firstRun();
        // The current currency is the base; the server's table holds the units of each currency
        // per one base unit.
        String base = PreferenceManager.getDefaultSharedPreferences(main).getString("prefkey_currency", null);
        Map<String, Double> unitsPerBase = new HashMap<>();
        unitsPerBase.put("CHF", 0.4);
        unitsPerBase.put("EUR", 0.8);
        unitsPerBase.put("GBP", 0.5);
        // The base itself at 1.0 gives the last row, 1 base = 1.00 base.
        unitsPerBase.put(base, 1.0);
        // Built here only to obtain the port that the proxy setting points at.
        server = new ExchangeRateServer(unitsPerBase);
        server.stop(); // the service is down: nothing listens on the proxy's port
        System.setProperty("http.proxyHost", InetAddress.getLoopbackAddress().getHostAddress());
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));

        ListView drawer = (ListView) main.findViewById(R.id.left_drawer);
        int position = AppUtils.getManagementTabTitles(main).indexOf(main.getString(R.string.label_exchange_rate));
        drawer.getAdapter().getView(position, null, drawer).findViewById(R.id.item_tv).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View panel = main.findViewById(R.id.alternative_ll);
        awaitLoaded(panel);
        assertEquals(View.VISIBLE, panel.getVisibility());
        // While the service is down, the panel shows the empty-content description.
        assertEquals(main.getString(R.string.description_html_empty),
                ((TextView) panel.findViewById(R.id.alternative_tv)).getText().toString());

        // The new server listens on its own port, so the proxy port is updated before the retry.
        server = new ExchangeRateServer(unitsPerBase);
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        // Tapping the panel retries the download.
        panel.performClick();
        awaitLoaded(panel);
        assertEquals(View.GONE, panel.getVisibility());
        ListView rates = (ListView) main.findViewById(R.id.currency_exchange_lv);
        // Each row is the inverse of the server's table: 1 / 0.4 = 2.50, 1 / 0.8 = 1.25, 1 / 0.5 =
        // 2.00.
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < rates.getChildCount(); i++) {
            // Joins a row's texts with spaces into the unit, the equals sign, the rate and the
            // base.
            rows.add(TextUtils.join(" ", AppLauncher.texts(rates.getChildAt(i))));
        }
        // currencies.json order; currencies missing from the table are answered N/A and left out
        assertEquals(Arrays.asList("1 CHF = 2.50 " + base, "1 EUR = 1.25 " + base, "1 GBP = 2.00 " + base,
                "1 " + base + " = 1.00 " + base), rows);
    }

    /** Lets the page's download (a background task) finish and post its result. */
    private static void awaitLoaded(View panel) throws InterruptedException {
        View loading = panel.findViewById(R.id.alternative_pb);
        // Stops once the panel or its progress bar is hidden, or after 500 rounds of 20 ms, about
        // 10 seconds, leaving the asserts that follow to judge the result.
        for (int i = 0; i < 500 && panel.getVisibility() == View.VISIBLE && loading.getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(20);
            // Each round runs whatever the background task posted to the main looper.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
