/*
 * Drives the Home screen and the add/edit wizard end to end through their real views under
 * Robolectric, then reads what Home shows. Each test signs up a fresh user and opens the income or
 * outgo wizard from Home. It types amounts on the number-pad dialog, picks a category tile and
 * confirms the result dialog, then brings Home back to the front and reads its expandable list row
 * by row. The static helpers keep no fields of their own; they find widgets by id, pump the main
 * looper with idle() and poll with waitFor() until asynchronous loads have settled.
 */
package com.renvovia.giderimvar;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.mikepenz.materialdrawer.model.SecondaryDrawerItem;
import com.renvovia.giderimvar.activity.AddActivity;
import com.renvovia.giderimvar.activity.AddIncomeActivity;
import com.renvovia.giderimvar.activity.AddOutgoActivity;
import com.renvovia.giderimvar.activity.HomeActivity;
import com.renvovia.giderimvar.fragment.FragmentHome;
import com.renvovia.giderimvar.helper.FinanceUtil;
import com.renvovia.giderimvar.model.Item;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Home (J13), the add wizard (J19) and edit/delete from Home (J14), run through the app's screens. */
@RunWith(RobolectricTestRunner.class)
public class HomeEntryTest extends AppTest {

    @Test
    public void homeShowsTotalsToggleMonthsRangeRefreshAndBadge() throws Exception {
        // A freshly signed-up user has no entries yet, so the info text starts out as the
        // empty-period message.
        HomeActivity home = signUp();
        FragmentHome fh = homeFragment(home);
        assertEquals("Bu dönemde kayıt yok", text(fh.getView(), R.id.textInfo));
        // Starting the repeating income ten days back still puts its first occurrence inside the
        // period Home shows, as the later row assertions confirm.
        Calendar start = Calendar.getInstance();
        start.add(Calendar.DAY_OF_MONTH, -10);
        AddActivity add = open(home, fh, true);
        // The pad reads the last two digits as the fraction: "500000" becomes ₺5.000,00 and
        // "12550" becomes ₺125,50 in the rows below.
        fill(add, "Maaş", "500000");
        add.findViewById(R.id.startDate).performClick();
        pick(add, "date1", start);
        // Turns on repeating, takes cycle index 2 (stored as "monthly", as the wizard test checks)
        // and enables auto-approve before saving.
        add.findViewById(R.id.switchRepeat).performClick();
        ((Spinner) add.findViewById(R.id.cycles)).setSelection(2);
        add.findViewById(R.id.isAutoapprove).performClick();
        save(add, R.id.firstIcon);
        add = open(home, fh, false);
        fill(add, "Market alışverişi", "12550");
        save(add, R.id.firstIcon);
        // back() is needed because Home only reloads its list when it is resumed after the wizard
        // finishes.
        View v = back(home, fh);

        assertEquals("[Maaş, Market]", groups(fh).toString());
        assertEquals("[Maaş ₺5.000,00, Market alışverişi ₺125,50]", rows(fh).toString());
        assertEquals("Dönem Neti", text(v, R.id.total3Title));
        // The period net is income minus outgo: 5.000,00 − 125,50 = 4.874,50.
        assertEquals("₺4.874,50", text(v, R.id.total3Value));
        assertEquals("₺5.000,00 ₺125,50 ₺4.874,50", text(v, R.id.currentIncomes) + " " + text(v, R.id.currentOutgos) + " " + text(v, R.id.currentNet));
        // summaryupdown is a toggle: the first click shows the credit/debt view and the paid-net
        // title, and the second restores the plain net title.
        v.findViewById(R.id.summaryupdown).performClick();
        assertEquals(View.VISIBLE, v.findViewById(R.id.CreditDebtAmountView).getVisibility());
        assertEquals(home.getString(R.string.paidnet), text(v, R.id.netTitle));
        v.findViewById(R.id.summaryupdown).performClick();
        assertEquals(home.getString(R.string.net), text(v, R.id.netTitle));
        assertEquals("1", ((SecondaryDrawerItem) home.drawer.getDrawerItem(2)).getBadge().getText().toString());

        // Row 3 of the period dialog holds a month with no entries, so the info text must come
        // back; the dialog lists 13 rows.
        ListView months = month(home, v, 3);
        assertEquals(13, months.getCount());
        waitFor(() -> v.findViewById(R.id.textInfo).getVisibility() == View.VISIBLE);
        // Row 12 opens the custom-range picker, whose "date1" and "date2" fragments pick() then
        // drives from 40 days ago to today, a range that covers both entries.
        month(home, v, 12);
        Calendar from = Calendar.getInstance();
        from.add(Calendar.DAY_OF_MONTH, -40);
        pick(home, "date1", from);
        pick(home, "date2", Calendar.getInstance());
        waitFor(() -> v.findViewById(R.id.categoryList).getVisibility() == View.VISIBLE);
        // The range label begins with the start date in Turkish long form, day, full month name
        // and year.
        String range = new SimpleDateFormat("dd MMMM yyyy", new java.util.Locale("tr")).format(from.getTime());
        assertTrue(text(v, R.id.calendarBtn), text(v, R.id.calendarBtn).startsWith(range));
        SwipeRefreshLayout swipe = v.findViewById(R.id.swipeContainer);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
        assertTrue(swipe.isRefreshing());
        waitFor(() -> !swipe.isRefreshing());
        assertTrue(text(v, R.id.calendarBtn).startsWith(range));
        assertEquals(2, rows(fh).size());
    }

