/*
 * Shows one account's detail screen: it loads the account, its transaction log, a list of
 * selectable periods and per-currency totals from the server, then draws them. It also lets the
 * user switch the displayed currency, pick a period, add income or outgo, run a transfer or
 * payment action that depends on the account type, and edit or delete the account. onViewCreated
 * builds the base URL and wires listeners, onResume appends the account number and calls
 * fetchAssets, and fetchAssets parses the reply on the callback thread before posting the UI work
 * to the main thread. The fields account, months, assets, query and the three summaries are filled
 * only by a successful fetch, so handlers that read account expect one to have completed.
 */
package com.renvovia.giderimvar.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.renvovia.giderimvar.R;
import com.renvovia.giderimvar.activity.AddIncomeActivity;
import com.renvovia.giderimvar.activity.AddOutgoActivity;
import com.renvovia.giderimvar.activity.BaseActivity;
import com.renvovia.giderimvar.adapter.DetailAdapter;
import com.renvovia.giderimvar.dialog.DialogMonth;
import com.renvovia.giderimvar.dialog.DialogNumPadAmount;
import com.renvovia.giderimvar.helper.FinanceAPI;
import com.renvovia.giderimvar.helper.FinanceURLS;
import com.renvovia.giderimvar.helper.FinanceUtil;
import com.renvovia.giderimvar.model.Account;
import com.renvovia.giderimvar.model.AccountHome;
import com.renvovia.giderimvar.model.ApiQuery;
import com.renvovia.giderimvar.model.Category;
import com.renvovia.giderimvar.model.Item;
import com.renvovia.giderimvar.model.MonthQuery;
import com.renvovia.giderimvar.model.Summary;
import com.mikepenz.iconics.view.IconicsTextView;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.io.IOException;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import roboguice.inject.InjectView;

public class FragmentAccountDetail extends FragmentBase implements View.OnClickListener, DatePickerDialog.OnDateSetListener {

    @InjectView(R.id.currencyTRY)
    TextView currencyTRY;
    @InjectView(R.id.currencyUSD)
    TextView currencyUSD;
    @InjectView(R.id.currencyEUR)
    TextView currencyEUR;
    @InjectView(R.id.textTotalAmount)
    TextView textTotalAmount;
    @InjectView(R.id.textIncome)
    TextView textIncome;
    @InjectView(R.id.textOutgo)
    TextView textOutgo;
    @InjectView(R.id.list)
    ListView listItem;
    @InjectView(R.id.loading)
    LinearLayout loading;
    @InjectView(R.id.layoutAddQuick)
    LinearLayout layoutAddQuick;
    @InjectView(R.id.layoutTransfer2)
    LinearLayout layoutTransfer2;
    @InjectView(R.id.bottomMenu)
    LinearLayout layoutBottom;
    @InjectView(R.id.swipeContainer)
    SwipeRefreshLayout swipeContainer;
    @InjectView(R.id.textInfo)
    TextView textInfo;
    @InjectView(R.id.titleIncome)
    TextView titleIncome;
    @InjectView(R.id.titleOutgo)
    TextView titleOutgo;
    @InjectView(R.id.accountName)
    TextView accountName;
    @InjectView(R.id.dateTxt)
    TextView dateTxt;
    @InjectView(R.id.titlePage)
    TextView titlePage;
    @InjectView(R.id.buttonTransferText)
    TextView buttonTransferText;
    @InjectView(R.id.buttonTransferText2)
    TextView buttonTransferText2;
    @InjectView(R.id.buttonAddIncome)
    ImageButton buttonAddIncome;
    @InjectView(R.id.buttonAddOutgo)
    ImageButton buttonAddOutgo;
    @InjectView(R.id.buttonTransfer)
    IconicsTextView buttonTransfer;
    @InjectView(R.id.buttonTransfer2)
    IconicsTextView buttonTransfer2;
    /**
     * Formats every amount shown in the header; replaced by the currency toggles and reset to the
     * account's own currency on each fetch.
     */
    NumberFormat formatter;
    @InjectView(R.id.lastActionView)
    View lastActionView;

