/*
 * Shows one list of income or outgo records with its totals, a pie chart of its largest shares,
 * and filters for category, account and time, all fed by a JSON API. The filters live in the
 * shared query object and in selectedMonth. Every filter change, pull-to-refresh, resume or
 * adapter change calls fetchAssets, which builds the request URL from them and parses the reply
 * into items, months, pie slices and a per-currency summary. It then redraws the list, totals,
 * date label and chart on the UI thread. Category and account choices are loaded once per created
 * view, and a custom range is picked in two steps, start then end, before the list is fetched
 * again.
 */
package com.renvovia.giderimvar.fragment;

import android.content.DialogInterface;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.renvovia.giderimvar.R;
import com.renvovia.giderimvar.activity.BaseActivity;
import com.renvovia.giderimvar.adapter.DetailAdapter;
import com.renvovia.giderimvar.dialog.DialogMonth;
import com.renvovia.giderimvar.helper.FinanceAPI;
import com.renvovia.giderimvar.helper.FinanceUtil;
import com.renvovia.giderimvar.model.Account;
import com.renvovia.giderimvar.model.ApiQuery;
import com.renvovia.giderimvar.model.Category;
import com.renvovia.giderimvar.model.FPieData;
import com.renvovia.giderimvar.model.Item;
import com.renvovia.giderimvar.model.MonthQuery;
import com.renvovia.giderimvar.model.Summary;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.mikepenz.iconics.view.IconicsTextView;
import com.squareup.okhttp.Request;
import com.viewpagerindicator.CirclePageIndicator;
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
import org.json.JSONObject;

import roboguice.inject.InjectView;

/**
 * The fragment is its own listener for both date pickers and for the chart; onDateSet tells the
 * two pickers apart by the tag each was shown with.
 */
public class FragmentDetail extends FragmentBase implements View.OnClickListener,DatePickerDialog.OnDateSetListener,OnChartValueSelectedListener{
    /**
     * Holds the top-level 'info' text of the last fetch, shown in place of the list when the reply
     * has no items.
     */
    String emptyInfo = "";

    @InjectView(R.id.buttonAddIncome) ImageButton buttonAddIncome;
    @InjectView(R.id.buttonAddOutgo) ImageButton buttonAddOutgo;
    @InjectView(R.id.buttonAddQuick) ImageButton buttonAddQuick;

    @InjectView(R.id.header) LinearLayout header;

    /**
     * The indicator dots follow the two-page pager set up at the end of onViewCreated.
     */
    @InjectView(R.id.indicator) CirclePageIndicator indicator;
    @InjectView(R.id.pager) ViewPager pager;
    @InjectView(R.id.reportBtn) ImageButton reportBtn;

    @InjectView(R.id.pickerLayout) LinearLayout pickerLayout;
    /**
     * These labels stand in for the spinners: a tap forwards a click to the spinner, and each
     * selection rewrites the label with the entry's name and an icon marker.
     */
    @InjectView(R.id.pickerCategory) IconicsTextView pickerCategory;
    @InjectView(R.id.pickerAccount) IconicsTextView pickerAccount;

    @InjectView(R.id.spinnerCategory)    Spinner spinnerCategory;
    @InjectView(R.id.spinnerAccount)    Spinner spinnerAccount;
    @InjectView(R.id.titlePage)    TextView titlePage;

    /**
     * This doubles as the busy sign of fetchAssets: it is switched on before each request and off
     * in each of that request's callbacks.
     */
    @InjectView(R.id.swipeContainer) SwipeRefreshLayout swipeContainer;
    /**
     * Shown by export and hidden by the callbacks of export and fetchAssets, and by the failure
     * callbacks of fetchCategoriesAndAccounts.
     */
    @InjectView(R.id.loading)   LinearLayout loading;

    @InjectView(R.id.list) ListView listItem;
    @InjectView(R.id.textInfo) TextView textInfo;

    @InjectView(R.id.dateTxt) TextView dateTxt;

    @InjectView(R.id.textTotalAmount) TextView textTotalAmount;

    @InjectView(R.id.unPaidTitle) TextView unPaidTitle;
    @InjectView(R.id.unPaidAmount) TextView unPaidAmount;

    @InjectView(R.id.paidTitle) TextView paidTitle;
    @InjectView(R.id.paidAmount) TextView paidAmount;

    @InjectView(R.id.currencyUSD) TextView currencyUSD;
    @InjectView(R.id.currencyEUR) TextView currencyEUR;
    @InjectView(R.id.currencyTRY) TextView currencyTRY;

    @InjectView(R.id.chart1) PieChart pieChart;

