/*
 * Static helpers shared by the screens. getAccountsAndCycles keeps two process-wide caches: it
 * fetches accounts and then payment cycles with chained FinanceAPI GETs for the stored user, and
 * swaps in both new lists only after both bodies parse. getFormatter and getAmount pair up to
 * format and parse money by currency code, while formatCurrency and formatNumber always use
 * Turkish formatting. The dialog helpers wrap AlertDialog and ProgressDialog with fixed Turkish
 * labels and must be called on the UI thread, unlike showToast, which posts to the main looper
 * itself.
 */
package com.renvovia.giderimvar.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.renvovia.giderimvar.R;
import com.renvovia.giderimvar.activity.BaseActivity;
import com.renvovia.giderimvar.model.Account;
import com.renvovia.giderimvar.model.Currency;
import com.renvovia.giderimvar.model.ItemCycle;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shared formatting, dialogs and the cached accounts and payment cycles of the stored user.
 */
public class FinanceUtil {
    /**
     * When true, the next HomeActivity start skips the passcode lock.
     */
    public static volatile boolean active = false;

    /**
     * Replaced wholesale, never mutated here; volatile makes the new reference visible to other
     * threads, and a reader holding the old list keeps seeing the old data.
     */
    public static volatile ArrayList<Account> accounts = new ArrayList<>();
    public static volatile ArrayList<ItemCycle> cyles = new ArrayList<>();

    /**
     * 31 entries whose order matters, because an entry's index plus one names its circle_color_
     * drawable.
     */
    private static final List<String> COLORS = Arrays.asList(
            "F44336", "E91E63", "9C27B0", "673AB7", "3F51B5", "2196F3", "03A9F4", "00BCD4",
            "009688", "4CAF50", "8BC34A", "CDDC39", "FFEB3B", "FFC107", "FF9800", "FF5722",
            "795548", "9E9E9E", "607D8B", "B71C1C", "880E4F", "4A148C", "311B92", "1A237E",
            "0D47A1", "01579B", "006064", "004D40", "1B5E20", "33691E", "E65100");

    /**
     * Serves the cached lists when both are filled and force is false; otherwise fetches the
     * accounts, then the cycles, and replaces both lists before calling requestSuccess. Safe to
     * call off the main thread.
     */
    public static void getAccountsAndCycles(final BaseActivity activity, final FinanceAPI.Listener listener, boolean force) {
        // Both lists must be non-empty to count as cached, so a user with no accounts or no cycles
        // refetches on every call.
        if (!force && !accounts.isEmpty() && !cyles.isEmpty()) {
            try {
                // On the cached path the listener gets a null response, runs synchronously on the
                // caller's thread and must not read the body.
                listener.requestSuccess(null);
            } catch (Exception e) {
                listener.requestError(e);
            }
            return;
        }

        final String userQuery = activity.attachUserToUrl("");
        // A null result is treated as no stored user: the error is reported right away and no
        // request is sent.
        if (userQuery == null) {
            listener.requestError(new Exception("Kullanıcı bulunamadı"));
            return;
        }

        new FinanceAPI(new FinanceAPI.Listener() {
            @Override
            public void requestSuccess(Response response) throws Exception {
                // The body is expected to be {"response":[...]}; a missing key or a bad element
                // throws, and FinanceAPI turns that into requestError.
                JSONArray jsonAccounts = new JSONObject(response.body().string()).getJSONArray("response");
                final ArrayList<Account> accountList = new ArrayList<>();
                for (int i = 0; i < jsonAccounts.length(); i++) {
                    accountList.add(new Account(jsonAccounts.getJSONObject(i)));
                }

                // The cycles request starts only after the accounts have parsed, and it carries
                // accountList with it so both lists can be swapped together.
                new FinanceAPI(new FinanceAPI.Listener() {
                    @Override
                    public void requestSuccess(Response response) throws Exception {
                        JSONArray jsonCycles = new JSONObject(response.body().string()).getJSONArray("response");
                        ArrayList<ItemCycle> cycleList = new ArrayList<>();
                        for (int i = 0; i < jsonCycles.length(); i++) {
                            cycleList.add(new ItemCycle(jsonCycles.getJSONObject(i)));
                        }
                        // Both caches change only here, after both bodies have parsed, so a
                        // failure at either step leaves the previous lists in place.
                        accounts = accountList;
                        cyles = cycleList;
                        // The listener receives the cycles response, not the accounts one.
                        listener.requestSuccess(response);
                    }

                    @Override
                    public void requestFailure(Request request, Exception e) {
                        listener.requestFailure(request, e);
                    }

                    @Override
                    public void requestError(Exception e) {
                        listener.requestError(e);
                    }
                }, activity).get(FinanceURLS.URL_CYCLES + userQuery);
            }

            @Override
            public void requestFailure(Request request, Exception e) {
                listener.requestFailure(request, e);
            }

            @Override
            public void requestError(Exception e) {
                listener.requestError(e);
            }
        }, activity).get(FinanceURLS.URL_ACCOUNT + userQuery);
    }

