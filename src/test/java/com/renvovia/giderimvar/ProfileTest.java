/*
 * Drives the profile screen through its list-based forms and then checks what the backend stored
 * through direct API calls. Each test signs up, opens the profile from the menu, edits the
 * settings or notification form, saves through the success dialog and reads the user back. Each
 * tab swaps a new adapter into the same list, so the helpers wait for the right adapter class
 * before returning the form's single row. Shared navigation, API and text helpers come from
 * SummaryListsTest.
 */
package com.renvovia.giderimvar;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.ToggleButton;

import com.renvovia.giderimvar.activity.HomeActivity;
import com.renvovia.giderimvar.adapter.NotificationSettingsAdapter;
import com.renvovia.giderimvar.adapter.SettingsAdapter;
import com.renvovia.giderimvar.helper.FinanceURLS;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;

import static com.renvovia.giderimvar.SummaryListsTest.addOutgo;
import static com.renvovia.giderimvar.SummaryListsTest.api;
import static com.renvovia.giderimvar.SummaryListsTest.current;
import static com.renvovia.giderimvar.SummaryListsTest.open;
import static com.renvovia.giderimvar.SummaryListsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest extends AppTest {

    /** The profile's one-row form once the list shows the given tab's adapter. */
    static View form(HomeActivity home, Class<?> adapter) throws Exception {
        // The form is the list's first child; the wait requires both the expected adapter class
        // and a laid-out row.
        final ListView list = (ListView) current(home).getView().findViewById(R.id.list);
        waitFor(() -> adapter.isInstance(list.getAdapter()) && list.getChildCount() > 0);
        return list.getChildAt(0);
    }

    /** Picks a profile tab and returns its form once the tab's fresh adapter is shown. */
    static View tab(HomeActivity home, int button, Class<?> adapter) throws Exception {
        final ListView list = (ListView) current(home).getView().findViewById(R.id.list);
        // Keeping the old adapter lets the wait end only after the swap, otherwise the previous
        // tab's row could be returned.
        final Object before = list.getAdapter();
        current(home).getView().findViewById(button).performClick();
        waitFor(() -> list.getAdapter() != before);
        return form(home, adapter);
    }

    /** Clicks save and waits for the success message the app shows. */
    static void save(HomeActivity home, View form) throws Exception {
        // Clearing the dialog record keeps an earlier dialog from being mistaken for the success
        // message.
        ShadowDialog.reset();
        form.findViewById(R.id.buttonSave).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestDialog() != null);
        assertEquals(home.getString(R.string.success_message), Shadows.shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage());
    }

    static JSONObject user() throws Exception {
        // The user's stored fields sit under the "response" key of the API reply.
        return api("GET", FinanceURLS.URL_USER, "").getJSONObject("response");
    }

    @Test
    public void profileSavesEmailPasswordAndStartDay() throws Exception {
        HomeActivity home = signUp();
        open(home, R.string.menu_profile);
        View form = form(home, SettingsAdapter.class);
        // nanoTime makes the email unique on each run.
        String email = "new" + System.nanoTime() + "@example.com";
        ((EditText) form.findViewById(R.id.textEmail)).setText(email);
        ((EditText) form.findViewById(R.id.textPassword)).setText("yeni12");
        ((Spinner) form.findViewById(R.id.actypes)).setSelection(4);
        idle();
        save(home, form);

        assertEquals(email, user().getString("email"));
        // Start-day index 4 is stored as dayofm 4.
        assertEquals(4, user().getInt("dayofm"));
        // Logging in with the new email and password must succeed, which the API shows by having
        // no "error" field.
        assertFalse(api("POST", FinanceURLS.URL_LOGIN, "&usernameoremail=" + email + "&password=yeni12").has("error"));
        // Switching tabs away and back reloads the form, so the saved values must come back from
        // the stored user.
        tab(home, R.id.notifSettingsBtn, NotificationSettingsAdapter.class);
        form = tab(home, R.id.settingsBtn, SettingsAdapter.class);
        assertEquals(email, text(form, R.id.textEmail));
        assertEquals(4, ((Spinner) form.findViewById(R.id.actypes)).getSelectedItemPosition());

        final View homeView = open(home, R.string.menu_home).getView();
        // After the start-day change, Home's period label must begin on a day 05 and end on a day
        // 04; the wait covers Home's reload.
        waitFor(() -> text(homeView, R.id.calendarBtn).startsWith("05 "));
        assertTrue(text(homeView, R.id.calendarBtn).contains("  -  04 "));
    }

    /** Sets the notification form's toggles, pickers and amount (typed on the number pad). */
    static void fillNotifications(View form, boolean on, int alarm, int cycle, int day, int... keys) {
        ((ToggleButton) form.findViewById(R.id.notifDebt)).setChecked(on);
        ((ToggleButton) form.findViewById(R.id.notifOutgo)).setChecked(on);
        ((Spinner) form.findViewById(R.id.timeAlarm)).setSelection(alarm);
        ((Spinner) form.findViewById(R.id.notifAmountCycle)).setSelection(cycle);
        ((Spinner) form.findViewById(R.id.notifOutgoDay)).setSelection(day);
        // The clear key runs first so the typed keys replace the old amount: btn1, btn9, btn9,
        // btn9 gives 19.99 and btn7, btn5, btn0, btn0 gives 75.0.
        form.findViewById(R.id.notifAmount).performClick();
        Dialog pad = ShadowDialog.getLatestDialog();
        pad.findViewById(R.id.btnClear).performClick();
        for (int key : keys) {
            pad.findViewById(key).performClick();
        }
        pad.findViewById(R.id.imgbtnSelect).performClick();
        idle();
    }

    @Test
    public void notificationSettingsAreSavedAndShownAgainAlsoAfterAGeneralSave() throws Exception {
        HomeActivity home = signUp();
        open(home, R.string.menu_profile);
        form(home, SettingsAdapter.class);
        View form = tab(home, R.id.notifSettingsBtn, NotificationSettingsAdapter.class);
        fillNotifications(form, true, 2, 1, 3, R.id.btn1, R.id.btn9, R.id.btn9, R.id.btn9);
        save(home, form);
        JSONObject saved = user();
        assertEquals("on", saved.getString("notifDebt"));
        assertEquals("on", saved.getString("notifOutgo"));
        assertEquals(2, saved.getInt("timeAlarm"));
        assertEquals(1, saved.getInt("notifAmountCycle"));
        assertEquals(3, saved.getInt("notifOutgoDay"));
        assertEquals(19.99, saved.getDouble("notifAmount"), 0.001);

        // A save from the general settings tab must leave the notification settings intact.
        save(home, tab(home, R.id.settingsBtn, SettingsAdapter.class));
        form = tab(home, R.id.notifSettingsBtn, NotificationSettingsAdapter.class);
        assertTrue(((ToggleButton) form.findViewById(R.id.notifDebt)).isChecked());
        assertEquals(3, ((Spinner) form.findViewById(R.id.notifOutgoDay)).getSelectedItemPosition());
        assertEquals(2, ((Spinner) form.findViewById(R.id.timeAlarm)).getSelectedItemPosition());
        assertTrue(text(form, R.id.notifAmount).contains("19,99"));
        // Opening the pad and confirming without typing keeps the amount at 19,99.
        form.findViewById(R.id.notifAmount).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.imgbtnSelect).performClick();
        assertTrue(text(form, R.id.notifAmount).contains("19,99"));

        fillNotifications(form, false, 0, 2, 6, R.id.btn7, R.id.btn5, R.id.btn0, R.id.btn0);
        save(home, form);
        saved = user();
        assertEquals("off", saved.getString("notifDebt"));
        assertEquals(2, saved.getInt("notifAmountCycle"));
        assertEquals(6, saved.getInt("notifOutgoDay"));
        assertEquals(75.0, saved.getDouble("notifAmount"), 0.001);
    }

    @Test
    public void resetAndDeleteBothClearTheUsersData() throws Exception {
        HomeActivity home = signUp();
        open(home, R.string.menu_profile);
        // Runs once for reset and once for delete, reseeding the data each time so both are
        // checked against the same starting state.
        for (int button : new int[]{R.id.reset, R.id.delete}) {
            addOutgo("Ekmek", "Market", 40, LocalDate.now(), "dynamic");
            api("POST", FinanceURLS.URL_CATEGORY, "&title=Kahve&type=2&color=e64c65");
            // The new user's categories plus the added one make 10; after clearing, the count
            // drops back to 9 and no outgo assets remain.
            assertEquals(10, api("GET", FinanceURLS.URL_CATEGORY, "").getJSONArray("response").length());
            ShadowDialog.reset();
            form(home, SettingsAdapter.class).findViewById(button).performClick();
            AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
            // Both buttons show the same confirmation text and, once confirmed, the same done
            // message.
            assertEquals(home.getString(R.string.reset_message), Shadows.shadowOf(confirm).getMessage());
            confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            waitFor(() -> ShadowAlertDialog.getLatestDialog() != confirm);
            assertEquals(home.getString(R.string.reset_done), Shadows.shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage());
            assertEquals(9, api("GET", FinanceURLS.URL_CATEGORY, "").getJSONArray("response").length());
            assertEquals(0, api("GET", FinanceURLS.URL_ASSET_OUTGO, "").getJSONObject("response").getJSONArray("assets").length());
        }
    }
}
