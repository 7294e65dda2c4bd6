/*
 * Shows a transfer form for one account, whose id, type, currency and limit arrive in the fragment
 * arguments, while a server call fills a spinner with the user's other accounts. The amount and
 * rate are typed in number pad dialogs and kept in fields as raw strings, and the date comes from
 * a picker dialog. The transfer button shows a loading dialog and sends the transfer with the
 * spinner's account; on success this fragment is replaced by the account detail screen. Every
 * network callback switches to the UI thread through runOnUiThread before it touches views or
 * dialogs.
 */
package com.renvovia.giderimvar.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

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
 * Serves as the click listener for the amount field, the rate field and the transfer button, and
 * as the date picker's listener.
 */
public class FragmentAccountCCTransfer extends FragmentBase implements View.OnClickListener, DatePickerDialog.OnDateSetListener {

    @InjectView(R.id.accounts)
    Spinner spinnerAccount;
    @InjectView(R.id.progbarLoading)
    ProgressBar loading;
    @InjectView(R.id.startDate)
    TextView startDate;
    @InjectView(R.id.dateLayout)
    LinearLayout dateLayout;
    @InjectView(R.id.textAmount)
    EditText textAmount;
    @InjectView(R.id.textExchange)
    EditText textExchange;
    @InjectView(R.id.titleCurrentAmount)
    TextView titleCurrentAmount;
    @InjectView(R.id.titleTransfer)
    TextView titleTransfer;
    @InjectView(R.id.titleTransfer2)
    TextView titleTransfer2;
    @InjectView(R.id.textCurrentAmount)
    TextView txtCurrentAmount;
    @InjectView(R.id.buttonTransfer)
    Button buttonTransfer;

    ArrayList<ItemCycle> cycles;
    ArrayList<String> cycleTitles;
    ArrayList<Account> accounts;
    ArrayList<String> accountTitles;
    /**
     * Date sent with the transfer, in dbFormat. prepareDatePicker sets it to today, so a transfer
     * works even if no date is picked, and onDateSet replaces it.
     */
    String date;
    DatePickerDialog dpd;



    /**
     * Built from the arguments in onViewCreated, then replaced by the server's copy when
     * fetchAccounts finds the same id.
     */
    Account account;

    /**
     * Set only by the spinner's selection listener, so it stays null until the spinner reports a
     * selection.
     */
    Account selectedAccount;
    String selectedCycle;

    /**
     * Raw number pad text, not the formatted text shown in the fields.
     */
    String amount;
    String exchange;

    /**
     * Starting both strings as "" matters: the number pads open with these values, and transfer
     * sends a rate of 0 when exchange equals "".
     */
    public FragmentAccountCCTransfer() {
        accounts = new ArrayList<Account>();
        amount = "";
        exchange = "";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        trackPage("AccountTransfer");


        View rootView = inflater.inflate(R.layout.fragment_account_cc_transfer, container,
                false);

        return rootView;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        buttonTransfer.setOnClickListener(this);
        textExchange.setOnClickListener(this);
        textAmount.setOnClickListener(this);
        prepareDatePicker(null);

        // The arguments must carry "acn", "type", "currency" and "currentlimit"; account.id is
        // needed before fetchAccounts builds its URL.
        account = new Account();
        account.id = getArguments().getString("acn");
        account.type = new AccountType();
        account.type.id = getArguments().getInt("type");
        account.currency = getCurrencyById(getArguments().getString("currency"));
        account.currentLimit = getArguments().getDouble("currentlimit");

        // For type ids 2 and 110 the labels are switched and the limit is shown as an absolute
        // value, so a currentLimit of -1500 is displayed as 1500 in the account's currency format.
        if( account.type.id == 2 || account.type.id == 110 ){
            titleTransfer.setText(getString(R.string.account_transfer_from));
            titleTransfer2.setText(getString(R.string.account_transfer_amount_debt));
            titleCurrentAmount.setText(getString(R.string.account_transfer_debt));
            txtCurrentAmount.setText(getFormatter(account.currency.id).format(Math.abs(account.currentLimit)));
        }
        fetchAccounts();
    }

