/*
 * Collects the details of one income or outgo entry: its title, amount, currency, account, cash or
 * instalment payment, a repeat cycle, and start and end dates. onViewCreated wires the listeners,
 * builds the currency spinner and starts loading accounts and cycles. When that load succeeds, the
 * account and cycle spinners are filled and checkForInit fills the form from AddActivity's item.
 * The item, the shared formatter, the query dates and the amount strings are kept in step as the
 * user edits. When the category button is pressed, chooseCategory validates the form, writes the
 * item back to AddActivity and moves the pager to the next page.
 */
package com.renvovia.giderimvar.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.renvovia.giderimvar.R;
import com.renvovia.giderimvar.activity.AddActivity;
import com.renvovia.giderimvar.activity.BaseActivity;
import com.renvovia.giderimvar.dialog.DialogNumPadAmount;
import com.renvovia.giderimvar.helper.FinanceAPI;
import com.renvovia.giderimvar.helper.FinanceUtil;
import com.renvovia.giderimvar.model.Account;
import com.renvovia.giderimvar.model.ApiQuery;
import com.renvovia.giderimvar.model.Currency;
import com.renvovia.giderimvar.model.Item;
import com.renvovia.giderimvar.model.ItemCycle;
import com.renvovia.giderimvar.model.User;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import roboguice.inject.InjectView;

/**
 * Serves as the click listener for the three amount fields and the category button, and as the
 * date-set listener for both date pickers. Its onCancel resets the end date.
 */
