package com.renvovia.giderimvar;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarData;
import com.renvovia.giderimvar.activity.HomeActivity;
import com.renvovia.giderimvar.activity.SummaryFullActivity;
import com.renvovia.giderimvar.fragment.FragmentOutgo;
import com.renvovia.giderimvar.fragment.FragmentSummary;
import com.renvovia.giderimvar.helper.FinanceURLS;
import com.renvovia.giderimvar.helper.FinanceUtil;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.lang.reflect.Field;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class SummaryTest extends AppTest {
    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("dd-MM-yyyy");

    /** Picks the drawer entry with the given title as a user would and returns the fragment it shows. */
    static Fragment open(HomeActivity home, int title) {
        for (IDrawerItem item : home.drawer.getDrawerItems()) {
            if (item.getTag() != null && item.getTag().toString().equals(home.getString(title))) {
                home.drawer.getOnDrawerItemClickListener().onItemClick(null, 0, item);
                Shadows.shadowOf(getMainLooper()).idle();
                return home.getSupportFragmentManager().findFragmentById(R.id.content_frame);
            }
        }
        fail("no drawer item");
        return null;
    }

    static Fragment current(HomeActivity home) {
        Shadows.shadowOf(getMainLooper()).idle();
        return home.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Calls the backend for the signed-up user the way the app's screens do; returns the answer. */
    static JSONObject api(String method, String url, String form) throws Exception {
        JSONObject user = new JSONObject(RuntimeEnvironment.getApplication()
                .getSharedPreferences("RenvoVia", Context.MODE_PRIVATE).getString("FGUser", null));
        String auth = "uid=" + user.getString("id") + "&uniqcode=" + user.getString("uniqId");
        Request.Builder b = new Request.Builder();
        if (method.equals("GET")) {
            b.url(url + "?" + auth + form);
        } else {
            b.url(url).method(method, RequestBody.create(MediaType.parse("application/x-www-form-urlencoded"), auth + form));
        }
        return new JSONObject(new OkHttpClient().newCall(b.build()).execute().body().string());
    }

    /** Adds an outgo entry in the named default category, as the add-outgo screen would send it. */
    static void addOutgo(String title, String category, double amount, LocalDate day, String cycle) throws Exception {
        JSONArray cats = api("GET", FinanceURLS.URL_CATEGORY, "&type=2").getJSONArray("response");
        String cid = null;
        for (int i = 0; i < cats.length(); i++) {
            if (cats.getJSONObject(i).getString("name").equals(category)) {
                cid = cats.getJSONObject(i).getString("id");
            }
        }
        api("POST", FinanceURLS.URL_ASSET_OUTGO, "&title=" + title + "&amount=" + amount + "&cid=" + cid
                + "&stdate=" + day.format(DAY) + "&cycle=" + cycle);
    }

    static BarData bars(BarChart chart) throws Exception {
        Field f = BarChart.class.getDeclaredField("data");
        f.setAccessible(true);
        return (BarData) f.get(chart);
    }

    @Test
    public void summaryShowsPeriodsFiltersAndOpensTodaysList() throws Exception {
        HomeActivity home = signUp();
        LocalDate today = LocalDate.now();
        addOutgo("Ekmek", "Market", 40, today, "dynamic");
        addOutgo("Otobus", "Ulaşım", 60, today, "dynamic");
        addOutgo("Pilav", "Yemek", 25, today.minusDays(1), "dynamic");
        addOutgo("Sut", "Market", 50, today.minusDays(2), "dynamic");

        final View view = open(home, R.string.menu_summary).getView();
        waitFor(() -> text(view, R.id.amountToday).equals(FinanceUtil.formatCurrency(100, 2)));
        assertEquals(FinanceUtil.formatCurrency(25, 2), text(view, R.id.amountYesterday));
        assertEquals(FinanceUtil.formatCurrency(50, 2), text(view, R.id.amountYesterdayPrev));
        assertEquals("% -50", text(view, R.id.percYesterday));
        assertEquals(FinanceUtil.formatCurrency(175, 2), text(view, R.id.amountAll));
        BarData data = bars((BarChart) view.findViewById(R.id.barChart));
        assertEquals(7, data.getXVals().size());
        assertEquals(100f, data.getDataSets().get(0).getYVals().get(6).getVal(), 0.01);

        Spinner categories = (Spinner) view.findViewById(R.id.spinnerCategory);
        waitFor(() -> categories.getAdapter() != null);
        for (int i = 0; i < categories.getAdapter().getCount(); i++) {
            if (categories.getAdapter().getItem(i).equals("Market")) {
                categories.setSelection(i);
            }
        }
        waitFor(() -> text(view, R.id.amountToday).equals(FinanceUtil.formatCurrency(40, 2)));
        assertEquals(FinanceUtil.formatCurrency(90, 2), text(view, R.id.amountAll));

        view.findViewById(R.id.layoutInfo).performClick();
        Fragment list = current(home);
        assertTrue(list instanceof FragmentOutgo);
        assertEquals(today.format(DAY), list.getArguments().getString("date1"));

        home.onBackPressed();
        final View summary = current(home).getView();
        summary.findViewById(R.id.buttonIncome).performClick();
        final View income = current(home).getView();
        waitFor(() -> text(income, R.id.titleAll).length() > 0);
        assertEquals(FinanceUtil.formatCurrency(0, 2), text(income, R.id.amountAll));
    }
}