    @Override public void onResume() {
        super.onResume();

    }

    protected void prepareDatePicker(Calendar calendar) {
        Calendar cal = calendar;
        if( calendar == null ){
            // With no calendar given, the picker starts at the current day.
            cal = Calendar.getInstance(new Locale("tr"));
        }
        dpd = DatePickerDialog.newInstance(this, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
        dpd.setOnDateSetListener(this);

        date = dbFormat.format(new Date(cal.getTimeInMillis()));

        // The dialog is shown with tag "date1", which onDateSet checks before it accepts a date.
        dateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dpd.show(getActivity().getFragmentManager(), "date1");
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.textAmount:
                // The pad opens with the last raw amount and formats it in the account's currency.
                final DialogNumPadAmount amountNumPad = new DialogNumPadAmount((BaseActivity) getActivity(), amount, account.currency.id);
                amountNumPad.prepare(getActivity().getWindowManager().getDefaultDisplay());
                amountNumPad.init();
                amountNumPad.show();
                amountNumPad.setListener(new DialogNumPadAmount.Listener() {
                    @Override
                    public void onAmountChanged(String amountTxt, String formattedAmount) {
                        // The raw text is stored for reopening the pad, and only the formatted
                        // text goes into the field, which transfer later parses back.
                        amount = amountTxt;
                        textAmount.setText(formattedAmount);
                    }
                });
                break;
            case R.id.textExchange:
                // The rate pad uses "perc" in place of a currency id and keeps its own raw string
                // in exchange.
                final DialogNumPadAmount exchangeNumPad = new DialogNumPadAmount((BaseActivity) getActivity(), exchange, "perc");
                exchangeNumPad.prepare(getActivity().getWindowManager().getDefaultDisplay());
                exchangeNumPad.init();
                exchangeNumPad.show();
                exchangeNumPad.setListener(new DialogNumPadAmount.Listener() {
                    @Override
                    public void onAmountChanged(String amountTxt, String formattedAmount) {
                        exchange = amountTxt;
                        textExchange.setText(formattedAmount);
                    }
                });
                break;
            case R.id.buttonTransfer:
                // The loading dialog is opened before transfer runs, and every exit path in
                // transfer cancels it.
                loadingDialog = FinanceUtil.showLoading(getActivity());
                transfer();
                break;
            default:
                break;
        }
    }