    @Test
    public void wizardAddsCashInstalmentAndRepeatingEntries() throws Exception {
        HomeActivity home = signUp();
        FragmentHome fh = homeFragment(home);
        AddActivity add = open(home, fh, false);
        ((TextView) add.findViewById(R.id.title)).setText("Kahve");
        ((Spinner) add.findViewById(R.id.currencies)).setSelection(1);
        // idle() lets the spinner's selection callback run, so the amount typed next is formatted
        // in the new currency: "4550" shows as 45.5 in the USD formatter.
        idle();
        numpad(add, R.id.cashAmount, "4550");
        assertEquals(FinanceUtil.getFormatter("USD").format(45.5), text(add.findViewById(R.id.cashAmount), R.id.cashAmount));
        assertEquals("Gideriniz kaydedildi", save(add, R.id.firstIcon));
        assertTrue(add.isFinishing());

        add = open(home, fh, false);
        ((TextView) add.findViewById(R.id.title)).setText("Telefon");
        // Instalment mode splits the total: 120000 typed gives ₺1.200,00, and with 4 instalments
        // each month is ₺300,00.
        add.findViewById(R.id.installmentBtn).performClick();
        ((TextView) add.findViewById(R.id.installmentCount)).setText("4");
        numpad(add, R.id.totalAmount, "120000");
        assertEquals("₺300,00", text(add.findViewById(R.id.montlyAmount), R.id.montlyAmount));
        ((Spinner) add.findViewById(R.id.currencies)).setSelection(1);
        idle();
        ((Spinner) add.findViewById(R.id.currencies)).setSelection(0);
        idle();
        // Switching the currency away and back must reformat the total without losing it.
        assertEquals("₺1.200,00", text(add.findViewById(R.id.totalAmount), R.id.totalAmount));
        save(add, R.id.secondIcon);

        add = open(home, fh, true);
        fill(add, "Kira geliri", "750000");
        // A repeating income with an end date five months ahead; endDate opens the "date2" picker.
        add.findViewById(R.id.switchRepeat).performClick();
        ((Spinner) add.findViewById(R.id.cycles)).setSelection(2);
        Calendar end = Calendar.getInstance();
        end.add(Calendar.MONTH, 5);
        add.findViewById(R.id.endDate).performClick();
        pick(add, "date2", end);
        assertEquals("Geliriniz kaydedildi", save(add, R.id.secondIcon));
        back(home, fh);

        assertEquals("[Ek Gelir, Market, Faturalar]", groups(fh).toString());
        // The instalment row shows its position as (1/4), and foreign-currency amounts keep their
        // code instead of a ₺ sign.
        assertEquals("[Kira geliri ₺7.500,00, Kahve 45,5 USD, Telefon (1/4) ₺300,00]", rows(fh).toString());
        // getChild returns the stored Item model, so its raw fields can be checked: rent is group
        // 0, child 0 and the phone is group 2, child 0.
        Item rent = (Item) adapter(fh).getChild(0, 0), phone = (Item) adapter(fh).getChild(2, 0);
        // The end date is stored in dd-MM-yyyy form next to the cycle name.
        assertEquals("monthly " + new SimpleDateFormat("dd-MM-yyyy").format(end.getTime()), rent.cycle + " " + rent.ltdate);
        assertEquals("1 4 dynamic", phone.itype + " " + phone.icount + " " + phone.cycle);
    }

