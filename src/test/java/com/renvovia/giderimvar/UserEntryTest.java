/*
 * Walks the account screens against the backend: first start with the tutorial pager, sign-up
 * validation and duplicate sign-up, login with a wrong and then the right password, the password
 * reminder, and logout. State passes between screens through the RenvoVia preferences. TUTORIAL
 * marks the tutorial as seen, and FGUser holds the stored user, which tests remove to reach the
 * sign-up form or read back through getUser. Activity hand-overs are followed with the inherited
 * next, and server answers are awaited with waitFor on a started activity or on the latest toast.
 */
package com.renvovia.giderimvar;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.renvovia.giderimvar.activity.HomeActivity;
import com.renvovia.giderimvar.activity.LoginActivity;
import com.renvovia.giderimvar.activity.RegisterActivity;
import com.renvovia.giderimvar.activity.RememberPasswordActivity;
import com.renvovia.giderimvar.activity.SlidingActivity;
import com.renvovia.giderimvar.activity.SplashActivity;
import com.renvovia.giderimvar.activity.WhatsNewActivity;
import com.renvovia.giderimvar.fragment.FifthCustomPageFragment;
import com.renvovia.giderimvar.fragment.FirstCustomPageFragment;
import com.renvovia.giderimvar.fragment.FouthCustomPageFragment;
import com.renvovia.giderimvar.fragment.SecondCustomPageFragment;
import com.renvovia.giderimvar.fragment.ThirdCustomPageFragment;
import com.renvovia.giderimvar.model.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UserEntryTest extends AppTest {

    /**
     * Same preferences file and mode that the app uses for TUTORIAL and FGUser.
     */
    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("RenvoVia", Context.MODE_PRIVATE);
    }

    private static void type(android.app.Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    @Test
    public void firstStartShowsTutorialPagesAndStoresPushId() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // With TUTORIAL unset, the splash is idled past its 1600 ms wait. waitFor then holds until
        // getRegistrationId returns a non-empty id, before following splash, then register, then
        // the tutorial.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1600));
        waitFor(() -> !splash.getRegistrationId(splash).isEmpty());
        RegisterActivity register = next(splash, RegisterActivity.class);
        SlidingActivity sliding = next(register, SlidingActivity.class);
        idle();

        ViewPager pager = findPager(sliding.findViewById(R.id.container));
        Class<?>[] pages = {FirstCustomPageFragment.class, SecondCustomPageFragment.class, ThirdCustomPageFragment.class,
                FouthCustomPageFragment.class, FifthCustomPageFragment.class};
        int[] texts = {R.string.tutorial_page1, R.string.tutorial_page2, R.string.tutorial_page3,
                R.string.tutorial_page4, R.string.tutorial_page5};
        // Each of the five tutorial pages must be its own fragment class with its own text, and
        // showing it must not start any activity yet.
        for (int i = 0; i < pages.length; i++) {
            pager.setCurrentItem(i, false);
            idle();
            assertNull(shadowOf(sliding).peekNextStartedActivity());
            // instantiateItem gets the page's fragment from the adapter so that its view can be
            // read.
            Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, i);
            assertEquals(pages[i], page.getClass());
            assertEquals(sliding.getString(texts[i]), ((TextView) page.getView().findViewById(R.id.textTutorial)).getText().toString());
        }
        // Moving to index 5, one past the checked pages, leads back to RegisterActivity with its
        // form visible.
        pager.setCurrentItem(5, false);
        idle();

        register = next(sliding, RegisterActivity.class);
        assertEquals(View.VISIBLE, register.findViewById(R.id.buttonRegister).getVisibility());
    }

    @Test
    public void signUpChecksFieldsThenStoresNewUser() throws Exception {
        // TUTORIAL is set so that this RegisterActivity shows its form, as in the launcher test,
        // instead of opening the tutorial.
        prefs().edit().putString("TUTORIAL", "1").commit();
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // nanoTime makes the address differ on each run, so the server sees a new account.
        String email = "signup" + System.nanoTime() + "@example.com";
        // a@b fails the email check, which shows up as the error on the email field.
        type(register, R.id.textEmail, "a@b");
        type(register, R.id.textPassword, "secret1");
        type(register, R.id.textPassword2, "secret1");
        register.findViewById(R.id.buttonRegister).performClick();
        assertEquals("Lütfen geçerli bir eposta adresi yazınız", ((EditText) register.findViewById(R.id.textEmail)).getError());

        type(register, R.id.textEmail, email);
        type(register, R.id.textPassword2, "secret2");
        // Mismatched passwords set an error on the second password field. Even after 500 ms
        // nothing has started and no user is stored.
        register.findViewById(R.id.buttonRegister).performClick();
        assertEquals("Şifreler uyuşmuyor", ((EditText) register.findViewById(R.id.textPassword2)).getError());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        assertNull(shadowOf(register).peekNextStartedActivity());
        assertNull(register.getUser(register));

        type(register, R.id.textPassword2, "secret1");
        // Valid input reaches the server. On success HomeActivity starts, and the stored user has
        // the new email and a uniqId longer than 5 characters.
        register.findViewById(R.id.buttonRegister).performClick();
        waitFor(() -> shadowOf(register).peekNextStartedActivity() != null);
        HomeActivity home = next(register, HomeActivity.class);
        User user = home.getUser(home);
        assertEquals(email, user.email);
        assertTrue(user.uniqId.length() > 5);

        // After removing FGUser, signing up the same address again must end in the
        // duplicate-account toast with nothing stored.
        prefs().edit().remove("FGUser").commit();
        RegisterActivity again = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(again, R.id.textEmail, email);
        type(again, R.id.textPassword, "secret1");
        type(again, R.id.textPassword2, "secret1");
        again.findViewById(R.id.buttonRegister).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Bu e-posta adresi ile kayıtlı bir kullanıcı var", ShadowToast.getTextOfLatestToast());
        assertNull(again.getUser(again));
    }

    @Test
    public void loginFromSignUpScreenShowsServerErrorThenOpensHome() throws Exception {
        HomeActivity home = signUp();
        String email = home.getUser(home).email;
        // The new user's home screen must first have started WhatsNewActivity.
        next(home, WhatsNewActivity.class);
        // Without FGUser, the register screen shows its form, and its login button leads to
        // LoginActivity.
        prefs().edit().remove("FGUser").commit();
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        register.findViewById(R.id.buttonLogin).performClick();
        LoginActivity login = next(register, LoginActivity.class);

        type(login, R.id.textEmail, email);
        // A wrong password brings the server's error toast and stores no user. The test relies on
        // secret1 being the account's password, which then opens HomeActivity and stores the user
        // with a uniqId.
        type(login, R.id.textPassword, "wrong");
        login.findViewById(R.id.buttonLogin).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("E-posta veya şifre hatalı", ShadowToast.getTextOfLatestToast());
        assertNull(login.getUser(login));

        type(login, R.id.textPassword, "secret1");
        login.findViewById(R.id.buttonLogin).performClick();
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        next(login, HomeActivity.class);
        assertEquals(email, login.getUser(login).email);
        assertTrue(login.getUser(login).uniqId.length() > 5);
    }

    @Test
    public void passwordReminderAnswersKnownAndUnknownEmail() throws Exception {
        HomeActivity home = signUp();
        String email = home.getUser(home).email;
        next(home, WhatsNewActivity.class);
        // A fresh LoginActivity is prefilled with the stored user's email.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(email, ((TextView) login.findViewById(R.id.textEmail)).getText().toString());
        login.findViewById(R.id.textForgetPassword).performClick();
        RememberPasswordActivity remember = next(login, RememberPasswordActivity.class);

        type(remember, R.id.textEmail, "nobody" + System.nanoTime() + "@example.com");
        remember.findViewById(R.id.buttonRemember).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Bu e-posta ile kayıtlı kullanıcı yok", ShadowToast.getTextOfLatestToast());

        // Clearing toasts makes the next waitFor wait for the new answer, not the earlier
        // unknown-email toast.
        ShadowToast.reset();
        type(remember, R.id.textEmail, email);
        remember.findViewById(R.id.buttonRemember).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Şifreniz eposta adresinize gönderilmiştir", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void logoutBlanksSessionAndOpensLogin() throws Exception {
        HomeActivity home = signUp();
        // After logout, getUser still returns a user but with a blank uniqId, and LoginActivity
        // goes on to start SlidingActivity.
        shadowOf(home).clickMenuItem(R.id.action_logout);
        LoginActivity login = next(home, LoginActivity.class);
        assertEquals("", login.getUser(login).uniqId);
        next(login, SlidingActivity.class);

        // With only the blanked session stored, a new RegisterActivity goes straight to
        // LoginActivity.
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        next(register, LoginActivity.class);
    }

    /**
     * Depth-first search that returns the first ViewPager under the given view, the view itself
     * included, or null.
     */
    private static ViewPager findPager(View v) {
        if (v instanceof ViewPager) return (ViewPager) v;
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                ViewPager p = findPager(g.getChildAt(i));
                if (p != null) return p;
            }
        }
        return null;
    }

}
