/*
 * Downloads exchange rates between every known currency and the current account's currency, parses
 * the XML response and lists the pairs. A RateDownloadTask fetches in the background while the
 * layout shows a loading state, then shows either the list or a tap-to-retry message. The raw XML
 * is kept in xmlResponse, saved to the instance state and parsed again on re-creation instead of
 * downloading. parseRates walks the XML with a pull parser, filling one CurrencyPair per rate
 * element.
 */
package custom.analytic.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welrario.dailymoneymanager.R;

import custom.adapter.CurrencyPairListAdapter;
import custom.fragments.BaseFragment;

import app.util.AppUtils;
import model.CurrencyPair;
import model.view.CurrencyUnit;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class CurrencyExchangeFragment extends BaseFragment {
    private ListView rateList;

    private LinearLayout emptyContainer;
    private ProgressBar loadingBar;
    private TextView statusText;

    private CurrencyPairListAdapter rateAdapter;

    /**
     * Last downloaded XML, kept both for saved state and for reparsing; an empty string means the
     * download failed.
     */
    private String xmlResponse;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The retained instance survives configuration changes, so xmlResponse and the running
        // task keep pointing at this fragment.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        return inflater.inflate(R.layout.fragment_currency_exchange, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        rateList = (ListView)view.findViewById(R.id.currency_exchange_lv);
        emptyContainer = (LinearLayout)view.findViewById(R.id.alternative_ll);
        loadingBar = (ProgressBar)view.findViewById(R.id.alternative_pb);
        statusText = (TextView)view.findViewById(R.id.alternative_tv);

        rateAdapter = new CurrencyPairListAdapter(getActivity(), R.layout.layout_currency_pair_list_item);
        rateList.setAdapter(rateAdapter);

        // With saved state the stored XML is parsed without a network call; if it is null or empty
        // nothing is shown and no download starts.
        if (savedInstanceState != null) {
            if (savedInstanceState.getString("currency_xml") != null) {
                if (!savedInstanceState.getString("currency_xml").equals("")) {
                    showRates();

                    xmlResponse = savedInstanceState.getString("currency_xml");
                    rateAdapter.setItems(parseRates(xmlResponse));
                }
            }
        }
        else {
            // First creation always starts a download for the current account's currency.
            new RateDownloadTask().execute(new String[]{buildQueryUrl(currentAccount.getCurrencyCode())});
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saves whatever the last download returned, including an empty or null string.
        outState.putString("currency_xml", xmlResponse);
    }

    @Override
    public void onValueChanged(int value) {
        super.onValueChanged(value);

        new RateDownloadTask().execute(new String[]{buildQueryUrl(currentAccount.getCurrencyCode())});
    }

    public void showRates() {
        emptyContainer.setOnClickListener(null);
        emptyContainer.setVisibility(View.GONE);
        rateList.setVisibility(View.VISIBLE);
    }

    public void showLoading() {
        rateList.setVisibility(View.GONE);
        emptyContainer.setVisibility(View.VISIBLE);
        emptyContainer.setOnClickListener(null);
        statusText.setText(getResources().getString(R.string.label_please_wait));
        loadingBar.setVisibility(View.VISIBLE);
    }

    public void showRetry() {
        rateList.setVisibility(View.GONE);
        emptyContainer.setVisibility(View.VISIBLE);
        // Only in the retry state does tapping the empty area start a new download; the other
        // states clear this listener.
        emptyContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new RateDownloadTask().execute(new String[]{buildQueryUrl(currentAccount.getCurrencyCode())});
            }
        });
        statusText.setText(getResources().getString(R.string.description_html_empty));
        loadingBar.setVisibility(View.GONE);
    }

    private String buildQueryUrl(String baseCode) {
        List<CurrencyUnit> currencies = AppUtils.getCurrencies(getActivity());
        String rateString = "";

        for (int i = 0; i < currencies.size(); i++) {
            // Each currency code is joined with the base code and wrapped in encoded quotes: codes
            // A and B with base X give A X and B X pairs separated by a comma.
            rateString = rateString + "%22" + currencies.get(i).getCode() + baseCode + "%22";

            if (i < currencies.size() - 1) {
                rateString = rateString + ",";
            }
        }

        String queryUrl = "http://query.yahooapis.com/v1/public/yql?q=select%20*%20from%20yahoo.finance.xchange%20where%20pair%20in%20%28%s%29&env=store://datatables.org/alltableswithkeys";

        // Plain replace rather than String.format, because the template holds many other percent
        // signs that format would try to read.
        return queryUrl.replace("%s", rateString);
    }

    /**
     * Raw AsyncTask: onPreExecute shows loading, download runs in the background and onPostExecute
     * passes the text to onRatesLoaded.
     */
    private class RateDownloadTask extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] params) {
            return download((String[])params);
        }

        @Override
        protected void onPostExecute(Object result) {
            onRatesLoaded((String)result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            showLoading();
        }

        /**
         * Only the first URL is fetched, and lines are joined with their line breaks dropped.
         */
        protected String download(String[] urls) {
            StringBuffer response = new StringBuffer("");

            try {
                URL url = new URL(urls[0]);

                HttpURLConnection urlConnection = (HttpURLConnection)url.openConnection();
                urlConnection.setRequestProperty("User-Agent", "");
                urlConnection.setRequestMethod("POST");
                urlConnection.setDoInput(true);
                urlConnection.connect();

                InputStream inputStream = urlConnection.getInputStream();
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
                String tempStr;
                while ((tempStr = reader.readLine()) != null) {
                    response.append(tempStr);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return response.toString();
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();

            // Show retry
            showRetry();
        }

        protected void onRatesLoaded(String response) {
            super.onPostExecute(response);

            // Skips all view work when the fragment is no longer attached to an activity.
            if (getActivity() != null) {
                xmlResponse = response;

                // Null or empty text shows the retry state; anything else is parsed, even if it
                // yields no pairs.
                if (xmlResponse != null) {
                    if (!xmlResponse.equals("")) {
                        showRates();

                        rateAdapter.setItems(parseRates(xmlResponse));
                    } else {
                        // Show retry
                        showRetry();
                    }
                } else {
                    // Show retry
                    showRetry();
                }
            }
        }
    }

    /**
     * Parses XML with the pull parser and returns every valid rate pair. On any exception it stops
     * and returns the pairs collected so far, so it never throws.
     */
    private List<CurrencyPair> parseRates(String rateXml) {
        List<CurrencyPair> rates = new ArrayList<>();

        try {
            boolean isValidPair = false;

            XmlPullParserFactory xmlFactoryObject = XmlPullParserFactory.newInstance();
            xmlFactoryObject.setNamespaceAware(true);
            XmlPullParser pullParser = xmlFactoryObject.newPullParser();

            pullParser.setInput(new StringReader(rateXml));

            String eventText = "";
            CurrencyPair pair = new CurrencyPair();

            int event = pullParser.getEventType();

            while (event != XmlPullParser.END_DOCUMENT)  {
                String name = pullParser.getName();

                switch (event) {
                    case XmlPullParser.START_TAG:
                        // A rate element opens a new pair; only ids of exactly six letters, a base
                        // and a quote code, mark it valid.
                        if (name.equals("rate")) {
                            String id = pullParser.getAttributeValue(null, "id");

                            Pattern pattern = Pattern.compile("[a-zA-Z]{6}");
                            Matcher matcher = pattern.matcher(id);
                            isValidPair = matcher.matches();

                            pair = new CurrencyPair();
                        }

                        break;
                    case XmlPullParser.TEXT:
                        // Keeps only the most recent text, which the next end tag reads as that
                        // element's value.
                        eventText = pullParser.getText();

                        break;
                    case XmlPullParser.END_TAG:
                        // A pair is kept when its rate element closes, it had a valid id and the
                        // last text seen is not N/A; the flag resets so a later invalid element is
                        // not added by mistake.
                        if (name.equals("rate") && !eventText.equalsIgnoreCase("N/A") && isValidPair) {
                            rates.add(pair);

                            isValidPair = false;
                        } else if (name.equals("Name")) {
                            // The name text is split on the slash into base and quote codes, the
                            // first before it and the second after it.
                            CurrencyUnit basedCurrency = CurrencyUnit.fromCode(getActivity(), eventText.split("/")[0]);
                            CurrencyUnit quoteCurrency = CurrencyUnit.fromCode(getActivity(), eventText.split("/")[1]);

                            pair.setBaseCurrency(basedCurrency);
                            pair.setQuoteCurrency(quoteCurrency);
                        } else if (name.equals("Rate")) {
                            // N/A in the Rate, Ask or Bid values is stored as -1; any other text
                            // must parse as a double or parsing stops.
                            pair.setRate(eventText.equals("N/A") ? -1 : Double.parseDouble(eventText));
                        } else if (name.equals("Ask")) {
                            pair.setAsk(eventText.equals("N/A") ? -1 : Double.parseDouble(eventText));
                        } else if (name.equals("Bid")) {
                            pair.setBid(eventText.equals("N/A") ? -1 : Double.parseDouble(eventText));
                        } else if (name.equals("Date")) {
                            pair.setDate(parseDate(eventText));
                        }

                        break;
                }

                event = pullParser.next();
            }
        } catch (Exception e) {

        }

        return rates;
    }

    private Date parseDate(String dateStr) {
        // Dates are read in day/month/year order.
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
        Date date = new Date();
        try {
            // A date that fails to parse falls back to the current time, set when the Date was
            // created.
            date = dateFormat.parse(dateStr);
        }

        catch (ParseException e) {

        }
        return date;
    }
}