    @Test
    public void wizardRefusesEmptyTitleZeroAmountAndNoCategory() throws Exception {
        HomeActivity home = signUp();
        AddActivity add = open(home, homeFragment(home), false);
        // With an empty title and a zero amount, pressing next keeps the pager on page 0 and shows
        // both warnings.
        add.findViewById(R.id.buttonChooseCategory).performClick();
        // Moving the pager directly, as a swipe would, is also pulled back to page 0 while the
        // form is invalid.
        add.mPager.setCurrentItem(1);
        idle();
        assertEquals(0, add.mPager.getCurrentItem());
        assertEquals(View.VISIBLE, add.findViewById(R.id.titleWarning).getVisibility());
        assertEquals(View.VISIBLE, add.findViewById(R.id.cashAmountWarning).getVisibility());
        ((TextView) add.findViewById(R.id.title)).setText("Market");
        add.findViewById(R.id.buttonChooseCategory).performClick();
        assertEquals(0, add.mPager.getCurrentItem());
        assertEquals(View.INVISIBLE, add.findViewById(R.id.titleWarning).getVisibility());
        assertEquals(View.VISIBLE, add.findViewById(R.id.cashAmountWarning).getVisibility());
        numpad(add, R.id.cashAmount, "100");
        // Tile 0 means no category is clicked, so saving is refused with the category prompt, the
        // activity stays open and the save button stays enabled.
        assertEquals("Lütfen bir kategori seçiniz", save(add, 0));
        assertTrue(!add.isFinishing() && add.findViewById(R.id.buttonSave).isEnabled());

        // Rebuilding the wizard from the same intent and recreating it, as a rotation would, must
        // keep the page guard in place.
        ActivityController<AddOutgoActivity> turned = Robolectric.buildActivity(AddOutgoActivity.class, add.getIntent()).setup();
        turned.recreate();
        turned.get().mPager.setCurrentItem(1);
        idle();
        assertEquals(0, turned.get().mPager.getCurrentItem());
    }

