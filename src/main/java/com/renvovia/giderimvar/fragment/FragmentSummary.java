/*
 * Shows an income or outgo summary: a bar chart of per-date totals and cards for today, yesterday,
 * this month and all time, filtered by category and account spinners. onViewCreated reads the
 * "type" argument, styles the chart and buttons, builds the category URL and wires the listeners.
 * It then attaches the spinner listeners, requests the category and account lists, and requests
 * the summary. The query fields cid and acn are written by the spinners and read by fetchSummary
 * and the chart's click handler. Network callbacks parse JSON on the callback thread and post view
 * updates through runOnUiThread.
 */
package com.renvovia.giderimvar.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.renvovia.giderimvar.R;
import com.renvovia.giderimvar.activity.SummaryFullActivity;
import com.renvovia.giderimvar.helper.FinanceAPI;
import com.renvovia.giderimvar.helper.FinanceURLS;
import com.renvovia.giderimvar.helper.FinanceUtil;
import com.renvovia.giderimvar.helper.MyYAxisValueFormatter;
import com.renvovia.giderimvar.model.Account;
import com.renvovia.giderimvar.model.ApiQuery;
import com.renvovia.giderimvar.model.Category;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.YAxisValueFormatter;
import com.mikepenz.iconics.view.IconicsTextView;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import roboguice.inject.InjectView;

/**
 * Handles the outgo and income toggle buttons itself through onClick; every other listener is an
 * anonymous class created in onViewCreated or in the fetch methods.
 */
public class FragmentSummary extends FragmentBase implements View.OnClickListener {
    @InjectView(R.id.barChart) BarChart barChart;
    @InjectView(R.id.titleToday) TextView titleToday;
    @InjectView(R.id.dateToday) TextView dateToday;
    @InjectView(R.id.amountToday) TextView amountToday;
    @InjectView(R.id.titleYesterday) TextView titleYesterday;
    @InjectView(R.id.dateYesterday) TextView dateYesterday;
    @InjectView(R.id.amountYesterday) TextView amountYesterday;
    @InjectView(R.id.amountYesterdayPrev) TextView amountYesterdayPrev;
    @InjectView(R.id.percYesterday) TextView percYesterday;
    @InjectView(R.id.titleThisMonth) TextView titleThisMonth;
    @InjectView(R.id.dateThisMonth) TextView dateThisMonth;
    @InjectView(R.id.amountThisMonth) TextView amountThisMonth;
    @InjectView(R.id.amountThisMonthPrev) TextView amountThisMonthPrev;
    @InjectView(R.id.percThisMonth) TextView percThisMonth;
    @InjectView(R.id.titleAll) TextView titleAll;
    @InjectView(R.id.amountAll) TextView amountAll;
    @InjectView(R.id.swipeContainer) SwipeRefreshLayout swipeContainer;
    @InjectView(R.id.buttonOutgo) Button buttonOutgo;
    @InjectView(R.id.buttonIncome) Button buttonIncome;

    @InjectView(R.id.spinnerCategory) Spinner spinnerCategory;
    @InjectView(R.id.spinnerAccount) Spinner spinnerAccount;
    @InjectView(R.id.pickerImageAccount) IconicsTextView pickerImageAccount;
    @InjectView(R.id.pickerImageCategory) IconicsTextView pickerImageCategory;
    @InjectView(R.id.pickerLayout) LinearLayout pickerLayout;
    @InjectView(R.id.layoutInfo) CardView layoutInfo;
    @InjectView(R.id.layoutInfo2) CardView layoutInfo2;
    @InjectView(R.id.layoutInfo3) CardView layoutInfo3;

    /**
     * Built once in onViewCreated from the user-attached category URL plus a type filter, and read
     * only by fetchCategoriesAndAccounts.
     */
    String categoryUrl;

