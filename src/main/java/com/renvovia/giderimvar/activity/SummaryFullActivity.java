/*
 * Draws a bar chart of totals for one account and category over days, weeks or months, with Back
 * and Next buttons that page through time periods. onCreate reads the "type", "acn" and "cid"
 * intent extras, styles the chart and picks title and colours from the type, then loads the daily
 * view. fetchSummary builds the URL from the shared ApiQuery, and its success callback saves the
 * response's next and prev time tokens into that query before redrawing the chart on the UI
 * thread. The buttons either reuse those tokens or change the graph unit and reload with no time.
 */
package com.renvovia.giderimvar.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.renvovia.giderimvar.R;
import com.renvovia.giderimvar.helper.FinanceAPI;
import com.renvovia.giderimvar.helper.FinanceURLS;
import com.renvovia.giderimvar.helper.MyYAxisValueFormatter;
import com.renvovia.giderimvar.model.ApiQuery;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.YAxisValueFormatter;
import com.google.android.gms.analytics.HitBuilders;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

@ContentView(R.layout.activity_summary_full)
public class SummaryFullActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Shared state for every request: the account and category ids, the graph unit, and the prev
     * and next tokens from the last successful response, which Back and Next send.
     */
    ApiQuery query = new ApiQuery();
    String graphTitle;


    /**
     * Refilled on each response; the label at index i belongs to the bar whose x index is i in
     * amounts.
     */
    ArrayList<String> dates = new ArrayList<String>();
    ArrayList<BarEntry> amounts = new ArrayList<BarEntry>();


    /**
     * "income" selects the income title and teal colours; any other value selects the outgoing
     * title and red colours. It is also the last path segment of the summary URL.
     */
    String type;

    String categoryUrl;

    @InjectView(R.id.barChart)
    BarChart barChart;
    @InjectView(R.id.buttonNext)
    Button buttonNext;
    @InjectView(R.id.buttonBack)
    Button buttonBack;
    @InjectView(R.id.dailyBtn)
    Button dailyButton;
    @InjectView(R.id.weeklyBtn)
    Button weeklyButton;
    @InjectView(R.id.monthlyButton)
    Button monthlyButton;
    @InjectView(R.id.backgroundLayout)
    LinearLayout backgroundLayout;

    @Override
    protected void onStart() {
        super.onStart();
        tracker.setScreenName("Summary Full");
        tracker.send(new HitBuilders.AppViewBuilder().build());
        tracker.enableAdvertisingIdCollection(true);
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // The intent must carry "type", because type.equals is called on it below.
        type = getIntent().getStringExtra("type");

        barChart.setGridBackgroundColor(Color.TRANSPARENT);
        YAxisValueFormatter yAxisFormatter = new MyYAxisValueFormatter();

        // Starts active to match the "days" unit set at the end of onCreate.
        dailyButton.setActivated(true);

        XAxis xAxis = barChart.getXAxis();
        xAxis.setDrawGridLines(false);
        xAxis.setTextColor(Color.WHITE);
        xAxis.setAxisLineColor(Color.WHITE);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);


        YAxis yAxis = barChart.getAxisLeft();
        yAxis.setDrawGridLines(false);
        yAxis.setAxisLineColor(Color.WHITE);
        yAxis.setTextColor(Color.WHITE);
        YAxis rightAxis = barChart.getAxisRight();
        // Only the left axis is shown, and it carries the custom value formatter.
        rightAxis.setEnabled(false);
        yAxis.setValueFormatter(yAxisFormatter);

        Legend l = barChart.getLegend();
        l.setPosition(Legend.LegendPosition.BELOW_CHART_RIGHT);
        l.setTextColor(Color.WHITE);

        buttonBack.setOnClickListener(this);
        buttonNext.setOnClickListener(this);
        dailyButton.setOnClickListener(this);
        weeklyButton.setOnClickListener(this);
        monthlyButton.setOnClickListener(this);

        if (type.equals("income")) {
            graphTitle = getResources().getString(R.string.myincomes);
            categoryUrl += "&type=1&withaccounts=true";
            // The chart and the layout behind it get the same colour, and the grid background is
            // transparent, so the chart blends into the screen.
            barChart.setBackgroundColor(Color.rgb(17, 168, 171));
            backgroundLayout.setBackgroundColor(Color.rgb(17, 168, 171));
        } else {
            categoryUrl += "&type=2&withaccounts=true";
            barChart.setBackgroundColor(Color.rgb(230, 76, 101));
            backgroundLayout.setBackgroundColor(Color.rgb(230, 76, 101));
            graphTitle = getResources().getString(R.string.myoutgoes);
        }
        query.acn = getIntent().getStringExtra("acn");
        query.cid = getIntent().getStringExtra("cid");

        // The first load uses the daily unit and sends no time parameter.
        query.graph = "days";
        fetchSummary(null);
    }

    void fetchSummary(String time) {
        // Example: type "income", cid "5", acn "3", graph "weeks" and time "T" give URL_SUMMARY +
        // "/income" passed through attachUserToUrl, followed by "&cid=5&acn=3&graph=weeks&time=T".
        // A missing extra is concatenated as the text "null".
        String url = attachUserToUrl(FinanceURLS.URL_SUMMARY+"/"+type);

        url += "&cid=" + query.cid + "&acn=" + query.acn + "&graph=" + query.graph;
        if (time != null)
            url += "&time=" + time;

        FinanceAPI api = new FinanceAPI(new FinanceAPI.Listener() {
            @Override
            public void requestSuccess(Response response) throws IOException, Exception {
                // Expects {"response":{"graph":[{"date","total"}...],"query":{"next","prev"}}}. A
                // missing key throws JSONException out of requestSuccess before any view or token
                // changes.
                final JSONObject jsonObject = new JSONObject(response.body().string());
                final JSONArray jsonArray = jsonObject.getJSONObject("response").getJSONArray("graph");
                JSONObject queryObject = jsonObject.getJSONObject("response").getJSONObject("query");

                // The tokens are updated before the redraw, so the next Back or Next tap uses this
                // response's period.
                query.timeNext = queryObject.getString("next");
                query.timePrev = queryObject.getString("prev");

                // Parsing stays on the callback's thread, and only the chart and list updates run
                // on the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Without clearing, a new period would add its bars after the old
                            // ones.
                            dates.clear();
                            amounts.clear();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject obj = jsonArray.getJSONObject(i);
                                String date = obj.getString("date");
                                dates.add(date);
                                // Example: [{"date":"Mon","total":12.5},{"date":"Tue","total":0}]
                                // gives dates [Mon, Tue] and entries (12.5 at x 0) and (0 at x 1);
                                // the total is narrowed from double to float.
                                BarEntry bar = new BarEntry((float) obj.getDouble("total"), i);
                                amounts.add(bar);
                            }
                            BarDataSet dataSet = new BarDataSet(amounts, graphTitle);
                            dataSet.setColor(Color.rgb(255, 255, 255));
                            dataSet.setValueTextSize(12f);

                            ArrayList<BarDataSet> dataSets = new ArrayList<BarDataSet>();
                            dataSets.add(dataSet);

                            // The dates list becomes the x-axis labels for the single white data
                            // set.
                            BarData data = new BarData(dates, dataSets);
                            data.setValueTextColor(Color.WHITE);
                            barChart.setData(data);
                            // An empty description removes the chart's default description text.
                            barChart.setDescription("");
                            barChart.animateXY(2000, 2000);
                            barChart.invalidate();
                        }catch(Exception e){
                            Toast.makeText(getApplicationContext(), getString(R.string.msg_request_error), Toast.LENGTH_LONG).show();
                        }
                    }
                });

            }

            @Override
            public void requestFailure(Request request, Exception e) {
                Toast.makeText(getApplicationContext(), getString(R.string.msg_request_error), Toast.LENGTH_LONG).show();

            }

            @Override
            public void requestError(Exception e) {
                Toast.makeText(getApplicationContext(), getString(R.string.msg_request_error), Toast.LENGTH_LONG).show();

            }
        }, this);

        api.get(url);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.buttonBack:
                // Sends the prev token from the last successful response; a null token sends no
                // time parameter, just like a fresh load.
                fetchSummary(query.timePrev);
                break;

            case R.id.dailyBtn:
                // Changing the unit drops the current period by passing null, and only the chosen
                // button is left activated.
                query.graph = "days";
                dailyButton.setActivated(true);
                weeklyButton.setActivated(false);
                monthlyButton.setActivated(false);
                fetchSummary(null);
                break;

            case R.id.weeklyBtn:
                query.graph = "weeks";
                weeklyButton.setActivated(true);
                dailyButton.setActivated(false);
                monthlyButton.setActivated(false);
                fetchSummary(null);
                break;

            case R.id.monthlyButton:
                query.graph = "months";
                monthlyButton.setActivated(true);
                dailyButton.setActivated(false);
                weeklyButton.setActivated(false);
                fetchSummary(null);
                break;

            case R.id.buttonNext:
                fetchSummary(query.timeNext);
                break;
        }
    }
}
