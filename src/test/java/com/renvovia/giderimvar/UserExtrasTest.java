/*
 * Robolectric tests that drive the signed-up app through its passcode lock, the What's New screen
 * with its rating prompt and share action, the help pages and push notifications. Each test starts
 * from signUp() and moves between activities with next(), waiting with idle() and waitFor() where
 * work finishes later. The helpers open a drawer page by matching the page's tag to a string
 * resource, build the first row of the profile list, tap the lock screen's digit buttons by
 * resource name and read back its four input fields. The lock test sets the static
 * FinanceUtil.active flag by hand, and the prompt test presets the visit counter in the RenvoVia
 * shared preferences.
 */
package com.renvovia.giderimvar;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;
import com.renvovia.giderimvar.activity.HelpActivity;
import com.renvovia.giderimvar.activity.HomeActivity;
import com.renvovia.giderimvar.activity.LoginActivity;
import com.renvovia.giderimvar.activity.PassLockActivity;
import com.renvovia.giderimvar.activity.WhatsNewActivity;
import com.renvovia.giderimvar.fragment.FragmentHome;
import com.renvovia.giderimvar.fragment.FragmentInfo;
import com.renvovia.giderimvar.fragment.FragmentNotif;
import com.renvovia.giderimvar.helper.FinanceAPI;
import com.renvovia.giderimvar.helper.FinanceUtil;
import com.renvovia.giderimvar.model.User;
import com.renvovia.giderimvar.model.UserHome;
import com.renvovia.giderimvar.system.FinansIntentService;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.atomic.AtomicBoolean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UserExtrasTest extends AppTest {
    private static final String HELP_URL = "https://help.example/index/gvarhelp/android";

    /**
     * Clicks each drawer item whose tag equals the title's string by calling the drawer's listener
     * with a null view, position 0 and that item. It calls idle() before reading content_frame, so
     * the result is the fragment the click put there.
     */
    private static Fragment openDrawerItem(HomeActivity home, int title) {
        for (IDrawerItem item : home.drawer.getDrawerItems()) {
            if (home.getString(title).equals(item.getTag())) {
                home.drawer.getOnDrawerItemClickListener().onItemClick(null, 0, item);
            }
        }
        idle();
        return home.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /**
     * Waits for the list's adapter because it is only set some time after the page opens. Row 0 is
     * then built with no view to recycle, so it is a new row from the adapter rather than the one
     * on screen.
     */
    private static View profileRow(HomeActivity home) throws Exception {
        final ListView list = (ListView) openDrawerItem(home, R.string.menu_profile).getView().findViewById(R.id.list);
        waitFor(() -> list.getAdapter() != null);
        return list.getAdapter().getView(0, null, list);
    }

    /**
     * Each character is turned into an id looked up by name in the app's package, so '1' clicks
     * the view named btn1; only characters that have such a button can be passed.
     */
    private static void press(PassLockActivity lock, String digits) {
        for (char c : digits.toCharArray()) {
            lock.findViewById(lock.getResources().getIdentifier("btn" + c, "id", lock.getPackageName())).performClick();
        }
    }

    /**
     * Joins the four fields in order; "" means the lock screen cleared every field after the last
     * entry.
     */
    private static String typed(PassLockActivity lock) {
        String s = "";
        for (int id : new int[]{R.id.input1, R.id.input2, R.id.input3, R.id.input4}) {
            s += ((EditText) lock.findViewById(id)).getText();
        }
        return s;
    }

    /**
     * Turning the profile toggle on opens the lock screen. The first four digits switch the title
     * to the confirm prompt, a mismatching second entry shows the match error and clears the
     * fields, and a matching pair returns to Home.
     */
    @Test
    public void passcodeSetFromProfileIsSavedOnServer() throws Exception {
        HomeActivity home = signUp();
        next(home, WhatsNewActivity.class);
        ((ToggleButton) profileRow(home).findViewById(R.id.passcode)).setChecked(true);
        PassLockActivity lock = next(home, PassLockActivity.class);

        press(lock, "1234");
        assertEquals(lock.getString(R.string.enter_passcode2), ((TextView) lock.findViewById(R.id.title)).getText().toString());
        press(lock, "1243");
        assertEquals(View.VISIBLE, lock.findViewById(R.id.error).getVisibility());
        assertEquals(lock.getString(R.string.error_passcode_match), ((TextView) lock.findViewById(R.id.error)).getText().toString());
        assertEquals("", typed(lock));

        // Eight digits: the first four set the code again and the last four confirm it.
        press(lock, "12341234");
        waitFor(() -> shadowOf(lock).peekNextStartedActivity() != null);
        home = next(lock, HomeActivity.class);
        User user = home.getUser(home);
        // The local copy is overwritten with passcode off and the md5 of 4321. The assertions
        // still see the toggle on and the md5 of 1234, so opening the profile must have replaced
        // this local save with what was stored when the code was set.
        user.passcode = false;
        user.passkey = FinanceUtil.md5("4321");
        home.saveUser(home, user);
        assertTrue(((ToggleButton) profileRow(home).findViewById(R.id.passcode)).isChecked());
        assertEquals(FinanceUtil.md5("1234"), home.getUser(home).passkey);
    }

    @Test
    public void passcodeLocksHomeUntilRightDigits() throws Exception {
        // Before anyone signs up, a lock screen goes straight to Login.
        PassLockActivity nobody = Robolectric.buildActivity(PassLockActivity.class).setup().get();
        assertEquals(LoginActivity.class.getName(), shadowOf(nobody).getNextStartedActivity().getComponent().getClassName());
        HomeActivity home = signUp();
        next(home, WhatsNewActivity.class);
        User user = home.getUser(home);
        // The server copy gets the plain digits 4321, and waitFor blocks until that save reports
        // success. Only then is the local copy given md5("4321").
        user.passkey = "4321";
        user.passcode = true;
        final AtomicBoolean saved = new AtomicBoolean();
        new UserHome().save(user, home, new FinanceAPI.Listener() {
            public void requestSuccess(Response response) {
                saved.set(true);
            }

            public void requestFailure(Request request, Exception e) {
            }

            public void requestError(Exception e) {
            }
        });
        waitFor(saved::get);
        user.passkey = FinanceUtil.md5("4321");
        home.saveUser(home, user);

        // With the static flag cleared, the next Home start must open the lock screen, as the
        // next() call below requires.
        FinanceUtil.active = false;
        HomeActivity locked = Robolectric.buildActivity(HomeActivity.class).setup().get();
        PassLockActivity lock = next(locked, PassLockActivity.class);
        // 1234 is wrong: the error text shows, the fields are cleared and nothing is started.
        press(lock, "1234");
        assertEquals(View.VISIBLE, lock.findViewById(R.id.error).getVisibility());
        assertEquals(lock.getString(R.string.error_passcode_wrong), ((TextView) lock.findViewById(R.id.error)).getText().toString());
        assertEquals("", typed(lock));
        assertNull(shadowOf(lock).peekNextStartedActivity());

        // Each Home start clears FinanceUtil.active again 5 s later (a Timer): the right digits
        // come once those timers have run, so none clears the unlock before the new Home starts.
        waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().startsWith("Timer-")
                && t.isAlive() && t.getState() != Thread.State.WAITING));
        // The right digits start Home, and no second activity follows it.
        press(lock, "4321");
        next(lock, HomeActivity.class);
        assertNull(shadowOf(lock).peekNextStartedActivity());
    }

    /**
     * With visit preset to 4, closing What's New brings a vote dialog whose message contains "5
     * kez". With visit preset to 9, a new Home start shows no dialog.
     */
    @Test
    public void whatsNewShareAndRatingPrompt() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("RenvoVia", Context.MODE_PRIVATE)
                .edit().putInt("visit", 4).commit();
        HomeActivity home = signUp();
        WhatsNewActivity whatsNew = next(home, WhatsNewActivity.class);
        whatsNew.findViewById(R.id.buttonStart).performClick();
        assertTrue(whatsNew.isFinishing());

        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog vote = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(vote).getMessage().toString().contains("5 kez"));
        // The neutral button dismisses the prompt so the menu actions can be tested.
        vote.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();

        shadowOf(home).clickMenuItem(R.id.action_whatsnew);
        next(home, WhatsNewActivity.class);
        shadowOf(home).clickMenuItem(R.id.action_share);
        // Sharing starts a chooser, and the real ACTION_SEND intent with share_text is wrapped
        // inside it as EXTRA_INTENT.
        Intent chooser = shadowOf(home).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(home.getString(R.string.share_text), share.getStringExtra(Intent.EXTRA_TEXT));

        // Clears the dialog from earlier, so the assertNull below sees only what the second Home
        // start shows.
        ShadowAlertDialog.reset();
        RuntimeEnvironment.getApplication().getSharedPreferences("RenvoVia", Context.MODE_PRIVATE)
                .edit().putInt("visit", 9).commit();
        Robolectric.buildActivity(HomeActivity.class).setup();
        idle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void helpFromDrawerAndProfile() throws Exception {
        HomeActivity home = signUp();
        // The help page's web view and the HelpActivity it opens must both load HELP_URL, as must
        // the help button in the profile row.
        FragmentInfo info = (FragmentInfo) openDrawerItem(home, R.string.menu_help);
        assertEquals(HELP_URL, shadowOf((WebView) info.getView().findViewById(R.id.webview)).getLastLoadedUrl());
        info.getView().findViewById(R.id.helpButton).performClick();
        HelpActivity help = next(home, HelpActivity.class);
        assertEquals(HELP_URL, shadowOf((WebView) help.findViewById(R.id.help)).getLastLoadedUrl());

        profileRow(home).findViewById(R.id.help).performClick();
        help = next(home, HelpActivity.class);
        assertEquals(HELP_URL, shadowOf((WebView) help.findViewById(R.id.help)).getLastLoadedUrl());
    }

    @Test
    public void pushMessageNotifiesAndOpensHome() throws Exception {
        signUp();
        Application app = RuntimeEnvironment.getApplication();
        // Asks the package manager which receiver handles the RECEIVE action for this package and
        // registers a new instance of it, so the ordered broadcasts below reach it.
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName());
        String receiver = app.getPackageManager().queryBroadcastReceivers(push, 0).get(0).activityInfo.name;
        app.registerReceiver((BroadcastReceiver) Class.forName(receiver).newInstance(), new IntentFilter(push.getAction()));
        // Type 1 must open Home on FragmentHome and type 3 on FragmentNotif; each text must become
        // the notification's content and Home's stored message.
        String[][] messages = {{"1", "Ödeme günü yaklaştı"}, {"3", "Yeni bildiriminiz var"}};
        Class<?>[] pages = {FragmentHome.class, FragmentNotif.class};
        for (int i = 0; i < messages.length; i++) {
            app.sendOrderedBroadcast(new Intent(push).putExtra("type", messages[i][0]).putExtra("message", messages[i][1]), null);
            idle();
            Intent service = shadowOf(app).getNextStartedService();
            assertEquals(FinansIntentService.class.getName(), service.getComponent().getClassName());
            // The receiver's service start is only recorded, so the service is built and run by
            // hand with that intent, using i as the start id.
            Robolectric.buildService(FinansIntentService.class, service).create().startCommand(0, i);
            NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
            final int n = i;
            // The count stays 1 across both rounds, so the second message must replace the first
            // notification rather than add a second one.
            waitFor(() -> shadowOf(nm).getAllNotifications().size() == 1
                    && messages[n][1].equals(shadowOf(shadowOf(nm).getAllNotifications().get(0)).getContentText()));
            Notification note = shadowOf(nm).getAllNotifications().get(0);
            // The intent inside the notification's PendingIntent becomes the launch intent of a
            // new Home.
            Intent open = shadowOf(note.contentIntent).getSavedIntent();
            HomeActivity home = Robolectric.buildActivity(HomeActivity.class, open).setup().get();
            idle();
            assertEquals(pages[i], home.getSupportFragmentManager().findFragmentById(R.id.content_frame).getClass());
            assertEquals(messages[i][1], home.getMessage(home));
        }
    }
}