    /**
     * categories and catTitles are parallel lists, as are accounts and accountTitles: spinner
     * position i shows catTitles.get(i) and maps to categories.get(i).id. Index 0 of each is
     * always the synthetic "all" entry with id "0".
     */
    ArrayList<Category> categories     = new ArrayList<>();
    ArrayList<Account>  accounts       = new ArrayList<>();
    ArrayList<String>   catTitles      = new ArrayList<>();
    ArrayList<String>   accountTitles  = new ArrayList<>();

    /**
     * Reused across refreshes and cleared before each refill; the x-index of each bar entry is its
     * position in dates.
     */
    ArrayList<String> dates = new ArrayList<>();
    ArrayList<BarEntry> amounts = new ArrayList<>();

    /**
     * Defaults to "outgo" and is replaced by the "type" argument. Any value other than "income"
     * gets outgo styling, but the card click handlers only act on exactly "outgo" or "income".
     */
    String type = "outgo";
    /**
     * Legend label for the bar data set, chosen in onViewCreated from the type.
     */
    String graphTitle;

    /**
     * cid and acn are concatenated as-is into the summary URL and passed as extras to the
     * full-screen chart.
     */
    ApiQuery query = new ApiQuery();

    // The first selection is fired when the adapter is set; it must not trigger a reload.
    boolean spinnerCategoryTriggered = false;
    boolean spinnerAccountTriggered = false;

