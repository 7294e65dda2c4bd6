/*
 * Shows the home dashboard. It requests the user's assets, summary totals and selectable periods
 * from the asset endpoint, then fills an expandable category list, the summary text views and a
 * period button. fetchAssets is the only load path: it runs on resume, on swipe refresh, after a
 * month pick, after a custom range is chosen and whenever the list adapter reports a change. Its
 * success callback rebuilds the shared assets, summary, months and query state, then updates the
 * views on the UI thread. The period is either a month from the server (selectedMonth) or a custom
 * range picked through two chained date dialogs, date1 then date2, which are rebuilt from the
 * returned range after each load.
 */
package com.renvovia.giderimvar.fragment;

import android.database.DataSetObserver;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renvovia.giderimvar.R;
import com.renvovia.giderimvar.activity.BaseActivity;
import com.renvovia.giderimvar.activity.HomeActivity;
import com.renvovia.giderimvar.adapter.HomeAdapter;
import com.renvovia.giderimvar.dialog.DialogMonth;
import com.renvovia.giderimvar.helper.FinanceAPI;
import com.renvovia.giderimvar.helper.FinanceURLS;
import com.renvovia.giderimvar.helper.FinanceUtil;
import com.renvovia.giderimvar.model.ApiQuery;
import com.renvovia.giderimvar.model.Category;
import com.renvovia.giderimvar.model.Item;
import com.renvovia.giderimvar.model.MonthQuery;
import com.renvovia.giderimvar.model.Summary;
import com.mikepenz.iconics.view.IconicsImageView;
import com.mikepenz.materialdrawer.holder.StringHolder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

@ContentView(R.layout.fragment_home)
public class FragmentHome extends FragmentBase implements View.OnClickListener, DatePickerDialog.OnDateSetListener {
    @InjectView(R.id.total1Title)
    TextView total1Title;

    @InjectView(R.id.total1Value)
    TextView total1Value;

    @InjectView(R.id.total2Title)
    TextView total2Title;

    @InjectView(R.id.total2Value)
    TextView total2Value;

    @InjectView(R.id.total3Title)
    TextView total3Title;

    @InjectView(R.id.total3Value)
    TextView total3Value;

    @InjectView(R.id.categoryList)
    ExpandableListView categoryListView;
    @InjectView(R.id.currentIncomes)
    TextView currentIncomes;
    @InjectView(R.id.currentOutgos)
    TextView currentOutgos;
    @InjectView(R.id.currentNet)
    TextView currentNet;
    @InjectView(R.id.currentCredits)
    TextView currentCredits;
    @InjectView(R.id.currentDebts)
    TextView currentDebts;
    @InjectView(R.id.currentCreditsTitle)
    TextView currentCreditsTitle;
    @InjectView(R.id.currentDebtsTitle)
    TextView currentDebtsTitle;
    @InjectView(R.id.summaryupdown)
    IconicsImageView summaryupdown;
    @InjectView(R.id.CreditDebtAmountView)
    LinearLayout layoutCreditDebtAmount;
    @InjectView(R.id.CreditDebtTitleView)
    LinearLayout layoutCreditDebtTitle;
    @InjectView(R.id.calendarBtn)
    TextView calendarBtn;
    @InjectView(R.id.netTitle)
    TextView netTitle;
    @InjectView(R.id.header2)
    RelativeLayout header2;

    @InjectView(R.id.textInfo)
    TextView textInfo;
    @InjectView(R.id.swipeContainer)
    SwipeRefreshLayout swipeContainer;
    @InjectView(R.id.progbarLoading)
    ProgressBar progbarLoading;

    /**
     * Label of the start date of a custom range; the date1 callback builds it, and the date2
     * callback joins it with the end date and then clears it.
     */
    String dateStr;
    /**
     * Start and end pickers for a custom range. Both are created in prepareDatePickers, so they
     * are null until a successful load has run it, and both report to onDateSet, which tells them
     * apart by the tags date1 and date2.
     */
    DatePickerDialog dpd, dpd2;


    @InjectView(R.id.buttonAddOutgo)
    ImageButton buttonAddOutgo;
    @InjectView(R.id.buttonAddIncome)
    ImageButton buttonAddIncome;
    @InjectView(R.id.buttonAddQuick)
    ImageButton buttonAddQuick;

