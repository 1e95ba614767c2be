/*
 * Tests SplashActivity: getting or refreshing a token and client id, loading a start image,
 * counting down into MainActivity, and stopping on the server's isUse switch.
 */
package com.vellador.lxh;

import static org.junit.Assert.*;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.vellador.lxh.activity.SplashActivity;

import org.junit.Test;

import static com.vellador.lxh.base.MyApplication.pref;

public class SplashTest extends AppTestBase {
    /** Starts a splash and waits until it holds a token other than old and the start image. */
    private static SplashActivity splash(String old) {
        // Clearing the start image first means a non-empty one must have come from this launch.
        pref.setStartImg("");
        SplashActivity s = start(SplashActivity.class, new Intent());
        // The pattern old + "|" matches old or the empty string, so the wait passes only for a
        // token that is neither.
        waitFor(() -> !pref.getToken().matches(old + "|") && !pref.getStartImg().isEmpty());
        return s;
    }

    @Test
    public void newTokenStartImageCountdownOpensMain() {
        SplashActivity s = splash("");
        assertFalse(pref.getClienId().isEmpty());
        assertEquals(View.GONE, s.findViewById(R.id.error_img).getVisibility());
        // The label reads 1 after 1000 ms, and MainActivity opens after 2000 ms, finishing the
        // splash.
        runFor(1000);
        assertEquals("1秒后进入", ((TextView) s.findViewById(R.id.time_textview)).getText().toString());
        assertNull(nextStarted(s));
        runFor(1000);
        assertEquals(MainActivity.class.getName(), nextStarted(s).getComponent().getClassName());
        assertTrue(s.isFinishing());
    }

    @Test
    public void storedTokenRefreshedAndFailedRefreshAsksAnew() {
        openSession();
        String cid = pref.getClienId(), token = pref.getToken();
        splash(token);
        assertEquals(cid, pref.getClienId());
        // A stale token must fail to refresh and end with a new token and a new client id.
        pref.setToken("stale");
        splash("stale");
        assertNotEquals(cid, pref.getClienId());
    }

    @Test
    public void isUseOneShowsErrorImageAndStops() {
        backend.setIsUse(1);
        try {
            SplashActivity s = start(SplashActivity.class, new Intent());
            waitFor(() -> s.findViewById(R.id.error_img).getVisibility() == View.VISIBLE);
            runFor(3000);
            assertNull(nextStarted(s));
        } finally {
            // Restored in finally so a failed assertion does not leave isUse at 1 for later tests.
            backend.setIsUse(0);
        }
    }
}