public class FragmentAddIncomeOutgo extends FragmentBase implements View.OnClickListener,
        DatePickerDialog.OnDateSetListener, DialogInterface.OnCancelListener {
    /**
     * dpd serves the start date and the instalment start date, and dpd2 serves the end date. Both
     * are rebuilt on every prepareDatePickers call so that they open on the dates passed in.
     */
    DatePickerDialog dpd;
    DatePickerDialog dpd2;
    @InjectView(R.id.startDate)
    TextView startDate;
    @InjectView(R.id.endDate)
    TextView endDate;
    @InjectView(R.id.infoTxt)
    TextView infoTxt;
    @InjectView(R.id.regularInfoTxt)
    TextView regularInfoTxt;
    @InjectView(R.id.installmentCount)
    TextView textInstallmentCount;
    @InjectView(R.id.installmentCount)
    EditText installmentCount;
    @InjectView(R.id.installmentCountWarning)
    ImageView installmentCountWarning;
    @InjectView(R.id.installmentStartDate)
    TextView installmentStartDate;
    @InjectView(R.id.paymentStatusRadioGroup)
    RadioGroup paymentStatusRadioGroup;
    @InjectView(R.id.cycles)
    Spinner cycles;
    @InjectView(R.id.accounts)
    Spinner accounts;
    @InjectView(R.id.currencies)
    Spinner currencies;
    @InjectView(R.id.title)
    TextView title;
    @InjectView(R.id.switchRepeat)
    ToggleButton switchRepeat;
    @InjectView(R.id.cashAmount)
    TextView cashAmount;
    @InjectView(R.id.totalAmount)
    TextView totalAmount;
    @InjectView(R.id.montlyAmount)
    TextView montlyAmount;
    @InjectView(R.id.isUnknown)
    CheckBox isUnknown;
    @InjectView(R.id.isAutoapprove)
    CheckBox isAutoapprove;

    @InjectView(R.id.buttonChooseCategory)
    Button chooseCategory;
    @InjectView(R.id.cashView)
    LinearLayout cashView;
    @InjectView(R.id.installmentView)
    LinearLayout installmentView;
    @InjectView(R.id.repeatHiddenView)
    LinearLayout repeatHiddenView;
    @InjectView(R.id.titleWarning)
    ImageView titleWarning;
    @InjectView(R.id.totalAmountWarning)
    ImageView totalAmountWarning;
    @InjectView(R.id.cashAmountWarning)
    ImageView cashAmountWarning;

    /**
     * Both lists are replaced by the loaded lists in fetchAccountsAndCycles. accountTitles and
     * cycleTitles are filled in the same order, so spinner position i maps to element i of the
     * matching list.
     */
    ArrayList<Account> accountList = new ArrayList<>();
    ArrayList<ItemCycle> cycleList = new ArrayList<>();

    ArrayList<String> accountTitles = new ArrayList<>();
    ArrayList<String> cycleTitles = new ArrayList<>();
    /**
     * The formatter is rebuilt whenever selectedCurrency changes. It is used both to format
     * amounts for display and to parse the displayed text back in getAmount.
     */
    NumberFormat formatter;
    String fragmentType;
    Currency selectedCurrency;
    /**
     * Each of these strings holds an amount in hundredths as digits, for example "1250" for 12.5.
     * It is passed to DialogNumPadAmount as the starting value and is replaced by the dialog's
     * amountTxt.
     */
    String amountStr="",totalAmountStr="",montlyAmountStr="";
    /**
     * date1 and date2 hold the start and end dates in dbFormat. date1 is also copied into
     * item.stdate and date2 into item.ltdate when a date is picked.
     */
    ApiQuery query = new ApiQuery();
    /**
     * The entry being edited, shared with AddActivity. It is read from the activity in
     * checkForInit and stored back in chooseCategory.
     */
    Item item;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_add_income_outgo,container,false);
        return rootView;
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view,savedInstanceState);
        // A fresh query for each new view, so dates from an earlier view of this fragment do not
        // carry over.
        query = new ApiQuery();
        cashAmount.setOnClickListener(this);
        totalAmount.setOnClickListener(this);
        montlyAmount.setOnClickListener(this);
        chooseCategory.setOnClickListener(this);
        // fragmentType must be set before the view is created. Only "outgo" changes the title hint
        // and the checkbox text; any other value keeps the texts from the layout.
        if(fragmentType.equals("outgo")) {
            title.setHint(getString(R.string.outgotitle));
            isUnknown.setText(getString(R.string.unknownDebt));
        }
        // Switching between cash and instalment shows one amount section, hides the other and
        // records the choice in item.itype. The autoapprove box is shown only for instalments.
        paymentStatusRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if(checkedId == R.id.cashBtn) {
                    cashView.setVisibility(View.VISIBLE);
                    isAutoapprove.setVisibility(View.INVISIBLE);
                    installmentView.setVisibility(View.INVISIBLE);
                    item.itype = Item.ITYPE_WITHOUT_INSTALMENT;
                }
                else if(checkedId == R.id.installmentBtn) {
                    cashView.setVisibility(View.INVISIBLE);
                    isAutoapprove.setVisibility(View.VISIBLE);
                    installmentView.setVisibility(View.VISIBLE);
                    item.itype = Item.ITYPE_WITH_INSTALMENT;
                }
            }
        });
        // Pickers open on today until checkForInit rebuilds them with the item's dates. Currencies
        // are prepared before the fetch starts, so formatter exists by the time checkForInit runs.
        prepareDatePickers(null,null);
        prepareCurrencies();
        fetchAccountsAndCycles();
      }
     /**
      * Linear search by account id. An unknown id falls back to index 0, the first account, so
      * setSelection always gets an index that is valid when the list is not empty.
      */
     protected int getAccountIndex(String acn) {
        for (int i=0;i<accountList.size();i++) {
            if(acn.equals(accountList.get(i).id))
                return i;
        }
        return 0;
    }
    /**
     * Same lookup for cycles: the first cycle whose id matches, otherwise 0.
     */
    protected int getCycleIndex(String id) {
        for (int i=0;i<cycleList.size();i++) {
            if(id.equals(cycleList.get(i).id))
                return i;
        }
        return 0;
    }

    /**
     * Runs on the UI thread after the spinners have adapters, so the setSelection calls below land
     * on loaded lists. It either fills the form from an existing item, preselects an account, or
     * starts a new item dated today.
     */
    protected void checkForInit() throws ParseException {
        item = ((AddActivity)getActivity()).item;
        String selectedAcn = ((AddActivity)getActivity()).selectedAcn;
        // Editing branch: only an item that already has an id fills the form.
        if(item != null && item.id != null){
            if(item.itype == Item.ITYPE_WITH_INSTALMENT)
                paymentStatusRadioGroup.check(R.id.installmentBtn);
            title.setText(item.title);
            formatter = getFormatter(item.currency);
            cashAmount.setText(formatter.format(item.amount));
            // Stored in hundredths for the numpad. Math.round avoids truncation: 0.29 * 100 is
            // 28.999999999999996, which rounds to 29 and gives "29".
            amountStr = Long.toString(Math.round(item.amount*100));
            selectedCurrency = currenciesDefault.get(getCurrencyIndex(item.currency));
            currencies.setSelection(getCurrencyIndex(item.currency));
            isUnknown.setChecked(item.fdebt);
            isAutoapprove.setChecked(item.autoapprove);
            // In this branch the stored amount is shown as the monthly figure, and the total is
            // amount * icount. For example, 250 with 4 instalments shows 1000 as the total, and
            // totalAmountStr becomes "100000".
            if(item.icount > 0) {
                installmentCount.setText(Integer.toString(item.icount));
                montlyAmount.setText(formatter.format(item.amount));
                montlyAmountStr = Long.toString(Math.round(item.amount*100));
                totalAmount.setText(formatter.format(item.amount*item.icount));
                totalAmountStr = Long.toString(Math.round(item.amount*item.icount*100));
            }
            // Stored dates are read as day-month-year with a Turkish locale. An unreadable date
            // throws ParseException, which the caller in fetchAccountsAndCycles catches and
            // prints.
            Date stdate = new SimpleDateFormat("dd-MM-yyyy",new Locale("tr")).parse(item.stdate);
            Calendar startCal = Calendar.getInstance();
            startCal.setTimeInMillis(stdate.getTime());
            startDate.setText(dateFormat.format(new Date(startCal.getTimeInMillis())));
            installmentStartDate.setText(startDate.getText().toString());
            // The start date is mirrored into query.date1 in dbFormat, alongside the display text.
            query.date1 = dbFormat.format(new Date(startCal.getTimeInMillis()));
            accounts.setSelection(getAccountIndex(item.acn));
            // setChecked runs before the switch listener is attached in fetchAccountsAndCycles, so
            // filling the form here does not reset item.cycle or item.ltdate.
            if(item.isRepeat()){
                switchRepeat.setChecked(true);
                repeatHiddenView.setVisibility(View.INVISIBLE);
                isAutoapprove.setVisibility(View.VISIBLE);
            }
            cycles.setSelection(getCycleIndex(item.cycle));
            // Only a non-empty end date rebuilds dpd2 on that date. Otherwise dpd2 opens on today.
            if(item.ltdate!=null && !item.ltdate.equals("")) {
                Date ltdate = new SimpleDateFormat("dd-MM-yyyy",new Locale("tr")).parse(item.ltdate);
                Calendar endCal = Calendar.getInstance();
                endCal.setTimeInMillis(ltdate.getTime());
                endDate.setText(dateFormat.format(new Date(endCal.getTimeInMillis())));
                prepareDatePickers(startCal, endCal);
                query.date2 = dbFormat.format(new Date(endCal.getTimeInMillis()));
            }
            else
                prepareDatePickers(startCal, null);
        }
        else if(selectedAcn != null){
            // A preselected account with no item being edited only moves the account spinner.
            accounts.setSelection(getAccountIndex(selectedAcn));
        }
        else {
            // A new entry starts as a cash payment with no repeat ("dynamic") and a start date of
            // today, formatted the same way for both the label and item.stdate.
            item = new Item();
            final Calendar c = Calendar.getInstance();
            item.itype=Item.ITYPE_WITHOUT_INSTALMENT;
            startDate.setText(dateFormat.format(new Date(c.getTimeInMillis())));
            query.date1 = dbFormat.format(new Date(c.getTimeInMillis()));
            item.stdate = query.date1;
            item.cycle = "dynamic";
        }
        // Keeps the monthly amount in step with the instalment count. For example, a total of 1200
        // and a count of 12 shows 100 as the monthly amount.
        installmentCount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                Double amount = getAmount(totalAmount);
                int icount = getICount();
                // An empty count or a count of 0 leaves the monthly text unchanged, which also
                // avoids dividing by zero.
                if(icount > 0) {
                    montlyAmount.setText(formatter.format(amount/icount));
                }
            }
        });
    }

    /**
     * A null argument means today on a Turkish-locale calendar. The dialog tags given to show()
     * ("date1", "date2") are what onDateSet uses to tell the pickers apart.
     */
    protected void prepareDatePickers(Calendar time1, Calendar time2) {
        if(time1 == null)
            time1 = Calendar.getInstance(new Locale("tr"));
        if(time2 == null)
            time2 = Calendar.getInstance(new Locale("tr"));

        dpd = DatePickerDialog.newInstance(this, time1.get(Calendar.YEAR), time1.get(Calendar.MONTH), time1.get(Calendar.DAY_OF_MONTH));
        dpd2 = DatePickerDialog.newInstance(this, time2.get(Calendar.YEAR), time2.get(Calendar.MONTH), time2.get(Calendar.DAY_OF_MONTH));
        dpd.setOnDateSetListener(this);
        dpd2.setOnDateSetListener(this);
        startDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dpd.show(getActivity().getFragmentManager(), "date1");
            }
        });
        // The instalment start label opens the same picker as the start date, so both labels
        // always show the same date.
        installmentStartDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dpd.show(getActivity().getFragmentManager(), "date1");
            }
        });
        endDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dpd2.show(getActivity().getFragmentManager(), "date2");
            }
        });
    }
    /**
     * Empty text counts as 0 instalments. The layout's input is what keeps the text numeric for
     * parseInt.
     */
    protected int getICount() {
        String icount = installmentCount.getText().toString();
        if (icount.equals(""))
            icount = "0";
        return Integer.parseInt(icount);
    }
    /**
     * Parses the shown text with the current formatter. Empty text, or text the formatter cannot
     * parse, gives 0.0; a parse failure is only printed.
     */
    protected double getAmount(TextView amountTextView) {
        Double amount = 0.0d;
        String txtAmount = amountTextView.getText().toString();
        if(!txtAmount.equals(""))
        {
            try {
                amount = formatter.parse(txtAmount).doubleValue();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return amount;
    }
    protected void prepareCurrencies() {
        // Before the user picks a currency, the first entry of currenciesDefault is used, and its
        // formatter is built right away.
        selectedCurrency = currenciesDefault.get(0);
        formatter = getFormatter(selectedCurrency.code);
        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),R.layout.spinner_category, currenciesDefaultTitles);
        currencies.setAdapter(adapter);
        currencies.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Order matters. All three amounts are parsed with the old formatter before it is
                // replaced, then shown again with the new one. Parsing old text with the new
                // formatter can fail, and getAmount then gives 0.
                Double amount = getAmount(cashAmount);
                Double total = getAmount(totalAmount);
                Double monthly = getAmount(montlyAmount);
                selectedCurrency = currenciesDefault.get(position);
                formatter = getFormatter(selectedCurrency.code);
                cashAmount.setText(formatter.format(amount));
                totalAmount.setText(formatter.format(total));
                montlyAmount.setText(formatter.format(monthly));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Falls back to the first currency but keeps the current formatter.
                selectedCurrency = currenciesDefault.get(0);
            }
        });
    }
    @Override
    public void onClick(View v) {
        // Each amount field opens a numpad seeded with its hundredths string and the currency
        // code. The listener updates both the hundredths string and the shown text.
        switch(v.getId()){
            case R.id.totalAmount:
                DialogNumPadAmount totalNumPad = new DialogNumPadAmount((BaseActivity)getActivity(), totalAmountStr, selectedCurrency.code);
                totalNumPad.prepare(getActivity().getWindowManager().getDefaultDisplay());
                totalNumPad.init();
                totalNumPad.show();
                totalNumPad.setListener(new DialogNumPadAmount.Listener() {
                                            public void onAmountChanged(String amountTxt,String formattedAmount) {
                                                totalAmountStr = amountTxt;
                                                totalAmount.setText(formattedAmount);
                                                // With a positive instalment count, a new total sets
                                                // monthly = total / count and marks the item as
                                                // entered by total.
                                                int iCount =getICount();
                                                if(iCount > 0) {
                                                    Double amount = getAmount(totalAmount);
                                                    montlyAmount.setText(formatter.format(amount / iCount));
                                                    item.atype = Item.ATYPE_TOTAL;
                                                }
                                            }
                                        }
                );
                break;
            case R.id.montlyAmount:
                DialogNumPadAmount montlyNumPad = new DialogNumPadAmount((BaseActivity)getActivity(), montlyAmountStr,selectedCurrency.code);
                montlyNumPad.prepare(getActivity().getWindowManager().getDefaultDisplay());
                montlyNumPad.init();
                montlyNumPad.show();
                montlyNumPad.setListener(new DialogNumPadAmount.Listener() {
                                            public void onAmountChanged(String amountTxt,String formattedAmount) {
                                                montlyAmountStr = amountTxt;
                                                montlyAmount.setText(formattedAmount);
                                                int iCount =getICount();
                                                // The reverse of the total case: total = monthly *
                                                // count. For example, 150 monthly over 6 instalments
                                                // shows 900 and marks the amount type as single.
                                                if(iCount > 0) {
                                                    Double amount = getAmount(montlyAmount);
                                                    totalAmount.setText(formatter.format(amount * iCount));
                                                    item.atype = Item.ATYPE_SINGLE;
                                                }
                                            }
                                        }
                );
                break;
            case R.id.cashAmount:
                // A cash amount has no derived fields; only amountStr and the shown text change.
                DialogNumPadAmount cashNumPad = new DialogNumPadAmount((BaseActivity)getActivity(), amountStr,selectedCurrency.code);
                cashNumPad.prepare(getActivity().getWindowManager().getDefaultDisplay());
                cashNumPad.init();
                cashNumPad.show();
                cashNumPad.setListener(new DialogNumPadAmount.Listener() {
                                           public void onAmountChanged(String amountTxt,String formattedAmount) {
                                               amountStr = amountTxt;
                                               cashAmount.setText(formattedAmount);
                                           }
                                       }
                );
                break;
            case R.id.buttonChooseCategory:
                // Page 1 of the activity's pager is shown only when validation passes.
                if(chooseCategory())
                    ((AddActivity)getActivity()).mPager.setCurrentItem(1);
                break;
        }
    }
    /**
     * Copies the form into item, shows a warning icon next to each invalid field and hides the
     * icons of valid ones. Every check runs, so all warnings appear at once. Returns true only
     * when the title is non-empty and the amount is non-zero. For instalments, the count must also
     * be at least 1.
     */
    public boolean chooseCategory()
    {
        boolean hasError = false;
        if(item == null) {
            item = new Item();
        }
        item.title = title.getText().toString();
        // An itype of 0 means no payment type has been chosen yet, and is treated as cash.
        if(item.itype == 0)
            item.itype = Item.ITYPE_WITHOUT_INSTALMENT;
        if(item.title.equals("")) {
            hasError = true;
            titleWarning.setVisibility(View.VISIBLE);
        }
        else
            titleWarning.setVisibility(View.INVISIBLE);
        // With repeat off, the cycle is forced to "dynamic", whatever the cycle spinner last set.
        if (!switchRepeat.isChecked())
            item.cycle = "dynamic";
        // A cash item takes its amount from the cash field. An instalment item takes the total, so
        // item.amount then holds the total and atype is reset to total.
        if(item.itype == Item.ITYPE_WITHOUT_INSTALMENT) {
            item.amount = getAmount(cashAmount);
            if(item.amount == 0) {
                hasError = true;
                cashAmountWarning.setVisibility(View.VISIBLE);
            }
            else
                cashAmountWarning.setVisibility(View.INVISIBLE);
        }
        else {
            item.atype = Item.ATYPE_TOTAL;
            item.amount = getAmount(totalAmount);
            if(item.amount == 0){
                hasError = true;
                totalAmountWarning.setVisibility(View.VISIBLE);
            }
            else
                totalAmountWarning.setVisibility(View.INVISIBLE);
            item.icount = getICount();
            if(item.icount < 1) {
                hasError = true;
                installmentCountWarning.setVisibility(View.VISIBLE);
            }
            else
                installmentCountWarning.setVisibility(View.INVISIBLE);
        }
        item.fdebt = isUnknown.isChecked();
        item.autoapprove = isAutoapprove.isChecked();
        // The currency is stored by id, while the formatter and numpad use the currency code.
        item.currency = selectedCurrency.id;
        User user = getUser(getActivity().getApplicationContext());
        item.userId=user.id;
        // Both defaults cover a form that was never initialised by checkForInit: the cycle becomes
        // "dynamic" and the start date becomes today.
        if(item.cycle == null)
            item.cycle = "dynamic";
        if(item.stdate == null) {
            Calendar c = Calendar.getInstance();
            query.date1 = dbFormat.format(new Date(c.getTimeInMillis()));
            item.stdate = query.date1;
        }
        ((AddActivity)getActivity()).item = item;
        // item has just been stored in AddActivity whether or not validation passed. Only the
        // return value decides whether the pager moves on.
        return !hasError;
    }

    @Override
    public void onDateSet(DatePickerDialog datePickerDialog, int year, int monthOfYear, int dayOfMonth) {
        // The dialog tag tells the start picker from the end picker. The start date updates both
        // labels, query.date1 and item.stdate; the end date updates query.date2 and item.ltdate.
        if (datePickerDialog.getTag().equals("date1")){
            // Starting from getInstance keeps the current time of day. Only year, month
            // (zero-based, matching Calendar.MONTH) and day come from the picker.
            Calendar cal = Calendar.getInstance();
            cal.set(Calendar.YEAR, year);
            cal.set(Calendar.MONTH, monthOfYear);
            cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            startDate.setText(dateFormat.format(new Date(cal.getTimeInMillis())));
            installmentStartDate.setText(startDate.getText());
            query.date1 = dbFormat.format(new Date(cal.getTimeInMillis()));
            item.stdate = query.date1;
            Log.i("QUERY","date 1:"+query.date1);
        }
        else if (datePickerDialog.getTag().equals("date2")){
            Calendar cal = Calendar.getInstance();
            cal.set(Calendar.YEAR, year);
            cal.set(Calendar.MONTH, monthOfYear);
            cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            endDate.setText(dateFormat.format(new Date(cal.getTimeInMillis())));
            query.date2 = dbFormat.format(new Date(cal.getTimeInMillis()));
            item.ltdate = query.date2;
            Log.i("QUERY","date 2:"+query.date2);
        }
    }
    /**
     * Loads accounts and cycles through FinanceUtil, then builds both spinners and runs
     * checkForInit on the UI thread. The form is filled only after this request succeeds.
     */
    void fetchAccountsAndCycles() {
        FinanceUtil.getAccountsAndCycles((BaseActivity)getActivity(), new FinanceAPI.Listener() {
            @Override
            public void requestSuccess(Response response) throws Exception {
                // The response can arrive after the fragment has been detached. In that case
                // nothing is touched.
                if (!isAdded()) return;
                // The lists are read from FinanceUtil's static fields after the request completes,
                // and the titles are appended in the same order.
                accountList = FinanceUtil.accounts;
                for(int i=0;i<accountList.size();i++)
                {
                    accountTitles.add(accountList.get(i).title);
                }
                cycleList = FinanceUtil.cyles;
                for(int i=0;i<cycleList.size();i++)
                {
                    cycleTitles.add(cycleList.get(i).title);
                }
                // Views are only touched inside runOnUiThread.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
                                R.layout.spinner_accounts, accountTitles);
                        accounts.setAdapter(adapter);
                        accounts.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                // A spinner position indexes accountList directly because the
                                // adapter was built from accountTitles in the same order.
                                item.acn = accountList.get(position).id;
                            }
                            @Override
                            public void onNothingSelected(AdapterView<?> parent) {
                                item.acn = accountList.get(0).id;
                            }
                        });
                        final ArrayAdapter<String> adapterCycles = new ArrayAdapter<String>(getActivity(),
                                R.layout.spinner_accounts, cycleTitles);
                        cycles.setAdapter(adapterCycles);
                        cycles.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                item.cycle = cycleList.get(position).id;
                            }
                            @Override
                            public void onNothingSelected(AdapterView<?> parent) {

                            }
                        });
                        try {
                            // checkForInit needs the adapters above to be set first, so that its
                            // setSelection calls match loaded entries.
                            checkForInit();
                            // Attached after checkForInit so that restoring a repeating item does
                            // not trigger it. Turning repeat on takes the currently selected
                            // cycle; turning it off clears the cycle to "dynamic" and empties the
                            // end date.
                            switchRepeat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                @Override
                                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                    if(isChecked){
                                        repeatHiddenView.setVisibility(View.INVISIBLE);
                                        isAutoapprove.setVisibility(View.VISIBLE);
                                        item.cycle = cycleList.get(cycles.getSelectedItemPosition()).id;
                                    }
                                    else{
                                        repeatHiddenView.setVisibility(View.VISIBLE);
                                        isAutoapprove.setVisibility(View.INVISIBLE);
                                        item.cycle = "dynamic";
                                        item.ltdate = "";
                                    }
                                }
                            });
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

            @Override
            public void requestFailure(Request request, Exception e) {
                // A failed or erroring request only shows a toast, and only while an activity is
                // attached. The spinners then stay without adapters.
                if(getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            FinanceUtil.showToast(getActivity().getApplicationContext(), getString(R.string.msg_request_error));
                        }
                    });
                }
            }

            @Override
            public void requestError(Exception e) {
                if(getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            FinanceUtil.showToast(getActivity().getApplicationContext(), getString(R.string.msg_request_error));
                        }
                    });
                }
            }
        }, false);
    }
    @Override
    public void onCancel(DialogInterface dialog) {
        // Cancelling restores the placeholder end-date text and clears query.date2; item.ltdate is
        // left as it was.
        endDate.setText(getString(R.string.finish_date));
        query.date2 = null;
    }
}