    /**
     * Server "info" text from the last fetch, shown in textInfo when the log is empty.
     */
    String emptyInfo = "";
    /**
     * Base request URL carrying the user and, after onResume, the account number; while it is
     * empty fetchAssets does nothing.
     */
    String assetUrl = "";
    /**
     * Account number read from the fragment arguments in onResume.
     */
    String acn = "";

    /**
     * Log rows from the last fetch; cleared and refilled in place so the adapter built over it
     * sees the new rows.
     */
    ArrayList<Item> assets = new ArrayList<>();
    /**
     * Totals from the "currentlimit" object, one value per currency; summaryIncome and
     * summaryExpense hold "credit" and "debt".
     */
    Summary summary = new Summary();
    Summary summaryIncome = new Summary();
    Summary summaryExpense = new Summary();
    /**
     * Whichever of the three currency labels is highlighted; updateCurrency compares its id to
     * choose which summary values to show.
     */
    TextView selectedCurrency;
    DetailAdapter adapterItem;
    /**
     * Period sent with the request; date1 and date2 are overwritten by the server's "query" object
     * after each fetch and by the date pickers.
     */
    ApiQuery query = new ApiQuery();

    /**
     * Populated only by fetchAssets; onClick and the edit or delete menu actions read it, so they
     * assume a fetch has succeeded.
     */
    Account account;
    /**
     * Label of the start date chosen in the first picker, held until the second picker completes
     * the range text.
     */
    String dateStr;
    /**
     * Date pickers seeded with the start (dpd) and end (dpd2) of the current query; both report to
     * onDateSet, which tells them apart by tag.
     */
    DatePickerDialog dpd;
    DatePickerDialog dpd2;
    /**
     * Periods offered by DialogMonth, rebuilt on every fetch.
     */
    ArrayList<MonthQuery> months = new ArrayList<>();
    /**
     * Set true once prepareDatePickers parses the query dates and reset before each fetch's UI
     * update; onDateSet only chains to the second picker and refetches while it is true.
     */
    boolean dateTriggered = false;
    /**
     * Total of the selected currency as last shown, stored as an absolute value because the sign
     * is shown by colour.
     */
    double total;

