/*
 * Runs a money transfer screen that moves an amount from one source account to another account the
 * user picks. The source account starts from the fragment arguments. fetchAccounts then replaces
 * it with the server copy and fills the target spinner with every other account. A second request
 * fills the repeat-cycle spinner. Amounts come from numpad dialogs, and the target-side amount is
 * derived from the source amount and the target's baseChange unless the user edits it. transfer
 * sends the shown amounts, the repeat flag, the cycle and the date through AccountHome, and leaves
 * the screen on success. The UI callbacks share state through the fields below, such as account,
 * selectedAccount, amount, payAmount, date and selectedCycle.
 */
package com.renvovia.giderimvar.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.renvovia.giderimvar.R;
import com.renvovia.giderimvar.activity.BaseActivity;
import com.renvovia.giderimvar.dialog.DialogNumPadAmount;
import com.renvovia.giderimvar.helper.FinanceAPI;
import com.renvovia.giderimvar.helper.FinanceURLS;
import com.renvovia.giderimvar.helper.FinanceUtil;
import com.renvovia.giderimvar.model.Account;
import com.renvovia.giderimvar.model.AccountHome;
import com.renvovia.giderimvar.model.AccountType;
import com.renvovia.giderimvar.model.ItemCycle;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import roboguice.inject.InjectView;

/**
 * Handles its own clicks for the amount fields and the transfer button, and receives the chosen
 * date from the material date picker.
 */
public class FragmentAccountTransfer extends FragmentBase implements View.OnClickListener, DatePickerDialog.OnDateSetListener {
    @InjectView(R.id.accounts)
    Spinner spinnerAccount;
    @InjectView(R.id.progbarLoading)
    ProgressBar loading;
    @InjectView(R.id.textAmount)
    EditText textAmount;
    @InjectView(R.id.payAmount)
    EditText textPayAmount;
    @InjectView(R.id.switchRepeat)
    ToggleButton switchButton;
    @InjectView(R.id.layoutRepeat)
    LinearLayout layoutRepeat;
    @InjectView(R.id.cycles)
    Spinner spinnerCycles;
    @InjectView(R.id.startDate)
    TextView startDate;
    @InjectView(R.id.dateLayout)
    LinearLayout dateLayout;
    @InjectView(R.id.titleTransfer)
    TextView titleTransfer;
    @InjectView(R.id.titleTransfer2)
    TextView titleTransfer2;

    /**
     * Holds only target accounts, never the source, in the same order as accountTitles, so a
     * spinner position indexes both lists.
     */
    ArrayList<Account> accounts = new ArrayList<>();
    /**
     * The source account, which at first has only id, type and currency from the arguments;
     * fetchAccounts swaps in the full server object when the id matches.
     */
    Account account;
    /**
     * Stays null until the target spinner reports a selection, and the click handlers check for
     * that before using it.
     */
    Account selectedAccount;
    ArrayList<ItemCycle> cycles;
    /**
     * Id of the chosen repeat cycle; stays null if the cycle list never loads or nothing is
     * selected, and is passed to the transfer as is.
     */
    String selectedCycle;
    @InjectView(R.id.buttonTransfer)
    Button buttonTransfer;
    ArrayList<String> accountTitles;
    /**
     * The start date in dbFormat, set to today by prepareDatePicker so a transfer has a date even
     * if the picker is never opened.
     */
    String date;
    ArrayList<String> cycleTitles;
    /**
     * Raw numpad text for the source amount, passed back into the dialog so it reopens with the
     * last entry.
     */
    String amount = "";
    /**
     * Raw text for the target-side amount, either copied from the numpad or set by assignPayAmount
     * as a whole number of hundredths.
     */
    String payAmount = "";
    DatePickerDialog dpd;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        trackPage("ACCOUNT_TRANSFER");
        View rootView = inflater.inflate(R.layout.fragment_account_transfer, container, false);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        buttonTransfer.setOnClickListener(this);
        textAmount.setOnClickListener(this);
        textPayAmount.setOnClickListener(this);
        // Runs before account is built; it needs only dbFormat and the views, and it seeds date
        // with today.
        prepareDatePicker(null);
        account = new Account();
        // The arguments are expected to carry "acn", "type" and "currency"; fetchAccounts relies
        // on account.id set here.
        account.id = getArguments().getString("acn");

        account.type = new AccountType();
        account.type.id = getArguments().getInt("type");

