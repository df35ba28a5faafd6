/*
 * Static helpers shared across the app, grouped around a few kinds of state. Lazily created
 * objects (Gson, the image loader, a sorted currency list read from a bundled JSON asset) live in
 * static fields, and the image loader must be initialized before its getter returns anything.
 * Settings, the default account, the management focus and the overview configs all use the default
 * SharedPreferences with the same keys and defaults, which keeps the tab title and icon lists
 * aligned. The alarm helpers schedule and cancel service runs through PendingIntents that must
 * match by intent and request code, and analytics hits go out only when the app is not signed with
 * the debug certificate. The rest formats amounts, compares calendar days, builds color strings
 * and prepares share and widget intents.
 */
package app.util;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.content.res.Resources;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.util.Log;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.github.amlcurran.showcaseview.ShowcaseView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welrario.dailymoneymanager.DailyMoneyManagerApp;
import com.welrario.dailymoneymanager.R;

import model.view.CurrencyUnit;
import model.SettingsSnapshot;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.FileChannel;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Currency;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.security.auth.x500.X500Principal;

import org.json.JSONObject;

import services.NotifyService;
import services.RecurringService;
import services.gcm.RegistrationIntentService;

import widget.MoneyWidget;

public class AppUtils {
    /**
     * Created on the first getGson call and reused after that.
     */
    private static Gson gson;
    /**
     * Null until initImageLoader runs; getImageLoader returns this field as it is.
     */
    private static ImageLoader imageLoader;
    /**
     * Filled by getCurrencies and reloaded whenever it is null or empty, so a load that produced
     * nothing is tried again on the next call.
     */
    private static List<CurrencyUnit> currencyList;

    public static void initImageLoader(Context context) {
        // Lowered thread priority (NORM_PRIORITY - 2), one cached size per image in memory, a 50
        // MiB disk cache with MD5-hashed file names, and images saved to disk capped at 1000 by
        // 1000 pixels.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator()).diskCacheSize(50 * 1024 * 1024)
                .diskCacheExtraOptions(1000, 1000, null)
                .build();

        // Sets up the library singleton; until this runs, getImageLoader returns null.
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(config);
    }

    public static ImageLoader getImageLoader() {
        return imageLoader;
    }

    public static Gson getGson() {
        if (gson == null) {
            gson = new Gson();
        }

        return gson;
    }

    /**
     * Subject of the certificate the Android SDK generates for debug builds, matched by
     * X500Principal equality.
     */
    private static final X500Principal debugCertPrincipal = new X500Principal("CN=Android Debug,O=Android,C=US");


    /**
     * Parses each signing certificate of this package and returns true at the first one with the
     * debug subject. The loop stops on the first match, so an exception can only leave isDebug
     * false.
     */
    public static boolean isDebugSigned(Context context) {
        boolean isDebug = false;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            Signature signatures[] = packageInfo.signatures;
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            for (int index = 0; index < signatures.length; index++) {
                ByteArrayInputStream stream = new ByteArrayInputStream(signatures[index].toByteArray());
                X509Certificate cert = (X509Certificate) cf
                        .generateCertificate(stream);
                isDebug = cert.getSubjectX500Principal().equals(debugCertPrincipal);
                if (isDebug) {
                    break;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // isDebug keeps its last value
        } catch (CertificateException e) {
            // isDebug keeps its last value
        }
        return isDebug;
    }

    /**
     * The debug lines depend only on logDebug's flag; the screen hit is sent only from builds not
     * debug-signed, and isDebugSigned parses the certificates again on every call.
     */
    public static void trackScreen(Context context, String name) {
        logDebug("Google Analytics", "trackScreen");
        logDebug("Google Analytics", "screen: " + name);

        if (!isDebugSigned(context.getApplicationContext())) {
            Tracker mTracker = DailyMoneyManagerApp.getDefaultTracker();
            mTracker.setScreenName(name);
            mTracker.send(new HitBuilders.AppViewBuilder().build());
        }
    }

    public static void trackEvent(Context context, String category, String action) {
        // The label is sent as an empty string.
        trackEvent(context, category, action, "");
    }

    public static void trackEvent(Context context, String category, String action, String label) {
        logDebug("Google Analytics", "trackEvent");
        logDebug("Google Analytics", "category: " + category);
        logDebug("Google Analytics", "action: " + action);
        logDebug("Google Analytics", "label: " + label);

        // Same signing gate as trackScreen: debug-signed builds log locally but send no events.
        if (!isDebugSigned(context.getApplicationContext())) {
            Tracker mTracker = DailyMoneyManagerApp.getDefaultTracker();
            mTracker.send(new HitBuilders.EventBuilder()
                    .setCategory(category)
                    .setAction(action)
                    .setLabel(label)
                    .build());
        }
    }

    /**
     * Sends an explicit update broadcast to MoneyWidget carrying the ids of every placed instance
     * so each one redraws; with none placed the id array is empty and the broadcast still goes
     * out.
     */
    public static void sendWidgetUpdate(Context context) {
        Intent intent = new Intent(context.getApplicationContext(), MoneyWidget.class);
        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        AppWidgetManager widgetManager = AppWidgetManager.getInstance(context.getApplicationContext());
        int[] widgetIds = widgetManager.getAppWidgetIds(new ComponentName(context.getApplicationContext(), MoneyWidget.class));
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, widgetIds);
        context.getApplicationContext().sendBroadcast(intent);
    }

