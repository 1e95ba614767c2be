package com.vellador.lxh;

import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.vellador.lxh.activity.SplashActivity;
import com.vellador.lxh.activity.loginRegister.LoginActivity;
import com.vellador.lxh.base.MyApplication;
import com.vellador.lxh.fragment.HouseMenu.HouseParams;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import stub.backend.BackendServer;

/** Runs each test against the backend stand-in, listening where the app's base_url points. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static BackendServer backend;

    @Before
    public void startBackend() throws Exception {
        if (backend == null) {
            backend = new BackendServer(Uri.parse(app().getString(R.string.base_url)).getPort());
            backend.start();
        }
    }

    /** Lets this test's late answers land here, not in the next test, and drops its subscribers. */
    @After
    public void settle() throws Exception {
        for (int i = 0; i < 15; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
    }

    /** Runs the main looper (and its clock) until the condition holds, while OkHttp answers. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting; last toast: " + ShadowToast.getTextOfLatestToast());
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Runs r with the backend stand-in stopped, so that the app's requests fail as on a lost network. */
    protected static void offline(Runnable r) throws Exception {
        backend.stop();
        try {
            r.run();
        } finally {
            backend.start();
        }
    }

    /** Moves the main looper's clock on, running what falls due. */
    protected static void runFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the splash until the app holds a new (or refreshed) token and the start image, as at every start. */
    protected static void openSession() {
        String before = MyApplication.pref.getToken();
        Robolectric.buildActivity(SplashActivity.class).setup();
        waitFor(() -> !MyApplication.pref.getToken().isEmpty() && !MyApplication.pref.getToken().equals(before)
                && !MyApplication.pref.getStartImg().isEmpty());
    }

    /** Opens a session and logs a (new) user in through the login screen. */
    protected static void loginAs(String phone, String password) {
        openSession();
        backend.addUser(phone, password);
        login(phone, password);
        waitFor(() -> MyApplication.pref.isLogin());
    }

    /** Opens the login screen, fills in phone and password and submits. */
    protected static LoginActivity login(String p, String pw) {
        LoginActivity l = start(LoginActivity.class, new Intent());
        set(l, R.id.phone, p);
        set(l, R.id.password, pw);
        click(l, R.id.submit_text);
        return l;
    }

    protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    protected static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Fails if the activity opened a screen; the permission requests that it made are let pass. */
    protected static void openedNothing(Activity activity) {
        for (Intent i; (i = nextStarted(activity)) != null; ) assertNull(i.getComponent());
    }

    protected static MyApplication app() {
        return (MyApplication) org.robolectric.RuntimeEnvironment.getApplication();
    }

    /** The text of a TextView, or of every TextView inside a view group, joined. */
    protected static String text(View v) {
        if (v instanceof TextView) return ((TextView) v).getText().toString();
        String s = "";
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) s += text(((ViewGroup) v).getChildAt(i));
        return s;
    }

    /** The texts of the latest dialog (the app's tips), or "" when none has been shown. */
    protected static String tip() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d == null ? "" : text(d.getWindow().getDecorView());
    }

    /** Whether any log line so far holds m. */
    protected static boolean logged(String m) {
        return ShadowLog.getLogs().stream().anyMatch(i -> i.msg.contains(m));
    }

    protected static boolean toast(String s) {
        return s.equals(ShadowToast.getTextOfLatestToast());
    }

    protected static void set(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    protected static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    /** Puts a fresh HouseParams in place of the app's process-wide one. */
    protected static void resetParams() {
        try {
            Constructor<HouseParams> c = HouseParams.class.getDeclaredConstructor();
            c.setAccessible(true);
            Field f = HouseParams.class.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, c.newInstance());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The backend stand-in's own list of houses, which a test may add to (and must restore). */
    @SuppressWarnings("unchecked")
    protected static List<Object> houses() throws Exception {
        Field f = BackendServer.class.getDeclaredField("catalog");
        f.setAccessible(true);
        Object c = f.get(backend);
        f = c.getClass().getDeclaredField("houses");
        f.setAccessible(true);
        return (List<Object>) f.get(c);
    }
}
