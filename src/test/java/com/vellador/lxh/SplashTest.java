package com.vellador.lxh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;

import com.vellador.lxh.activity.SplashActivity;
import com.vellador.lxh.base.MyApplication;

import org.junit.Test;

public class SplashTest extends AppTestBase {

    @Test
    public void splashGetsTokenAndOpensMain() {
        SplashActivity splash = start(SplashActivity.class, new Intent());
        waitFor(() -> !MyApplication.pref.getStartImg().isEmpty());
        runFor(2500);
        Intent next = nextStarted(splash);
        assertNotNull(next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }
}