    /**
     * Case-insensitive; the locales match DialogNumPadAmount so its preview text parses back.
     */
    public static NumberFormat getFormatter(String currency) {
        // String.valueOf turns null into "null", so a null code falls to the default; "usd"
        // matches "USD" after upper-casing.
        switch (String.valueOf(currency).toUpperCase()) {
            case "USD":
                return NumberFormat.getCurrencyInstance(new Locale("us", "US"));
            case "EUR":
                return NumberFormat.getCurrencyInstance(new Locale("de", "DE"));
            case "GBP":
                return NumberFormat.getCurrencyInstance(new Locale("en", "GB"));
            default:
                return NumberFormat.getCurrencyInstance(new Locale("tr", "TR"));
        }
    }

    /**
     * Returns 0 when the text does not parse.
     */
    public static Double getAmount(NumberFormat formatter, String text) {
        try {
            // Only ParseException is caught; text written by the same formatter, such as
            // "₺2.500,00" from the tr-TR one, parses back to 2500.0.
            return formatter.parse(text).doubleValue();
        } catch (ParseException e) {
            return 0.0;
        }
    }

    public static String formatCurrency(double value, int fractionDigits) {
        // Always lira, whatever the account's currency.
        NumberFormat formatter = getFormatter("TRY");
        // Lowering the maximum below the currency's default of two fraction digits also lowers the
        // minimum, so formatCurrency(1234.6, 0) gives "₺1.235", while 2500 with 2 gives
        // "₺2.500,00".
        formatter.setMaximumFractionDigits(fractionDigits);
        return formatter.format(value);
    }

    public static String formatNumber(double value, int fractionDigits) {
        // No currency symbol, and the minimum fraction digits stay at zero, so
        // formatNumber(1234.567, 2) gives "1.234,57" and 1234.0 gives "1.234".
        NumberFormat formatter = NumberFormat.getNumberInstance(new Locale("tr", "TR"));
        formatter.setMaximumFractionDigits(fractionDigits);
        return formatter.format(value);
    }

    /**
     * Returns a colour resource id.
     */
    public static int getChangeColor(double value) {
        // Zero counts as a gain and gets the green colour.
        return value >= 0 ? R.color.appgreen : R.color.appred;
    }

    /**
     * Category palette colour, hex without '#'; index 0..30 pairs with drawable circle_color_(index+1).
     */
    public static String getColor(int index) {
        // An index outside 0..30 throws IndexOutOfBoundsException.
        return COLORS.get(index);
    }