    @Test
    public void rowMenuEditsAndDeletesEntries() throws Exception {
        HomeActivity home = signUp();
        FragmentHome fh = homeFragment(home);
        AddActivity add = open(home, fh, false);
        ((TextView) add.findViewById(R.id.title)).setText("Kahve");
        ((Spinner) add.findViewById(R.id.currencies)).setSelection(2);
        idle();
        numpad(add, R.id.cashAmount, "4550");
        save(add, R.id.firstIcon);
        add = open(home, fh, false);
        ((TextView) add.findViewById(R.id.title)).setText("Telefon");
        add.findViewById(R.id.installmentBtn).performClick();
        ((TextView) add.findViewById(R.id.installmentCount)).setText("4");
        numpad(add, R.id.totalAmount, "120000");
        save(add, R.id.secondIcon);
        back(home, fh);
        assertEquals("[Kahve 45,5 EUR, Telefon (1/4) ₺300,00]", rows(fh).toString());

        add = edit(home, fh, 0);
        assertEquals("Kahve", text(add.findViewById(R.id.title), R.id.title));
        ((TextView) add.findViewById(R.id.title)).setText("Kahve ve pasta");
        // Saving an edit with tile 0 keeps the entry's existing category and returns the general
        // success message.
        assertEquals(home.getString(R.string.success_message), save(add, 0));
        add = edit(home, fh, 1);
        // The instalment entry reopens with its full total, not the monthly share.
        assertEquals("₺1.200,00", text(add.findViewById(R.id.totalAmount), R.id.totalAmount));
        save(add, 0);
        back(home, fh);
        assertEquals("[Kahve ve pasta 45,5 EUR, Telefon (1/4) ₺300,00]", rows(fh).toString());

        // Delete asks for confirmation first; only the positive button removes the row, after
        // which a second dialog reports the deletion.
        menu(home, fh, 0, R.id.delete);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(home.getString(R.string.delete_message), Shadows.shadowOf(ask).getMessage().toString());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != ask);
        assertEquals("Kaydınız silindi", Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        waitFor(() -> rows(fh).size() == 1);
        assertEquals("[Telefon (1/4) ₺300,00]", rows(fh).toString());
    }

    /** Taps the menu of the row at this position (counting rows across the groups) and picks the item. */
    static void menu(HomeActivity home, FragmentHome fh, int position, int item) {
        // Turns a flat row position into a group and child index: with groups of 1 and 1 rows,
        // position 1 skips group 0 and becomes child 0 of group 1. The position must be below the
        // total row count.
        int g = 0;
        while (position >= adapter(fh).getChildrenCount(g))
            position -= adapter(fh).getChildrenCount(g++);
        row(fh, g, position).findViewById(R.id.layoutMenu).performClick();
        idle();
        // The row menu is a popup window whose content is either the item list itself or a
        // container with the list as its first child.
        View popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ListView items = (ListView) (popup instanceof ListView ? popup : ((ViewGroup) popup).getChildAt(0));
        // Every item whose id matches is clicked; if none matches, nothing is clicked and no error
        // is raised.
        for (int i = 0; i < items.getCount(); i++)
            if (((MenuItem) items.getItemAtPosition(i)).getItemId() == item)
                items.performItemClick(null, i, i);
        idle();
    }

    static AddActivity edit(HomeActivity home, FragmentHome fh, int position) throws Exception {
        menu(home, fh, position, R.id.edit);
        // Waits for the outgo wizard, so only outgo rows can be edited through this helper.
        AddActivity add = (AddActivity) next(home, AddOutgoActivity.class);
        // The accounts spinner gets its adapter once the wizard has loaded its data, so this marks
        // the screen as ready.
        waitFor(() -> ((Spinner) add.findViewById(R.id.accounts)).getAdapter() != null);
        return add;
    }

    static FragmentHome homeFragment(HomeActivity home) throws Exception {
        idle();
        // Home's fragment lives in content_frame; waiting for the refresh to stop means the list
        // holds the latest data.
        FragmentHome fh = (FragmentHome) home.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        waitFor(() -> !((SwipeRefreshLayout) fh.getView().findViewById(R.id.swipeContainer)).isRefreshing());
        return fh;
    }

    static AddActivity open(HomeActivity home, FragmentHome fh, boolean income) throws Exception {
        fh.getView().findViewById(income ? R.id.buttonAddIncome : R.id.buttonAddOutgo).performClick();
        AddActivity add = income ? next(home, AddIncomeActivity.class) : next(home, AddOutgoActivity.class);
        waitFor(() -> ((Spinner) add.findViewById(R.id.accounts)).getAdapter() != null);
        return add;
    }

    static void fill(AddActivity add, String title, String cash) {
        ((TextView) add.findViewById(R.id.title)).setText(title);
        numpad(add, R.id.cashAmount, cash);
    }

