package com.renvovia.giderimvar;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieData;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;
import com.renvovia.giderimvar.activity.AddIncomeActivity;
import com.renvovia.giderimvar.activity.HomeActivity;
import com.renvovia.giderimvar.fragment.FragmentPayment;
import com.renvovia.giderimvar.fragment.FragmentOutgo;
import com.renvovia.giderimvar.helper.FinanceAPI;
import com.renvovia.giderimvar.helper.FinanceURLS;
import com.renvovia.giderimvar.helper.FinanceUtil;
import com.renvovia.giderimvar.model.Category;
import com.renvovia.giderimvar.model.Item;
import com.renvovia.giderimvar.model.ItemHome;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class EntryListTest extends AppTest {

    /** Reads a URL of the signed-up user through the app's own client and returns the body. */
    static JSONObject read(HomeActivity home, String url, String query) throws Exception {
        final AtomicReference<String> body = new AtomicReference<>();
        new FinanceAPI(new FinanceAPI.Listener() {
            public void requestSuccess(Response response) throws Exception { body.set(response.body().string()); }
            public void requestFailure(Request request, Exception e) { body.set("{}"); }
            public void requestError(Exception e) { body.set("{}"); }
        }, home).get(home.attachUserToUrl(url) + query);
        waitFor(() -> body.get() != null);
        return new JSONObject(body.get());
    }

    /** Saves an entry as the wizard does, in the category of the given name; returns its id. */
    static String add(HomeActivity home, String type, String title, double amount, String currency, String cycle, String category) throws Exception {
        JSONArray cats = read(home, FinanceURLS.URL_CATEGORY, "").getJSONArray("response");
        Item item = new Item();
        for (int i = 0; i < cats.length(); i++)
            if (cats.getJSONObject(i).getString("name").equals(category))
                item.cat = new Category(cats.getJSONObject(i));
        item.title = title;
        item.amount = amount;
        item.currency = currency;
        item.cycle = cycle;
        item.itype = 2;
        final AtomicReference<String> body = new AtomicReference<>();
        new ItemHome().save(item, type, home, new FinanceAPI.Listener() {
            public void requestSuccess(Response response) throws Exception { body.set(response.body().string()); }
            public void requestFailure(Request request, Exception e) { body.set("{}"); }
            public void requestError(Exception e) { body.set("{}"); }
        });
        waitFor(() -> body.get() != null);
        return new JSONObject(body.get()).getJSONObject("response").getString("id");
    }

    /** Picks the drawer entry of the given title and returns the fragment it shows. */
    @SuppressWarnings("unchecked")
    static <T extends Fragment> T open(HomeActivity home, int title) throws Exception {
        for (IDrawerItem item : home.drawer.getDrawerItems())
            if (home.getString(title).equals(item.getTag()))
                home.drawer.setSelection(item, true);
        waitFor(() -> true);
        return (T) home.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    static ListView list(Fragment f, int count) throws Exception {
        ListView list = (ListView) f.getView().findViewById(R.id.list);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
        return list;
    }

    static String text(Fragment f, int id) {
        return ((TextView) f.getView().findViewById(id)).getText().toString();
    }

    @Test
    public void outgoListShowsPeriodFiltersTotalsPieAndExports() throws Exception {
        HomeActivity home = signUp();
        add(home, "outgo", "Ekmek", 120.5, "TRY", "dynamic", "Market");
        add(home, "outgo", "Elektrik", 300, "TRY", "monthly", "Faturalar");
        add(home, "outgo", "Kitap", 10, "USD", "dynamic", "Market");
        add(home, "income", "Maaş", 5000, "TRY", "dynamic", "Maaş");

        FragmentOutgo outgo = open(home, R.string.menu_outgo);
        ListView rows = list(outgo, 3);
        assertEquals(FinanceUtil.getFormatter("TRY").format(740.5), text(outgo, R.id.textTotalAmount));
        outgo.getView().findViewById(R.id.currencyUSD).performClick();
        assertEquals(FinanceUtil.getFormatter("USD").format(23.14), text(outgo, R.id.textTotalAmount));
        assertEquals(FinanceUtil.getFormatter("USD").format(9.38), text(outgo, R.id.unPaidAmount));
        assertEquals(FinanceUtil.getFormatter("USD").format(13.77), text(outgo, R.id.paidAmount));
        PieData pie = ((PieChart) outgo.getView().findViewById(R.id.chart1)).getData();
        assertEquals(2, pie.getXVals().size());
        assertTrue(pie.getXVals().get(0).startsWith("Market"));

        Spinner categories = (Spinner) outgo.getView().findViewById(R.id.spinnerCategory);
        waitFor(() -> categories.getAdapter() != null && categories.getAdapter().getCount() > 1);
        for (int i = 0; i < categories.getAdapter().getCount(); i++)
            if (categories.getAdapter().getItem(i).equals("Market"))
                categories.setSelection(i);
        list(outgo, 2);
        categories.setSelection(0);
        list(outgo, 3);

        outgo.getView().findViewById(R.id.dateTxt).performClick();
        ListView months = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.months);
        months.performItemClick(null, 1, 1);
        list(outgo, 0);
        assertEquals("Bu dönemde kayıt bulunamadı", text(outgo, R.id.textInfo));
        outgo.getView().findViewById(R.id.dateTxt).performClick();
        months = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.months);
        months.performItemClick(null, months.getCount() - 1, 0);
        waitFor(() -> true);
        Calendar today = Calendar.getInstance();
        DatePickerDialog picker = (DatePickerDialog) home.getFragmentManager().findFragmentByTag("date1");
        outgo.onDateSet(picker, today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
        waitFor(() -> true);
        picker = (DatePickerDialog) home.getFragmentManager().findFragmentByTag("date2");
        outgo.onDateSet(picker, today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
        list(outgo, 3);

        outgo.getView().findViewById(R.id.reportBtn).performClick();
        assertEquals(home.getString(R.string.export_message), message());
        yes();
        waitFor(() -> home.getString(R.string.export_ok_message).equals(message()));
    }

    static String message() {
        return String.valueOf(Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    static void yes() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /** Index of the row of the given title in a list screen. */
    static int row(ListView list, String title) {
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (((Item) list.getAdapter().getItem(i)).title.equals(title))
                return i;
        return -1;
    }

    /** Opens the row's menu as a tap on its menu button does, and picks the given entry. */
    static void menu(ListView list, int position, int id) throws Exception {
        View view = list.getAdapter().getView(position, null, list);
        view.findViewById(R.id.popupMenu).performClick();
        waitFor(() -> true);
        PopupWindow popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView items = popup.getContentView() instanceof ListView ? (ListView) popup.getContentView()
                : (ListView) ((ViewGroup) popup.getContentView()).getChildAt(0);
        for (int i = 0; i < items.getAdapter().getCount(); i++)
            if (((MenuItem) items.getAdapter().getItem(i)).getItemId() == id)
                items.performItemClick(null, i, i);
        waitFor(() -> true);
    }

    @Test
    public void incomeRowMenuDeletesStopsRepeatsShowsDetailsAndEdits() throws Exception {
        HomeActivity home = signUp();
        add(home, "income", "Prim", 750, "TRY", "dynamic", "Ek Gelir");
        add(home, "income", "Bahşiş", 50, "TRY", "dynamic", "Ek Gelir");
        add(home, "income", "Kira", 2000, "TRY", "monthly", "Ek Gelir");
        add(home, "income", "Ders", 400, "EUR", "yearly", "Ek Gelir");
        Fragment income = open(home, R.string.menu_income);
        ListView rows = list(income, 4);

        menu(rows, row(rows, "Bahşiş"), R.id.delete);
        assertEquals(home.getString(R.string.delete_message), message());
        yes();
        waitFor(() -> "Kaydınız silindi".equals(message()));
        rows = list(income, 3);
        assertEquals(-1, row(rows, "Bahşiş"));

        menu(rows, row(rows, "Kira"), R.id.delete);
        assertEquals(home.getString(R.string.delete_message_hard), message());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        menu(rows, row(rows, "Kira"), R.id.stop);
        assertEquals(home.getString(R.string.stop_message), message());
        yes();
        waitFor(() -> home.getString(R.string.success_message).equals(ShadowToast.getTextOfLatestToast()));
        String today = new SimpleDateFormat("dd-MM-yyyy").format(new Date());
        waitFor(() -> today.equals(((Item) list(income, 3).getAdapter().getItem(row(list(income, 3), "Kira"))).ltdate));

        rows = list(income, 3);
        menu(rows, row(rows, "Prim"), R.id.repeat);
        Dialog pad = ShadowDialog.getLatestDialog();
        pad.findViewById(R.id.btnClear).performClick();
        for (int key : new int[]{R.id.btn2, R.id.btn5, R.id.btn0, R.id.btn0, R.id.btn0, R.id.btn0})
            pad.findViewById(key).performClick();
        pad.findViewById(R.id.imgbtnSelect).performClick();
        waitFor(() -> home.getString(R.string.success_message).equals(message()));
        rows = list(income, 4);
        Item copy = (Item) rows.getAdapter().getItem(3);
        assertEquals("Prim", copy.title);
        assertEquals(2500, copy.amount, 0);

        menu(rows, row(rows, "Ders"), R.id.detail);
        waitFor(() -> home.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof FragmentPayment);
        home.onBackPressed();
        waitFor(() -> home.getSupportFragmentManager().findFragmentById(R.id.content_frame) == income);

        rows = list(income, 4);
        menu(rows, row(rows, "Ders"), R.id.edit);
        Intent edit = Shadows.shadowOf(home).getNextStartedActivity();
        assertEquals(AddIncomeActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals("Ders", edit.getStringExtra("title"));
        assertEquals(400, edit.getDoubleExtra("amount", 0), 0);
        assertEquals("yearly", edit.getStringExtra("cycle"));
    }
}