    /**
     * Drawable name for a palette colour; an unknown colour gets the grey one.
     */
    public static String getColorDrawable(String color) {
        // The value is normalised before lookup, so "#e91e63" finds "E91E63" at index 1 and gives
        // "circle_color_2"; null becomes "NULL" and takes the fallback.
        int index = COLORS.indexOf(String.valueOf(color).replace("#", "").toUpperCase());
        if (index < 0) {
            // The fallback entry sits at index 17, so an unknown colour gives "circle_color_18".
            index = COLORS.indexOf("9E9E9E");
        }
        return "circle_color_" + (index + 1);
    }

    /**
     * Unknown ids give Turkish lira.
     */
    public static Currency getCurrencyFromId(Context context, String id) {
        // Known codes keep the caller's id string as the first field, while anything else, null
        // included, becomes "TRY" in both fields.
        switch (String.valueOf(id).toUpperCase()) {
            case "USD":
                return new Currency(id, "USD", context.getString(R.string.currency_usd_title));
            case "EUR":
                return new Currency(id, "EUR", context.getString(R.string.currency_eur_title));
            case "GBP":
                return new Currency(id, "GBP", context.getString(R.string.currency_gbp_title));
            default:
                return new Currency("TRY", "TRY", context.getString(R.string.currency_try_title));
        }
    }

    public static ArrayList<String> getNotifAlarmCycle(Context context) {
        // A fresh mutable copy each call, so callers can edit it without affecting the resource
        // array or each other.
        return new ArrayList<>(Arrays.asList(context.getResources().getStringArray(R.array.notif_alarm_cycle)));
    }

    public static ArrayList<String> getNotifLimitCycle(Context context) {
        // Same as getNotifAlarmCycle: a new modifiable list on every call.
        return new ArrayList<>(Arrays.asList(context.getResources().getStringArray(R.array.notif_limit_cycle)));
    }

    /**
     * Lower-case 32-digit hex MD5 of the UTF-8 text.
     */
    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            // Signum 1 keeps the digest non-negative, and %032x restores leading zeros that
            // BigInteger drops; a digest starting with a zero byte would otherwise print only 30
            // digits.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            // A null text throws NullPointerException inside the try, which comes out wrapped in
            // this RuntimeException.
            throw new RuntimeException(e);
        }
    }

    /**
     * May be called from any thread.
     */
    public static void showToast(final Context context, final String message) {
        // It posts even when already on the main thread, so the toast appears on the next loop
        // pass rather than during the call.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, message, Toast.LENGTH_LONG).show();
            }
        });
    }

    public static void showMessage(Context context, String message, DialogInterface.OnClickListener onOk) {
        // A null title leaves the dialog with no title bar text.
        showDialog(context, null, message, onOk);
    }

    public static void showSuccessMessage(Context context, String message, DialogInterface.OnClickListener onOk) {
        showDialog(context, "Başarılı", message, onOk);
    }

    public static void showErrorMessage(Context context, String message, DialogInterface.OnClickListener onOk) {
        showDialog(context, "Hata", message, onOk);
    }

    public static void showCancelableMessage(Context context, String message, DialogInterface.OnClickListener onOk) {
        // A null negative listener makes the cancel button simply dismiss the dialog.
        showCancelableMessageWithNegativeAction(context, message, onOk, null);
    }

    public static void showCancelableMessageWithNegativeAction(Context context, String message,
            DialogInterface.OnClickListener onOk, DialogInterface.OnClickListener onCancel) {
        // Not cancelable, so back or an outside tap does nothing; only the two buttons close it.
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("Tamam", onOk)
                .setNegativeButton("İptal", onCancel)
                .show();
    }

    public static ProgressDialog showLoading(Activity activity) {
        // This overload is neither cancelable nor indeterminate, so the caller must keep the
        // returned dialog and dismiss it.
        return ProgressDialog.show(activity, null, "Lütfen bekleyiniz...");
    }

    /**
     * Not cancelable, so the OK listener always runs when the dialog closes.
     */
    private static void showDialog(Context context, String title, String message, DialogInterface.OnClickListener onOk) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("Tamam", onOk)
                .show();
    }
}