    void transfer(){
        try {
            // The shown text is parsed back with the same currency formatter that produced it. An
            // empty or unparsable field throws ParseException, which cancels the loading dialog so
            // that nothing is sent. The rate is divided by 100 in the call below, so a raw
            // exchange of "150" is sent as 1.5.
            double amount = getFormatter(account.currency.id).parse(textAmount.getText().toString()).doubleValue();

            // The entered rate (hundredths, none = 0) goes as the exchange. The source is the
            // account picked in the spinner, and the target is this fragment's account.
            new AccountHome().transfer(getActivity(), account.id, selectedAccount.id, amount, exchange.equals("") ? 0 : Double.parseDouble(exchange) / 100, false, "", date, "debt", new FinanceAPI.Listener() {
                @Override
                public void requestSuccess(Response response) throws IOException, Exception {
                    // The body is read before switching threads; the Runnable uses only the parsed
                    // object.
                    final JSONObject jsonBody = new JSONObject(response.body().string());
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingDialog.cancel();
                            // A response with an "error" key counts as a failure and its message
                            // is shown as given. If the value cannot be read as a string, the
                            // fixed generic message is shown instead.
                            if( jsonBody.has("error")){
                                try {
                                    FinanceUtil.showToast(getActivity(), jsonBody.getString("error"));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    FinanceUtil.showToast(getActivity(), "Geçici bir hata oluştu, daha sonra tekrar deneyiniz");
                                }
                            }else{
                                // On success this fragment is removed, and a fresh
                                // FragmentAccountDetail holding only "acn" replaces the content
                                // frame, with that step added to the back stack.
                                getActivity().getSupportFragmentManager()
                                        .beginTransaction()
                                        .remove(FragmentAccountCCTransfer.this)
                                        .commit();
                                FragmentAccountDetail detail = new FragmentAccountDetail();
                                Bundle args = new Bundle();
                                args.putString("acn",account.id);
                                detail.setArguments(args);
                                getActivity().getSupportFragmentManager().beginTransaction().addToBackStack(null).replace(R.id.content_frame, detail).commit();
                            }
                        }
                    });
                }

                @Override
                public void requestFailure(Request request, Exception e) {
                    // Both network failure paths close the loading dialog and show the same
                    // generic message, leaving the form as it was so the user can retry.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingDialog.cancel();
                            FinanceUtil.showToast(getActivity(), "Geçici bir hata oluştu, daha sonra tekrar deneyiniz");
                        }
                    });
                }


                @Override
                public void requestError(Exception e) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingDialog.cancel();
                            FinanceUtil.showToast(getActivity(), "Geçici bir hata oluştu, daha sonra tekrar deneyiniz");
                        }
                    });
                }
            });

        } catch (ParseException e) {
            // A parse failure gives no toast; only the loading dialog is closed.
            e.printStackTrace();
            loadingDialog.cancel();
        }
    }

    void fetchAccounts() {
        String url = attachUserToUrl(FinanceURLS.URL_ACCOUNT);
        // account.id must already be set here, since it becomes the acn query parameter.
        url += "&acn=" + account.id + "&android=1";

        new FinanceAPI(new FinanceAPI.Listener() {
            @Override
            public void requestSuccess(Response response) throws Exception {
                // A reply that arrives after the fragment is detached is dropped, before
                // getActivity() could return null.
                if (!isAdded()) return;
                JSONObject jsonBody = new JSONObject(response.body().string());
                JSONArray jsonAccounts = jsonBody.getJSONArray("response");
                // accounts is cleared and accountTitles rebuilt on each reply, so a repeated fetch
                // does not duplicate entries.
                accounts.clear();
                accountTitles = new ArrayList<String>();
                for (int i = 0; i < jsonAccounts.length(); i++) {
                    JSONObject jsonAccount = (JSONObject) jsonAccounts.get(i);
                    Account saccount = new Account(jsonAccount);
                    // The entry matching this account updates the fragment's own account and is
                    // left out of the spinner, so an account cannot be picked as its own
                    // counterpart. Titles and accounts are added in the same order, which keeps
                    // spinner positions equal to accounts indexes.
                    if( saccount.id.equals(account.id)){
                        account = saccount;
                    }else{
                        accounts.add(saccount);
                        accountTitles.add(saccount.title);
                    }

                }

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loading.setVisibility(View.GONE);
                        // The adapter is built on the UI thread from accountTitles, whose order
                        // matches accounts.
                        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_category, accountTitles);
                        spinnerAccount.setAdapter(adapter);
                        spinnerAccount.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> parent, View view,
                                                       int position, long id) {
                                // Positions index accounts directly; this relies on the matching
                                // order kept in the parsing loop.
                                selectedAccount = accounts.get(position);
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
                // Failure toasts are shown only while attached, and they use the application
                // context.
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
        }, getActivity().getApplicationContext()).get(url);
    }


    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        // Only a date from the "date1" dialog is accepted.
        if (dpd.getTag().equals("date1")) {
            // The calendar starts from now and only year, month and day are replaced.
            // Calendar.MONTH counts from 0 just like monthOfYear, so the value is passed through
            // unchanged. The display uses dateFormat, while the value sent to the server uses
            // dbFormat.
            Calendar cal = Calendar.getInstance();
            cal.set(Calendar.YEAR, year);
            cal.set(Calendar.MONTH, monthOfYear);
            cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            startDate.setText(dateFormat.format(new Date(cal.getTimeInMillis())));
            date = dbFormat.format(new Date(cal.getTimeInMillis()));
        }
    }
}
