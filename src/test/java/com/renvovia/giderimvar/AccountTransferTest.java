/*
 * Tests for moving money between a signed-up user's accounts, driven through the account screens:
 * plain and repeating transfers, paying a debt or card account, topping up a card, collecting a
 * receivable, and refused or empty operations. Accounts are created through the account form and
 * picked in spinners. Results are read back from the account detail screen or the account list
 * once the backend has answered. Amounts go in as digit strings in hundredths, and the navigation
 * and form helpers come from AccountTest.
 */
package com.renvovia.giderimvar;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.ToggleButton;

import com.renvovia.giderimvar.activity.HomeActivity;
import com.renvovia.giderimvar.fragment.FragmentAccount;
import com.renvovia.giderimvar.fragment.FragmentAccountCCTransfer;
import com.renvovia.giderimvar.fragment.FragmentAccountTransfer;
import com.renvovia.giderimvar.fragment.FragmentAccountDetail;
import com.renvovia.giderimvar.helper.FinanceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;

import static com.renvovia.giderimvar.AccountTest.detail;
import static com.renvovia.giderimvar.AccountTest.fill;
import static com.renvovia.giderimvar.AccountTest.listed;
import static com.renvovia.giderimvar.AccountTest.numpad;
import static com.renvovia.giderimvar.AccountTest.picker;
import static com.renvovia.giderimvar.AccountTest.row;
import static com.renvovia.giderimvar.AccountTest.save;
import static com.renvovia.giderimvar.AccountTest.shown;
import static com.renvovia.giderimvar.AccountTest.text;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class AccountTransferTest extends AppTest {

    /** Adds accounts through the form: title, type position, amount digits (hundredths). */
    static void add(HomeActivity home, Object... accounts) throws Exception {
        // Arguments come in triples of title, type position and amount digits, so i steps by 3.
        // The first account is added from the list that AccountTest.accounts opens, and each later
        // one from the list the previous save returned to.
        for (int i = 0; i < accounts.length; i += 3) {
            (i == 0 ? AccountTest.accounts(home) : listed(home)).getView().findViewById(R.id.buttonSave).performClick();
            // The last argument to fill is null, and the digits are hundredths, so "500000"
            // becomes 5.000,00.
            save(fill(home, (String) accounts[i], (Integer) accounts[i + 1], (String) accounts[i + 2], null));
        }
        // Waits until the account list is shown again before the caller goes on.
        listed(home);
    }

    static void select(Spinner spinner, String title) throws Exception {
        // The spinner's adapter is set only once the form's account data arrives, so selecting
        // earlier would loop over nothing.
        waitFor(() -> spinner.getAdapter() != null);
        // Each item equal to the title is selected in turn, so with duplicates the last one stays
        // selected. With no match the selection is left as it was.
        for (int i = 0; i < spinner.getAdapter().getCount(); i++)
            if (spinner.getAdapter().getItem(i).equals(title))
                spinner.setSelection(i);
        AccountTest.settle();
    }

    /** A text of the account detail once it is shown again, else "". */
    static String onDetail(HomeActivity home, int id) {
        Object f = home.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // Any other fragment, or one without a view yet, yields "", so waitFor can poll this
        // through screen changes.
        View v = f instanceof FragmentAccountDetail ? ((FragmentAccountDetail) f).getView() : null;
        return v == null ? "" : text(v, id);
    }

    static String balance(HomeActivity home, String title) throws Exception {
        FragmentAccount list = listed(home);
        // The row can appear only after the list loads, so it is awaited before its amount is
        // read.
        waitFor(() -> row(list, title) != null);
        return text(row(list, title), R.id.textAmount);
    }

    @Test
    public void transferAndRepeatingTransferMoveBothBalances() throws Exception {
        HomeActivity home = signUp();
        // Banka starts at 5.000,00 and Dolar at 100,00 in its own currency.
        add(home, "Banka", 1, "500000", "Dolar", 6, "10000");

        detail(home, "Banka").getView().findViewById(R.id.buttonTransferText).performClick();
        FragmentAccountTransfer transfer = shown(home, FragmentAccountTransfer.class);
        View form = transfer.getView();
        select(form.findViewById(R.id.accounts), "Dolar");
        form.findViewById(R.id.textAmount).performClick();
        // Enters 3.200,00.
        numpad("320000");
        // The form shows what the receiving account gets in its own currency: 3.200,00 lira
        // appears as 100 dollars.
        assertEquals(FinanceUtil.getFormatter("USD").format(100), text(form, R.id.payAmount));
        form.findViewById(R.id.buttonTransfer).performClick();
        // Banka drops from 5.000,00 to 1.800,00 once the transfer is saved and the detail screen
        // returns.
        waitFor(() -> onDetail(home, R.id.textTotalAmount).equals("₺1.800,00"));
        assertEquals("₺3.200,00", onDetail(home, R.id.textOutgo));
        ListView log = shown(home, FragmentAccountDetail.class).getView().findViewById(R.id.list);
        // The detail log holds exactly this one transfer.
        assertEquals(1, log.getAdapter().getCount());
        assertEquals(View.VISIBLE, log.getVisibility());

        shown(home, FragmentAccountDetail.class).getView().findViewById(R.id.buttonTransfer).performClick();
        View form2 = shown(home, FragmentAccountTransfer.class).getView();
        select(form2.findViewById(R.id.accounts), "Nakit");
        form2.findViewById(R.id.textAmount).performClick();
        // 100,00 per cycle.
        numpad("10000");
        ((ToggleButton) form2.findViewById(R.id.switchRepeat)).setChecked(true);
        select(form2.findViewById(R.id.cycles), "Aylık");
        // Starting two months back lets the monthly transfer fall due three times by today:
        // 1.800,00 - 3 × 100,00 = 1.500,00, and Nakit reaches 300,00.
        LocalDate start = LocalDate.now().minusMonths(2);
        // The picker is tagged date1, and its callback is called directly with a zero-based month,
        // hence getMonthValue() - 1.
        form2.findViewById(R.id.dateLayout).performClick();
        ((FragmentAccountTransfer) shown(home, FragmentAccountTransfer.class)).onDateSet(picker(home, "date1"),
                start.getYear(), start.getMonthValue() - 1, start.getDayOfMonth());
        form2.findViewById(R.id.buttonTransfer).performClick();
        waitFor(() -> onDetail(home, R.id.textTotalAmount).equals("₺1.500,00"));

        // Back returns to the account list, where balance reads each row.
        home.onBackPressed();
        assertEquals("₺300,00", balance(home, "Nakit"));
        // Dolar received only the first transfer: 100 + 100 = 200 dollars.
        assertEquals(FinanceUtil.getFormatter("USD").format(200), balance(home, "Dolar"));
    }

    /** Pays the shown card or debt account from the given account: amount and optional rate in hundredths. */
    static void pay(HomeActivity home, String from, String digits, String rate, String debt) throws Exception {
        // On a card or debt account this button opens the payment form rather than the plain
        // transfer form.
        shown(home, FragmentAccountDetail.class).getView().findViewById(R.id.buttonTransferText).performClick();
        View form = shown(home, FragmentAccountCCTransfer.class).getView();
        // Checks the outstanding amount the form starts with, before anything is entered.
        assertEquals(debt, text(form, R.id.textCurrentAmount));
        select(form.findViewById(R.id.accounts), from);
        form.findViewById(R.id.textAmount).performClick();
        numpad(digits);
        // Only the Dolar payment passes a rate, so a lira amount can be taken from a dollar
        // account.
        if (rate != null) {
            form.findViewById(R.id.textExchange).performClick();
            numpad(rate);
        }
        form.findViewById(R.id.buttonTransfer).performClick();
    }

    @Test
    public void payDebtAndCardFromOtherAccounts() throws Exception {
        HomeActivity home = signUp();
        // Borç starts at 1.000,00 owed and Kart's amount is 10.000,00.
        add(home, "Banka", 1, "500000", "Dolar", 6, "10000", "Borç", 9, "100000", "Kart", 2, "1000000");

        detail(home, "Borç");
        // Pays 400,00 from Banka: the debt falls to 600,00 and Banka to 4.600,00.
        pay(home, "Banka", "40000", null, "₺1.000,00");
        waitFor(() -> onDetail(home, R.id.textTotalAmount).equals("₺600,00"));
        assertEquals("₺400,00", onDetail(home, R.id.textIncome));
        // With a balance still open, the outgo title reads as unpaid.
        assertEquals(home.getString(R.string.m_unpaid), onDetail(home, R.id.titleOutgo));

        AccountTest.accounts(home);
        // The card's second transfer button moves cash from the card into another account.
        detail(home, "Kart").getView().findViewById(R.id.buttonTransferText2).performClick();
        View cash = shown(home, FragmentAccountTransfer.class).getView();
        select(cash.findViewById(R.id.accounts), "Banka");
        cash.findViewById(R.id.textAmount).performClick();
        numpad("50000");
        cash.findViewById(R.id.buttonTransfer).performClick();
        // Drawing 500,00 into Banka makes the card show 500,00.
        waitFor(() -> onDetail(home, R.id.textTotalAmount).equals("₺500,00"));
        // At a rate of 40,00, 320,00 lira takes 8 dollars from Dolar and leaves 180,00 on the
        // card.
        pay(home, "Dolar", "32000", "4000", "₺500,00");
        waitFor(() -> onDetail(home, R.id.textTotalAmount).equals("₺180,00"));

        AccountTest.accounts(home);
        // 100 - 8 = 92 dollars.
        assertEquals(FinanceUtil.getFormatter("USD").format(92), balance(home, "Dolar"));
        // 5.000,00 - 400,00 + 500,00 = 5.100,00.
        assertEquals("₺5.100,00", balance(home, "Banka"));
    }

    @Test
    public void topUpCardAndCollectReceivable() throws Exception {
        HomeActivity home = signUp();
        add(home, "Yemek", 3, "50000", "Alacak", 10, "80000");

        View card = detail(home, "Yemek").getView();
        // This account shows only the text button, labelled as a top-up.
        assertEquals(View.GONE, card.findViewById(R.id.buttonTransfer).getVisibility());
        assertEquals(home.getString(R.string.button_fill_card), text(card, R.id.buttonTransferText));
        // No amount is entered here: one click raises the shown total from 500,00 to 1.000,00.
        card.findViewById(R.id.buttonTransferText).performClick();
        waitFor(() -> onDetail(home, R.id.textTotalAmount).equals("₺1.000,00"));
        assertEquals(View.VISIBLE, card.findViewById(R.id.list).getVisibility());

        AccountTest.accounts(home);
        // Collecting on the receivable opens the number pad at once, without a transfer form.
        detail(home, "Alacak").getView().findViewById(R.id.buttonTransferText).performClick();
        numpad("30000");
        // Collecting 300,00 of 800,00 leaves 500,00 and counts as income.
        waitFor(() -> onDetail(home, R.id.textTotalAmount).equals("₺500,00"));
        assertEquals("₺300,00", onDetail(home, R.id.textIncome));
    }

    @Test
    public void refusedDeleteAndEmptyTransferChangeNothing() throws Exception {
        HomeActivity home = signUp();
        AccountTest.accounts(home);
        // Right after sign-up Nakit is the only account, so the transfer form has no other account
        // to send to.
        detail(home, "Nakit").getView().findViewById(R.id.buttonTransferText).performClick();
        View alone = shown(home, FragmentAccountTransfer.class).getView();
        waitFor(() -> ((Spinner) alone.findViewById(R.id.accounts)).getAdapter() != null);
        alone.findViewById(R.id.textAmount).performClick();
        numpad("500");
        alone.findViewById(R.id.buttonTransfer).performClick();
        // The transfer does not go through, and the same form stays shown.
        assertEquals(alone, shown(home, FragmentAccountTransfer.class).getView());
        home.onBackPressed();
        add(home, "Banka", 1, "10000");
        // Asks to delete Nakit and confirms the first dialog. The refusal arrives as a second
        // dialog.
        AccountTest.menu(row(listed(home), "Nakit"), R.id.delete);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // More than one dialog must have been shown, so that the latest one is the refusal and not
        // the confirmation still on record.
        waitFor(() -> ShadowAlertDialog.getShownDialogs().size() > 1 && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals("Varsayılan hesap silinemez", Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // Nakit is still listed with a zero balance.
        assertEquals("₺0,00", balance(home, "Nakit"));

        detail(home, "Banka").getView().findViewById(R.id.buttonTransferText).performClick();
        View form = shown(home, FragmentAccountTransfer.class).getView();
        select(form.findViewById(R.id.accounts), "Nakit");
        // No amount is entered, so the form answers with a toast and stays open.
        form.findViewById(R.id.buttonTransfer).performClick();
        waitFor(() -> "Tutar giriniz".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(form, shown(home, FragmentAccountTransfer.class).getView());
        home.onBackPressed();
        // Banka still holds its opening 100,00.
        waitFor(() -> onDetail(home, R.id.textTotalAmount).equals("₺100,00"));
    }
}
