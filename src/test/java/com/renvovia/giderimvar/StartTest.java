/*
 * Checks the launch path for a user who has already seen the tutorial. The TUTORIAL preference is
 * set before SplashActivity starts, and the main looper is advanced in two steps to pin down when
 * the splash hands over. The RegisterActivity it starts must then show its sign-up form.
 */
package com.renvovia.giderimvar;

import android.content.Context;
import android.view.View;

import com.renvovia.giderimvar.activity.RegisterActivity;
import com.renvovia.giderimvar.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTest {
    @Test
    public void launcherShowsSplashThenSignUpForm() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("RenvoVia", Context.MODE_PRIVATE)
                .edit().putString("TUTORIAL", "1").commit();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // After 1000 ms nothing has started yet. The further 600 ms (1600 ms in total) lets the
        // splash hand over, so the hand-over falls between those two times.
        Shadows.shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertNull(Shadows.shadowOf(splash).peekNextStartedActivity());
        Shadows.shadowOf(getMainLooper()).idleFor(Duration.ofMillis(600));

        RegisterActivity register = next(splash, RegisterActivity.class);
        assertEquals(View.VISIBLE, register.findViewById(R.id.buttonRegister).getVisibility());
        assertEquals(View.VISIBLE, register.findViewById(R.id.textPassword2).getVisibility());
    }
}