    /**
     * Each character maps to a key id named "btn" plus the character, e.g. "4550" presses btn4,
     * btn5, btn5, btn0; only digit keys exist, and imgbtnSelect confirms the amount.
     */
    static void numpad(Activity a, int field, String digits) {
        a.findViewById(field).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        for (char c : digits.toCharArray())
            d.findViewById(a.getResources().getIdentifier("btn" + c, "id", a.getPackageName())).performClick();
        d.findViewById(R.id.imgbtnSelect).performClick();
    }

    static void pick(Activity a, String tag, Calendar c) {
        // idle() first lets the picker fragment be added so it can be found by its tag.
        idle();
        DatePickerDialog d = (DatePickerDialog) a.getFragmentManager().findFragmentByTag(tag);
        // Sets the date directly on the picker, then presses its OK button, whose id is looked up
        // by name in the app's resources.
        d.onDayOfMonthSelected(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        d.getDialog().findViewById(a.getResources().getIdentifier("ok", "id", a.getPackageName())).performClick();
        idle();
    }

    /** Moves on to the category page, picks a tile of the first row, saves and closes the success dialog. */
    static String save(AddActivity add, int tile) throws Exception {
        add.findViewById(R.id.buttonChooseCategory).performClick();
        assertEquals(1, add.mPager.getCurrentItem());
        ViewGroup tiles = (ViewGroup) add.findViewById(R.id.categories);
        // The category tiles load asynchronously, so the tile lookup waits until the first row
        // exists.
        waitFor(() -> tiles.getChildCount() > 0);
        if (tile != 0)
            tiles.getChildAt(0).findViewById(tile).performClick();
        return closeDialog(add.findViewById(R.id.buttonSave));
    }

    static String closeDialog(View button) throws Exception {
        // Remembers the current dialog so the wait ends only when a new one is showing; the
        // returned text is that dialog's message, read after it is closed with the positive
        // button.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        button.performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        return Shadows.shadowOf(d).getMessage().toString();
    }

    /** Home comes back to the front after the screen it started has finished, and reloads. */
    static View back(HomeActivity home, FragmentHome fh) throws Exception {
        idle();
        // Pausing and resuming Home stands in for returning from the finished wizard and triggers
        // Home's reload; homeFragment then waits for that reload.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(home);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(home);
        homeFragment(home);
        return fh.getView();
    }

    static ListView month(HomeActivity home, View v, int index) {
        idle();
        v.findViewById(R.id.calendarBtn).performClick();
        // The month list lives in the dialog the calendar button opens; the item click selects the
        // row at the given index.
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.months);
        list.performItemClick(null, index, index);
        idle();
        return list;
    }

    static ExpandableListAdapter adapter(FragmentHome fh) {
        return ((ExpandableListView) fh.getView().findViewById(R.id.categoryList)).getExpandableListAdapter();
    }

    static List<String> groups(FragmentHome fh) {
        List<String> out = new ArrayList<>();
        ExpandableListView list = fh.getView().findViewById(R.id.categoryList);
        for (int g = 0; g < adapter(fh).getGroupCount(); g++)
            out.add(text(adapter(fh).getGroupView(g, false, null, list), R.id.categoryName));
        return out;
    }

    /** Each shown row as "title amount", in the order of the groups. */
    static List<String> rows(FragmentHome fh) {
        List<String> out = new ArrayList<>();
        for (int g = 0; g < adapter(fh).getGroupCount(); g++)
            for (int c = 0; c < adapter(fh).getChildrenCount(g); c++) {
                View row = row(fh, g, c);
                out.add(text(row, R.id.itemTitle) + " " + text(row, R.id.amount));
            }
        return out;
    }

    static View row(FragmentHome fh, int g, int c) {
        // Builds the child view fresh from the adapter, so rows that are not on screen can still
        // be read.
        return adapter(fh).getChildView(g, c, false, null, (ViewGroup) fh.getView().findViewById(R.id.categoryList));
    }

    static String text(View root, int id) {
        // Throws ClassCastException if the id belongs to a view that is not a TextView.
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
