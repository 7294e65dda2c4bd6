package com.renvovia.giderimvar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.renvovia.giderimvar.activity.HomeActivity;
import com.renvovia.giderimvar.activity.RegisterActivity;

import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.Callable;

import stubserver.BackendServer;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

/** Runs the app in Robolectric against the backend stand-in, which the proxy setting points it at. */
public abstract class AppTest {
    @BeforeClass
    public static void startBackend() throws Exception {
        synchronized (System.class) {
            if (System.getProperty("backend.started") == null) {
                BackendServer.start(Integer.getInteger("http.proxyPort"));
                System.setProperty("backend.started", "true");
            }
        }
    }

    /** Signs a new user up through the sign-up screen (tutorial already seen) and opens Home as the app does. */
    protected static HomeActivity signUp() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("RenvoVia", Context.MODE_PRIVATE)
                .edit().putString("TUTORIAL", "1").commit();
        final RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        ((EditText) register.findViewById(R.id.textEmail)).setText("user" + System.nanoTime() + "@example.com");
        ((EditText) register.findViewById(R.id.textPassword)).setText("secret1");
        ((EditText) register.findViewById(R.id.textPassword2)).setText("secret1");
        register.findViewById(R.id.buttonRegister).performClick();
        waitFor(() -> Shadows.shadowOf(register).peekNextStartedActivity() != null);
        return next(register, HomeActivity.class);
    }

    /** Runs what the main looper holds now. */
    protected static void idle() {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, letting the network threads answer meanwhile. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            idle();
            if (Boolean.TRUE.equals(condition.call())) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out");
    }

    /** Starts the activity that the given one asked for, as the system would. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T next(Activity from, Class<T> expected) throws Exception {
        Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        if (!intent.getComponent().getClassName().equals(expected.getName())) {
            fail("started " + intent.getComponent().getClassName());
        }
        return Robolectric.buildActivity(expected, intent).setup().get();
    }
}
