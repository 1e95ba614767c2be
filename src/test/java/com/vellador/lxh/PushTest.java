/*
 * Tests push handling: the client id stored in MyAppConst and sent with login, and payloads turned
 * into notifications by KIntentService. Robolectric records started services instead of running
 * them, so deliver runs each queued KIntentService intent by hand. Every test calls online first,
 * then deliver after each receive.
 */
package com.vellador.lxh;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import com.google.gson.Gson;
import com.igexin.b.a.b.a.a.d;
import com.vellador.lxh.base.HttpServer;
import com.vellador.lxh.base.MyAppConst;
import com.vellador.lxh.base.MyApplication;
import com.vellador.lxh.service.KIntentService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

public class PushTest extends AppTestBase {
    /** Runs the push events the stand-in handed to startService through KIntentService. */
    private static void deliver() {
        // Idling the main looper first lets pending posted work issue its startService calls
        // before the queue is drained.
        shadowOf(Looper.getMainLooper()).idle();
        // Loops until getNextStartedService returns null; intents for other services are taken off
        // the queue and skipped.
        for (Intent i; (i = shadowOf(app()).getNextStartedService()) != null; )
            if (i.getComponent().getClassName().equals(KIntentService.class.getName()))
                Robolectric.buildService(KIntentService.class, i).create().startCommand(0, 1);
    }

    private static void online() {
        d.getInstance().drop(new Exception("new test"));
        // Clearing the stored id lets clientIdStoredAndSentWithLogin tell that an id was written
        // during this test.
        MyAppConst.getuiClientIdByAndroid = "";
        openSession();
        start(MainActivity.class, new Intent());
        deliver();
    }

    private static List<Notification> notifications() {
        return shadowOf(app().getSystemService(NotificationManager.class)).getAllNotifications();
    }

    @Test
    public void clientIdStoredAndSentWithLogin() {
        online();
        String cid = d.getInstance().getClientId();
        assertEquals(cid, MyAppConst.getuiClientIdByAndroid);
        HttpServer real = MyApplication.httpServer;
        List<String> sent = new ArrayList<>();
        // A dynamic proxy records the Gson JSON of each login call's first argument and forwards
        // every call to the real server unchanged.
        MyApplication.httpServer = (HttpServer) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{HttpServer.class}, (p, m, a) -> {
                    if (m.getName().equals("login")) sent.add(new Gson().toJson(a[0]));
                    return m.invoke(real, a);
                });
        loginAs("13910000001", "pw1");
        // The recorded body is the failure message, so a mismatch shows what was actually sent.
        assertTrue(sent.get(0), sent.get(0).contains("\"getuiClientIdByAndroid\":\"" + cid + "\""));
    }

    @Test
    public void messageBecomesNotificationOpeningMain() {
        online();
        // The payload's Title, Text and Link are expected as the notification's title, text and
        // url extra.
        d.getInstance().receive("{\"Title\":\"T1\",\"Text\":\"X1\",\"Link\":\"/a.html\"}".getBytes());
        deliver();
        Notification n = notifications().get(0);
        assertEquals("T1", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("X1", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // getSavedIntent returns the intent wrapped by the PendingIntent, which must start
        // MainActivity with notifyNews true.
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertTrue(shadowOf(n.contentIntent).isActivityIntent());
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("/a.html", open.getStringExtra("url"));
        assertTrue(open.getBooleanExtra("notifyNews", false));
    }

    @Test
    public void badOrMissingPayloadPostsNothing() {
        online();
        // Counting from the current total shows that the null payload adds no toast beyond the
        // parse-error one.
        int toasts = ShadowToast.shownToastCount();
        d.getInstance().receive("not json".getBytes());
        deliver();
        assertEquals("消息解析异常", ShadowToast.getTextOfLatestToast());
        d.getInstance().receive(null);
        deliver();
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertTrue(notifications().isEmpty());
    }
}