    public static String formatAmount(String amountStr, CurrencyUnit curr) {
        // Always includes the currency symbol.
        return formatAmount(amountStr, curr, true);
    }

    /**
     * Formats a numeric string with comma thousands separators and exactly the currency's number
     * of decimal digits. For example, "-1234.5" with symbol "$" and 2 digits gives "- $ 1,234.50".
     * Text that is not a number makes parseDouble throw.
     */
    public static String formatAmount(String amountStr, CurrencyUnit curr, boolean showCurrSymbol) {
        String retVal = "";

        double amount = Double.parseDouble(amountStr);
        // The strings "NaN" and "Infinity" parse to these special doubles and are returned as
        // plain words, with no symbol.
        if (Double.isNaN(amount)) {
            retVal = "NaN";
        } else if (Double.isInfinite(amount)) {
            retVal = "Infinity";
        } else {
            // Locale.US forces '.' as the decimal mark, so the split below always finds two parts,
            // the second with twelve digits.
            String amountFormat = String.format(Locale.US, "%.12f", amount);

            // get the numbers
            String leftDigits = amountFormat.split("\\.").length > 1 ? amountFormat.split("\\.")[0] : amountFormat;
            String rightDigits = amountFormat.split("\\.").length > 1 ? amountFormat.split("\\.")[1] : "";

            // correct the right side
            int rdLen = rightDigits.length();
            // Extra digits are cut, not rounded: 1234.567 with 2 digits keeps "56". A digit count
            // above 12 is padded with zeros instead.
            int currDecDigits = curr.getDecimalDigits();
            if (rdLen >= currDecDigits) {
                rightDigits = rightDigits.substring(0, currDecDigits);
            } else {
                for (int index = 0; index < (currDecDigits - rdLen); index++) {
                    rightDigits += "0";
                }
            }

            // check if is negative
            String negSign = "";
            // The minus moves in front of the symbol as "- ". For -0.5 the integer part is "-0",
            // which becomes "0", giving "- $ 0.50"; -0.001 with 2 digits likewise shows "- $
            // 0.00".
            if (leftDigits.startsWith("-")) {
                negSign += "- ";
                leftDigits = String.valueOf(Long.parseLong(leftDigits) * -1);
            }

            // add currency symbol
            if (showCurrSymbol) {
                retVal += negSign + curr.getSymbol() + " ";
            } else {
                retVal += negSign;
            }

            // put the thousand separators
            for (int index = 0; index < leftDigits.length(); index++) {
                // A comma goes before each digit whose remaining count, itself included, is a
                // multiple of three. For "1234567" that is before index 1 and index 4, giving
                // "1,234,567".
                if ((leftDigits.length() - index) % 3 == 0 && index > 0) {
                    retVal += ",";
                }
                retVal += leftDigits.charAt(index);
            }

            // put the right side
            if (rightDigits.length() > 0) {
                retVal += "." + rightDigits;
            }
        }

        return retVal;
    }

