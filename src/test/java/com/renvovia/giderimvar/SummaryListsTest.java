/*
 * Drives the summary, full chart, category, template and notification screens through their UI,
 * while seeding and checking data straight against the backend with api and addOutgo. Each test
 * first calls the inherited signUp to get a HomeActivity for a new user; api then reads that
 * user's stored FGUser entry for its uid and uniqcode. Screens are reached by clicking drawer
 * items (open), row popup menus (pick) or buttons. current re-reads whichever fragment sits in
 * content_frame after idling the main looper. Server answers arrive later, so assertions on loaded
 * data go through waitFor rather than reading views once.
 */
package com.renvovia.giderimvar;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarData;
import com.renvovia.giderimvar.activity.HomeActivity;
import com.renvovia.giderimvar.activity.SummaryFullActivity;
import com.renvovia.giderimvar.fragment.FragmentAddCategory;
import com.renvovia.giderimvar.fragment.FragmentCategory;
import com.renvovia.giderimvar.fragment.FragmentGTemplate;
import com.renvovia.giderimvar.fragment.FragmentOutgo;
import com.renvovia.giderimvar.fragment.FragmentPayment;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class SummaryListsTest extends AppTest {
    /**
     * Day format shared by addOutgo's stdate field and the date1 argument expected on the outgo
     * list.
     */
    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("dd-MM-yyyy");

    /** Picks the drawer entry with the given title as a user would and returns the fragment it shows. */
    static Fragment open(HomeActivity home, int title) {
        // Drawer items are matched by their tag's text against the localized title string, not by
        // position.
        for (IDrawerItem item : home.drawer.getDrawerItems()) {
            if (item.getTag() != null && item.getTag().toString().equals(home.getString(title))) {
                // The listener is called directly with a null view and position 0, so the handler
                // must decide by the item alone. Idling lets the fragment transaction commit
                // before content_frame is read.
                home.drawer.getOnDrawerItemClickListener().onItemClick(null, 0, item);
                idle();
                return home.getSupportFragmentManager().findFragmentById(R.id.content_frame);
            }
        }
        // fail throws an AssertionError, so the null return is never reached.
        fail("no drawer item");
        return null;
    }

    /**
     * Idles first so a pending fragment transaction, after a click or a back press, has replaced
     * content_frame before it is read.
     */
    static Fragment current(HomeActivity home) {
        idle();
        return home.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Calls the backend for the signed-up user the way the app's screens do; returns the answer. */
    static JSONObject api(String method, String url, String form) throws Exception {
        // The signed-up user is stored as JSON under FGUser in the RenvoVia preferences. Its id
        // and uniqId form the uid and uniqcode pair that every request carries.
        JSONObject user = new JSONObject(RuntimeEnvironment.getApplication()
                .getSharedPreferences("RenvoVia", Context.MODE_PRIVATE).getString("FGUser", null));
        String auth = "uid=" + user.getString("id") + "&uniqcode=" + user.getString("uniqId");
        Request.Builder b = new Request.Builder();
        // For GET, the auth pair and form go into the query string, so form must start with & or
        // be empty. For example, form "&type=2" gives url?uid=…&uniqcode=…&type=2. Other methods
        // send the same text as a url-encoded form body.
        if (method.equals("GET")) {
            b.url(url + "?" + auth + form);
        } else {
            b.url(url).method(method, RequestBody.create(MediaType.parse("application/x-www-form-urlencoded"), auth + form));
        }
        // The call runs synchronously on the test thread, and the whole body is parsed as one JSON
        // object, from which callers pick fields such as response.
        return new JSONObject(new OkHttpClient().newCall(b.build()).execute().body().string());
    }

    /** Adds an outgo entry in the named default category, as the add-outgo screen would send it. */
    static void addOutgo(String title, String category, double amount, LocalDate day, String cycle) throws Exception {
        // The category list fetched with type=2 is searched by exact name. If several categories
        // share the name, the id of the last match is used.
        JSONArray cats = api("GET", FinanceURLS.URL_CATEGORY, "&type=2").getJSONArray("response");
        String cid = null;
        for (int i = 0; i < cats.length(); i++) {
            if (cats.getJSONObject(i).getString("name").equals(category)) {
                cid = cats.getJSONObject(i).getString("id");
            }
        }
        // Sends title, amount, the looked-up category id, the start day in DAY format and the
        // cycle as one form body. Because a double is appended, 40 goes out as amount=40.0.
        api("POST", FinanceURLS.URL_ASSET_OUTGO, "&title=" + title + "&amount=" + amount + "&cid=" + cid
                + "&stdate=" + day.format(DAY) + "&cycle=" + cycle);
    }

    static BarData bars(BarChart chart) throws Exception {
        // Reads the chart's data field by reflection, so the test sees the BarData the screen set
        // and can read bar values by index.
        Field f = BarChart.class.getDeclaredField("data");
        f.setAccessible(true);
        return (BarData) f.get(chart);
    }

    @Test
    public void summaryShowsPeriodsFiltersAndOpensTodaysList() throws Exception {
        HomeActivity home = signUp();
        LocalDate today = LocalDate.now();
        // Seeds four entries: today 40 + 60 = 100, yesterday 25 and two days ago 50, which makes
        // 175 overall.
        addOutgo("Ekmek", "Market", 40, today, "dynamic");
        addOutgo("Otobus", "Ulaşım", 60, today, "dynamic");
        addOutgo("Pilav", "Yemek", 25, today.minusDays(1), "dynamic");
        addOutgo("Sut", "Market", 50, today.minusDays(2), "dynamic");

        final View view = open(home, R.string.menu_summary).getView();
        // waitFor holds until the backend answer has filled amountToday with 100. The other fields
        // are then asserted once.
        waitFor(() -> text(view, R.id.amountToday).equals(FinanceUtil.formatCurrency(100, 2)));
        assertEquals(FinanceUtil.formatCurrency(25, 2), text(view, R.id.amountYesterday));
        assertEquals(FinanceUtil.formatCurrency(50, 2), text(view, R.id.amountYesterdayPrev));
        // Yesterday against the day before: (25 − 50) / 50 = −50%, shown as "% -50".
        assertEquals("% -50", text(view, R.id.percYesterday));
        assertEquals(FinanceUtil.formatCurrency(175, 2), text(view, R.id.amountAll));
        BarData data = bars((BarChart) view.findViewById(R.id.barChart));
        // Seven bars end with today, so index 6 holds today's 100.
        assertEquals(7, data.getXVals().size());
        assertEquals(100f, data.getDataSets().get(0).getYVals().get(6).getVal(), 0.01);

        Spinner categories = (Spinner) view.findViewById(R.id.spinnerCategory);
        // The category spinner fills asynchronously. Selecting Market re-filters the summary, so
        // today drops to 40 and the total to 40 + 50 = 90.
        waitFor(() -> categories.getAdapter() != null);
        for (int i = 0; i < categories.getAdapter().getCount(); i++) {
            if (categories.getAdapter().getItem(i).equals("Market")) {
                categories.setSelection(i);
            }
        }
        waitFor(() -> text(view, R.id.amountToday).equals(FinanceUtil.formatCurrency(40, 2)));
        assertEquals(FinanceUtil.formatCurrency(90, 2), text(view, R.id.amountAll));

        // Tapping the info area opens an outgo list for today. Its date1 argument is today in DAY
        // format, and its header shows the Turkish long date as both ends of the range.
        view.findViewById(R.id.layoutInfo).performClick();
        Fragment list = current(home);
        assertTrue(list instanceof FragmentOutgo);
        assertEquals(today.format(DAY), list.getArguments().getString("date1"));
        String day = DateTimeFormatter.ofPattern("dd MMMM yyyy", new Locale("tr")).format(today);
        waitFor(() -> text(list.getView(), R.id.dateTxt).startsWith(day + "  -  " + day + "  "));
        // The expected count of 2 matches the two entries seeded for today.
        EntryListTest.list(list, 2);

        // Back returns to the summary, whose income button switches to income figures. No income
        // was seeded, so the total reads 0.
        home.onBackPressed();
        final View summary = current(home).getView();
        summary.findViewById(R.id.buttonIncome).performClick();
        final View income = current(home).getView();
        waitFor(() -> text(income, R.id.amountAll).equals(FinanceUtil.formatCurrency(0, 2)));
    }

    /**
     * Value of the bar at the given index in the first data set.
     */
    static float bar(BarChart chart, int index) throws Exception {
        return bars(chart).getDataSets().get(0).getYVals().get(index).getVal();
    }

    @Test
    public void fullChartPagesThroughDaysWeeksAndMonths() throws Exception {
        HomeActivity home = signUp();
        LocalDate today = LocalDate.now();
        // Seeds 30 today and 70 eight days back. The first 7-day page therefore shows only the 30,
        // and the 70 appears one page back.
        addOutgo("Ekmek", "Market", 30, today, "dynamic");
        addOutgo("Kira", "Kira", 70, today.minusDays(8), "dynamic");
        final View view = open(home, R.string.menu_summary).getView();
        waitFor(() -> text(view, R.id.amountToday).equals(FinanceUtil.formatCurrency(30, 2)));
        view.findViewById(R.id.barChart).performClick();

        SummaryFullActivity full = next(home, SummaryFullActivity.class);
        final BarChart chart = (BarChart) full.findViewById(R.id.barChart);
        final DateTimeFormatter dm = DateTimeFormatter.ofPattern("dd.MM");
        waitFor(() -> bars(chart) != null && bars(chart).getXVals().size() == 7);
        assertEquals(30f, bar(chart, 6), 0.01);

        full.findViewById(R.id.buttonBack).performClick();
        // Back shifts the page by a week, so the last label becomes today minus 7 and index 5,
        // today minus 8, holds 70. Next returns the last label to today.
        waitFor(() -> bars(chart).getXVals().get(6).equals(today.minusDays(7).format(dm)));
        assertEquals(70f, bar(chart, 5), 0.01);
        full.findViewById(R.id.buttonNext).performClick();
        waitFor(() -> bars(chart).getXVals().get(6).equals(today.format(dm)));

        full.findViewById(R.id.weeklyBtn).performClick();
        // The weekly view shows 8 bars, with today's 30 asserted at index 7 and the 70 at index 6.
        waitFor(() -> bars(chart).getXVals().size() == 8);
        assertEquals(30f, bar(chart, 7), 0.01);
        assertEquals(70f, bar(chart, 6), 0.01);

        full.findViewById(R.id.monthlyButton).performClick();
        // The monthly view shows 6 bars. The entry 8 days back can fall in this month or the last,
        // so only the sum of the last two bars is checked: 30 + 70 = 100.
        waitFor(() -> bars(chart).getXVals().size() == 6);
        assertEquals(100f, bar(chart, 4) + bar(chart, 5), 0.01);
        // The chosen period button is marked by its activated state.
        assertTrue(full.findViewById(R.id.monthlyButton).isActivated());
    }

    /** The list's row whose title reads the given text, bound as the list would bind it. */
    static View row(ListView list, String title) {
        // Each row is built fresh with a null convertView, so it reflects current adapter data.
        // The first row with a matching title wins, and null means no such row, which the delete
        // checks rely on.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (text(row, R.id.textTitle).equals(title)) {
                return row;
            }
        }
        return null;
    }

    /** Opens the row's menu and picks the entry at the given position. */
    static void pick(View row, int position) {
        // The row menu shows as a popup window, so its ListView is found inside the latest popup's
        // content view. The item click then runs the menu's own listener; in these tests, position
        // 0 opens the edit form and position 1 a confirm dialog.
        row.findViewById(R.id.popupMenu).performClick();
        idle();
        ListView menu = (ListView) find(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), ListView.class);
        menu.performItemClick(menu.getAdapter().getView(position, null, menu), position, position);
        idle();
    }

    /**
     * Depth-first search that returns the first view of the given type, the root included, or
     * null.
     */
    static View find(View v, Class<?> type) {
        if (type.isInstance(v)) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Taps save and compares the latest toast after idling, so the form's validation message has
     * been posted.
     */
    static void tapSave(View form, String toast) {
        form.findViewById(R.id.buttonSave).performClick();
        idle();
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void categoriesAreAddedEditedAndDeleted() throws Exception {
        HomeActivity home = signUp();
        final ListView list = (ListView) open(home, R.string.menu_categories).getView().findViewById(R.id.list);
        // A new user starts with 9 categories, and each saved category adds one, giving 10 and
        // then 11.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 9);

        current(home).getView().findViewById(R.id.buttonSave).performClick();
        View form = current(home).getView();
        assertTrue(current(home) instanceof FragmentAddCategory);
        // Validation reports one gap per tap, in order: first the missing type, then the
        // one-letter title K, then the missing colour.
        tapSave(form, home.getString(R.string.required_cat_type));
        ((RadioButton) form.findViewById(R.id.typeOutgo)).setChecked(true);
        ((EditText) form.findViewById(R.id.textTitle)).setText("K");
        tapSave(form, home.getString(R.string.required_cat_title));
        ((EditText) form.findViewById(R.id.textTitle)).setText("Kahve");
        tapSave(form, home.getString(R.string.required_cat_color));
        ((ViewGroup) form.findViewById(R.id.colorsView)).getChildAt(4).findViewById(R.id.colorSelection).performClick();
        assertTrue(form.findViewById(R.id.symbol0Selection).isActivated());
        ((ViewGroup) form.findViewById(R.id.symbolsView)).getChildAt(1).findViewById(R.id.symbolSelection).performClick();
        assertFalse(form.findViewById(R.id.symbol0Selection).isActivated());
        form.findViewById(R.id.buttonSave).performClick();
        waitFor(() -> current(home) instanceof FragmentCategory && listOf(home).getAdapter() != null
                && listOf(home).getAdapter().getCount() == 10);

        current(home).getView().findViewById(R.id.buttonSave).performClick();
        form = current(home).getView();
        ((RadioButton) form.findViewById(R.id.typeBoth)).setChecked(true);
        ((EditText) form.findViewById(R.id.textTitle)).setText("Spor");
        ((ViewGroup) form.findViewById(R.id.colorsView)).getChildAt(0).findViewById(R.id.colorSelection).performClick();
        form.findViewById(R.id.buttonSave).performClick();
        waitFor(() -> current(home) instanceof FragmentCategory && listOf(home).getAdapter() != null
                && listOf(home).getAdapter().getCount() == 11);
        // Spor was saved without choosing a symbol, and its category button shows the letters SP.
        // Kahve has a symbol and shows its icon.
        assertEquals("SP", text(row(listOf(home), "Spor"), R.id.categoryButton));
        assertEquals(View.VISIBLE, row(listOf(home), "Kahve").findViewById(R.id.categoryIcon).getVisibility());

        // Menu entry 0 opens the edit form with the saved type already checked. Renaming it to
        // Kahveler and saving must bring back a list that contains that row.
        pick(row(listOf(home), "Kahve"), 0);
        form = current(home).getView();
        assertTrue(((RadioButton) form.findViewById(R.id.typeOutgo)).isChecked());
        ((EditText) form.findViewById(R.id.textTitle)).setText("Kahveler");
        form.findViewById(R.id.buttonSave).performClick();
        waitFor(() -> current(home) instanceof FragmentCategory && listOf(home).getAdapter() != null
                && row(listOf(home), "Kahveler") != null);

        // Menu entry 1 asks for confirmation, and the positive button deletes the category,
        // leaving 10 rows and no Spor row.
        pick(row(listOf(home), "Spor"), 1);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> listOf(home).getAdapter().getCount() == 10 && row(listOf(home), "Spor") == null);
    }

    /**
     * Re-reads the list from the current fragment each time, since navigation replaces the
     * fragment and its views.
     */
    static ListView listOf(HomeActivity home) {
        return (ListView) current(home).getView().findViewById(R.id.list);
    }

    /**
     * Selects by item value, with the last match winning, then idles so the spinner's selection
     * listener has run.
     */
    static void select(Spinner spinner, String title) {
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            if (spinner.getAdapter().getItem(i).equals(title)) {
                spinner.setSelection(i);
            }
        }
        idle();
    }

    /** Fills the template form, typing the amount on its number pad, and saves it. */
    static void saveTemplate(HomeActivity home, String title, int type, String category, int... keys) throws Exception {
        final View form = current(home).getView();
        waitFor(() -> ((Spinner) form.findViewById(R.id.categories)).getAdapter() != null);
        // A type of 0 keeps the form's default type radio; any other value is the id of the radio
        // to check.
        if (type != 0) {
            ((RadioButton) form.findViewById(type)).setChecked(true);
        }
        ((EditText) form.findViewById(R.id.textTitle)).setText(title);
        select((Spinner) form.findViewById(R.id.categories), category);
        // With no keys, the amount stays as it was, which the edit case relies on. Otherwise the
        // number pad dialog is cleared, the keys are pressed in order and the select button
        // confirms.
        if (keys.length > 0) {
            form.findViewById(R.id.textAmount).performClick();
            Dialog pad = ShadowDialog.getLatestDialog();
            pad.findViewById(R.id.btnClear).performClick();
            for (int key : keys) {
                pad.findViewById(key).performClick();
            }
            pad.findViewById(R.id.imgbtnSelect).performClick();
        }
        form.findViewById(R.id.buttonSave).performClick();
        // Saving returns to the template list, and the wait ends once a row with the new title is
        // bound.
        waitFor(() -> current(home) instanceof FragmentGTemplate && listOf(home).getAdapter() != null
                && row(listOf(home), title) != null);
    }

    @Test
    public void templatesAreAddedEditedAndDeleted() throws Exception {
        HomeActivity home = signUp();
        final ListView list = (ListView) open(home, R.string.menu_templates).getView().findViewById(R.id.list);
        waitFor(() -> list.getAdapter() != null);
        // A new user has no templates.
        assertEquals(0, list.getAdapter().getCount());

        current(home).getView().findViewById(R.id.buttonSave).performClick();
        // The default type shows as Gider. The keys 1, 2, 5, 0, 0 are stored as 125.0 according to
        // the server check below, so the last two digits form the fraction.
        saveTemplate(home, "Kira", 0, "Kira", R.id.btn1, R.id.btn2, R.id.btn5, R.id.btn0, R.id.btn0);
        View row = row(listOf(home), "Kira");
        assertEquals("Gider", text(row, R.id.textType));
        assertEquals("Kira", text(row, R.id.textCategory));

        current(home).getView().findViewById(R.id.buttonSave).performClick();
        saveTemplate(home, "Maas", R.id.typeIncome, "Maaş", R.id.btn9, R.id.btn0, R.id.btn0, R.id.btn0, R.id.btn0);
        assertEquals("Gelir", text(row(listOf(home), "Maas"), R.id.textType));
        assertEquals("Maaş", text(row(listOf(home), "Maas"), R.id.textCategory));
        // The backend is queried directly to confirm two templates exist and that the first has
        // amount 125.0.
        JSONArray saved = api("GET", FinanceURLS.URL_GTEMPLATE, "").getJSONObject("response").getJSONArray("templates");
        assertEquals(2, saved.length());
        assertEquals(125.0, saved.getJSONObject(0).getDouble("amount"), 0.001);

        // Editing opens the form with the title and formatted amount filled in. saveTemplate
        // without keys keeps 125, and renaming must not add a row, so the count stays 2.
        pick(row(listOf(home), "Kira"), 0);
        View form = current(home).getView();
        assertEquals("Kira", text(form, R.id.textTitle));
        assertEquals(FinanceUtil.formatCurrency(125, 2), text(form, R.id.textAmount));
        saveTemplate(home, "Ev Kirasi", 0, "Kira");
        assertEquals("Gider", text(row(listOf(home), "Ev Kirasi"), R.id.textType));
        assertEquals(2, listOf(home).getAdapter().getCount());

        // Menu entry 1, then the confirm button, deletes Maas, leaving one template.
        pick(row(listOf(home), "Maas"), 1);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> listOf(home).getAdapter().getCount() == 1);
    }

    @Test
    public void notificationsPageAndOpenTheReminderPaymentPlan() throws Exception {
        HomeActivity home = signUp();
        // Turns on the debt and outgo notifications on the server and sets notifAmount to 10
        // before seeding.
        api("PUT", FinanceURLS.URL_USER, "&notifDebt=on&notifOutgo=on&notifAmount=10&notifAmountCycle=0&notifOutgoDay=0&timeAlarm=0");
        // Seeds a daily entry of 15 that starts 23 days ago.
        addOutgo("Kahvalti", "Yemek", 15, LocalDate.now().minusDays(23), "daily");

        final ListView list = (ListView) open(home, R.string.menu_notifs).getView().findViewById(R.id.list);
        // The first page lists 20 notifications, and the More button loads the rest, 26 in total.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 20);
        current(home).getView().findViewById(R.id.buttonMore).performClick();
        waitFor(() -> list.getAdapter().getCount() == 26);

        View limit = null, reminder = null;
        // Rows whose text starts with the limit phrase count as limit notices, and the first other
        // row is taken as a reminder. The asserts require the limit notice to hide its link and
        // the reminder to show one that names the entry.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (text(row, R.id.txtInfo).startsWith("Harcama limitinizi")) {
                limit = row;
            } else if (reminder == null) {
                reminder = row;
            }
        }
        assertEquals(View.INVISIBLE, limit.findViewById(R.id.txtLink).getVisibility());
        assertEquals(View.VISIBLE, reminder.findViewById(R.id.txtLink).getVisibility());
        assertTrue(text(reminder, R.id.txtInfo).contains("Kahvalti"));

        // The reminder's link opens a FragmentPayment whose title reads Kahvalti once it has
        // loaded.
        reminder.findViewById(R.id.txtLink).performClick();
        final Fragment plan = current(home);
        assertTrue(plan instanceof FragmentPayment);
        waitFor(() -> text(plan.getView(), R.id.title).equals("Kahvalti"));
    }
}
