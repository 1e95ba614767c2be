/*
 * Tests the version check MainActivity makes on start: which server versions open the upgrade
 * dialog, and how accepting it downloads an APK and starts an install intent. Before each test a
 * proxy wraps checkAndroidVersion's Call so that answered turns true only after the app's callback
 * has run. startWith waits on that flag, so checks about dialogs, including that none opened, come
 * after the answer is handled.
 */
package com.vellador.lxh;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import com.vellador.lxh.base.HttpServer;
import com.vellador.lxh.base.MyApplication;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.lang.reflect.Proxy;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UpgradeTest extends AppTestBase {
    /**
     * The MIME type is used both for the installer's intent filter and to check the install
     * intent.
     */
    private static final String APK = "application/vnd.android.package-archive";
    /**
     * Volatile because it is set inside the callback and read in the waitFor lambda, which may run
     * on different threads.
     */
    private static volatile boolean answered;

    /** Notes when checkAndroidVersion's answer has been handled, so "nothing opened" can be told. */
    @Before
    @SuppressWarnings("unchecked")
    public void watchVersionCheck() {
        // Every HttpServer method still goes to the real instance; only the Call from
        // checkAndroidVersion is wrapped again.
        HttpServer real = MyApplication.httpServer;
        ClassLoader cl = getClass().getClassLoader();
        MyApplication.httpServer = (HttpServer) Proxy.newProxyInstance(cl, new Class<?>[]{HttpServer.class}, (p, m, a) -> {
            Call<Object> call = (Call<Object>) m.invoke(real, a);
            return !m.getName().equals("checkAndroidVersion") ? call : Proxy.newProxyInstance(cl, new Class<?>[]{Call.class}, (p2, m2, a2) -> {
                if (m2.getName().equals("enqueue")) {
                    Callback<Object> cb = (Callback<Object>) a2[0];
                    // The replacement callback runs the app's handler first and only then sets
                    // answered, so the dialog, if any, exists when the wait ends.
                    a2 = new Object[]{new Callback<Object>() {
                        public void onResponse(Call<Object> c, Response<Object> r) { cb.onResponse(c, r); answered = true; }
                        public void onFailure(Call<Object> c, Throwable t) { cb.onFailure(c, t); answered = true; }
                    }};
                }
                return m2.invoke(call, a2);
            });
        });
    }

    private static MainActivity startWith(String version) {
        backend.setAppVersion(version);
        // Reset before starting so an answer from an earlier start cannot end the wait.
        answered = false;
        MainActivity m = start(MainActivity.class, new Intent());
        waitFor(() -> answered);
        return m;
    }

    @Test
    public void newerVersionDownloadsAndAsksToInstall() throws Exception {
        openSession();
        shadowOf(app()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION);
        ShadowPackageManager pm = shadowOf(app().getPackageManager());
        ComponentName installer = new ComponentName("com.android.packageinstaller", "Installer");
        // An activity that handles ACTION_VIEW for the APK type gives the install intent something
        // to resolve to.
        pm.addActivityIfNotPresent(installer);
        IntentFilter f = new IntentFilter(Intent.ACTION_VIEW);
        f.addDataType(APK);
        pm.addIntentFilterForActivity(installer, f);
        try {
            startWith("1.0.1");
            backend.setAppVersion("1.0.2");
            // The first dialog is accepted while the server already reports 1.0.2; its progress
            // dialog must close before the second round starts.
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            runFor(1);
            Dialog progress = ShadowDialog.getLatestDialog();
            assertTrue(progress instanceof ProgressDialog);
            waitFor(() -> !progress.isShowing());
            MainActivity m = startWith("1.0.1");
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            // The title carries the version the server reported.
            assertEquals("是否升级到1.0.1版本？", shadowOf(d).getTitle().toString());
            d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            waitFor(() -> shadowOf(m).peekNextStartedActivity() != null);
            Intent i = nextStarted(m);
            assertEquals(Intent.ACTION_VIEW, i.getAction());
            assertEquals(APK, i.getType());
            // The download is named lxh-<version>.apk and must exist, non-empty, in the external
            // cache dir.
            assertEquals("lxh-1.0.1.apk", i.getData().getLastPathSegment());
            assertTrue(new File(m.getExternalCacheDir(), "lxh-1.0.1.apk").length() > 0);
        } finally {
            backend.setAppVersion("1.0.0");
        }
    }

    @Test
    public void onlyANewerVersionPartByPartOpensTheDialog() {
        openSession();
        String[] versions = {"", "1.0.x", "1.0.0", "1.0", "1.0.0.0", "0.9.9", "1.0.1", "1.0.0.1", "2"};
        try {
            for (int i = 0; i < versions.length; i++) {
                AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
                startWith(versions[i]);
                // The latest dialog is compared with the one from before startWith, so only a
                // newly shown dialog counts; the version string is the failure message.
                assertEquals(versions[i], i >= 6, ShadowAlertDialog.getLatestAlertDialog() != before);
            }
        } finally {
            // The server version is set back to 1.0.0 even when an assertion fails.
            backend.setAppVersion("1.0.0");
        }
    }
}
