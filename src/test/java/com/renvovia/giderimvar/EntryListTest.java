/*
 * Drives the outgo and income list screens, payment plans and quick add of a newly signed-up user,
 * checking totals, filters, row menus and saved results. Test data is seeded through the app's own
 * models and FinanceAPI client via call, which idles the main looper until the listener answers.
 * The data is then checked through the UI or read back from the backend. Helpers find the fragment
 * in the content frame, wait for exact list counts, open row popup menus and confirm the latest
 * alert dialog. Number-pad digits are hundredths.
 */
package com.renvovia.giderimvar;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieData;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;
import com.renvovia.giderimvar.activity.AddIncomeActivity;
import com.renvovia.giderimvar.activity.AddOutgoActivity;
import com.renvovia.giderimvar.activity.HomeActivity;
import com.renvovia.giderimvar.fragment.FragmentPayment;
import com.renvovia.giderimvar.fragment.FragmentAddQuick;
import com.renvovia.giderimvar.fragment.FragmentOutgo;
import com.renvovia.giderimvar.helper.FinanceAPI;
import com.renvovia.giderimvar.helper.FinanceURLS;
import com.renvovia.giderimvar.helper.FinanceUtil;
import com.renvovia.giderimvar.model.Account;
import com.renvovia.giderimvar.model.AccountHome;
import com.renvovia.giderimvar.model.AccountType;
import com.renvovia.giderimvar.model.Category;
import com.renvovia.giderimvar.model.Currency;
import com.renvovia.giderimvar.model.GTemplate;
import com.renvovia.giderimvar.model.GTemplateHome;
import com.renvovia.giderimvar.model.Item;
import com.renvovia.giderimvar.model.ItemHome;
import com.renvovia.giderimvar.model.Note;
import com.renvovia.giderimvar.model.Payment;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class EntryListTest extends AppTest {

    /**
     * Lets a test pass the app's request as a lambda that takes the listener to answer.
     */
    interface Call {
        void send(FinanceAPI.Listener listener) throws Exception;
    }

    /** Sends one request through the app's own client and returns the answer's body. */
    static JSONObject call(Call request) throws Exception {
        // The listener is answered off the main thread, so the body is handed over through an
        // AtomicReference.
        final AtomicReference<String> body = new AtomicReference<>();
        request.send(new FinanceAPI.Listener() {
            public void requestSuccess(Response response) throws Exception { body.set(response.body().string()); }
            // Failure and error both store an empty object, so the wait still ends; a caller then
            // reading response gets a JSONException.
            public void requestFailure(Request request, Exception e) { body.set("{}"); }
            public void requestError(Exception e) { body.set("{}"); }
        });
        // Idles the main looper until one of the three callbacks has stored a body.
        waitFor(() -> body.get() != null);
        return new JSONObject(body.get());
    }

    static JSONObject read(HomeActivity home, String url) throws Exception {
        return call(l -> new FinanceAPI(l, home).get(home.attachUserToUrl(url)));
    }

    /** An entry as the wizard fills it, in the category of the given name. */
    static Item entry(HomeActivity home, String title, double amount, String currency, String cycle, String category) throws Exception {
        // Categories are read from the backend, so an entry can name its category by display text.
        JSONArray cats = read(home, FinanceURLS.URL_CATEGORY).getJSONArray("response");
        Item item = new Item();
        // The last category of that name wins, and with no match cat is left unset.
        for (int i = 0; i < cats.length(); i++)
            if (cats.getJSONObject(i).getString("name").equals(category))
                item.cat = new Category(cats.getJSONObject(i));
        item.title = title;
        item.amount = amount;
        item.currency = currency;
        item.cycle = cycle;
        // itype starts at 2; the payment plan test changes it to 1 together with icount.
        item.itype = 2;
        return item;
    }

    /** Saves an entry as the wizard does and returns its id. */
    static String save(HomeActivity home, String type, Item item) throws Exception {
        // The new entry's id is read from response.id of the answer.
        return call(l -> new ItemHome().save(item, type, home, l)).getJSONObject("response").getString("id");
    }

    static String add(HomeActivity home, String type, String title, double amount, String currency, String cycle, String category) throws Exception {
        return save(home, type, entry(home, title, amount, currency, cycle, category));
    }

    /** Picks the drawer entry of the given title and returns the fragment it shows. */
    @SuppressWarnings("unchecked")
    static <T extends Fragment> T open(HomeActivity home, int title) throws Exception {
        // Drawer items carry their title string as tag. Selecting with true fires the item's
        // click, which swaps the content fragment.
        for (IDrawerItem item : home.drawer.getDrawerItems())
            if (home.getString(title).equals(item.getTag()))
                home.drawer.setSelection(item, true);
        // The fragment transaction runs on the looper, so the looper is idled before the lookup.
        idle();
        return (T) home.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    static ListView list(Fragment f, int count) throws Exception {
        ListView list = (ListView) f.getView().findViewById(R.id.list);
        // Waits for the exact count, so a list that is still loading, or holds the wrong rows,
        // ends in a timeout.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
        return list;
    }

    static void shows(Fragment f, int id, String expected) throws Exception {
        try {
            // On timeout waitFor fails with an AssertionError; asserting again then reports both
            // the expected and the actual text.
            waitFor(() -> expected.equals(text(f, id)));
        } catch (AssertionError e) {
            assertEquals(expected, text(f, id));
        }
    }

    /**
     * Unlike select in the transfer tests, this does not wait for the adapter, so callers wait
     * first.
     */
    static void pick(Spinner spinner, String title) {
        for (int i = 0; i < spinner.getAdapter().getCount(); i++)
            if (spinner.getAdapter().getItem(i).equals(title))
                spinner.setSelection(i);
    }

    static String text(Fragment f, int id) {
        return ((TextView) f.getView().findViewById(id)).getText().toString();
    }

    @Test
    public void outgoListShowsPeriodFiltersTotalsPieAndExports() throws Exception {
        HomeActivity home = signUp();
        // Seeds eight outgos, one of them in dollars, plus one income that the outgo screen leaves
        // out.
        add(home, "outgo", "Ekmek", 120.5, "TRY", "dynamic", "Market");
        add(home, "outgo", "Elektrik", 300, "TRY", "monthly", "Faturalar");
        add(home, "outgo", "Kitap", 10, "USD", "dynamic", "Market");
        add(home, "outgo", "Ev", 1000, "TRY", "dynamic", "Kira");
        add(home, "outgo", "Otobüs", 20, "TRY", "dynamic", "Ulaşım");
        // A second account lets the account filter pick out the one entry tied to it.
        Account bank = new Account();
        bank.title = "Banka";
        bank.type = new AccountType();
        bank.type.id = 1;
        bank.currency = new Currency("TRY", "TRY");
        call(l -> new AccountHome().save(bank, home, l));
        Item pizza = entry(home, "Pizza", 80, "TRY", "dynamic", "Yemek");
        // Pizza is tied to Banka by the account id read back from the backend.
        JSONArray acns = read(home, FinanceURLS.URL_ACCOUNT).getJSONArray("response");
        for (int i = 0; i < acns.length(); i++)
            if (acns.getJSONObject(i).getString("title").equals("Banka"))
                pizza.acn = acns.getJSONObject(i).getString("id");
        save(home, "outgo", pizza);
        add(home, "outgo", "İlaç", 40, "TRY", "dynamic", "Sağlık");
        add(home, "outgo", "Hediye", 30, "TRY", "dynamic", "Diğer");
        add(home, "income", "Maaş", 5000, "TRY", "dynamic", "Maaş");

        FragmentOutgo outgo = open(home, R.string.menu_outgo);
        list(outgo, 8);
        // 1.590,50 in lira plus Kitap's 10 dollars; the expected 1.910,50 fits 32 lira per dollar.
        assertEquals(FinanceUtil.getFormatter("TRY").format(1910.5), text(outgo, R.id.textTotalAmount));
        outgo.getView().findViewById(R.id.currencyUSD).performClick();
        // The same sum in dollars: 1910.5 / 32 = 59.70. Unpaid 300 / 32 = 9.38 is Elektrik, the
        // one monthly entry, and paid is 1610.5 / 32 = 50.33.
        assertEquals(FinanceUtil.getFormatter("USD").format(59.7), text(outgo, R.id.textTotalAmount));
        assertEquals(FinanceUtil.getFormatter("USD").format(9.38), text(outgo, R.id.unPaidAmount));
        assertEquals(FinanceUtil.getFormatter("USD").format(50.33), text(outgo, R.id.paidAmount));
        PieData pie = ((PieChart) outgo.getView().findViewById(R.id.chart1)).getData();
        assertEquals(6, pie.getXVals().size());
        // Kira, at 1.000,00, is the largest share and comes first.
        assertTrue(pie.getXVals().get(0).startsWith("Kira"));

        Spinner categories = (Spinner) outgo.getView().findViewById(R.id.spinnerCategory);
        waitFor(() -> categories.getAdapter() != null && categories.getAdapter().getCount() > 1);
        // Market holds Ekmek and Kitap.
        pick(categories, "Market");
        list(outgo, 2);
        // Position 0 clears the filter back to all eight rows.
        categories.setSelection(0);
        list(outgo, 8);
        Spinner accounts = (Spinner) outgo.getView().findViewById(R.id.spinnerAccount);
        pick(accounts, "Banka");
        // Only Pizza was saved with an account id.
        assertEquals("Pizza", ((Item) list(outgo, 1).getAdapter().getItem(0)).title);
        accounts.setSelection(0);
        list(outgo, 8);

        outgo.getView().findViewById(R.id.dateTxt).performClick();
        ListView months = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.months);
        // The second month in the picker holds no entries, so the list empties and the info text
        // shows.
        months.performItemClick(null, 1, 1);
        list(outgo, 0);
        assertEquals("Bu dönemde kayıt bulunamadı", text(outgo, R.id.textInfo));
        outgo.getView().findViewById(R.id.dateTxt).performClick();
        months = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.months);
        // The last choice opens a custom range through picker date1 for the start and date2 for
        // the end. Both get today, so all eight entries come back.
        months.performItemClick(null, months.getCount() - 1, 0);
        idle();
        Calendar today = Calendar.getInstance();
        DatePickerDialog picker = (DatePickerDialog) home.getFragmentManager().findFragmentByTag("date1");
        outgo.onDateSet(picker, today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
        idle();
        picker = (DatePickerDialog) home.getFragmentManager().findFragmentByTag("date2");
        outgo.onDateSet(picker, today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
        list(outgo, 8);

        // Export asks for confirmation first; the success message comes after the backend answers.
        outgo.getView().findViewById(R.id.reportBtn).performClick();
        assertEquals(home.getString(R.string.export_message), message());
        yes();
        waitFor(() -> home.getString(R.string.export_ok_message).equals(message()));
    }

    static String message() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Null when no alert has been shown yet, so waitFor can poll it.
        return dialog == null ? null : String.valueOf(Shadows.shadowOf(dialog).getMessage());
    }

    static void yes() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    /** Index of the row of the given title in a list screen. */
    static int row(ListView list, String title) {
        // Returns -1 when no row has that title; a test uses this to check a deletion.
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (((Item) list.getAdapter().getItem(i)).title.equals(title))
                return i;
        return -1;
    }

    /** Opens the row's menu as a tap on its menu button does, and picks the given entry. */
    static void menu(ListView list, int position, int id) throws Exception {
        // A fresh row view from the adapter is enough to reach the row's menu button, so the row
        // need not be on screen.
        View view = list.getAdapter().getView(position, null, list);
        view.findViewById(R.id.popupMenu).performClick();
        idle();
        PopupWindow popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The popup's content is either the item list itself or a container whose first child is
        // the list.
        ListView items = popup.getContentView() instanceof ListView ? (ListView) popup.getContentView()
                : (ListView) ((ViewGroup) popup.getContentView()).getChildAt(0);
        // Every item with that id is clicked, and nothing happens when none matches.
        for (int i = 0; i < items.getAdapter().getCount(); i++)
            if (((MenuItem) items.getAdapter().getItem(i)).getItemId() == id)
                items.performItemClick(null, i, i);
        idle();
    }

    @Test
    public void incomeRowMenuDeletesStopsRepeatsShowsDetailsAndEdits() throws Exception {
        HomeActivity home = signUp();
        add(home, "income", "Prim", 750, "TRY", "dynamic", "Ek Gelir");
        add(home, "income", "Bahşiş", 50, "TRY", "dynamic", "Ek Gelir");
        add(home, "income", "Kira", 2000, "TRY", "monthly", "Ek Gelir");
        // Three lira incomes and one euro income, with Kira monthly and Ders yearly.
        add(home, "income", "Ders", 400, "EUR", "yearly", "Ek Gelir");
        Fragment income = open(home, R.string.menu_income);
        ListView rows = list(income, 4);
        // 2.800,00 in lira plus 400 euros; the expected 16.800,00 fits 35 lira per euro, which
        // makes Ders 14.000,00.
        assertEquals(FinanceUtil.getFormatter("TRY").format(16800), text(income, R.id.textTotalAmount));
        // Unpaid is Kira plus Ders: 2.000,00 + 14.000,00 = 16.000,00.
        assertEquals(FinanceUtil.getFormatter("TRY").format(16000), text(income, R.id.unPaidAmount));

        // Turns the adapter position into a child index by subtracting the first visible position.
        View front = rows.getChildAt(row(rows, "Prim") - rows.getFirstVisiblePosition()).findViewById(R.id.front);
        long down = SystemClock.uptimeMillis();
        front.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // Advances the looper past the long-press timeout, so the touch counts as a long press.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 50));
        front.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
        idle();
        assertTrue(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        // The long press opens the row menu without leaving the list.
        assertEquals(income, home.getSupportFragmentManager().findFragmentById(R.id.content_frame));

        menu(rows, row(rows, "Bahşiş"), R.id.delete);
        // A one-off entry is confirmed with the plain delete message.
        assertEquals(home.getString(R.string.delete_message), message());
        yes();
        waitFor(() -> "Kaydınız silindi".equals(message()));
        rows = list(income, 3);
        assertEquals(-1, row(rows, "Bahşiş"));

        menu(rows, row(rows, "Kira"), R.id.delete);
        // A repeating entry asks with the harder message, and the negative button backs out and
        // keeps Kira.
        assertEquals(home.getString(R.string.delete_message_hard), message());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        menu(rows, row(rows, "Kira"), R.id.stop);
        assertEquals(home.getString(R.string.stop_message), message());
        yes();
        waitFor(() -> home.getString(R.string.success_message).equals(ShadowToast.getTextOfLatestToast()));
        String today = new SimpleDateFormat("dd-MM-yyyy").format(new Date());
        // Stopping sets Kira's ltdate to today in dd-MM-yyyy. The list is looked up again on each
        // poll.
        waitFor(() -> today.equals(((Item) list(income, 3).getAdapter().getItem(row(list(income, 3), "Kira"))).ltdate));

        rows = list(income, 3);
        menu(rows, row(rows, "Prim"), R.id.repeat);
        Dialog pad = ShadowDialog.getLatestDialog();
        pad.findViewById(R.id.btnClear).performClick();
        // Digits are hundredths: 2, 5, 0, 0, 0, 0 make 2.500,00.
        for (int key : new int[]{R.id.btn2, R.id.btn5, R.id.btn0, R.id.btn0, R.id.btn0, R.id.btn0})
            pad.findViewById(key).performClick();
        pad.findViewById(R.id.imgbtnSelect).performClick();
        waitFor(() -> home.getString(R.string.success_message).equals(message()));
        rows = list(income, 4);
        // The copy is added as the fourth row, with the new amount.
        Item copy = (Item) rows.getAdapter().getItem(3);
        assertEquals("Prim", copy.title);
        assertEquals(2500, copy.amount, 0);

        menu(rows, row(rows, "Ders"), R.id.detail);
        waitFor(() -> home.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof FragmentPayment);
        home.onBackPressed();
        // Back returns to the same income fragment instance.
        waitFor(() -> home.getSupportFragmentManager().findFragmentById(R.id.content_frame) == income);

        rows = list(income, 4);
        menu(rows, row(rows, "Ders"), R.id.edit);
        // Only the intent is checked; the edit screen itself is not started.
        Intent edit = Shadows.shadowOf(home).getNextStartedActivity();
        assertEquals(AddIncomeActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals("Ders", edit.getStringExtra("title"));
        assertEquals(400, edit.getDoubleExtra("amount", 0), 0);
        assertEquals("yearly", edit.getStringExtra("cycle"));
    }

    static FragmentPayment plan(HomeActivity home, ListView rows, String title) throws Exception {
        // Tapping a row's front opens its payment plan.
        rows.getAdapter().getView(row(rows, title), null, rows).findViewById(R.id.front).performClick();
        waitFor(() -> home.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof FragmentPayment);
        return (FragmentPayment) home.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    static void note(FragmentPayment plan, String text) throws Exception {
        // The notes dialog's view is the text field itself, and the positive button saves the
        // note.
        plan.getView().findViewById(R.id.buttonNotes).performClick();
        ((EditText) Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText(text);
        yes();
    }

    @Test
    public void paymentPlanPaysCancelsMarksPaidKeepsNotesDeletesAndEdits() throws Exception {
        HomeActivity home = signUp();
        Item phone = entry(home, "Telefon", 900, "TRY", "dynamic", "Faturalar");
        // itype 1 with icount 3 splits 900,00 into three payments.
        phone.itype = 1;
        phone.icount = 3;
        save(home, "outgo", phone);
        Item repair = entry(home, "Tamir", 120, "USD", "dynamic", "Diğer");
        // fdebt gives Tamir a plan that shows the paid toggle.
        repair.fdebt = true;
        save(home, "outgo", repair);
        Fragment outgo = open(home, R.string.menu_outgo);

        FragmentPayment plan = plan(home, list(outgo, 2), "Telefon");
        ListView payments = list(plan, 3);
        assertEquals(FinanceUtil.getFormatter("TRY").format(900), text(plan, R.id.totalAmount));
        assertEquals(FinanceUtil.getFormatter("TRY").format(0), text(plan, R.id.paidAmount));
        // The paid toggle is hidden for the installment plan.
        assertEquals(View.GONE, plan.getView().findViewById(R.id.paymentAction).getVisibility());
        menu(payments, 1, R.id.pay);
        Dialog pad = ShadowDialog.getLatestDialog();
        pad.findViewById(R.id.btnClear).performClick();
        // 3, 5, 0, 0, 0 make 350,00 for the second payment.
        for (int key : new int[]{R.id.btn3, R.id.btn5, R.id.btn0, R.id.btn0, R.id.btn0})
            pad.findViewById(key).performClick();
        pad.findViewById(R.id.imgbtnSelect).performClick();
        shows(plan, R.id.paidAmount, FinanceUtil.getFormatter("TRY").format(350));
        assertTrue(((Payment) list(plan, 3).getAdapter().getItem(1)).paid);
        menu(payments, 0, R.id.pay);
        // Accepting the pad's default pays 300,00 on the first payment, taking paid to 650,00; the
        // default matches 900 / 3.
        ShadowDialog.getLatestDialog().findViewById(R.id.imgbtnSelect).performClick();
        shows(plan, R.id.paidAmount, FinanceUtil.getFormatter("TRY").format(650));
        // Cancelling the second payment takes back its 350,00: 650 - 350 = 300.
        menu(list(plan, 3), 1, R.id.cancel);
        shows(plan, R.id.paidAmount, FinanceUtil.getFormatter("TRY").format(300));
        assertFalse(((Payment) list(plan, 3).getAdapter().getItem(1)).paid);

        note(plan, "Fatura geldi");
        ListView notes = (ListView) plan.getView().findViewById(R.id.notes);
        waitFor(() -> notes.getAdapter() != null && notes.getAdapter().getCount() == 1);
        note(plan, "Taksit günü 5");
        waitFor(() -> notes.getAdapter().getCount() == 2);
        // Notes keep their order, and the newer note is second.
        assertEquals("Taksit günü 5", ((Note) notes.getAdapter().getItem(1)).note);

        plan.onOptionsItemSelected(new RoboMenuItem(R.id.edit));
        Intent edit = Shadows.shadowOf(home).getNextStartedActivity();
        assertEquals(AddOutgoActivity.class.getName(), edit.getComponent().getClassName());
        // The edit intent carries the installment count.
        assertEquals(3, edit.getIntExtra("icount", 0));
        plan.onOptionsItemSelected(new RoboMenuItem(R.id.delete));
        yes();
        waitFor(() -> "Kaydınız silindi".equals(message()));
        // After the delete, the plan closes back to the same outgo fragment.
        waitFor(() -> home.getSupportFragmentManager().findFragmentById(R.id.content_frame) == outgo);

        // Only Tamir is left in the outgo list.
        FragmentPayment open = plan(home, list(outgo, 1), "Tamir");
        // The toggle shows only after the plan has loaded.
        waitFor(() -> open.getView().findViewById(R.id.paymentAction).getVisibility() == View.VISIBLE);
        ((ToggleButton) open.getView().findViewById(R.id.isPaidButton)).setChecked(true);
        // Checking the toggle asks for confirmation, and confirming marks the full 120 dollars
        // paid.
        assertEquals(home.getString(R.string.payment_ispaid_message1), message());
        yes();
        shows(open, R.id.paidAmount, FinanceUtil.getFormatter("USD").format(120));
    }

    /** Saves a template through the app's model, as the template screen does. */
    static void template(HomeActivity home, String title, int type, double amount, String currency, String category) throws Exception {
        GTemplate t = new GTemplate();
        t.title = title;
        t.type = type;
        t.amount = amount;
        t.currency = new Currency(currency, currency);
        // The category is resolved through entry, whose other fields are dropped.
        t.cid = entry(home, title, amount, currency, "dynamic", category).cat;
        t.account = new Account();
        // The template uses the user's first listed account.
        t.account.id = read(home, FinanceURLS.URL_ACCOUNT).getJSONArray("response").getJSONObject(0).getString("id");
        call(l -> new GTemplateHome().save(t, home, l));
    }

    @Test
    public void quickAddMakesEntriesFromTemplates() throws Exception {
        HomeActivity home = signUp();
        // Kahve later turns up among the outgos and Harçlık among the incomes.
        template(home, "Kahve", 2, 19.99, "TRY", "Yemek");
        template(home, "Harçlık", 1, 200, "EUR", "Ek Gelir");
        Fragment income = open(home, R.string.menu_income);
        // Templates alone make no income, so the list starts empty.
        list(income, 0);

        income.getView().findViewById(R.id.buttonAddQuick).performClick();
        waitFor(() -> home.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof FragmentAddQuick);
        FragmentAddQuick quick = (FragmentAddQuick) home.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        Spinner templates = (Spinner) quick.getView().findViewById(R.id.templates);
        waitFor(() -> templates.getAdapter() != null && templates.getAdapter().getCount() == 2);
        // Position 1 is Harçlık, whose 200 euros fill the amount.
        templates.setSelection(1);
        shows(quick, R.id.txtAmount, FinanceUtil.getFormatter("EUR").format(200));
        quick.getView().findViewById(R.id.txtAmount).performClick();
        Dialog pad = ShadowDialog.getLatestDialog();
        // The pad holds 200,00 as the digits 20000. Two deletes leave 200, and a 5 makes 2005,
        // which reads 20,05.
        pad.findViewById(R.id.btnDelete).performClick();
        pad.findViewById(R.id.btnDelete).performClick();
        pad.findViewById(R.id.btn5).performClick();
        pad.findViewById(R.id.imgbtnSelect).performClick();
        shows(quick, R.id.txtAmount, FinanceUtil.getFormatter("EUR").format(20.05));
        quick.getView().findViewById(R.id.date).performClick();
        idle();
        Calendar day = Calendar.getInstance();
        // The entry is dated yesterday, to check that the chosen date is saved.
        day.add(Calendar.DAY_OF_MONTH, -1);
        quick.onDateSet((DatePickerDialog) home.getFragmentManager().findFragmentByTag("date1"),
                day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        quick.getView().findViewById(R.id.buttonSave).performClick();
        waitFor(() -> "Geliriniz kaydedildi".equals(message()));
        waitFor(() -> home.getSupportFragmentManager().findFragmentById(R.id.content_frame) == income);
        String date = new SimpleDateFormat("dd-MM-yyyy").format(day.getTime());
        // Reads the incomes of that single day straight from the backend.
        Item made = new Item(call(l -> new FinanceAPI(l, home).get(home.attachUserToUrl(FinanceURLS.URL_ASSET_INCOME)
                + "&date1=" + date + "&date2=" + date)).getJSONObject("response").getJSONArray("assets").getJSONObject(0));
        assertEquals("Harçlık", made.title);
        assertEquals(20.05, made.amount, 0);
        assertEquals("EUR", made.currency.toUpperCase());
        assertEquals(date, made.idate);

        income.getView().findViewById(R.id.buttonAddQuick).performClick();
        waitFor(() -> home.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof FragmentAddQuick);
        FragmentAddQuick again = (FragmentAddQuick) home.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        Spinner choices = (Spinner) again.getView().findViewById(R.id.templates);
        waitFor(() -> choices.getAdapter() != null && choices.getAdapter().getCount() == 2);
        // A new quick add starts on the first template, Kahve at 19,99 lira.
        shows(again, R.id.txtAmount, FinanceUtil.getFormatter("TRY").format(19.99));
        again.getView().findViewById(R.id.txtAmount).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.imgbtnSelect).performClick();
        // Confirming the pad without pressing keys keeps the amount.
        shows(again, R.id.txtAmount, FinanceUtil.getFormatter("TRY").format(19.99));
        again.getView().findViewById(R.id.buttonSave).performClick();
        waitFor(() -> "Gideriniz kaydedildi".equals(message()));
        JSONArray outgos = read(home, FinanceURLS.URL_ASSET_OUTGO).getJSONObject("response").getJSONArray("assets");
        // Exactly one outgo exists, made from the Kahve template.
        assertEquals(1, outgos.length());
        assertEquals("Kahve", outgos.getJSONObject(0).getString("title"));
        assertEquals(19.99, outgos.getJSONObject(0).getDouble("amount"), 0);
    }
}