        account.currency = getCurrencyById(getArguments().getString("currency"));
        // Shows zero in the source currency format until the user enters an amount.
        textAmount.setText(getFormatter(account.currency.code).format(0L));
        // INVISIBLE rather than GONE keeps the space of the repeat options while they are hidden.
        switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    layoutRepeat.setVisibility(View.VISIBLE);

                } else {
                    layoutRepeat.setVisibility(View.INVISIBLE);
                }
            }
        });

        // Must come after account.id is set, since the request URL includes it.
        fetchAccounts();
        FinanceUtil.getAccountsAndCycles((BaseActivity) getActivity(), new FinanceAPI.Listener() {
            @Override
            public void requestSuccess(Response response) throws IOException, Exception {
                // The cycles come from the static list in FinanceUtil after the shared request
                // succeeds; the callback may run off the UI thread, so the adapter is built inside
                // runOnUiThread.
                cycles = FinanceUtil.cyles;
                cycleTitles = new ArrayList<>();
                for (int i = 0; i < cycles.size(); i++) {
                    cycleTitles.add(cycles.get(i).title);
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ArrayAdapter<String> cycleAdapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_category, cycleTitles);
                        spinnerCycles.setAdapter(cycleAdapter);
                        spinnerCycles.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                // Maps the spinner position back to the cycle id; cycleTitles and
                                // cycles share indices because the titles are copied in list
                                // order.
                                selectedCycle = cycles.get(position).id;
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> parent) {

                            }
                        });
                    }
                });
            }

            @Override
            public void requestFailure(Request request, Exception e) {

            }

            @Override
            public void requestError(Exception e) {
            }
        }, false);


    }




    /**
     * Passing null uses the current moment in a Turkish-locale calendar. Each call builds a new
     * dialog seeded with that day, resets date to it, and makes the date row open the dialog under
     * the tag "date1" that onDateSet checks.
     */
    protected void prepareDatePicker(Calendar time) {
        if (time == null)
            time = Calendar.getInstance(new Locale("tr"));
        dpd = DatePickerDialog.newInstance(
                this,
                time.get(Calendar.YEAR),
                time.get(Calendar.MONTH),
                time.get(Calendar.DAY_OF_MONTH)
        );

        dpd.setOnDateSetListener(this);
        date = dbFormat.format(new Date(time.getTimeInMillis()));
        dateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dpd.show(getActivity().getFragmentManager(), "date1");
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();


    }

    /**
     * Parses the displayed source amount with the source currency formatter and scales it by the
     * target's baseChange. The display uses the target formatter keyed by currency.id, while
     * payAmount keeps hundredths cut to an int, so 10.00 with baseChange 3.5 gives 35.0 and
     * payAmount "3500". It throws ParseException when the text does not parse and needs
     * selectedAccount to be set.
     */
    void assignPayAmount() throws ParseException {
        double amount = getFormatter(account.currency.code).parse(textAmount.getText().toString()).doubleValue();
        amount *= selectedAccount.baseChange;
        String amnt = getFormatter(selectedAccount.currency.id).format(amount);
        payAmount = Integer.toString((int) (100 * amount));
        textPayAmount.setText(amnt);

    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.textAmount:
                // The dialog opens with the last raw amount and formats in the source currency.
                DialogNumPadAmount textAmountDialog = new DialogNumPadAmount((BaseActivity) getActivity(), amount, account.currency.code);
                textAmountDialog.prepare(getActivity().getWindowManager().getDefaultDisplay());
                textAmountDialog.init();
                textAmountDialog.show();
                textAmountDialog.setListener(new DialogNumPadAmount.Listener() {
                    @Override
                    public void onAmountChanged(String amountTxt, String formattedAmount) {
                        amount = amountTxt;
                        textAmount.setText(formattedAmount);
                        // Without a target yet, its selection works the pay amount out later.
                        if (selectedAccount == null) return;
                        // When both sides share a currency, the pay field mirrors the entry
                        // exactly. Otherwise it is recomputed through baseChange from the text
                        // just set above.
                        if(account.currency.code.equals(selectedAccount.currency.id)){
                            payAmount = amountTxt;
                            textPayAmount.setText(formattedAmount);
                        }
                        else{
                            try {
                                assignPayAmount();
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
                break;
            case R.id.buttonTransfer:
                // Nothing is sent without a target account. The loading dialog is shown before
                // the request starts and is cancelled when it answers.
                if (selectedAccount == null) break;
                loadingDialog = FinanceUtil.showLoading(getActivity());
                transfer();
                break;
            // Lets the user override the converted amount in the target currency; a later source
            // change or target selection overwrites this value again.
            case R.id.payAmount:
                if (selectedAccount == null) break;
                DialogNumPadAmount dialogNumPad = new DialogNumPadAmount((BaseActivity) getActivity(), payAmount, selectedAccount.currency.id);
                dialogNumPad.prepare(getActivity().getWindowManager().getDefaultDisplay());
                dialogNumPad.init();
                dialogNumPad.show();
                dialogNumPad.setListener(new DialogNumPadAmount.Listener() {
                    @Override
                    public void onAmountChanged(String amountTxt, String formattedAmount) {
                        payAmount = amountTxt;
                        textPayAmount.setText(formattedAmount);
                    }
                });

                break;
        }

    }

    /**
     * Both values are parsed back from the displayed texts, so the request carries what the screen
     * shows, with exchange being the target-side amount. The repeat flag, selectedCycle and date
     * go along unchanged. If either text fails to parse, the exception is printed and no request
     * is sent.
     */
    void transfer(){
        try {
            double amount = getFormatter(account.currency.code).parse(textAmount.getText().toString()).doubleValue();
            double exchange = getFormatter(selectedAccount.currency.id).parse(textPayAmount.getText().toString()).doubleValue();
            AccountHome accountHome = new AccountHome();
            accountHome.transfer(getActivity(), account.id, selectedAccount.id, amount, exchange, switchButton.isChecked(), selectedCycle, date, null, new FinanceAPI.Listener() {
                @Override
                public void requestSuccess(Response response) throws IOException, Exception {
                    // Stops if the fragment was detached while waiting, because getActivity would
                    // no longer give a usable activity.
                    if (!isAdded()) return;
                    // The body is read and parsed on the callback thread before switching to the
                    // UI thread, where only the dialog and the toast are touched.
                    final JSONObject jsonBody = new JSONObject(response.body().string());
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingDialog.cancel();
                            // A reply with an "error" key shows that message and keeps the screen
                            // open; any other reply counts as success and the screen is closed
                            // through back navigation.
                            if (jsonBody.has("error")){
                                try {
                                    FinanceUtil.showToast(getActivity(), jsonBody.getString("error"));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    FinanceUtil.showToast(getActivity(), "Geçici bir hata oluştu, daha sonra tekrar deneyiniz");
                                }
                            }
                            else{
                                getActivity().onBackPressed();
                            }
                        }
                    });
                }

                @Override
                public void requestFailure(Request request, Exception e) {
                    // The loading dialog is cancelled before the isAdded check here, so it closes
                    // even when the fragment is gone.
                    loadingDialog.cancel();
                    if (!isAdded()) return;
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            FinanceUtil.showToast(getActivity(), "Geçici bir hata oluştu, daha sonra tekrar deneyiniz");
                        }
                    });
                }

                @Override
                public void requestError(Exception e) {
                    loadingDialog.cancel();
                    if (!isAdded()) return;
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            FinanceUtil.showToast(getActivity(), "Geçici bir hata oluştu, daha sonra tekrar deneyiniz");
                        }
                    });
                }
            });
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests the user's accounts for this source account with "android=1" appended. The loading
     * bar stays visible until a successful reply has filled the target spinner.
     */
    void fetchAccounts() {
        loading.setVisibility(View.VISIBLE);
        String url = attachUserToUrl(FinanceURLS.URL_ACCOUNT);
        url += "&acn=" + account.id + "&android=1";
        FinanceAPI accountsRequest = new FinanceAPI(new FinanceAPI.Listener() {

            @Override
            public void requestSuccess(Response response) throws Exception {
                if (!isAdded()) return;

                // The reply is expected to hold the account list under "response"; a missing key
                // throws from getJSONArray inside the callback.
                JSONObject jsonBody = new JSONObject(response.body().string());
                JSONArray jsonAccounts = jsonBody.getJSONArray("response");
                // Clearing first keeps a repeated fetch from adding duplicate targets; the titles
                // get a fresh list for the new adapter.
                accounts.clear();
                accountTitles = new ArrayList<>();
                for (int i = 0; i < jsonAccounts.length(); i++) {
                    JSONObject jsonAccount = (JSONObject) jsonAccounts.get(i);
                    Account saccount = new Account(jsonAccount);

                    // The source account itself is refreshed, all others become transfer targets
                    if (saccount.id.equals(account.id)) {
                        // The matching entry replaces the source account, so later formatting uses
                        // the server's currency data for it.
                        account = saccount;
                    } else {
                        accounts.add(saccount);
                        accountTitles.add(saccount.title);
                    }
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loading.setVisibility(View.GONE);
                        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_category, accountTitles);
                        spinnerAccount.setAdapter(adapter);
                        spinnerAccount.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                // Picking a target recomputes the pay amount at once, replacing
                                // any manual pay entry.
                                selectedAccount = accounts.get(position);
                                try {
                                    assignPayAmount();
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> parent) {

                            }
                        });
                    }
                });
            }

            @Override
            public void requestFailure(Request request, Exception e) {
                if (isAdded()) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            FinanceUtil.showToast(getActivity().getApplicationContext(), getString(R.string.error_system));
                        }
                    });
                }

            }

            @Override
            public void requestError(Exception e) {
                if (isAdded()) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            FinanceUtil.showToast(getActivity().getApplicationContext(), getString(R.string.error_system));
                        }
                    });
                }
            }
        }, getActivity().getApplicationContext());

        accountsRequest.get(url);
    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        // Only reacts when the current dialog carries the tag set by the date row.
        if (dpd.getTag().equals("date1")) {
            // Only the date fields are replaced, so the calendar keeps the current time of day;
            // dateFormat fills the visible text and dbFormat the value sent with the transfer.
            Calendar cal = Calendar.getInstance();
            cal.set(Calendar.YEAR, year);
            cal.set(Calendar.MONTH, monthOfYear);
            cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            startDate.setText(dateFormat.format(new Date(cal.getTimeInMillis())));
            date = dbFormat.format(new Date(cal.getTimeInMillis()));
        }
    }

}
