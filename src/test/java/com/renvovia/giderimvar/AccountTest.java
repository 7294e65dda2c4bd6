/*
 * Robolectric UI tests that drive a HomeActivity returned by signUp. Static helpers select the
 * accounts drawer entry, wait until a given fragment fills content_frame, fill the add/edit
 * account form through its spinner and number pad, find rows by title and tap popup-menu entries.
 * The first test covers title validation, credit-card fields, amount formatting, edits that keep
 * stored fields, and deletion. The second covers the detail page's currency switch, month and
 * custom-range selection, and the income wizard launched with the account id.
 */
package com.renvovia.giderimvar;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;
import com.renvovia.giderimvar.activity.HomeActivity;
import com.renvovia.giderimvar.activity.AddIncomeActivity;
import com.renvovia.giderimvar.fragment.FragmentAccount;
import com.renvovia.giderimvar.fragment.FragmentAccountDetail;
import com.renvovia.giderimvar.helper.FinanceUtil;
import com.renvovia.giderimvar.fragment.FragmentAddAccount;
import com.renvovia.giderimvar.model.Account;

import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AccountTest extends AppTest {

    /**
     * Indexed by digit value, so DIGITS[c - '0'] turns '7' into btn7.
     */
    static final int[] DIGITS = {R.id.btn0, R.id.btn1, R.id.btn2, R.id.btn3, R.id.btn4, R.id.btn5, R.id.btn6,
            R.id.btn7, R.id.btn8, R.id.btn9};

    /** Shows the fragment of the given class once the content frame holds it. */
    @SuppressWarnings("unchecked")
    static <T extends Fragment> T shown(HomeActivity home, Class<T> type) throws Exception {
        // The fragment switch lands later, so the test waits for the class instead of reading
        // content_frame at once; the isInstance check guards the unchecked cast.
        waitFor(() -> type.isInstance(home.getSupportFragmentManager().findFragmentById(R.id.content_frame)));
        return (T) home.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    static FragmentAccount accounts(HomeActivity home) throws Exception {
        // Matches the drawer item whose tag equals the menu_account text; the true argument fires
        // its click handling, which performs the switch.
        for (IDrawerItem item : home.drawer.getDrawerItems())
            if (home.getString(R.string.menu_account).equals(item.getTag()))
                home.drawer.setSelection(item, true);
        return listed(home);
    }

    /** The account list once it is shown and loaded. */
    static FragmentAccount listed(HomeActivity home) throws Exception {
        FragmentAccount f = shown(home, FragmentAccount.class);
        // The list counts as loaded once an adapter is set on it.
        waitFor(() -> ((ListView) f.getView().findViewById(R.id.list)).getAdapter() != null);
        return f;
    }

    /** Lets layout pass and the spinners report their selection. */
    static void settle() {
        // Runs main-looper tasks posted for up to 100 ms ahead, including spinner selection
        // callbacks.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Types the digits (hundredths) on the latest number pad and closes it. */
    static void numpad(String digits) {
        Dialog pad = ShadowDialog.getLatestDialog();
        // Digits are hundredths, so "250000" enters 2500.00, shown as "₺2.500,00" at 1010, and
        // "10000" enters 100.00.
        for (char c : digits.toCharArray())
            pad.findViewById(DIGITS[c - '0']).performClick();
        // The select button confirms the amount and closes the pad.
        pad.findViewById(R.id.imgbtnSelect).performClick();
    }

    static View row(FragmentAccount f, String title) {
        ListView list = f.getView().findViewById(R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Builds a fresh row with no convertView instead of reading laid-out children, so rows
            // off screen or not yet laid out are still found.
            View v = list.getAdapter().getView(i, null, list);
            if (((TextView) v.findViewById(R.id.textTitle)).getText().toString().equals(title))
                return v;
        }
        return null;
    }

    static Account account(FragmentAccount f, String title) throws Exception {
        waitFor(() -> row(f, title) != null);
        ListView list = f.getView().findViewById(R.id.list);
        // No bound is needed because row just found this title; this assumes the textTitle shown
        // equals Account.title.
        for (int i = 0; ; i++)
            if (((Account) list.getAdapter().getItem(i)).title.equals(title))
                return (Account) list.getAdapter().getItem(i);
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Fills the add/edit form (type by position in the server's list; -1 keeps it) and returns it unsaved. */
    static View fill(HomeActivity home, String title, int type, String digits, Boolean exclude) throws Exception {
        FragmentAddAccount add = shown(home, FragmentAddAccount.class);
        View v = add.getView();
        Spinner types = v.findViewById(R.id.actypes);
        waitFor(() -> types.getAdapter() != null);
        // -1 keeps the type the form loaded with, which editing relies on.
        if (type >= 0)
            types.setSelection(type);
        // Lets the type spinner's selection handler adapt the form, for example the visibility of
        // isExcluded and spinnerCCWeek, before the fields are set.
        settle();
        ((TextView) v.findViewById(R.id.textTitle)).setText(title);
        // A null digits or exclude argument leaves that field as the form set it.
        if (digits != null) {
            v.findViewById(R.id.textAmount).performClick();
            numpad(digits);
        }
        if (exclude != null)
            ((CheckBox) v.findViewById(R.id.isExcluded)).setChecked(exclude);
        return v;
    }

    static void save(View form) {
        form.findViewById(R.id.buttonSave).performClick();
    }

    /** Opens the row's popup menu and taps the entry with the given id. */
    static void menu(View row, int id) {
        row.findViewById(R.id.layoutMenu).performClick();
        // The popup's entries are the content view of the latest popup window, a ListView of
        // MenuItems.
        ListView items = (ListView) Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView();
        for (int i = 0; i < items.getAdapter().getCount(); i++)
            if (((MenuItem) items.getAdapter().getItem(i)).getItemId() == id)
                items.performItemClick(items.getAdapter().getView(i, null, items), i, id);
    }

    @Test
    public void addEditDeleteAccounts() throws Exception {
        HomeActivity home = signUp();
        // The list's buttonSave opens the add form.
        accounts(home).getView().findViewById(R.id.buttonSave).performClick();
        // An empty title with type 1 must be rejected with the required_acn_title toast.
        save(fill(home, "", 1, null, null));
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(home.getString(R.string.required_acn_title), ShadowToast.getTextOfLatestToast());

        // Type position 5 shows the exclude checkbox, while type 2 below hides it.
        View form = fill(home, "Birikim", 5, "250000", true);
        assertEquals(View.VISIBLE, form.findViewById(R.id.isExcluded).getVisibility());
        save(form);
        listed(home).getView().findViewById(R.id.buttonSave).performClick();
        form = fill(home, "Kart", 2, "1000000", null);
        ((Spinner) form.findViewById(R.id.spinnerCCWeek)).setSelection(14);
        settle();
        // For type 2 the amount label becomes the card limit.
        assertEquals(home.getString(R.string.account_cclimit), text(form, R.id.titleMoney));
        assertEquals(View.VISIBLE, form.findViewById(R.id.spinnerCCWeek).getVisibility());
        assertEquals(View.GONE, form.findViewById(R.id.isExcluded).getVisibility());
        save(form);
        FragmentAccount list = listed(home);
        waitFor(() -> row(list, "Kart") != null);
        assertEquals("₺2.500,00", text(row(list, "Birikim"), R.id.textAmount));
        // The card shows ₺0,00 although 100000.00 was typed, because for this type the amount is
        // the limit, which reappears in the edit form at 1019.
        assertEquals("₺0,00", text(row(list, "Kart"), R.id.textAmount));

        // editing keeps what was stored (exclude, statement day, default) and changes the title
        menu(row(list, "Birikim"), R.id.edit);
        save(fill(home, "Birikim Hesabı", -1, null, null));
        menu(row(listed(home), "Kart"), R.id.edit);
        form = fill(home, "Kart", -1, null, null);
        assertEquals(14, ((Spinner) form.findViewById(R.id.spinnerCCWeek)).getSelectedItemPosition());
        assertEquals("₺10.000,00", text(form, R.id.textAmount));
        save(form);
        // "Nakit" exists right after signUp; renaming it must keep its isDefault flag.
        menu(row(listed(home), "Nakit"), R.id.edit);
        save(fill(home, "Cüzdan", -1, null, null));
        FragmentAccount edited = listed(home);
        waitFor(() -> row(edited, "Cüzdan") != null);
        assertTrue(account(edited, "Cüzdan").isDefault);
        menu(row(edited, "Birikim Hesabı"), R.id.edit);
        assertTrue(((CheckBox) fill(home, "Birikim Hesabı", -1, null, null).findViewById(R.id.isExcluded)).isChecked());
        // Leaves the edit form without saving.
        home.onBackPressed();

        menu(row(listed(home), "Kart"), R.id.delete);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        FragmentAccount after = listed(home);
        // Waits for the reloaded list to drop "Kart" while keeping "Cüzdan".
        waitFor(() -> row(after, "Kart") == null && row(after, "Cüzdan") != null);
    }

    /** Opens the account's detail by tapping its row in the list, once the server's answer is shown. */
    static FragmentAccountDetail detail(HomeActivity home, String title) throws Exception {
        FragmentAccount list = listed(home);
        waitFor(() -> row(list, title) != null);
        // R.id.front is the row's tap target that opens the detail.
        row(list, title).findViewById(R.id.front).performClick();
        FragmentAccountDetail f = shown(home, FragmentAccountDetail.class);
        // The detail counts as loaded once accountName shows the title.
        waitFor(() -> text(f.getView(), R.id.accountName).equals(title));
        return f;
    }

    static void pickMonth(View detail, int index) {
        detail.findViewById(R.id.dateTxt).performClick();
        ListView months = ShadowDialog.getLatestDialog().findViewById(R.id.months);
        // A negative index picks the last month entry, which at 1075 opens the date pickers tagged
        // date1 and date2; index 1 selects the previous month.
        months.performItemClick(null, index < 0 ? months.getAdapter().getCount() - 1 : index, 0);
    }

    static DatePickerDialog picker(HomeActivity home, String tag) throws Exception {
        // Uses the platform fragment manager, where the library's DatePickerDialog is registered
        // under its tag.
        waitFor(() -> home.getFragmentManager().findFragmentByTag(tag) != null);
        return (DatePickerDialog) home.getFragmentManager().findFragmentByTag(tag);
    }

    @Test
    public void accountDetailShowsBalancePeriodsAndOpensTheWizard() throws Exception {
        HomeActivity home = signUp();
        accounts(home).getView().findViewById(R.id.buttonSave).performClick();
        // Type position 6 with 100.00 gives a USD account, as 1065 and 1066 confirm.
        save(fill(home, "Dolar", 6, "10000", null));
        String id = account(listed(home), "Dolar").id;
        FragmentAccountDetail detail = detail(home, "Dolar");
        View v = detail.getView();
        assertEquals(FinanceUtil.getFormatter("USD").format(100), text(v, R.id.textTotalAmount));
        assertEquals(1f, v.findViewById(R.id.currencyUSD).getAlpha(), 0);
        assertEquals(View.VISIBLE, v.findViewById(R.id.textInfo).getVisibility());
        v.findViewById(R.id.currencyTRY).performClick();
        // After switching to lira the same 100 USD shows as ₺3.200,00, a rate of 32 in the test
        // data.
        assertEquals("₺3.200,00", text(v, R.id.textTotalAmount));

        Locale tr = new Locale("tr");
        // Month names are expected in Turkish, for example "MMMM yyyy" for the previous month.
        LocalDate last = LocalDate.now().minusMonths(1);
        pickMonth(v, 1);
        waitFor(() -> text(v, R.id.dateTxt).contains(last.format(DateTimeFormatter.ofPattern("MMMM yyyy", tr))));
        pickMonth(v, -1);
        // Forty days back always crosses a month boundary, so the range spans two months.
        LocalDate from = LocalDate.now().minusDays(40);
        // LocalDate months run 1 to 12 and the picker's months 0 to 11, hence the minus one.
        detail.onDateSet(picker(home, "date1"), from.getYear(), from.getMonthValue() - 1, from.getDayOfMonth());
        detail.onDateSet(picker(home, "date2"), LocalDate.now().getYear(), LocalDate.now().getMonthValue() - 1, LocalDate.now().getDayOfMonth());
        String range = from.format(DateTimeFormatter.ofPattern("dd MMMM yyyy", tr)) + "  -  "
                + LocalDate.now().format(DateTimeFormatter.ofPattern("dd MMMM yyyy", tr));
        // Two spaces on each side of the dash; startsWith allows more text after the range.
        waitFor(() -> text(v, R.id.dateTxt).startsWith(range));

        v.findViewById(R.id.buttonAddIncome).performClick();
        Intent wizard = Shadows.shadowOf(home).getNextStartedActivity();
        assertEquals(AddIncomeActivity.class.getName(), wizard.getComponent().getClassName());
        // The wizard must receive the account id in the "acn" extra.
        assertEquals(id, wizard.getStringExtra("acn"));
    }
}