    /**
     * Recreated on every successful load over the same assets list; its data-change notifications
     * start a new fetch.
     */
    private HomeAdapter categoryAdapter;
    /**
     * Categories with their items from the last response; cleared and refilled in place by the
     * network callback, so each new adapter wraps this same list instance.
     */
    private ArrayList<Category> assets = new ArrayList<Category>();
    /**
     * Figures from the last response; onClick switches the summary rows between its two sets of
     * income, outgo and net values.
     */
    private Summary summary = new Summary();
    /**
     * The response's info text, shown in textInfo when the asset array is empty.
     */
    private String emptyInfo = "";
    /**
     * Periods offered by the month dialog, refilled from each response; the dialog listener treats
     * the last entry as the custom-range choice.
     */
    private ArrayList<MonthQuery> months = new ArrayList<MonthQuery>();
    /**
     * Current custom range. onResume replaces it with an empty query, so the first fetch sends no
     * dates; each success copies the server's date1 and date2 into it, and the date pickers
     * overwrite them.
     */
    ApiQuery query = new ApiQuery();

    /**
     * Set true by prepareDatePickers once it has parsed the range, and reset to false on each
     * successful load; onDateSet chains date1 to the date2 picker, and date2 to a fetch, only
     * while it is true.
     */
    boolean dateTriggered = false;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        trackPage("Home");

        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_home, container, false);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();


        // Each resume starts again from the default period, with no custom range and no selected
        // month, so fetchAssets sends neither a time nor dates.
        query = new ApiQuery();
        selectedMonth = null;
        RESET_INCOME_TIME_QUERY = true;
        RESET_OUTGO_TIME_QUERY = true;
        fetchAssets();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        calendarBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The dialog is handed the months list filled by the last response.
                DialogMonth dialogMonth = new DialogMonth(getActivity(), months);
                dialogMonth.prepare(getActivity().getWindowManager().getDefaultDisplay());
                dialogMonth.init();
                dialogMonth.show();
                dialogMonth.setListener(new DialogMonth.Listener() {
                    @Override
                    public void onTimeSelected(int index) {
                        // The last entry opens the custom date range picker
                        if (index + 1 == months.size()) {
                            // With five months, for example, index 4 opens the start-date picker;
                            // the end picker and the fetch then follow from onDateSet.
                            dpd.show(getActivity().getFragmentManager(), "date1");
                        } else {
                            // A month pick overrides any custom range, because fetchAssets checks
                            // selectedMonth before query.
                            selectedMonth = months.get(index);
                            // fetchAssets touches swipeContainer at once, so the call is posted to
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


        // The three add buttons are not matched in this class's switch, so they reach only
        // super.onClick.
        buttonAddIncome.setOnClickListener(this);
        buttonAddOutgo.setOnClickListener(this);
        buttonAddQuick.setOnClickListener(this);
        summaryupdown.setOnClickListener(this);
        // onClick decides between expanding and collapsing by the credit/debt row's visibility,
        // not by this icon.
        summaryupdown.setIcon("gmd-expand-more");

        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                fetchAssets();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The base handler runs for every clicked view before the summary toggle is checked.
        super.onClick(v);

        switch (v.getId()) {
            case R.id.summaryupdown:
                // GONE means collapsed, so this branch expands: it shows currentIncome,
                // currentOutgo and currentNet, relabels the net row as paid net and reveals the
                // credit and debt rows.
                if (layoutCreditDebtAmount.getVisibility() == View.GONE) {
                    currentIncomes.setText(FinanceUtil.formatCurrency(summary.currentIncome, 2));
                    currentOutgos.setText(FinanceUtil.formatCurrency(summary.currentOutgo, 2));
                    currentNet.setText(FinanceUtil.formatCurrency(summary.currentNet, 2));
                    netTitle.setText(getString(R.string.paidnet));
                    summaryupdown.setIcon("gmd-expand-less");
                    layoutCreditDebtAmount.setVisibility(View.VISIBLE);
                    layoutCreditDebtTitle.setVisibility(View.VISIBLE);

                    // A net of exactly zero counts as non-negative and is shown green.
                    if (summary.currentNet >= 0)
                        currentNet.setTextColor(getResources().getColor(R.color.appgreen));
                    else
                        currentNet.setTextColor(getResources().getColor(R.color.appred));


                } else {
                    // Collapsing brings back the currentIncome1, currentOutgo1 and currentNet1
                    // figures, the same set that a fresh load writes.
                    currentIncomes.setText(FinanceUtil.formatCurrency(summary.currentIncome1, 2));
                    currentOutgos.setText(FinanceUtil.formatCurrency(summary.currentOutgo1, 2));
                    currentNet.setText(FinanceUtil.formatCurrency(summary.currentNet1, 2));
                    summaryupdown.setIcon("gmd-expand-more");
                    layoutCreditDebtAmount.setVisibility(View.GONE);
                    layoutCreditDebtTitle.setVisibility(View.GONE);
                    netTitle.setText(getString(R.string.net));
                    if (summary.currentNet1 >= 0)
                        currentNet.setTextColor(getResources().getColor(R.color.appgreen));
                    else
                        currentNet.setTextColor(getResources().getColor(R.color.appred));
                }
                break;

        }
    }


    private void fetchAssets() {

        // The spinner is switched off again by the success UI block, by requestFailure or by
        // requestError.
        swipeContainer.setRefreshing(true);

        String url = attachUserToUrl(FinanceURLS.URL_ASSET);
        // A selected month takes precedence over a custom range. With neither, no period parameter
        // is sent, and the range shown afterwards comes from the response's summary.query.
        if (selectedMonth != null) {
            url += "&time=" + selectedMonth.time;
        } else {
            // Only date1 is tested; date2 is appended together with it.
            if (query.date1 != null)
                url += "&date1=" + query.date1 + "&date2=" + query.date2;
        }
        // The host activity must be a BaseActivity, because the registration token is read through
        // that cast.
        url = url + "&token=" + ((BaseActivity) getActivity()).getRegistrationId(getContext());
        new FinanceAPI(new FinanceAPI.Listener() {
            @Override
            public void requestSuccess(Response response) throws IOException, Exception {
                // The response is dropped if the fragment is no longer added, since the views and
                // getActivity() are used below.
                if (!isAdded()) return;
                JSONObject jsonBody = null;

                // JSON or I/O exceptions raised while parsing propagate out of requestSuccess,
                // which is declared to throw them.
                jsonBody = new JSONObject(response.body().string());
                JSONObject jsonResponse = jsonBody.getJSONObject("response");
                emptyInfo = jsonBody.getString("info");
                JSONArray jsonAssets = jsonResponse.getJSONArray("assets");

                assets.clear();

                // An empty asset array shows the info text in place of the list; otherwise the
                // list is shown and the info text hidden.
                if (jsonAssets.length() == 0) {
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            textInfo.setText(emptyInfo);
                            textInfo.setVisibility(View.VISIBLE);
                            categoryListView.setVisibility(View.GONE);
                        }
                    });
                } else {
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            textInfo.setText(emptyInfo);
                            categoryListView.setVisibility(View.VISIBLE);
                            textInfo.setVisibility(View.GONE);
                        }
                    });

                }

                for (int i = 0; i < jsonAssets.length(); i++) {
                    JSONObject jsonCategory = (JSONObject) jsonAssets.get(i);
                    Category cat = new Category(jsonCategory);
                    JSONArray jsonItems = jsonCategory.getJSONArray("items");

                    if (jsonItems != null) {
                        ArrayList<Item> items = new ArrayList<Item>();
                        for (int j = 0; j < jsonItems.length(); j++) {
                            JSONObject jsonItem = (JSONObject) jsonItems.get(j);
                            Item item = new Item(jsonItem);
                            // Each item keeps a back-reference to the category it came from.
                            item.cat = cat;
                            items.add(item);
                        }
                        cat.items = items;
                    }
                    assets.add(cat);

                }

                JSONObject jsonSummary = jsonResponse.getJSONObject("summary");
                summary = new Summary(jsonSummary);

                JSONArray jsonMonths = jsonResponse.getJSONArray("months");

                // Months are kept in response order, so the last server entry stays last for the
                // dialog's custom-range check.
                months.clear();

                for (int i = 0; i < jsonMonths.length(); i++) {
                    JSONObject jsonMonth = (JSONObject) jsonMonths.get(i);
                    MonthQuery month = new MonthQuery();
                    // time is the value fetchAssets later sends as the time parameter; id is
                    // stored in month.
                    month.time = jsonMonth.getString("time");
                    month.month = jsonMonth.getString("id");
                    months.add(month);
                }

                // Storing the range the server used means a later refresh with no selected month
                // asks for the same dates, and prepareDatePickers can seed the pickers from them.
                JSONObject jsonQuery = jsonResponse.getJSONObject("summary").getJSONObject("query");
                query.date1 = jsonQuery.getString("date1");
                query.date2 = jsonQuery.getString("date2");

                // prepareDatePickers in the UI block below sets this back to true if the new range
                // parses.
                dateTriggered = false;

                // badge defaults to 0 when the key is absent, and the drawer item is updated only
                // for a non-zero count.
                int badge = 0;
                if (jsonResponse.has("badge")) {
                    badge = jsonResponse.getInt("badge");
                }
                final String badgeText = Integer.toString(badge);

                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        if (!dateTriggered)
                            prepareDatePickers();
                        progbarLoading.setVisibility(View.GONE);
                        swipeContainer.setRefreshing(false);
                        // A new adapter and a new observer are made on each load; any
                        // notifyDataSetChanged from the adapter calls onChanged, which reloads the
                        // whole screen through fetchAssets.
                        categoryAdapter = new HomeAdapter((BaseActivity) getActivity(), assets);
                        categoryListView.setAdapter(categoryAdapter);
                        categoryAdapter.registerDataSetObserver(new DataSetObserver() {
                                                                    @Override
                                                                    public void onChanged() {
                                                                        super.onChanged();

                                                                        fetchAssets();
                                                                    }
                                                                }
                        );
                        if (!badgeText.equals("0"))
                            ((HomeActivity) getActivity()).drawer.updateBadge(2, new StringHolder(badgeText));

                        // A load writes the *1 set of income, outgo and net figures plus the
                        // credit and debt values.
                        currentIncomes.setText(FinanceUtil.formatCurrency(summary.currentIncome1, 2));
                        currentCredits.setText(FinanceUtil.formatCurrency(summary.currentCredit, 2));
                        currentOutgos.setText(FinanceUtil.formatCurrency(summary.currentOutgo1, 2));
                        currentDebts.setText(FinanceUtil.formatCurrency(summary.currentDebt, 2));
                        currentNet.setText(FinanceUtil.formatCurrency(summary.currentNet1, 2));

                        if (summary.currentNet1 >= 0)
                            currentNet.setTextColor(getResources().getColor(R.color.appgreen));
                        else
                            currentNet.setTextColor(getResources().getColor(R.color.appred));

                        currentCreditsTitle.setText(summary.currentCreditTitle);
                        currentDebtsTitle.setText(summary.currentDebtTitle);

                        // titles and titleValues are read in parallel at indexes 0 to 2. A missing
                        // entry throws JSONException, which is logged, and the total views after
                        // it keep their previous text.
                        try {
                            total1Title.setText(summary.titles.getString(0));
                            total2Title.setText(summary.titles.getString(1));
                            total3Title.setText(summary.titles.getString(2));

                            total1Value.setText(FinanceUtil.formatCurrency(summary.titleValues.getDouble(0), 2));
                            total2Value.setText(FinanceUtil.formatCurrency(summary.titleValues.getDouble(1), 2));
                            total3Value.setText(FinanceUtil.formatCurrency(summary.titleValues.getDouble(2), 2));

                            // Each total's colour comes from FinanceUtil.getChangeColor for its
                            // own value.
                            total1Value.setTextColor(getResources().getColor(FinanceUtil.getChangeColor(summary.titleValues.getDouble(0))));
                            total2Value.setTextColor(getResources().getColor(FinanceUtil.getChangeColor(summary.titleValues.getDouble(1))));
                            total3Value.setTextColor(getResources().getColor(FinanceUtil.getChangeColor(summary.titleValues.getDouble(2))));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                });
            }

            @Override
            public void requestFailure(Request request, Exception e) {
                // Failure and error are handled alike: the spinner stops, a toast is shown, and
                // the previous data stays on screen.
                if (FragmentHome.this.isAdded()) {

                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            swipeContainer.setRefreshing(false);
                            Toast.makeText(getActivity().getApplicationContext(), getString(R.string.msg_request_error), Toast.LENGTH_LONG).show();

                        }
                    });
                }
            }

            @Override
            public void requestError(Exception e) {
                if (FragmentHome.this.isAdded()) {
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            swipeContainer.setRefreshing(false);
                            Toast.makeText(getActivity().getApplicationContext(), getString(R.string.msg_request_error), Toast.LENGTH_LONG).show();

                        }
                    });
                }
            }
        }, getActivity().getApplicationContext()).get(url);

    }


    @Override
    public void onDateSet(DatePickerDialog datePickerDialog, int year, int monthOfYear, int dayOfMonth) {
        // date1 only records the start date and, when the pickers are ready, opens the end picker;
        // nothing is fetched until date2 is chosen.
        if (datePickerDialog.getTag().equals("date1")) {

            // Labels use the Turkish locale: the day number followed by the month name and the
            // year.
            SimpleDateFormat sdf = new SimpleDateFormat("MMMM yyyy", new Locale("tr"));
            // Only year, month and day are overwritten; the time of day stays as the current time.
            Calendar cal = Calendar.getInstance();
            cal.set(Calendar.YEAR, year);
            cal.set(Calendar.MONTH, monthOfYear);
            cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            // Picking a custom date clears any selected month, so fetchAssets will send date1 and
            // date2.
            selectedMonth = null;
            dateStr = Integer.toString(dayOfMonth) + " " + sdf.format(new Date(cal.getTimeInMillis()));
            // dbFormat is the format in which query dates are sent to the server.
            query.date1 = dbFormat.format(new Date(cal.getTimeInMillis()));
            if (dateTriggered)
                dpd2.show(getActivity().getFragmentManager(), "date2");


        } else if (datePickerDialog.getTag().equals("date2")) {
            selectedMonth = null;
            SimpleDateFormat sdf = new SimpleDateFormat("MMMM yyyy", new Locale("tr"));
            Calendar cal = Calendar.getInstance();
            cal.set(Calendar.YEAR, year);
            cal.set(Calendar.MONTH, monthOfYear);
            cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            // The button text joins the start label kept in dateStr with the end label, followed
            // by the {faw-caret-down} icon token.
            calendarBtn.setText(dateStr + "  -  " + Integer.toString(dayOfMonth) + " " + sdf.format(new Date(cal.getTimeInMillis())) + "  {faw-caret-down}");
            dateStr = "";
            query.date2 = dbFormat.format(new Date(cal.getTimeInMillis()));
            // The fetch uses the query.date1 and query.date2 just set, because selectedMonth is
            // null.
            if (dateTriggered)
                fetchAssets();

        }


    }

    /**
     * Reads query.date1 and query.date2 as dd-MM-yyyy, shows the range on calendarBtn, marks
     * dateTriggered and then builds both pickers preset to those dates. If either date fails to
     * parse, the exception is logged, dateTriggered stays false and both pickers open at the
     * current date, because firstDate and secondDate are set only after both parses succeed.
     */
    void prepareDatePickers() {

        Calendar firstDate = Calendar.getInstance(new Locale("tr"));
        Calendar secondDate = Calendar.getInstance(new Locale("tr"));

        try {
            // The server's date1 and date2 must arrive in dd-MM-yyyy for this parse to succeed.
            Date fdate = new SimpleDateFormat("dd-MM-yyyy", new Locale("tr")).parse(query.date1);
            Date sdate = new SimpleDateFormat("dd-MM-yyyy", new Locale("tr")).parse(query.date2);
            firstDate.setTimeInMillis(fdate.getTime());
            secondDate.setTimeInMillis(sdate.getTime());

            DateFormat df = new SimpleDateFormat("dd", new Locale("tr"));
            DateFormat mdf = new SimpleDateFormat("MMMM yyyy", new Locale("tr"));

            calendarBtn.setText(df.format(fdate) + " " + mdf.format(fdate) + "  -  " + df.format(sdate) + " " + mdf.format(sdate) + "  {faw-caret-down}");
            dateTriggered = true;
        } catch (ParseException e) {
            e.printStackTrace();
        }


        // Both pickers are created again on each call, so they always start at the range from the
        // latest load and report back to onDateSet.
        dpd = DatePickerDialog.newInstance(this,
                firstDate.get(Calendar.YEAR),
                firstDate.get(Calendar.MONTH),
                firstDate.get(Calendar.DAY_OF_MONTH)
        );

        dpd2 = DatePickerDialog.newInstance(this,
                secondDate.get(Calendar.YEAR),
                secondDate.get(Calendar.MONTH),
                secondDate.get(Calendar.DAY_OF_MONTH)
        );

    }


}
