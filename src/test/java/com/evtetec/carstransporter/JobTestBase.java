package com.evtetec.carstransporter;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.evtetec.carstransporter.login.LoginActivity;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.concurrent.Callable;

import backend.BackendServer;

/**
 * Runs the app's screens under Robolectric against the stubs/ backend, which the app reaches
 * through the http.proxyHost / http.proxyPort settings.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTestBase {
    /** The data file's driver. */
    public static final String MOBILE = "13800138000";
    public static final String PASSWORD = "123456";
    protected static BackendServer server;

    @Before
    public void startBackend() throws Exception {
        if (server == null) {
            server = BackendServer.start(0, new File("stubs/backend-data.json"));
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(server.port()));
        } else {
            server.reset();
        }
    }

    /** Runs the main looper until the condition holds (the backend answers on other threads). */
    public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out waiting for " + what);
    }

    public static <T extends Activity> T start(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Waits for the app to start an Activity, then creates it the way the system would. */
    @SuppressWarnings("unchecked")
    public static Activity next() throws Exception {
        final Intent[] started = new Intent[1];
        waitFor("an activity to start", new Callable<Boolean>() {
            public Boolean call() {
                started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                return started[0] != null;
            }
        });
        Class<Activity> cls = (Class<Activity>) Class.forName(started[0].getComponent().getClassName());
        return start(cls, started[0]);
    }

    /** Logs the data file's driver in on the login screen; returns the home screen it opens. */
    public static Activity login() throws Exception {
        Activity login = start(LoginActivity.class, new Intent());
        type(login, R.id.login_mobile, MOBILE);
        type(login, R.id.login_password, PASSWORD);
        login.findViewById(R.id.login_btn).performClick();
        return next();
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }
}