    /**
     * Only tracks the page and inflates the layout; all wiring waits for onViewCreated, where the
     * views exist.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        trackPage("Summary");
        View rootView = inflater.inflate(R.layout.fragment_summary, container, false);

        return rootView;
    }

    /**
     * Adds nothing to the base behaviour, so data is not reloaded on resume; only a swipe or a
     * spinner change triggers a reload.
     */
    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Switches to a new instance instead of changing this one, so onViewCreated runs again with
     * the new type's styling, URL and fresh spinner flags. Tapping the type already shown also
     * rebuilds the fragment.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.buttonOutgo: {
                FragmentSummary outgo = new FragmentSummary();
                Bundle oargs = new Bundle();
                oargs.putString("type", "outgo");
                outgo.setArguments(oargs);
                switchFragmentNoBackStack(outgo);
                break;
            }
            case R.id.buttonIncome: {
                FragmentSummary income = new FragmentSummary();
                Bundle iargs = new Bundle();
                iargs.putString("type", "income");
                income.setArguments(iargs);
                switchFragmentNoBackStack(income);
                break;
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Without arguments, or without the "type" key, the type stays "outgo".
        Bundle args = getArguments();
        if (args != null) {
            type = args.getString("type", "outgo");
        }

        // The icon labels act as the visible pickers; tapping one opens the matching spinner's
        // dropdown.
        pickerImageAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                spinnerAccount.performClick();
            }
        });

        pickerImageCategory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                spinnerCategory.performClick();
            }
        });

        // Looks the chart up again by the same id as the injected field and overwrites the field
        // with the result.
        barChart = (BarChart) view.findViewById(R.id.barChart);

        // Opens the full chart with the type and filters as they stand when tapped, so a filter
        // changed after loading is carried along.
        barChart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), SummaryFullActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("type", type);
                intent.putExtra("acn",  query.acn);
                intent.putExtra("cid",  query.cid);

                startActivity(intent);
            }
        });

        barChart.setGridBackgroundColor(Color.TRANSPARENT);

        // The custom formatter is set only on the left axis, because the right axis is disabled
        // below.
        YAxisValueFormatter custom = new MyYAxisValueFormatter();

        XAxis x = barChart.getXAxis();
        x.setDrawGridLines(false);
        x.setTextColor(Color.WHITE);
        x.setAxisLineColor(Color.WHITE);
        x.setPosition(XAxis.XAxisPosition.BOTTOM);

        YAxis yAxisLeft = barChart.getAxisLeft();
        yAxisLeft.setDrawGridLines(false);
        yAxisLeft.setAxisLineColor(Color.WHITE);
        yAxisLeft.setTextColor(Color.WHITE);

        YAxis yAxisRight = barChart.getAxisRight();
        yAxisRight.setEnabled(false);

        yAxisLeft.setValueFormatter(custom);

        Legend legend = barChart.getLegend();
        legend.setPosition(Legend.LegendPosition.BELOW_CHART_RIGHT);
        legend.setTextColor(Color.WHITE);

        buttonOutgo.setOnClickListener(this);
        buttonIncome.setOnClickListener(this);

        // The type filter is appended with "&" after the user part is attached. Income asks for
        // type=1 and outgo for type=2, and withaccounts=true makes the same response include the
        // account list.
        categoryUrl = attachUserToUrl(FinanceURLS.URL_CATEGORY);

        // Income gets a teal chart, a green picker strip and the income button highlighted. Outgo
        // gets a red chart and keeps the layout's button colours.
        if (type.equals("income")) {
            graphTitle = getResources().getString(R.string.myincomes);
            categoryUrl = categoryUrl + "&type=1&withaccounts=true";
            barChart.setBackgroundColor(Color.rgb(17, 168,171));
            buttonIncome.setTextColor(getResources().getColor(R.color.appgreen));
            buttonOutgo.setTextColor(getResources().getColor(R.color.apptext));
            pickerLayout.setBackgroundColor(getResources().getColor(R.color.appgreen));
        } else {
            categoryUrl = categoryUrl + "&type=2&withaccounts=true";
            barChart.setBackgroundColor(Color.rgb(230, 76,101));
            graphTitle = getResources().getString(R.string.myoutgoes);
        }

        // Empty filters make the first summary request unfiltered. The spinners' first selection
        // later sets both to "0", the id of the "all" entry, so later requests send "0" for "all".
        query.acn = "";
        query.cid = "";

        // Pull-to-refresh reloads only the summary; the category and account lists are fetched
        // once.
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override public void onRefresh() {
                fetchSummary();
            }
        });

        // The spinner listeners must be attached before fetchCategoriesAndAccounts sets the
        // adapters, so the selection event fired by setAdapter is absorbed by the triggered flags.
        // The two requests run concurrently.
        prepareCategoryAndAccountPickers();
        fetchCategoriesAndAccounts();
        fetchSummary();
    }

    /**
     * Shows the refresh indicator, builds the URL and sends a GET. For outgo with no filter chosen
     * yet, the URL ends with "/outgo", then the user part, then "&cid=&acn=". After picking a
     * category whose id is "5", it ends with "&cid=5&acn=0".
     */
    void fetchSummary() {
        swipeContainer.setRefreshing(true);

        String url = FinanceURLS.URL_SUMMARY + "/" + type;

        url = attachUserToUrl(url);

        url = url + "&cid=" + query.cid + "&acn=" + query.acn;

        new FinanceAPI(new FinanceAPI.Listener() {
            @Override
            public void requestSuccess(Response response) throws IOException, Exception {
                // The response can arrive after the fragment has been detached, when getActivity
                // would return null.
                if (isAdded() == false) return;
                // A missing key here throws out of requestSuccess before the UI runnable is
                // posted, so this method does not clear the indicator in that case.
                JSONObject jsonBody = new JSONObject(response.body().string());
                final JSONObject  jsonSummary = jsonBody.getJSONObject("response").getJSONObject("summary");
                final JSONArray jsonGraph = jsonBody.getJSONObject("response").getJSONArray("graph");
                final JSONObject jsonToday = jsonSummary.getJSONObject("today");
                final JSONObject jsonYesterday = jsonSummary.getJSONObject("yesterday");
                final JSONObject jsonThisMonth  = jsonSummary.getJSONObject("thismonth");
                final JSONObject jsonAllTime = jsonSummary.getJSONObject("alltime");

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Runs on the UI thread, so the indicator is cleared here rather than
                            // in the callback thread.
                            swipeContainer.setRefreshing(false);

                            titleToday.setText(jsonToday.getString("title"));
                            dateToday.setText(jsonToday.getString("date"));
                            amountToday.setText(FinanceUtil.formatCurrency(jsonToday.getDouble("amount"), 2));

                            // Without clearing, a refresh would append a second copy of the bars
                            // to the previous ones.
                            dates.clear();
                            amounts.clear();

                            for (int i = 0; i < jsonGraph.length(); i++) {
                                JSONObject jsonObj = jsonGraph.getJSONObject(i);
                                String date = jsonObj.getString("date");

                                dates.add(date);

                                // The second argument is the x-index tying the bar to
                                // dates.get(i). For example, graph
                                // [{date:"A",total:12.5},{date:"B",total:0}] gives dates [A,B] and
                                // entries (12.5 at 0) and (0 at 1).
                                BarEntry barEntry = new BarEntry((float)jsonObj.getDouble("total"), i);

                                amounts.add(barEntry);
                            }


                            BarDataSet barDataSet1 =  new BarDataSet(amounts, graphTitle);
                            barDataSet1.setColor(Color.rgb(255, 255, 255));
                            barDataSet1.setValueTextSize(12f);

                            ArrayList<BarDataSet> dataSets = new ArrayList<>();
                            dataSets.add(barDataSet1);

                            // Takes the date strings as the x-axis labels and the single white
                            // data set as the bars.
                            BarData data = new BarData(dates, dataSets);

                            data.setValueTextColor(Color.WHITE);

                            barChart.setData(data);

                            // An empty description suppresses the chart's default description
                            // text.
                            barChart.setDescription("");

                            // Animates both axes over two seconds, and invalidate forces the
                            // redraw with the new data.
                            barChart.animateXY(2000, 2000);
                            barChart.invalidate();

                            // date1 and date2 from the today card are handed to the outgo or
                            // income list, so it opens on that card's range. Each refresh replaces
                            // the listener, so a click always uses the latest response.
                            final Bundle args = new Bundle();
                            args.putString("date1", jsonToday.getString("date1"));
                            args.putString("date2",jsonToday.getString("date2"));

                            layoutInfo.setClickable(true);

                            layoutInfo.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Neither branch matches for any other type value, so the
                                    // click then does nothing.
                                    if (type.equals("outgo")) {
                                        FragmentOutgo fr = new FragmentOutgo();
                                        fr.setArguments(args);
                                        switchFragment(fr);
                                    } else if (type.equals("income")) {
                                        FragmentIncome fr = new FragmentIncome();
                                        fr.setArguments(args);
                                        switchFragment(fr);
                                    }
                                }
                            });

                            titleYesterday.setText(jsonYesterday.getString("title"));
                            dateYesterday.setText(jsonYesterday.getString("date"));

                            final Bundle args2 = new Bundle();
                            args2.putString("date1", jsonYesterday.getString("date1"));
                            args2.putString("date2",jsonYesterday.getString("date2"));

                            layoutInfo2.setClickable(true);

                            layoutInfo2.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (type.equals("outgo")) {
                                        FragmentOutgo fr = new FragmentOutgo();
                                        fr.setArguments(args2);
                                        switchFragment(fr);
                                    } else if (type.equals("income")) {
                                        FragmentIncome fr = new FragmentIncome();
                                        fr.setArguments(args2);
                                        switchFragment(fr);
                                    }
                                }
                            });

                            // Yesterday's "amount" is an object with amount, perc and prevAmount,
                            // while today's and all time's "amount" is a plain number.
                            amountYesterday.setText(FinanceUtil.formatCurrency(jsonYesterday.getJSONObject("amount").getDouble("amount"), 2));
                            // The percent sign is placed before the two-decimal number.
                            percYesterday.setText("% " + FinanceUtil.formatNumber(jsonYesterday.getJSONObject("amount").getDouble("perc"), 2));


                            // A negative change is shown red and a zero or positive change green.
                            // For example, perc -3 gives red and perc 0 gives green. The previous
                            // amount takes the same colour.
                            if (jsonYesterday.getJSONObject("amount").getDouble("perc") < 0) {
                                percYesterday.setTextColor(getResources().getColor(R.color.appred));
                                amountYesterdayPrev.setTextColor(getResources().getColor(R.color.appred));
                            } else {
                                percYesterday.setTextColor(getResources().getColor(R.color.appgreen));
                                amountYesterdayPrev.setTextColor(getResources().getColor(R.color.appgreen));
                            }

                            amountYesterdayPrev.setText(FinanceUtil.formatCurrency(jsonYesterday.getJSONObject("amount").getDouble("prevAmount"), 2));

                            titleThisMonth.setText(jsonThisMonth.getString("title"));
                            dateThisMonth.setText(jsonThisMonth.getString("date"));
                            amountThisMonth.setText(FinanceUtil.formatCurrency(jsonThisMonth.getJSONObject("amount").getDouble("amount"), 2));
                            percThisMonth.setText("% " + FinanceUtil.formatNumber(jsonThisMonth.getJSONObject("amount").getDouble("perc"), 2));


                            // The this-month card gets its own date range bundle, and its click
                            // handler works the same way as the today and yesterday cards.
                            final Bundle args3 = new Bundle();
                            args3.putString("date1", jsonThisMonth.getString("date1"));
                            args3.putString("date2",jsonThisMonth.getString("date2"));

                            layoutInfo3.setClickable(true);

                            layoutInfo3.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (type.equals("outgo")) {
                                        FragmentOutgo fr = new FragmentOutgo();
                                        fr.setArguments(args3);
                                        switchFragment(fr);
                                    } else if (type.equals("income")) {
                                        FragmentIncome fr = new FragmentIncome();
                                        fr.setArguments(args3);
                                        switchFragment(fr);
                                    }
                                }
                            });

                            // Uses the same colour rule as yesterday: below zero is red, otherwise
                            // green.
                            if (jsonThisMonth.getJSONObject("amount").getDouble("perc") < 0) {
                                percThisMonth.setTextColor(getResources().getColor(R.color.appred));
                                amountThisMonthPrev.setTextColor(getResources().getColor(R.color.appred));
                            } else {
                                percThisMonth.setTextColor(getResources().getColor(R.color.appgreen));
                                amountThisMonthPrev.setTextColor(getResources().getColor(R.color.appgreen));
                            }

                            amountThisMonthPrev.setText(FinanceUtil.formatCurrency(jsonThisMonth.getJSONObject("amount").getDouble("prevAmount"), 2));

                            amountAll.setText(FinanceUtil.formatCurrency(jsonAllTime.getDouble("amount"), 2));
                            titleAll.setText(jsonAllTime.getString("title"));

                        } catch (Exception e) {
                            swipeContainer.setRefreshing(false);
                            Toast.makeText(getActivity().getApplicationContext(), getString(R.string.msg_request_error), Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }

            @Override
            public void requestFailure(Request request, Exception e) {
                swipeContainer.setRefreshing(false);
            }

            @Override
            public void requestError(Exception e) {
                swipeContainer.setRefreshing(false);
            }
        }, getActivity()).get(url);
    }

    /**
     * One request returns both categories and accounts. Both lists are rebuilt on the callback
     * thread with the "all" entry first, then the adapters are set on the UI thread. It passes the
     * application context to FinanceAPI, unlike fetchSummary.
     */
    void fetchCategoriesAndAccounts() {
        new FinanceAPI(new FinanceAPI.Listener() {
            @Override
            public void requestSuccess(Response response) throws Exception {
                if (isAdded() == false) return;
                JSONObject jsonBody = new JSONObject(response.body().string());
                JSONObject jsonResponse = jsonBody.getJSONObject("response");
                JSONArray jsonCategories = jsonResponse.getJSONArray("categories");
                JSONArray jsonAccounts = jsonResponse.getJSONArray("accounts");

                // Cleared so that a repeated call does not duplicate entries.
                categories.clear();
                catTitles.clear();

                JSONObject jsonCategory;
                Category category;

                // Placeholder at index 0; selecting it sends cid=0 to the summary.
                Category cat = new Category();
                cat.id = "0";
                cat.name = getString(R.string.all_categories);
                categories.add(cat);
                catTitles.add(cat.name);

                for (int i = 0;i < jsonCategories.length();i++){
                    jsonCategory = (JSONObject)jsonCategories.get(i);
                    category = new Category(jsonCategory);
                    categories.add(category);
                    catTitles.add(category.name);
                }

                accounts.clear();
                accountTitles.clear();

                JSONObject jsonAccount;
                Account account;

                // Same placeholder scheme for accounts: index 0, id "0", sent as acn=0.
                Account acc = new Account();
                acc.id = "0";
                acc.title = getString(R.string.all_accounts);
                accounts.add(acc);
                accountTitles.add(acc.title);

                for (int i = 0;i < jsonAccounts.length();i++){
                    jsonAccount = (JSONObject)jsonAccounts.get(i);
                    account = new Account(jsonAccount);
                    accounts.add(account);
                    accountTitles.add(account.title);
                }

                // setAdapter fires onItemSelected for position 0, and the triggered flags absorb
                // that first call.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ArrayAdapter<String> categoryAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_category, catTitles);
                        categoryAdapter.setDropDownViewResource(R.layout.spinner_category);
                        spinnerCategory.setAdapter(categoryAdapter);
                        spinnerCategory.setVisibility(View.VISIBLE);

                        ArrayAdapter<String> accountAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_category, accountTitles);
                        accountAdapter.setDropDownViewResource(R.layout.spinner_category);
                        spinnerAccount.setAdapter(accountAdapter);
                        spinnerAccount.setVisibility(View.VISIBLE);

                        // This also clears the indicator started by fetchSummary, even if that
                        // request is still running.
                        swipeContainer.setRefreshing(false);
                    }
                });
            }
            @Override
            public void requestFailure(Request request, Exception e) {
                // The failure paths check isAdded and post to the UI thread before touching views
                // or showing the toast.
                if (isAdded() == false) return;

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        swipeContainer.setRefreshing(false);
                        Toast.makeText(getActivity().getApplicationContext(), getString(R.string.msg_request_error), Toast.LENGTH_LONG).show();
                    }
                });
            }
            @Override
            public void requestError(Exception e) {
                if (isAdded() == false) return;

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        swipeContainer.setRefreshing(false);
                        Toast.makeText(getActivity().getApplicationContext(), getString(R.string.msg_request_error), Toast.LENGTH_LONG).show();
                    }
                });
            }
        }, getActivity().getApplicationContext()).get(categoryUrl);
    }

    /**
     * Maps the selected position to an id through the parallel lists and updates the picker label.
     * The label text includes the "{faw-caret-down}" icon token, which the IconicsTextView
     * renders. The first selection only records the filter; each later one refetches the summary
     * with both current filters.
     */
    void prepareCategoryAndAccountPickers() {
        spinnerCategory.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                pickerImageCategory.setText(catTitles.get(position) + "  {faw-caret-down}");

                // Assumes position indexes categories and catTitles the same way; both are built
                // together in fetchCategoriesAndAccounts.
                query.cid = categories.get(position).id;

                // The first selection is the automatic one from setAdapter, so it records the id
                // without reloading.
                if (spinnerCategoryTriggered == false) {
                    spinnerCategoryTriggered = true;
                } else {
                    fetchSummary();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Resets to empty, which sends "&cid=" unfiltered in the next request.
                query.cid = "";
            }
        });

        spinnerAccount.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                pickerImageAccount.setText(accountTitles.get(position) + "  {faw-caret-down}");

                // Works the same way as the category picker, writing the account id into acn.
                query.acn = accounts.get(position).id;

                if (spinnerAccountTriggered == false) {
                    spinnerAccountTriggered = true;
                } else {
                    fetchSummary();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // Resets to empty, which sends "&acn=" in the next request.
                query.acn = "";
            }
        });
    }
}