    /**
     * Compares only year, month and day of month, each read in its own Calendar's time zone, so
     * the time of day is ignored. Returns -1 when calx is the earlier day, 0 for the same day and
     * 1 when it is later; every branch assigns, so the starting -2 is never returned.
     */
    public static int compareDays(Calendar calx, Calendar caly) {
        int relation = -2;

        if (calx.get(Calendar.YEAR) <= caly.get(Calendar.YEAR)) {
            if (calx.get(Calendar.YEAR) == caly.get(Calendar.YEAR)) {
                if (calx.get(Calendar.MONTH) <= caly.get(Calendar.MONTH)) {
                    if (calx.get(Calendar.MONTH) == caly.get(Calendar.MONTH)) {
                        if (calx.get(Calendar.DAY_OF_MONTH) <= caly.get(Calendar.DAY_OF_MONTH)) {
                            if (calx.get(Calendar.DAY_OF_MONTH) == caly.get(Calendar.DAY_OF_MONTH)) {
                                relation = 0;
                            } else {
                                relation = -1;
                            }
                        } else {
                            relation = 1;
                        }
                    } else {
                        relation = -1;
                    }
                } else {
                    relation = 1;
                }
            } else {
                relation = -1;
            }
        } else {
            relation = 1;
        }

        return relation;
    }

    /**
     * Takes the first character of each whitespace-separated word, e.g. "cash on hand" gives
     * "coh". Empty input, or input that starts with whitespace, produces an empty first token, and
     * substring(0, 1) then throws.
     */
    public static String initials(String str) {
        String patternStr = "\\s+";
        String[] tokens = str.split(patternStr);
        String retVal = "";
        for (int index = 0; index < tokens.length; index++) {
            retVal += tokens[index].trim().substring(0, 1);
        }

        return retVal;
    }

