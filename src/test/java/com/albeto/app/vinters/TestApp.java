package com.albeto.app.vinters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import backend.Backend;

/** What the tests share: the backend stand-in, the app's start, sign-in and waiting for AsyncTasks. */
public final class TestApp {
    public static final String EMAIL = "guest@vinters.example";
    public static final String PASSWORD = "secret123";
    public static final String AGENT = "AG1001";

    private TestApp() {
    }

    /** Starts the backend stand-in once and puts its seed data back. */
    public static void backend() {
        Backend.start();
        Backend.reset();
    }

    /** The launcher activity, started from the launcher intent as Android does. */
    public static HomePage_v2 home() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return Robolectric.buildActivity(HomePage_v2.class, launch).setup().get();
    }

    /** Signs the seeded user in through the login screen. */
    public static void signIn() {
        // Facebook's SDK, started by the login screen, would otherwise wait forever for the advertising-id service.
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        home();
        Login_Page_Activity login = Robolectric.buildActivity(Login_Page_Activity.class).setup().get();
        ((EditText) login.findViewById(R.id.eTusername)).setText(EMAIL);
        ((EditText) login.findViewById(R.id.eTpassword)).setText(PASSWORD);
        login.findViewById(R.id.btnLogin).performClick();
        idleUntil(() -> "1".equals(new Login_Page_Activity().getPreferences(login, "status")));
    }

    /** Lets the main looper run, its clock moving on, until the condition holds (AsyncTasks post their results there). */
    public static void idleUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            // The screens fill their lists in doInBackground: a layout pass is not run beside that.
            long settled = System.currentTimeMillis() + 2000;
            while (tasksRunning() && System.currentTimeMillis() < settled) {
                pause(5);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (done.getAsBoolean()) {
                return;
            }
            pause(20);
        }
        fail("timed out waiting");
    }

    static boolean tasksRunning() {
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getName().startsWith("AsyncTask") && t.getState() == Thread.State.RUNNABLE) return true;
        }
        return false;
    }

    static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /** The activity that {@code from} started next, built from the intent it sent. */
    public static <T extends Activity> T next(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            fail("no activity started from " + from.getClass().getSimpleName());
        }
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }
}