    /**
     * Marks which of the three currency labels is active; updateCurrency compares it by view id,
     * and formatter must be switched together with it.
     */
    TextView selectedCurrency;

    /**
     * Amounts for the selected currency, written by updateCurrency from summary.
     */
    double total, paid, unpaid;

    /**
     * Holds the start-date label between the two steps of onDateSet; it is cleared once the end
     * date is set.
     */
    String dateStr;

    /**
     * The parameters are appended with '&', so each base URL must already carry a query string.
     * While assetUrl or exportUrl is empty, fetchAssets or export sends no request.
     */
    String assetUrl = "";
    String exportUrl ="";
    String categoryUrl = "";

    /**
     * Items of the last successful fetch, handed to a new DetailAdapter each time.
     */
    ArrayList<Item> assets = new ArrayList<>();
    /**
     * Rebuilt by fetchCategoriesAndAccounts together with the title lists. Each list and its
     * titles are filled in the same order, so a spinner position indexes both.
     */
    ArrayList<Category> categories = new ArrayList<>();
    ArrayList<Account> accounts = new ArrayList<>();

    /**
     * These are the spinner labels. Index 0 is always the 'all' entry, whose id is "0".
     */
    ArrayList<String> catTitles = new ArrayList<>();
    ArrayList<String> accountTitles = new ArrayList<>();

    DetailAdapter adapterItem;

    /**
     * Replaced on each successful fetch; updateCurrency reads its per-currency fields.
     */
    Summary summary = new Summary();
    /**
     * Holds the current filter: cid, acn, date1, date2 and the spinner positions to restore.
     * fetchAssets and export share it, and onResume replaces it when a reset flag is set.
     */
    ApiQuery query =new ApiQuery();
    /**
     * Month choices from the last fetch, shown by DialogMonth; entries with an empty time or an id
     * of "0" are dropped while parsing.
     */
    ArrayList<MonthQuery> months = new ArrayList<>();

    /**
     * Must match selectedCurrency; it starts as formatterTRY in onViewCreated.
     */
    NumberFormat formatter;

    /**
     * Start and end pickers. prepareDatePickers creates them only after a successful fetch,
     * opening them at the dates the server returned.
     */
    DatePickerDialog dpd;
    DatePickerDialog dpd2;

    ArrayList<FPieData> pieData = new ArrayList<>();