    /**
     * Same key and default of 1 as loadSettings.
     */
    public static int getDefaultAccountId(Context context) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPref.getInt("prefkey_default_account_id", 1);
    }

    /**
     * Returns the cached list itself, so any change a caller makes to it stays in the cache.
     */
    public static List<CurrencyUnit> getCurrencies(Context context) {
        if (currencyList == null || currencyList.size() == 0) {
            currencyList = new ArrayList<CurrencyUnit>();

            try {
                // readAssetText gives "" on failure, and JSONObject rejects that; the catch then
                // leaves the list empty, so the next call tries again.
                String jsonString = readAssetText(context, "currencies.json");
                JSONObject jsonObject = new JSONObject(jsonString);
                Iterator<String> keys = jsonObject.keys();
                while (keys.hasNext()) {
                    String key = keys.next();

                    // An entry whose code is already in the list is skipped, so the first
                    // occurrence of each code wins.
                    boolean flagFound = false;
                    CurrencyUnit curr = new CurrencyUnit();
                    JSONObject jsonCurr = jsonObject.getJSONObject(key);
                    for (CurrencyUnit existingCurr : currencyList) {
                        if (existingCurr.getCode().equals(jsonCurr.getString("code"))) {
                            flagFound = true;
                            break;
                        }
                    }

                    if (!flagFound) {
                        curr.setCode(jsonCurr.getString("code"));
                        curr.setSymbol(jsonCurr.getString("symbol"));
                        curr.setSymbolNative(jsonCurr.getString("symbol_native"));
                        curr.setDecimalDigits(jsonCurr.getInt("decimal_digits"));
                        currencyList.add(curr);
                    }
                }
            } catch (Exception e) {
                // parsing stops at the first malformed entry
            }

            // Ordered by code with String.compareTo, which compares char values, so "EUR" sorts
            // before "USD". This also runs after a partial parse, on whatever entries were added.
            Collections.sort(currencyList, new Comparator() {
                public int compare(Object arg0, Object arg1) {
                    return compareByCode((CurrencyUnit) arg0, (CurrencyUnit) arg1);
                }

                public int compareByCode(CurrencyUnit currencyUnit1, CurrencyUnit currencyUnit2) {
                    return currencyUnit1.getCode().compareTo(currencyUnit2.getCode());
                }
            });
        }

        return currencyList;
    }

    /**
     * These are the values the tab builders below compare against the "prefkey_management_focus"
     * preference.
     */
    public static List<String> getManagementFocusOptions() {
        List<String> retVal = new ArrayList<String>();
        retVal.add("Expense");
        retVal.add("Income");
        retVal.add("Expense and Income");

        return retVal;
    }

    /**
     * This method and getManagementTabIcons apply the same focus test, so both lists have the same
     * length and index i in one matches index i in the other: six entries when the focus is
     * "Income", seven otherwise.
     */
    public static List<String> getManagementTabTitles(Context context) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        String managementFocus = sharedPref.getString("prefkey_management_focus", "Expense and Income");

        List<String> titles = new ArrayList<String>();
        titles.add(context.getResources().getString(R.string.label_overview));
        titles.add(context.getResources().getString(R.string.label_history));
        titles.add(context.getResources().getString(R.string.label_statistic));
        titles.add(context.getResources().getString(R.string.label_distribution));
        // Any other stored value, including the default, keeps the budget tab.
        if (!managementFocus.equals("Income")) {
            titles.add(context.getResources().getString(R.string.label_budget));
        }
        titles.add(context.getResources().getString(R.string.label_exchange_rate));
        titles.add(context.getResources().getString(R.string.label_management));

        return titles;
    }

    public static List<Integer> getManagementTabIcons(Context context) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        String managementFocus = sharedPref.getString("prefkey_management_focus", "Expense and Income");

        List<Integer> icons = new ArrayList<Integer>();
        icons.add(R.drawable.ic_overview);
        icons.add(R.drawable.ic_history);
        icons.add(R.drawable.ic_statistic);
        icons.add(R.drawable.ic_distribution);
        if (!managementFocus.equals("Income")) {
            icons.add(R.drawable.ic_budget);
        }
        icons.add(R.drawable.ic_currency_rate);
        icons.add(R.drawable.ic_management);

        return icons;
    }

    /**
     * Copies from position 0 to the source channel's size, whatever the stream's current position.
     * The nested finally still closes the target channel when closing the source channel throws.
     */
    public static void copyFile(FileInputStream fromFile, FileOutputStream toFile) throws IOException {
        FileChannel fromChannel = null;
        FileChannel toChannel = null;

        try {
            fromChannel = fromFile.getChannel();
            toChannel = toFile.getChannel();
            fromChannel.transferTo(0, fromChannel.size(), toChannel);
        } finally {
            try {
                if (fromChannel != null) {
                    fromChannel.close();
                }
            } finally {
                if (toChannel != null) {
                    toChannel.close();
                }
            }
        }
    }

    /**
     * Returns 40 hex strings with no leading '#': 20 hues 18 degrees apart at saturation 0.5 and
     * value 0.5, then the same hues at value 0.65.
     */
    public static String[] buildHueColors() {
        List<String> hueColors = new ArrayList<String>();
        float colorLevel;
        for (int h = 0; h < 360; h += 18) {
            colorLevel = h / 360f;
            // For example, h=0 gives RGB (0.5, 0.25, 0.25), which scales to 128, 64, 64, so
            // "804040". Every channel in these loops falls between 64 and 166, so each string has
            // exactly six digits.
            hueColors.add(hsvToHex(colorLevel, 0.5f, 0.5f));
        }
        for (int h = 0; h < 360; h += 18) {
            colorLevel = h / 360f;
            hueColors.add(hsvToHex(colorLevel, 0.5f, 0.65f));
        }

        String[] retVal = new String[hueColors.size()];
        for (int index = 0; index < retVal.length; index++) {
            retVal[index] = hueColors.get(index);
        }
        return retVal;
    }

    /**
     * On the first call the showcase is shown and the flag is stored even if show() throws, so it
     * is never shown again; later calls hide it instead. Returns true only when the flag was
     * already set.
     */
    public static boolean runFirstTimeOnce(Activity context, ShowcaseView action, String prefKey) {
        boolean retVal = false;

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (!prefs.getBoolean(prefKey, false)) {
            try {
                action.show();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // commit writes synchronously, so the flag is stored before the method returns.
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
            editor.putBoolean(prefKey, true);
            editor.commit();
        } else {
            action.hide();
            retVal = true;
        }

        return retVal;
    }

    /**
     * Converts HSV with inputs in [0, 1] to a hex string. i = (int)(h*6) picks the sextant and f
     * is the position inside it; p, q and t are the lowest, falling and rising channels. h = 1.0
     * makes i equal 6 and reaches the exception.
     */
    public static String hsvToHex(float h, float s, float v) {
        float[] retVal = new float[3];

        int i = (int) (h * 6);
        float f = h * 6 - i;
        float p = v * (1 - s);
        float q = v * (1 - f * s);
        float t = v * (1 - (1 - f) * s);
        switch (i) {
            case 0:
                retVal[0] = v;
                retVal[1] = t;
                retVal[2] = p;
                break;
            case 1:
                retVal[0] = q;
                retVal[1] = v;
                retVal[2] = p;
                break;
            case 2:
                retVal[0] = p;
                retVal[1] = v;
                retVal[2] = t;
                break;
            case 3:
                retVal[0] = p;
                retVal[1] = q;
                retVal[2] = v;
                break;
            case 4:
                retVal[0] = t;
                retVal[1] = p;
                retVal[2] = v;
                break;
            case 5:
                retVal[0] = v;
                retVal[1] = p;
                retVal[2] = q;
                break;
            default:
                throw new RuntimeException("Something went wrong when converting from HSV to RGB. Input was " + h + ", " + s + ", " + v);
        }

        return rgbToHex(retVal[0], retVal[1], retVal[2]);
    }

    /**
     * Each channel is scaled by 256 and written without padding: a channel below 1/16 gives one
     * digit and a channel of 1.0 gives "100", so the length varies outside the range
     * buildHueColors uses.
     */
    private static String rgbToHex(float r, float g, float b) {
        String retVal = Integer.toHexString((int) (r * 256));
        retVal += Integer.toHexString((int) (g * 256));
        retVal += Integer.toHexString((int) (b * 256));
        return retVal;
    }

    public static void scheduleNotifyService(Context context) {
        AppUtils.logDebug(AppUtils.class.getName(), "registerNotifyService");

        // This intent with request code 0 must match unscheduleNotifyService so its cancel finds
        // the same PendingIntent; calling again replaces the existing alarm.
        Intent i = new Intent(context, NotifyService.class);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pi = PendingIntent.getService(context, 0, i, 0);

        // Today at 19:00:00, with milliseconds left as they are; if that time has passed it moves
        // to tomorrow, e.g. a call at 20:15 first fires at 19:00 the next day.
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.HOUR_OF_DAY, 19);
        if (cal.before(Calendar.getInstance())) {
            cal.add(Calendar.DATE, 1);
        }

        // fire every day at 19:00
        am.setRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pi);
    }

    /**
     * Starts registration only when Play services report SUCCESS; any other status is ignored and
     * the user is not prompted.
     */
    public static void registerGcmService(Context context) {
        AppUtils.logDebug(AppUtils.class.getName(), "registerGcmService");

        GoogleApiAvailability api = GoogleApiAvailability.getInstance();
        int status = api.isGooglePlayServicesAvailable(context);
        if (status == ConnectionResult.SUCCESS) {
            context.startService(new Intent(context, RegistrationIntentService.class));
        }
    }

    /**
     * Rebuilds the PendingIntent with the same intent and request code 0 that
     * scheduleNotifyService uses, which is what lets cancel remove that alarm.
     */
    public static void unscheduleNotifyService(Context context) {
        AppUtils.logDebug(AppUtils.class.getName(), "unregisterNotifyService");

        Intent i = new Intent(context, NotifyService.class);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pi = PendingIntent.getService(context, 0, i, 0);
        am.cancel(pi);
    }

    public static void scheduleRecurringService(Context context) {
        AppUtils.logDebug(AppUtils.class.getName(), "registerRecurringService");

        Intent i = new Intent(context, RecurringService.class);
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Request code 1 keeps this PendingIntent apart from the notify one.
        PendingIntent pi = PendingIntent.getService(context, 1, i, 0);

        // Unlike scheduleNotifyService, 00:01 today is not moved forward, so a call later in the
        // day sets a past trigger time; AlarmManager fires it at once and then every day.
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MINUTE, 1);
        cal.set(Calendar.HOUR_OF_DAY, 0);

        // fire every day at 00:01
        am.setRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pi);
    }

    /**
     * Lower-cases the input and capitalizes each word split on single spaces, adding a space after
     * every word, so "hello WORLD" gives "Hello World ". Empty input or two spaces in a row give
     * an empty word, and chars[0] then throws.
     */
    public static String toTitleCase(String strArg) {
        StringBuffer retVal = new StringBuffer();
        String[] words = strArg.toLowerCase().split(" ");
        for (String word : words) {
            char[] chars = word.trim().toCharArray();
            chars[0] = Character.toUpperCase(chars[0]);

            retVal.append(new String(chars));
            retVal.append(" ");
        }

        return retVal.toString();
    }

    /**
     * Same two values as getFrequencyCodes, whose local names label 2 as monthly and 3 as annual;
     * index for index they pair with getMonthAnnualLabels.
     */
    public static Integer[] getPeriodCodes() {
        return new Integer[]{2, 3};
    }

    public static String[] getMonthAnnualLabels(Context context) {
        Resources res = context.getResources();

        List<String> retVal = new ArrayList<String>();
        retVal.add(res.getString(R.string.title_period_month));
        retVal.add(res.getString(R.string.title_period_annual));

        String[] retArr = new String[retVal.size()];
        for (int index = 0; index < retArr.length; index++) {
            retArr[index] = retVal.get(index);
        }

        return retArr;
    }

    /**
     * Always starts with code 0 and adds code 2 only for option 3, entry for entry like
     * getPeriodLabelsFor.
     */
    public static Integer[] getPeriodCodesFor(int timeFrameOption) {
        List<Integer> retVal = new ArrayList<Integer>();
        retVal.add(0); // day

        if (timeFrameOption == 3) {
            retVal.add(2); // month
        }

        Integer[] retArr = new Integer[retVal.size()];
        for (int index = 0; index < retArr.length; index++) {
            retArr[index] = retVal.get(index);
        }

        return retArr;
    }

    /**
     * Uses the same conditions as getPeriodCodesFor so that each label lines up with its code.
     */
    public static String[] getPeriodLabelsFor(Context context, int timeFrameOption) {
        Resources res = context.getResources();

        List<String> retVal = new ArrayList<String>();
        retVal.add(res.getString(R.string.title_period_day));

        if (timeFrameOption == 3) {
            retVal.add(res.getString(R.string.title_period_month));
        }

        String[] retArr = new String[retVal.size()];
        for (int index = 0; index < retArr.length; index++) {
            retArr[index] = retVal.get(index);
        }

        return retArr;
    }

    public static Integer[] getFrequencyCodes() {
        final int MONTHLY_FREQ = 2;
        final int ANNUAL_FREQ = 3;

        return new Integer[]{MONTHLY_FREQ, ANNUAL_FREQ};
    }

    /**
     * Same content as getMonthAnnualLabels.
     */
    public static String[] getMonthAnnualTitles(Context context) {
        Resources res = context.getResources();

        List<String> retVal = new ArrayList<String>();
        retVal.add(res.getString(R.string.title_period_month));
        retVal.add(res.getString(R.string.title_period_annual));

        String[] retArr = new String[retVal.size()];
        for (int index = 0; index < retArr.length; index++) {
            retArr[index] = retVal.get(index);
        }

        return retArr;
    }

    public static int[] getViewModeIndices() {
        return new int[]{0, 1};
    }

    public static String[] getAccountCategoryLabels(Context context) {
        Resources res = context.getResources();

        List<String> retVal = new ArrayList<String>();
        retVal.add(res.getString(R.string.label_account));
        retVal.add(res.getString(R.string.label_category));

        String[] retArr = new String[retVal.size()];
        for (int index = 0; index < retArr.length; index++) {
            retArr[index] = retVal.get(index);
        }

        return retArr;
    }

    /**
     * Lower-case package names that shareToSocialApps compares exactly against each candidate's
     * lower-cased package.
     */
    public static List<String> getSharePackageNames() {
        List<String> packages = new ArrayList<String>();
        packages.add("com.facebook.katana");
        packages.add("com.facebook.wakizashi");
        packages.add("com.twitter.android");
        packages.add("com.google.android.apps.plus");
        packages.add("jp.naver.line.android");
        packages.add("com.whatsapp");
        packages.add("com.pinterest");
        packages.add("com.path");

        return packages;
    }

    /**
     * Shows a chooser limited to the listed apps that handle plain-text ACTION_SEND, each intent
     * filled with the share description. If none of them is installed, nothing is shown.
     */
    public static void shareToSocialApps(Context context) {
        List<Intent> targetedShareIntents = new ArrayList<Intent>();
        Intent share = new Intent(android.content.Intent.ACTION_SEND);
        share.setType("text/plain");
        List<ResolveInfo> resInfo = context.getPackageManager().queryIntentActivities(share, 0);
        if (!resInfo.isEmpty()) {

            for (ResolveInfo info : resInfo) {
                Intent targetedShare = new Intent(android.content.Intent.ACTION_SEND);
                targetedShare.setType("text/plain");
                if (getSharePackageNames().contains(info.activityInfo.packageName.toLowerCase())) {
                    targetedShare.putExtra(Intent.EXTRA_TEXT, context.getResources().getString(R.string.description_share));
                    targetedShare.setPackage(info.activityInfo.packageName.toLowerCase());
                    targetedShareIntents.add(targetedShare);
                }
            }
            if (targetedShareIntents.size() > 0) {
                // The first targeted intent becomes the chooser's base and the rest go in
                // EXTRA_INITIAL_INTENTS, so every matching app appears in the chooser.
                Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0), context.getResources().getString(R.string.label_share));
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[]{}));
                context.startActivity(chooserIntent);
            }
        }
    }

    /**
     * Reads the whole asset in 128 KiB chunks and decodes it with the platform default charset;
     * try-with-resources closes the stream, and any failure returns "".
     */
    public static String readAssetText(Context context, String fileName) {
        String text = "";

        try (InputStream inputStream = context.getAssets().open(fileName)) {
            byte[] buffer = new byte[128 * 1024];
            ByteArrayOutputStream byteOS = new ByteArrayOutputStream();
            while (true) {
                int count = inputStream.read(buffer);
                if (count == -1) {
                    break;
                }

                // Only the count bytes read in this pass are written, so a short last chunk
                // carries no leftover bytes from the previous read.
                byte[] realBuffer = Arrays.copyOf(buffer, count);
                byteOS.write(realBuffer, 0, realBuffer.length);
            }

            text = byteOS.toString();
        } catch (Exception e) {
            // an unreadable asset yields an empty string
        }

        return text;
    }

    public static void logDebug(String tag, String msg) {
        // Output appears only while DailyMoneyManagerApp.debugMode is set.
        if (DailyMoneyManagerApp.debugMode) {
            Log.d(tag, msg);
        }
    }

    /**
     * Builds a snapshot from the default preferences with the same keys and defaults the other
     * readers here use, e.g. account id 1 and focus "Expense and Income".
     */
    public static SettingsSnapshot loadSettings(Context context) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);

        SettingsSnapshot settings = new SettingsSnapshot();
        settings.setNoAccountManagement(sharedPref.getBoolean("prefkey_no_account_management", false));
        settings.setAutoBackup(sharedPref.getBoolean("prefkey_auto_backup", true));
        settings.setDefaultAccountId(sharedPref.getInt("prefkey_default_account_id", 1));
        // The device's currency only when none is saved: Currency.getInstance throws for a default
        // locale with no country.
        settings.setCurrency(sharedPref.getString("prefkey_currency", null));
        if (settings.getCurrency() == null)
            settings.setCurrency(Currency.getInstance(Locale.getDefault()).getCurrencyCode());
        settings.setFirstTimeDrawer(sharedPref.getBoolean("prefkey_first_time_drawer", true));
        settings.setInputNumberPopup(sharedPref.getBoolean("prefkey_input_number_popup", true));
        settings.setManagementFocus(sharedPref.getString("prefkey_management_focus", "Expense and Income"));
        settings.setHistoryType(sharedPref.getInt("prefkey_history_type", 0));
        settings.setReminderNotification(sharedPref.getBoolean("prefkey_reminder_notification", true));
        // An empty string stands for no stored value here and for the overview configs below.
        settings.setStartupLock(sharedPref.getString("prefkey_startup_lock", ""));
        settings.setDistributionChartDimension(sharedPref.getInt("prefkey_distribution_chart_dimension", 0));
        settings.setDistributionTimeFrame(sharedPref.getInt("prefkey_distribution_time_frame", 2));
        settings.setStatisticTimeFrame(sharedPref.getInt("prefkey_statistic_time_frame", 2));
        settings.setStatisticTimeGroup(sharedPref.getInt("prefkey_statistic_time_group", 0));
        settings.setOverviewConfigs(sharedPref.getString("prefkey_overview_configs", ""));

        return settings;
    }

    /**
     * Each value gets its own edit and synchronous commit, so the keys are written one at a time
     * rather than as one batch. Storing a null string, such as a null currency, removes its key,
     * and loadSettings then falls back to the locale's currency.
     */
    public static void saveSettings(Context context, SettingsSnapshot settings) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);

        sharedPref.edit().putBoolean("prefkey_no_account_management", settings.isNoAccountManagement()).commit();
        sharedPref.edit().putBoolean("prefkey_auto_backup", settings.isAutoBackup()).commit();
        sharedPref.edit().putInt("prefkey_default_account_id", settings.getDefaultAccountId()).commit();
        sharedPref.edit().putString("prefkey_currency", settings.getCurrency()).commit();
        sharedPref.edit().putBoolean("prefkey_first_time_drawer", settings.isFirstTimeDrawer()).commit();
        sharedPref.edit().putBoolean("prefkey_input_number_popup", settings.isInputNumberPopup()).commit();
        sharedPref.edit().putString("prefkey_management_focus", settings.getManagementFocus()).commit();
        sharedPref.edit().putInt("prefkey_history_type", settings.getHistoryType()).commit();
        sharedPref.edit().putBoolean("prefkey_reminder_notification", settings.isReminderNotification()).commit();
        sharedPref.edit().putString("prefkey_startup_lock", settings.getStartupLock()).commit();
        sharedPref.edit().putInt("prefkey_distribution_chart_dimension", settings.getDistributionChartDimension()).commit();
        sharedPref.edit().putInt("prefkey_distribution_time_frame", settings.getDistributionTimeFrame()).commit();
        sharedPref.edit().putInt("prefkey_statistic_time_frame", settings.getStatisticTimeFrame()).commit();
        sharedPref.edit().putInt("prefkey_statistic_time_group", settings.getStatisticTimeGroup()).commit();
        sharedPref.edit().putString("prefkey_overview_configs", settings.getOverviewConfigs()).commit();
    }

    /**
     * Stores the map as a JSON object such as {"x":true} under the same key that loadSettings and
     * saveSettings carry as a raw string.
     */
    public static void saveOverviewConfigs(Context context, Map<String, Boolean> configs) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);

        JSONObject jsonObject = new JSONObject(configs);
        sharedPref.edit().putString("prefkey_overview_configs", jsonObject.toString()).commit();
    }

    /**
     * Parses the stored JSON back into a HashMap. When nothing has been saved the string is empty
     * and Gson returns null, so callers get a null map.
     */
    public static Map<String, Boolean> loadOverviewConfigs(Context context) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        String jsonStr = sharedPref.getString("prefkey_overview_configs", "");

        Gson gson = new Gson();
        return gson.fromJson(jsonStr, new TypeToken<HashMap<String, Boolean>>() {
        }.getType());
    }
}