    String type = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                R.layout.fragment_account_detail, container, false);
        // Records the page view under a fixed tag once per view creation.
        this.trackPage("ACCOUNT_DETAIL");
        // Needed so onCreateOptionsMenu is called and the delete and edit items appear.
        setHasOptionsMenu(true);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        Bundle args = getArguments();
        if (args != null) {
            acn = args.getString("acn");
            // Appends to whatever assetUrl already holds; this relies on onViewCreated having
            // reset it to the base URL first.
            assetUrl += "&acn=" + acn;
        }

        this.fetchAssets();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_item_detail, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem mitem) {
        switch (mitem.getItemId()) {
            case R.id.delete:

                // Asks for confirmation; the dialog cannot be dismissed without choosing yes or
                // no, and only yes sends the delete.
                new AlertDialog.Builder(getContext()).setMessage(getString(R.string.delete_message)).
                        setCancelable(false).
                        setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                new AccountHome().delete(account, getContext(), new FinanceAPI.Listener() {
                                    @Override
                                    public void requestSuccess(Response response) throws IOException, Exception {
                                        // Server reply decides the message: "error" shows that
                                        // text and keeps the screen, "info" shows that text but
                                        // still counts as success, otherwise the generic success
                                        // string is used.
                                        final JSONObject jsonBody = new JSONObject(response.body().string());
                                        String msg = getString(R.string.success_delete);
                                        boolean error = false;
                                        if (jsonBody.has("error")) {
                                            msg = jsonBody.getString("error");
                                            error = true;
                                        } else if (jsonBody.has("info")) {
                                            msg = jsonBody.getString("info");
                                        }
                                        // Copied into final locals because the UI runnable can
                                        // only capture final values.
                                        final String message = msg;
                                        final boolean hasError = error;
                                        getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {

                                                new AlertDialog.Builder(getContext()).setMessage(message).
                                                        setCancelable(true).show();
                                                if (!hasError) {
                                                    // Leaves this screen only after a delete without an
                                                    // error, so a rejected delete keeps the detail
                                                    // visible.
                                                    getActivity().onBackPressed();
                                                }

                                            }
                                        });
                                    }

                                    @Override
                                    public void requestFailure(Request request, Exception e) {
                                        getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {

                                                new AlertDialog.Builder(getContext()).setMessage(getString(R.string.error_system)).
                                                        setCancelable(true).show();

                                            }
                                        });
                                    }

                                    @Override
                                    public void requestError(Exception e) {
                                        getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {

                                                new AlertDialog.Builder(getContext()).setMessage(getString(R.string.error_system)).
                                                        setCancelable(true).show();
                                            }
                                        });
                                    }
                                });
                            }
                        }).setNegativeButton(getString(R.string.no), null).show();

                break;

            case R.id.edit:


                // Opens the account editor prefilled with this account's fields, pushed onto the
                // back stack so back returns here.
                FragmentAddAccount addAccount = new FragmentAddAccount();
                Bundle bundle = new Bundle();
                bundle.putString("id", this.account.id);
                bundle.putString("title", this.account.title);
                bundle.putInt("type", this.account.type.id);
                bundle.putDouble("limit", this.account.limit);
                bundle.putDouble("cashcredit", this.account.cashcredit);
                bundle.putString("currency", this.account.currency.id);
                bundle.putInt("acdate", this.account.acdate);
                bundle.putBoolean("exclude", this.account.exclude);
                bundle.putInt("sort", this.account.sort);
                addAccount.setArguments(bundle);

                getFragmentManager().beginTransaction()
                        .addToBackStack(null)
                        .replace(R.id.content_frame, addAccount)
                        .commit();
                break;

            default:
                return super.onOptionsItemSelected(mitem);
        }
        return true;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        query = new ApiQuery();

        selectedCurrency = currencyTRY;
        formatter = formatterTRY;

        buttonAddIncome.setOnClickListener(this);
        buttonAddOutgo.setOnClickListener(this);


        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                fetchAssets();
            }
        });

        assetUrl = attachUserToUrl(FinanceURLS.URL_ACCOUNT_DETAIL);

        buttonTransfer.setOnClickListener(this);
        buttonTransferText.setOnClickListener(this);
        buttonTransfer2.setOnClickListener(this);
        buttonTransferText2.setOnClickListener(this);

        this.prepareCurrencies();

        layoutAddQuick.setVisibility(View.GONE);

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.buttonAddIncome:
                Intent intent = new Intent(getActivity(), AddIncomeActivity.class);

                // With NO_HISTORY the add screen is not kept in the stack once the user leaves it;
                // on return onResume refetches.
                intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_NO_HISTORY);
                // The account id is passed as "acn" so the new entry is recorded on this account.
                intent.putExtra("acn", account.id);
                startActivity(intent);
                break;

            case R.id.buttonAddOutgo:
                Intent intent2 = new Intent(getActivity(), AddOutgoActivity.class);

                intent2.setFlags(intent2.getFlags() | Intent.FLAG_ACTIVITY_NO_HISTORY);
                intent2.putExtra("acn", account.id);
                startActivity(intent2);
                break;

            // The icon and its text label share one action, chosen by account type id.
            case R.id.buttonTransfer:
            case R.id.buttonTransferText:
                Bundle bundle = new Bundle();

                // Type 4 needs no input: a GET on the fill card URL with this account number, and
                // a refetch if the server reports no error.
                if (this.account.type.id == 4) {
                    String url = attachUserToUrl(FinanceURLS.URL_FILL_CARD) + "&acn=" + this.account.id;
                    new FinanceAPI(new FinanceAPI.Listener() {
                                       @Override
                                       public void requestSuccess(Response response) throws IOException, Exception {

                                           // The body is read off the main thread; only the
                                           // message display and refetch are posted to the UI
                                           // thread.
                                           final JSONObject jsonBody = new JSONObject(response.body().string());
                                           getActivity().runOnUiThread(new Runnable() {
                                               @Override
                                               public void run() {

                                                   String msg = getString(R.string.success_message);

                                                   // An "error" key turns the result into an error
                                                   // message with the server's text; if reading it
                                                   // fails, the generic success text is kept but still
                                                   // shown as an error.
                                                   if (jsonBody.has("error")) {
                                                       try {
                                                           msg = jsonBody.getString("error");
                                                       } catch (JSONException e) {
                                                           e.printStackTrace();
                                                       }
                                                       FinanceUtil.showErrorMessage(getActivity(), msg, null);
                                                   } else {
                                                       FinanceUtil.showSuccessMessage(getActivity(), msg, null);

                                                       fetchAssets();
                                                   }

                                               }
                                           });

                                       }

                                       @Override
                                       public void requestFailure(Request request, Exception e) {
                                           Log.i("hata", "hata");
                                       }

                                       @Override
                                       public void requestError(Exception e) {
                                           Log.i("hata", "hata");
                                       }
                                   }

                            , getActivity()).get(url);

                } else if (this.account.type.id == 112) {

                    String code = this.account.currency.id;

                    // Type 112 opens an amount keypad starting at "0" in the account currency; the
                    // payment is sent only from onApprove.
                    DialogNumPadAmount dialogNumPad = new DialogNumPadAmount((BaseActivity) getActivity(), "0", code);
                    dialogNumPad.prepare(getActivity().getWindowManager().getDefaultDisplay());
                    dialogNumPad.init();
                    dialogNumPad.show();

                    dialogNumPad.setListenerComplex(new DialogNumPadAmount.ListenerComplex() {
                        @Override
                        public void onAmountChanged(String amountTxt, String formattedAmount) {
                            // Parses the formatted text back to a number with the formatter of the
                            // account currency, so separators match what the keypad displayed; the
                            // value is only logged here.
                            NumberFormat formatter = FinanceUtil.getFormatter(account.currency.id);
                            Double amount = FinanceUtil.getAmount(formatter, formattedAmount);
                            Log.i("AMOUNT", " IS " + amount);
                        }

                        @Override
                        public void onApprove(String amount, String formattedAmount) {

                            NumberFormat formatter = FinanceUtil.getFormatter(account.currency.id);
                            // The amount sent is parsed from formattedAmount, not from the raw
                            // amount string.
                            Double price = FinanceUtil.getAmount(formatter, formattedAmount);
                            Log.i("AMOUNT", " IS " + amount);

                            // Sends the payment for this account; on a reply without "error" a
                            // success message is shown and the detail is refetched so totals
                            // include it.
                            new AccountHome().pay(getActivity(), account.id,
                                    price, new FinanceAPI.Listener() {
                                        @Override
                                        public void requestSuccess(Response response) throws IOException, Exception {
                                            final JSONObject jsonBody = new JSONObject(response.body().string());

                                            getActivity().runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {

                                                    String msg = getString(R.string.success_message);

                                                    if (jsonBody.has("error")) {
                                                        try {
                                                            msg = jsonBody.getString("error");
                                                        } catch (JSONException e) {
                                                            e.printStackTrace();
                                                        }
                                                        FinanceUtil.showErrorMessage(getActivity(), msg, null);
                                                    } else {
                                                        FinanceUtil.showSuccessMessage(getActivity(), msg, null);

                                                        fetchAssets();
                                                    }

                                                }
                                            });

                                        }

                                        @Override
                                        public void requestFailure(Request request, Exception e) {

                                        }

                                        @Override
                                        public void requestError(Exception e) {

                                        }
                                    });

                        }
                    });

                } else if (this.account.type.id == 2 || this.account.type.id == 110) {

                    FragmentAccountCCTransfer tf = new FragmentAccountCCTransfer();
                    bundle.putString("acn", account.id);
                    bundle.putInt("type", account.type.id);
                    bundle.putString("currency", account.currency.id);
                    // currentlimit is the account's current limit as parsed by Account, passed so
                    // the target screen can use it without a new request.
                    bundle.putDouble("currentlimit", account.currentLimit);
                    tf.setArguments(bundle);
                    switchFragment(tf);

                } else {

                    FragmentAccountTransfer tf = new FragmentAccountTransfer();
                    bundle.putString("acn", account.id);
                    bundle.putInt("type", account.type.id);
                    bundle.putString("currency", account.currency.id);
                    bundle.putDouble("currentlimit", account.currentLimit);
                    tf.setArguments(bundle);
                    switchFragment(tf);

                }
                break;

            // The second transfer button, made visible only for type 2, always opens the general
            // transfer screen.
            case R.id.buttonTransfer2:
            case R.id.buttonTransferText2:
                Bundle bundle2 = new Bundle();

                FragmentAccountTransfer tf = new FragmentAccountTransfer();
                bundle2.putString("acn", account.id);
                bundle2.putInt("type", account.type.id);
                bundle2.putString("currency", account.currency.id);
                bundle2.putDouble("currentlimit", account.currentLimit);
                tf.setArguments(bundle2);

                switchFragment(tf);

                break;
        }

    }

    /**
     * Each currency label swaps the highlighted label and formatter and redraws from the cached
     * summaries, with no network request.
     */
    void prepareCurrencies() {
        currencyUSD.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedCurrency = currencyUSD;
                formatter = formatterUSD;
                updateCurrency();
            }
        });

        currencyEUR.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedCurrency = currencyEUR;
                formatter = formatterEUR;
                updateCurrency();
            }
        });

        currencyTRY.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedCurrency = currencyTRY;
                formatter = formatterTRY;
                updateCurrency();
            }
        });

    }

    /**
     * Builds the period label and both pickers from query.date1 and query.date2, which arrive as
     * day-month-year strings.
     */
    void prepareDatePickers() {
        Calendar firstDate = Calendar.getInstance(new Locale("tr"));
        Calendar secondDate = Calendar.getInstance(new Locale("tr"));

        // If either date fails to parse, both calendars stay at the current time, the label is
        // unchanged and dateTriggered keeps its value.
        try {
            Date fdate = new SimpleDateFormat("dd-MM-yyyy", new Locale("tr")).parse(query.date1);
            Date sdate = new SimpleDateFormat("dd-MM-yyyy", new Locale("tr")).parse(query.date2);

            firstDate.setTimeInMillis(fdate.getTime());
            secondDate.setTimeInMillis(sdate.getTime());

            DateFormat df = new SimpleDateFormat("dd", new Locale("tr"));
            DateFormat mdf = new SimpleDateFormat("MMMM yyyy", new Locale("tr"));

            // Label shows day, month name and year for each end in Turkish, followed by a caret
            // icon token rendered by the icon view.
            dateTxt.setText(df.format(fdate) + " " + mdf.format(fdate) + "  -  " + df.format(sdate) + " " + mdf.format(sdate) + "  {faw-caret-down}");
            dateTriggered = true;

        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Picker months are zero based as Calendar gives them, so they can be passed straight
        // through.
        dpd = DatePickerDialog.newInstance(this, firstDate.get(Calendar.YEAR), firstDate.get(Calendar.MONTH), firstDate.get(Calendar.DAY_OF_MONTH));
        dpd2 = DatePickerDialog.newInstance(this, secondDate.get(Calendar.YEAR), secondDate.get(Calendar.MONTH), secondDate.get(Calendar.DAY_OF_MONTH));

        // Tapping the period label opens DialogMonth over the months list from the last fetch.
        dateTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogMonth dialogMonth = new DialogMonth(getActivity(), months);

                dialogMonth.prepare(getActivity().getWindowManager().getDefaultDisplay());
                dialogMonth.init();
                dialogMonth.show();
                dialogMonth.setListener(new DialogMonth.Listener() {
                    @Override
                    public void onTimeSelected(int index) {

                        // An index equal to the last position opens the start date picker instead
                        // of selecting a month; with 3 months, index 2 opens the picker and index
                        // 0 selects months.get(0).
                        if (index + 1 == months.size()) {
                            // select date
                            dpd.show(getActivity().getFragmentManager(), "date1");
                        } else {
                            // A chosen month takes priority over query dates in fetchAssets, since
                            // fetchAssets checks selectedMonth first.
                            selectedMonth = months.get(index);

                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    fetchAssets();
                                }
                            });
                        }

                    }
                });

            }

        });


    }

    /**
     * Dims all three labels, then picks the totals for the selected currency and highlights only
     * its label.
     */
    void updateCurrency() {

        currencyEUR.setBackgroundResource(android.R.color.transparent);
        currencyEUR.setAlpha(0.5f);
        currencyTRY.setBackgroundResource(android.R.color.transparent);
        currencyTRY.setAlpha(0.5f);
        currencyUSD.setBackgroundResource(android.R.color.transparent);
        currencyUSD.setAlpha(0.5f);

        double totalIncome;
        double totalOutgo;
        // Labels are compared by view id; anything that is neither TRY nor EUR falls through to
        // USD.
        if (selectedCurrency.getId() == currencyTRY.getId()) {
            total = summary.tryVal;
            totalIncome = summaryIncome.tryVal;
            totalOutgo = summaryExpense.tryVal;

        } else if (selectedCurrency.getId() == currencyEUR.getId()) {
            total = summary.eurVal;
            totalIncome = summaryIncome.eurVal;
            totalOutgo = summaryExpense.eurVal;
        } else {
            total = summary.usdVal;
            totalIncome = summaryIncome.usdVal;
            totalOutgo = summaryExpense.usdVal;
        }

        // The sign becomes the colour: a TRY total of -250.5 shows as 250.5 in red, while 0 or
        // more shows green.
        if (total < 0) {
            total = Math.abs(total);
            textTotalAmount.setTextColor(getResources().getColor(R.color.appred));
        } else if (total >= 0) {
            textTotalAmount.setTextColor(getResources().getColor(R.color.appgreen));

        }

        textTotalAmount.setText(formatter.format(total));
        textIncome.setText(formatter.format(totalIncome));
        textOutgo.setText(formatter.format(totalOutgo));
        selectedCurrency.setBackgroundResource(R.drawable.kurbg);
        selectedCurrency.setAlpha(1.0f);
    }

    /**
     * Requests the detail for the current period and refreshes all shared state and the screen;
     * called on resume, swipe, period change, after actions and from the adapter.
     */
    void fetchAssets() {

        if (assetUrl.equals(""))
            return;

        // The period goes in as "&time=" for a chosen month, otherwise as both date1/date2 and
        // sdate/fdate; with no month and no query date, only the base URL is sent, and the
        // server's "query" reply then seeds the dates.
        String apiUrl = assetUrl;
        if (selectedMonth != null) {
            apiUrl += "&time=" + selectedMonth.time;
        } else if (query.date1 != null) {
            apiUrl += "&date1=" + query.date1 + "&date2=" + query.date2;
            apiUrl += "&sdate=" + query.date1 + "&fdate=" + query.date2;
        }
        // Shows the swipe spinner; the success and failure paths turn it off.
        swipeContainer.setRefreshing(true);

        new FinanceAPI(new FinanceAPI.Listener() {
            @Override
            public void requestSuccess(Response response) throws Exception {

                // Parses on the callback thread; every view change below is posted with
                // runOnUiThread.
                JSONObject jsonBody = new JSONObject(response.body().string());
                JSONObject jsonResponse = jsonBody.getJSONObject("response");

                emptyInfo = jsonBody.getString("info");

                JSONArray jsonAssets = jsonResponse.getJSONArray("log");

                account = new Account(jsonResponse.getJSONObject("account"));
                // Each fetch resets formatter and highlighted label to the account's own currency,
                // replacing a toggle the user made earlier.
                formatter = FinanceUtil.getFormatter(account.currency.id);

                // EUR and USD map to their labels; any other code, including TRY, highlights TRY.
                switch (account.currency.id) {

                    case "EUR":
                        selectedCurrency = currencyEUR;
                        break;
                    case "USD":
                        selectedCurrency = currencyUSD;
                        break;
                    default:
                        selectedCurrency = currencyTRY;
                        break;
                }

                JSONArray jsonMonths = jsonResponse.getJSONArray("months");
                months.clear();
                for (int i = 0; i < jsonMonths.length(); i++) {

                    JSONObject jsonMonth = (JSONObject) jsonMonths.get(i);
                    MonthQuery month = new MonthQuery();

                    month.time = jsonMonth.getString("time");
                    month.month = jsonMonth.getString("id");
                    // Entries with an empty time or an id of "0" are left out of the month list.
                    if (month.time.equals("") || month.month.equals("0")) {
                        continue;
                    }

                    months.add(month);
                }


                // Cleared and refilled in place rather than replaced, so the list passed to the
                // adapter stays the same object.
                assets.clear();
                for (int i = 0; i < jsonAssets.length(); i++) {
                    JSONObject jsonItem = (JSONObject) jsonAssets.get(i);
                    Item item = new Item(jsonItem);

                    // The row's "type" overrides the value set by the Item constructor and is
                    // copied to its category.
                    if (jsonItem.has("type")) {
                        item.type = jsonItem.getString("type");

                    }

                    item.cat = new Category(jsonItem.getJSONObject("cid"));
                    item.cat.type = item.type;
                    assets.add(item);
                }

                // An empty log hides the list and shows the server's info text; otherwise the list
                // is shown and the text hidden.
                if (jsonAssets.length() == 0) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            textInfo.setText(emptyInfo);
                            textInfo.setVisibility(View.VISIBLE);
                            listItem.setVisibility(View.GONE);
                        }
                    });

                } else {

                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            textInfo.setText(emptyInfo);
                            listItem.setVisibility(View.VISIBLE);
                            textInfo.setVisibility(View.GONE);
                        }
                    });
                }


                // Each summary object must contain "usd", "eur" and "try"; a missing key throws
                // out of requestSuccess before the UI update is posted.
                JSONObject jsonSummary = jsonResponse.getJSONObject("currentlimit");
                JSONObject jsonSummaryExpense = jsonResponse.getJSONObject("debt");
                JSONObject jsonSummaryIncome = jsonResponse.getJSONObject("credit");

                // New objects rather than updates, so the currency handlers always read a full set
                // from one reply.
                summary = new Summary();
                summaryExpense = new Summary();
                summaryIncome = new Summary();

                summary.usdVal = jsonSummary.getDouble("usd");
                summary.eurVal = jsonSummary.getDouble("eur");
                summary.tryVal = jsonSummary.getDouble("try");

                summaryIncome.tryVal = jsonSummaryIncome.getDouble("try");
                summaryIncome.usdVal = jsonSummaryIncome.getDouble("usd");
                summaryIncome.eurVal = jsonSummaryIncome.getDouble("eur");

                summaryExpense.tryVal = jsonSummaryExpense.getDouble("try");
                summaryExpense.usdVal = jsonSummaryExpense.getDouble("usd");
                summaryExpense.eurVal = jsonSummaryExpense.getDouble("eur");

                JSONObject jsonQuery = jsonResponse.getJSONObject("query");
                query.date1 = jsonQuery.getString("date1");
                query.date2 = jsonQuery.getString("date2");

                // Cleared so the posted runnable rebuilds the label and pickers from the dates
                // just received.
                dateTriggered = false;


                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // First draw of the totals so they appear before the adapter is rebuilt; a
                        // second call at the end redraws them once the adapter is in place.
                        updateCurrency();
                        loading.setVisibility(View.GONE);
                        accountName.setText(account.title);

                        if (!dateTriggered) {
                            prepareDatePickers();
                        }

                        swipeContainer.setRefreshing(false);

                        // Types 110 and 112 relabel the income and outgo titles with the paid and
                        // unpaid strings.
                        if (account.type.id == 110 || account.type.id == 112) {
                            titleIncome.setText(getString(R.string.m_paid));
                            titleOutgo.setText(getString(R.string.m_unpaid));
                        }

                        // The transfer button's icon and text depend on type; only type 2 also
                        // shows the second transfer row and the last action view.
                        if (account.type.id == 4) {
                            buttonTransfer.setText("{faw-exhange}");
                            buttonTransferText.setText(getString(R.string.button_fill_card));

                        } else if (account.type.id == 2) {
                            buttonTransfer.setText("{faw-money}");
                            buttonTransferText.setText(getString(R.string.button_pay_debt));

                            buttonTransfer2.setText("{faw-exchange}");
                            buttonTransferText2.setText(getString(R.string.button_cash_credit));

                            lastActionView.setVisibility(View.VISIBLE);
                            layoutTransfer2.setVisibility(View.VISIBLE);


                        } else if (account.type.id == 110) {
                            buttonTransfer.setText("{faw-money}");
                            buttonTransferText.setText(getString(R.string.button_pay_debt));


                        } else if (account.type.id == 112) {
                            buttonTransfer.setText("{faw-money}");
                            buttonTransferText.setText(getString(R.string.button_pay));


                        } else {
                            buttonTransfer.setText("{faw-exchange}");
                            buttonTransferText.setText(getString(R.string.button_exchange));

                        }

                        // Types 4 and 5 hide the transfer icon; every other type shows it again,
                        // so a reused view is restored.
                        if (account.type.id == 4 || account.type.id == 5) {
                            buttonTransfer.setVisibility(View.GONE);
                        } else {
                            buttonTransfer.setVisibility(View.VISIBLE);
                        }


                        // Only hides the bottom menu; no branch here shows it again.
                        if (account.noButtons) {
                            layoutBottom.setVisibility(View.GONE);
                        }

                        // A new adapter over the refreshed assets is built on each fetch,
                        // replacing the previous one.
                        adapterItem = new DetailAdapter((BaseActivity) getActivity(), assets);

                        // Any data change in the adapter schedules a full refetch one second later
                        // on the main thread.
                        adapterItem.registerDataSetObserver(new DataSetObserver() {
                            @Override
                            public void onChanged() {
                                super.onChanged();
                                Handler handle = new Handler();
                                handle.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        fetchAssets();
                                    }
                                }, 1000);
                            }
                        });

                        listItem.setAdapter(adapterItem);

                        // The adapter reports a message after its own action; this refetches and
                        // then shows the message in a dialog.
                        adapterItem.biglistener = new DetailAdapter.Listener() {
                            @Override
                            public void onMessage(String message) {

                                fetchAssets();

                                new AlertDialog.Builder(getActivity()).setMessage(message).
                                        setCancelable(true).show();
                            }
                        };
                        updateCurrency();

                    }
                });

            }

            @Override
            public void requestFailure(Request request, Exception e) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        swipeContainer.setRefreshing(false);
                        Toast.makeText(getActivity().getApplicationContext(),
                                getString(R.string.msg_request_error), Toast.LENGTH_LONG).show();


                    }
                });
            }

            @Override
            public void requestError(Exception e) {
                Log.i("HATA", e.getMessage());
            }
        }, getActivity().getApplicationContext()).get(apiUrl);
    }

    @Override
    public void onDateSet(DatePickerDialog datePickerDialog, int year, int monthOfYear, int dayOfMonth) {

        if (datePickerDialog.getTag().equals("date1")) {
            SimpleDateFormat sdf = new SimpleDateFormat("MMMM yyyy", new Locale("tr"));
            Calendar cal = Calendar.getInstance();
            cal.set(Calendar.YEAR, year);
            cal.set(Calendar.MONTH, monthOfYear);
            cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);

            // Clearing the chosen month makes the next fetch use query.date1 and query.date2
            // instead.
            selectedMonth = null;
            dateStr = Integer.toString(dayOfMonth) + " " + sdf.format(new Date(cal.getTimeInMillis()));
            // Stored through dbFormat, the format the request sends, while dateStr keeps the
            // display form.
            query.date1 = dbFormat.format(new Date(cal.getTimeInMillis()));

            // Opens the end date picker only when the label was built from parsed dates; otherwise
            // the range stops after the start date.
            if (dateTriggered) {
                dpd2.show(getActivity().getFragmentManager(), "date2");

            }
        } else if (datePickerDialog.getTag().equals("date2")) {
            selectedMonth = null;
            SimpleDateFormat sdf = new SimpleDateFormat("MMMM yyyy", new Locale("tr"));
            Calendar cal = Calendar.getInstance();
            cal.set(Calendar.YEAR, year);
            cal.set(Calendar.MONTH, monthOfYear);
            cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);

            // Joins the saved start label with the end date and the caret token, then clears
            // dateStr for the next range.
            dateTxt.setText(dateStr + "  -  " + Integer.toString(dayOfMonth) + " " + sdf.format(new Date(cal.getTimeInMillis())) + "  {faw-caret-down}");
            dateStr = "";
            query.date2 = dbFormat.format(new Date(cal.getTimeInMillis()));

            // Refetches with the new range only when dateTriggered is set, the same condition that
            // opens the second picker.
            if (dateTriggered) {
                fetchAssets();
            }
        }

    }
}