    /**
     * These flags let each spinner skip the selection callback caused by setting its adapter or
     * restoring a saved position, so only later selections trigger a refetch.
     */
    boolean spinnerCategoryTriggered = false;
    boolean spinnerAccountTriggered = false;
    /**
     * Set true once the server's range has parsed into the pickers, and cleared on each successful
     * fetch. It gates both the opening of the second picker and the fetch in onDateSet.
     */
    boolean dateTriggered = false;
    /**
     * type is compared with "outgo" and "income" for the reset flags and pie colours, and copied
     * into each item's category; realtype is copied into each item's own type.
     */
    String type = "";
    String realtype = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle  savedInstanceState)
    {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_detail, container, false);
        return rootView;
    }

    @Override
    public void onResume(){
        super.onResume();
        // When the reset flag for this type is set, the date range and chosen month are dropped,
        // so the next fetch gets the server's default period. Clearing the flag makes the reset
        // happen once per request. A list opened with a range (a summary card) keeps that range.
        if(getArguments()==null && type!=null && type.equals("outgo") && RESET_OUTGO_TIME_QUERY){
            query = new ApiQuery();
            selectedMonth = null;
            RESET_OUTGO_TIME_QUERY=false;
        }

        if(getArguments()==null && type!=null && type.equals("income") && RESET_INCOME_TIME_QUERY){
            query = new ApiQuery();
            selectedMonth = null;
            RESET_INCOME_TIME_QUERY=false;
        }

        // onResume runs after onViewCreated has copied any date arguments, so this call is the
        // first asset fetch of a new view and also refreshes the list on every return.
        fetchAssets();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // TRY is the starting currency; the first successful fetch highlights it through
        // updateCurrency.
        selectedCurrency = currencyTRY;
        formatter = formatterTRY;

        buttonAddIncome.setOnClickListener(this);
        buttonAddOutgo.setOnClickListener(this);
        buttonAddQuick.setOnClickListener(this);

        reportBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Export runs only after the user confirms the cancelable message.
                FinanceUtil.showCancelableMessage(getActivity(), getString(R.string.export_message), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        export();
                    }
                });
            }
        });

        dateTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new dialog is built on each tap from the months of the last fetch.
                DialogMonth dialogMonth = new DialogMonth(getActivity(),months);
                dialogMonth.prepare(getActivity().getWindowManager().getDefaultDisplay());
                dialogMonth.init();
                dialogMonth.show();
                dialogMonth.setListener(new DialogMonth.Listener() {
                    @Override
                    public void onTimeSelected(int selectedIndex) {
                        // the last entry opens the custom date range picker
                        if(selectedIndex+1 == months.size()){
                            dpd.show(getActivity().getFragmentManager(), "date1");
                        }
                        else{
                            // A chosen month takes precedence over any date range, because
                            // fetchAssets checks selectedMonth first.
                            selectedMonth = months.get(selectedIndex);
                            // fetchAssets touches views such as swipeContainer, so it is posted to
                            // the UI thread.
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

        Bundle args = getArguments();
        // Only non-empty arguments are copied, so an empty date1 or date2 counts as absent and the
        // query keeps its own value.
        if(args!=null && !args.getString("date1","").equals(""))
        {
            query.date1 = args.getString("date1","");
        }

        if(args!=null && !args.getString("date2","").equals(""))
        {
            query.date2 = args.getString("date2","");
        }

        // A pull refetches with the current filters unchanged.
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                fetchAssets();
            }
        });

        pickerCategory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                spinnerCategory.performClick();
            }
        });

        pickerAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                spinnerAccount.performClick();
            }
        });

        // Listeners are set and the skip flags reset before the category and account request goes
        // out, since that request's callback sets the spinner adapters and fires the first
        // selection callbacks.
        prepareCurrencies();
        prepareCategoryAndAccountPickers();
        fetchCategoriesAndAccounts();

        // The two pages are views that already exist in the layout; the adapter only shows them.
        WizardPagerAdapter adapter = new WizardPagerAdapter();
        pager.setAdapter(adapter);
        indicator.setViewPager(pager);
    }

    /**
     * Each label switches both the highlighted view and its matching formatter before redrawing,
     * because updateCurrency reads both.
     */
    void prepareCurrencies(){
        currencyUSD.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedCurrency =  currencyUSD;
                formatter = formatterUSD;
                updateCurrency();
            }
        });

        currencyEUR.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedCurrency =  currencyEUR;
                formatter = formatterEUR;
                updateCurrency();
            }
        });

        currencyTRY.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedCurrency =  currencyTRY;
                formatter = formatterTRY;
                updateCurrency();
            }
        });
    }


    /**
     * Selecting an entry always copies its id into query.cid or query.acn and updates the label,
     * but it starts a fetch only from the second callback on.
     */
    void prepareCategoryAndAccountPickers(){
        spinnerAccountTriggered = false;
        spinnerCategoryTriggered = false;

        spinnerCategory.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes categories directly because catTitles, which the adapter
                // shows, was built in the same order; position 0 yields the id "0" of the 'all'
                // entry.
                query.cid = categories.get(position).id;
                pickerCategory.setText(categories.get(position).name + "  {faw-caret-down}");

                // the first selection comes from setting the adapter, not from the user
                if(!spinnerCategoryTriggered){
                    spinnerCategoryTriggered=true;
                }
                else{
                    // The position is saved so fetchCategoriesAndAccounts can restore it when the
                    // lists are reloaded.
                    query.selectedCategory = position;
                    fetchAssets();
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // An empty cid is still sent as '&cid=', since fetchAssets and export skip only
                // null.
                query.cid = "";
            }
        });

        spinnerAccount.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                query.acn = accounts.get(position).id;
                pickerAccount.setText(accounts.get(position).title + "  {faw-caret-down}");
                // The same skip rule as the category spinner: the adapter-driven callback updates
                // acn and the label without fetching.
                if(!spinnerAccountTriggered){
                    spinnerAccountTriggered=true;
                }
                else{
                    query.selectedAccount = position;
                    fetchAssets();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                query.acn = "";
            }
        });
    }

    /**
     * Serves two fixed pages that are looked up by id in the activity rather than inflated.
     * Nothing is added to the container, so isViewFromObject compares by identity.
     */
    class WizardPagerAdapter extends PagerAdapter {
        public Object instantiateItem(View collection, int position) {
            int resId = 0;
            // getCount limits positions to 0 and 1, which map to the summary page and the second
            // page.
            switch (position) {
                case 0:
                    resId = R.id.summary;
                    break;
                case 1:
                    resId = R.id.page_two;
                    break;
            }
            return getActivity().findViewById(resId);
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    /**
     * Parses the server's range in dd-MM-yyyy form, writes it to the date label and creates both
     * pickers opened at those days.
     */
    void prepareDatePickers(){
        Calendar firstDate = Calendar.getInstance(new Locale("tr"));
        Calendar secondDate = Calendar.getInstance(new Locale("tr"));

        try {
            // If either date fails to parse, the label is left as it was and dateTriggered stays
            // false. Both calendars keep the current time, so the pickers open at today.
            Date fdate = new SimpleDateFormat("dd-MM-yyyy",new Locale("tr")).parse(query.date1);
            Date sdate = new SimpleDateFormat("dd-MM-yyyy",new Locale("tr")).parse(query.date2);

            firstDate.setTimeInMillis(fdate.getTime());
            secondDate.setTimeInMillis(sdate.getTime());

            // Day and month-year are formatted separately under a Turkish locale, so each end
            // reads as a two-digit day, the full Turkish month name and the year.
            DateFormat df = new SimpleDateFormat("dd",new Locale("tr"));
            DateFormat mdf = new SimpleDateFormat("MMMM yyyy",new Locale("tr"));

            dateTxt.setText(df.format(fdate) + " " + mdf.format(fdate) + "  -  " + df.format(sdate) + " "
                    + mdf.format(sdate) + "  {faw-caret-down}");
            dateTriggered = true;

        } catch (ParseException e) {
            e.printStackTrace();
        }

        // The picker takes a 0-based month, the same as Calendar.MONTH, so no offset is applied.
        dpd = DatePickerDialog.newInstance(this, firstDate.get(Calendar.YEAR), firstDate.get(Calendar.MONTH), firstDate.get(Calendar.DAY_OF_MONTH));
        dpd2 = DatePickerDialog.newInstance(this, secondDate.get(Calendar.YEAR), secondDate.get(Calendar.MONTH),secondDate.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * Dims all three labels, then picks total, paid and unpaid for the selected one from summary,
     * formats them with formatter and highlights the selection. Before the first fetch it shows
     * whatever a fresh Summary holds.
     */
    void updateCurrency(){
        currencyEUR.setBackgroundResource(android.R.color.transparent);
        currencyEUR.setAlpha(0.5f);

        currencyTRY.setBackgroundResource(android.R.color.transparent);
        currencyTRY.setAlpha(0.5f);

        currencyUSD.setBackgroundResource(android.R.color.transparent);
        currencyUSD.setAlpha(0.5f);

        // The labels are compared by view id, and any label other than TRY or EUR falls through to
        // USD.
        if(selectedCurrency.getId() == currencyTRY.getId()){
            total = summary.tryVal;
            paid = summary.tryPaid;
            unpaid = summary.tryUnPaid;
        }
        else if(selectedCurrency.getId() == currencyEUR.getId()){
            total = summary.eurVal;
            paid = summary.eurPaid;
            unpaid = summary.eurUnPaid;
        }
        else{
            total = summary.usdVal;
            paid = summary.usdPaid;
            unpaid = summary.usdUnPaid;
        }

        textTotalAmount.setText(formatter.format(total));
        paidAmount.setText(formatter.format(paid));
        unPaidAmount.setText(formatter.format(unpaid));

        // select
        selectedCurrency.setBackgroundResource(R.drawable.kurbg);
        selectedCurrency.setAlpha(1f);
    }

    /**
     * Loads categories and accounts in one request and fills both spinners, each led by an 'all'
     * entry with id "0". It runs once per created view, from onViewCreated.
     */
    void fetchCategoriesAndAccounts(){
        new FinanceAPI(new FinanceAPI.Listener() {
            @Override
            public void requestSuccess(com.squareup.okhttp.Response response) throws Exception{
                // The reply must hold response.categories and response.accounts arrays; a missing
                // key throws a JSONException out of requestSuccess.
                JSONObject jsonResponse = new JSONObject(response.body().string()).getJSONObject("response");
                JSONArray jsonCategories = jsonResponse.getJSONArray("categories");
                JSONArray jsonAccounts = jsonResponse.getJSONArray("accounts");

                // The lists are cleared before refilling so repeated loads do not stack duplicate
                // entries.
                categories.clear();
                catTitles.clear();

                // This synthetic entry sits at position 0 and is sent as cid=0.
                Category cat = new Category();
                cat.id = "0";
                cat.name = getString(R.string.all_categories);
                categories.add(cat);
                catTitles.add(cat.name);

                for (int i = 0; i < jsonCategories.length(); i++) {
                    JSONObject jsonCategory = (JSONObject) jsonCategories.get(i);
                    Category category = new Category(jsonCategory);
                    categories.add(category);
                    catTitles.add(category.name);
                }

                accounts.clear();
                accountTitles.clear();

                Account account =new Account();
                account.id="0";
                account.title = getString(R.string.all_accounts);
                accounts.add(account);
                accountTitles.add(account.title);

                for (int i = 0; i < jsonAccounts.length(); i++) {
                    JSONObject jsonAccount = (JSONObject) jsonAccounts.get(i);
                    Account account1 = new Account(jsonAccount);
                    accounts.add(account1);
                    accountTitles.add(account1.title);
                }

                // Adapters are set on the UI thread. Setting them fires the first onItemSelected
                // callback, which the skip flags ignore.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ArrayAdapter<String> categoryAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_category, catTitles);
                        categoryAdapter.setDropDownViewResource(R.layout.spinner_category);
                        spinnerCategory.setAdapter(categoryAdapter);

                        pickerLayout.setVisibility(View.VISIBLE);

                        ArrayAdapter<String> accountAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_category, accountTitles);
                        accountAdapter.setDropDownViewResource(R.layout.spinner_category);
                        spinnerAccount.setAdapter(accountAdapter);

                        // A saved position is restored here. The flag is set false first so the
                        // callback this causes updates query.cid and the label without a second
                        // fetch.
                        if(query.selectedCategory!=0){
                            spinnerCategoryTriggered=false;
                            spinnerCategory.setSelection(query.selectedCategory);
                        }

                        if(query.selectedAccount!=0){
                            spinnerAccountTriggered = false;
                            spinnerAccount.setSelection(query.selectedAccount);
                        }
                    }
                });
            }

            @Override
            public void requestFailure(Request request, Exception ex) {
                // isAdded guards getActivity(), which returns null once the fragment is detached.
                if(isAdded()){
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            swipeContainer.setRefreshing(false);
                            loading.setVisibility(View.GONE);
                            android.widget.Toast.makeText(getActivity().getApplicationContext(), getString(R.string.msg_request_error), android.widget.Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }

            @Override
            public void requestError(Exception ex) {
                if(isAdded()){
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            swipeContainer.setRefreshing(false);
                            loading.setVisibility(View.GONE);
                            android.widget.Toast.makeText(getActivity().getApplicationContext(), getString(R.string.msg_request_error), android.widget.Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
        },getActivity().getApplicationContext()).get(categoryUrl);
    }

    /**
     * Asks the server to export the current filter. The URL is built like the one in fetchAssets
     * but always uses date1 and date2, never selectedMonth's time. Every outcome hides loading and
     * shows a message.
     */
    void export(){
        loading.setVisibility(View.VISIBLE);

        if(!exportUrl.equals("")) {
            String apiUrl = exportUrl;

            // Only null fields are skipped, so the 'all' choice still sends cid=0 and acn=0.
            if (query.cid != null) {
                apiUrl += "&cid=" + query.cid;
            }

            if (query.acn != null) {
                apiUrl += "&acn=" + query.acn;
            }

            if (query.date1 != null) {
                apiUrl += "&date1=" + query.date1 + "&date2=" + query.date2;
            }

            new FinanceAPI(new FinanceAPI.Listener() {
                @Override
                public void requestSuccess(com.squareup.okhttp.Response response) throws IOException, Exception {
                    Log.i("OK", "OK");
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loading.setVisibility(View.GONE);
                            // Success is reported without reading the response body.
                            FinanceUtil.showMessage(getActivity(), getString(R.string.export_ok_message), null);
                        }
                    });
                }

                @Override
                public void requestFailure(Request request, Exception ex) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loading.setVisibility(View.GONE);
                            FinanceUtil.showMessage(getActivity(), getString(R.string.error_system), null);
                        }
                    });
                }

                @Override
                public void requestError(Exception ex) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loading.setVisibility(View.GONE);
                            FinanceUtil.showMessage(getActivity(), getString(R.string.error_system), null);
                        }
                    });
                }
            }, getActivity()).get(apiUrl);
        }
    }

    /**
     * Fetches items, months, pie slices, a summary and the effective range for the current
     * filters, then redraws everything.
     */
    void fetchAssets(){
        if(!assetUrl.equals("")) {
            String apiUrl = assetUrl;

            // For example, assetUrl 'base?k=v' with cid "3", acn "0", no month and dates d1 and d2
            // gives 'base?k=v&cid=3&acn=0&date1=d1&date2=d2'.
            if (query.cid != null) {
                apiUrl += "&cid=" + query.cid;
            }

            if (query.acn != null) {
                apiUrl += "&acn=" + query.acn;
            }

            // With a month chosen, only its time is sent and date1 and date2 are left out.
            if(selectedMonth!=null){
                apiUrl += "&time=" + selectedMonth.time;
            }
            else if (query.date1 != null) {
                apiUrl += "&date1=" + query.date1 + "&date2=" + query.date2;
            }

            swipeContainer.setRefreshing(true);
            new FinanceAPI(new FinanceAPI.Listener() {
                @Override
                public void requestSuccess(com.squareup.okhttp.Response response) throws Exception {
                    JSONObject jsonBody = new JSONObject(response.body().string());
                    JSONObject jsonResponse = jsonBody.getJSONObject("response");
                    // 'info' is read from the top level, beside 'response', and is required: a
                    // reply without it throws before anything is parsed.
                    emptyInfo = jsonBody.getString("info");
                    JSONArray jsonAssets;

                    // The item array may be named debts, credits or assets, checked in that order;
                    // the first one present wins.
                    if (jsonResponse.has("debts"))
                        jsonAssets = jsonResponse.getJSONArray("debts");
                    else if (jsonResponse.has("credits"))
                        jsonAssets = jsonResponse.getJSONArray("credits");
                    else
                        jsonAssets = jsonResponse.getJSONArray("assets");

                    JSONArray jsonMonths = jsonResponse.getJSONArray("months");
                    months.clear();
                    for (int i = 0; i < jsonMonths.length(); i++) {
                        JSONObject jsonMonth = (JSONObject) jsonMonths.get(i);
                        MonthQuery month = new MonthQuery();
                        month.time = jsonMonth.getString("time");
                        month.month = jsonMonth.getString("id");
                        // Months with an empty time or an id of "0" are skipped, so only the rest
                        // reach DialogMonth.
                        if(!month.time.equals("") && !month.month.equals("0"))
                            months.add(month);
                     }

                    assets.clear();

                    for (int i = 0; i < jsonAssets.length(); i++) {
                        JSONObject jsonItem = (JSONObject) jsonAssets.get(i);
                        Item item = new Item(jsonItem);
                        // Each item takes realtype, and its category, built from the required
                        // 'cid' object, takes type.
                        item.type = realtype;
                        item.cat = new Category(jsonItem.getJSONObject("cid"));
                        item.cat.type = type;
                        assets.add(item);
                    }
                    // An empty reply shows the server's info text instead of the list. Either way
                    // textInfo is given the text so it is current whenever it is shown.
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

                    // Cleared before refilling so setData sees only this reply's slices.
                    pieData.clear();

                    JSONArray jsonPie = jsonResponse.getJSONArray("pie");
                    for(int i=0;i<jsonPie.length();i++){
                        FPieData pie = new FPieData((JSONObject)jsonPie.get(i));
                        pieData.add(pie);
                    }

                    JSONObject jsonSummary = jsonResponse.getJSONObject("summary");
                    // Summary is rebuilt from the JSON, then its per-currency fields are
                    // overwritten below from summary.usd, eur and try.
                    summary = new Summary(jsonSummary);

                    JSONObject usd = jsonResponse.getJSONObject("summary").getJSONObject("usd");
                    JSONObject eur = jsonResponse.getJSONObject("summary").getJSONObject("eur");
                    JSONObject atry = jsonResponse.getJSONObject("summary").getJSONObject("try");

                    // Only usd decides the shape. An 'outgo' key reads outgo, paid and debt;
                    // otherwise an 'income' key reads income, paid and credit. eur and try must
                    // carry the same keys. With neither key, the values set by the Summary
                    // constructor stay.
                    if (usd.has("outgo")) {
                        summary.usdVal = usd.getDouble("outgo");
                        summary.eurVal = eur.getDouble("outgo");
                        summary.tryVal = atry.getDouble("outgo");

                        summary.usdPaid = usd.getDouble("paid");
                        summary.eurPaid = eur.getDouble("paid");
                        summary.tryPaid = atry.getDouble("paid");

                        summary.usdUnPaid = usd.getDouble("debt");
                        summary.eurUnPaid = eur.getDouble("debt");
                        summary.tryUnPaid = atry.getDouble("debt");

                    } else if(usd.has("income")){
                        summary.usdVal = usd.getDouble("income");
                        summary.eurVal = eur.getDouble("income");
                        summary.tryVal = atry.getDouble("income");

                        summary.usdPaid = usd.getDouble("paid");
                        summary.eurPaid = eur.getDouble("paid");
                        summary.tryPaid = atry.getDouble("paid");

                        summary.usdUnPaid = usd.getDouble("credit");
                        summary.eurUnPaid = eur.getDouble("credit");
                        summary.tryUnPaid = atry.getDouble("credit");
                    }

                    // The server's effective range replaces the query dates, so a later fetch
                    // without a month sends this range. Clearing dateTriggered makes the UI step
                    // rebuild the pickers and the label from it.
                    JSONObject jsonQuery = jsonResponse.getJSONObject("summary").getJSONObject("query");
                    query.date1 = jsonQuery.getString("date1");
                    query.date2 = jsonQuery.getString("date2");
                    dateTriggered = false;

                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            if(!dateTriggered)
                                prepareDatePickers();

                            loading.setVisibility(View.GONE);
                            swipeContainer.setRefreshing(false);

                            unPaidTitle.setText(summary.currentCreditTitle);
                            paidTitle.setText(summary.currentDebtTitle);

                            // updateCurrency, called further down, replaces these with the
                            // selected currency's values.
                            paidAmount.setText(formatter.format(summary.tryPaid));
                            unPaidAmount.setText(formatter.format(summary.tryUnPaid));

                            // A new adapter is created on each fetch and observed for changes. A
                            // notifyDataSetChanged on it triggers a full refetch, which builds yet
                            // another adapter.
                            adapterItem = new DetailAdapter((BaseActivity) getActivity(),assets);
                            listItem.setAdapter(adapterItem);
                            adapterItem.registerDataSetObserver(new DataSetObserver() {
                                @Override
                                public void onChanged() {
                                    super.onChanged();
                                    fetchAssets();
                                }
                            });

                            // biglistener lets the adapter report a message: the list is refetched
                            // and the message is shown in a cancelable dialog.
                            adapterItem.biglistener = new DetailAdapter.Listener() {
                                @Override
                                public void onMessage(String message) {
                                    fetchAssets();
                                    new android.app.AlertDialog.Builder(getActivity())
                                            .setMessage(message)
                                            .setCancelable(true)
                                            .show();
                                }
                            };
                            // Both calls need the fresh summary and pieData, so they run last,
                            // after the list is in place.
                            updateCurrency();
                            preparePie();
                        }
                    });

                }

                @Override
                public void requestFailure(Request request, Exception ex) {
                    if(isAdded()){
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                swipeContainer.setRefreshing(false);
                                android.widget.Toast.makeText(getActivity().getApplicationContext(), getString(R.string.msg_request_error), android.widget.Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                }

                @Override
                public void requestError(Exception ex) {
                    if(isAdded()){
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                swipeContainer.setRefreshing(false);
                                android.widget.Toast.makeText(getActivity().getApplicationContext(), getString(R.string.msg_request_error), android.widget.Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                }
            },getActivity().getApplicationContext()).get(apiUrl);
        }
    }

    @Override
    public void onDateSet(DatePickerDialog datePickerDialog, int year, int monthOfYear, int dayOfMonth) {
        if(datePickerDialog.getTag().equals("date1"))	{
            SimpleDateFormat sdf = new SimpleDateFormat("MMMM yyyy",new Locale("tr"));
            // The calendar takes the picker's 0-based month as is; the time of day stays at now,
            // which the month-year format ignores.
            Calendar cal = Calendar.getInstance();
            cal.set(Calendar.YEAR,year);
            cal.set(Calendar.MONTH, monthOfYear);
            cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);

            selectedMonth = null;
            // This is the start half of the label: day 5 gives '5' with no padding, unlike the
            // two-digit '05' that prepareDatePickers writes.
            dateStr = Integer.toString(dayOfMonth) + " " + sdf.format(new Date(cal.getTimeInMillis()));
            // query.date1 changes now, but no fetch happens until the end date is picked.
            query.date1 = dbFormat.format(new Date(cal.getTimeInMillis()));

            // The second picker opens only if the server's range had parsed; otherwise the chain
            // stops here and no fetch follows.
            if(dateTriggered){
                dpd2.show(getActivity().getFragmentManager(), "date2");
            }
        }
        else if(datePickerDialog.getTag().equals("date2"))
        {
            selectedMonth = null;
            SimpleDateFormat sdf = new SimpleDateFormat("MMMM yyyy",new Locale("tr"));
            Calendar cal = Calendar.getInstance();
            cal.set(Calendar.YEAR,year);
            cal.set(Calendar.MONTH,monthOfYear);
            cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            // The stored start label is joined with the end label, and dateStr is then emptied.
            dateTxt.setText(dateStr + "  -  " + Integer.toString(dayOfMonth) + " " + sdf.format(new Date(cal.getTimeInMillis())) + "  {faw-caret-down}");
            dateStr="";
            query.date2 = dbFormat.format(new Date(cal.getTimeInMillis()));

            // The fetch runs only when dateTriggered is true, the same gate as the first step.
            if(dateTriggered){
                fetchAssets();
            }
        }
    }

    /**
     * Tapping a slice has no effect.
     */
    @Override
    public void onValueSelected(Entry e, int dataSetIndex, Highlight h) {
    }

    @Override
    public void onNothingSelected() {

    }

    /**
     * Styles the pie chart and legend, then loads pieData through setData. It is called after
     * every successful fetch, so all settings are reapplied each time.
     */
    public void preparePie() {

        // In percent mode each slice shows its share of the shown slices' sum. For slices 30, 20,
        // 15, 10, 10, 10 and 5, the seventh is dropped, the rest total 95, and the 30 slice reads
        // about 31.6 %.
        pieChart.setUsePercentValues(true);
        pieChart.setDescription("");
        // The large left offset pushes the pie right, leaving room for the legend, which is placed
        // left of the chart.
        pieChart.setExtraOffsets(150.f, 10.f, 5.f, 5.f);
        pieChart.setDragDecelerationFrictionCoef(0.95f);

        pieChart.setDrawHoleEnabled(true);
        pieChart.setHoleColorTransparent(true);

        pieChart.setTransparentCircleColor(Color.WHITE);
        pieChart.setTransparentCircleAlpha(60);

        // Hole and ring sizes are percentages of the radius, so the translucent ring shows as a
        // 3-point band outside the hole.
        pieChart.setHoleRadius(38f);
        pieChart.setTransparentCircleRadius(41f);

        pieChart.setCenterTextColor(Color.WHITE);
        pieChart.setCenterTextSize(18);

        pieChart.setDrawCenterText(true);

        pieChart.setRotationAngle(0);
        pieChart.setRotationEnabled(false);
        // Slice text is off, so names and amounts appear only in the legend, built from xVals.
        pieChart.setDrawSliceText(false);

        pieChart.setOnChartValueSelectedListener(this);

        pieChart.clearAnimation();

        setData();

        Legend l = pieChart.getLegend();
        l.setPosition(Legend.LegendPosition.LEFT_OF_CHART);
        l.setForm(Legend.LegendForm.CIRCLE);
        l.setFormSize(12);
        l.setTextColor(getResources().getColor(R.color.color555555));
        l.setTextSize(12);
        l.setXEntrySpace(-550f);
        l.setYEntrySpace(2f);
        l.setYOffset(10f);
        l.setXOffset(10f);
    }

    /**
     * Builds entries and labels from the first six items of pieData, paired by index, and colours
     * them by type.
     */
    private void setData() {
        ArrayList<Entry> yVals1 = new ArrayList<>();

        // only the first six slices are shown
        for (int i = 0; i < pieData.size(); i++){
            if(i<6)
                yVals1.add(new Entry((float) pieData.get(i).perc, i));
        }

        ArrayList<String> xVals = new ArrayList<>();

        for (int i = 0; i < pieData.size(); i++){
            // Entry x-index i and xVals position i match, so legend label i names slice i, with
            // its value formatted to two decimals.
            if(i<6)
                xVals.add(pieData.get(i).title + " " + FinanceUtil.formatCurrency(pieData.get(i).value,2));
        }

        PieDataSet dataSet = new PieDataSet(yVals1, "");
        dataSet.setSliceSpace(0f);
        dataSet.setSelectionShift(5f);
        ArrayList<Integer> colors = new ArrayList<>();

        // type "outgo" gets the red set; any other value, including "", gets the green set.
        if(type.equals("outgo")){
            colors.add(getResources().getColor(R.color.pie_red_1));
            colors.add(getResources().getColor(R.color.pie_red_2));
            colors.add(getResources().getColor(R.color.pie_red_3));
            colors.add(getResources().getColor(R.color.pie_red_4));
            colors.add(getResources().getColor(R.color.pie_red_5));
            colors.add(getResources().getColor(R.color.pie_red_6));
        }
        else{
            colors.add(getResources().getColor(R.color.pie_green_1));
            colors.add(getResources().getColor(R.color.pie_green_2));
            colors.add(getResources().getColor(R.color.pie_green_3));
            colors.add(getResources().getColor(R.color.pie_green_4));
            colors.add(getResources().getColor(R.color.pie_green_5));
            colors.add(getResources().getColor(R.color.pie_green_6));
        }
        colors.add(ColorTemplate.getHoloBlue());

        dataSet.setColors(colors);

        PieData data = new PieData(xVals, dataSet);
        // PercentFormatter prints each slice value with one decimal and a percent sign.
        data.setValueFormatter(new PercentFormatter());
        data.setValueTextSize(11f);
        data.setValueTextColor(Color.WHITE);
        pieChart.setData(data);
        // Clears any highlight left over from the previous data before the redraw.
        pieChart.highlightValues(null);
        pieChart.invalidate();
    }
}
