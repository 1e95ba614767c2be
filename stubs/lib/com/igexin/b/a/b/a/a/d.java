// Stand-in for a Getui push SDK internal (obfuscated name kept, no registry serves the SDK): the
// push connection. It reports to a g (the SDK's own callback class, kept from the first commit),
// which hands data frames back to c(k), the login result to the handler n_2 (message 3) and
// failures to b().
//
// There is no push server here; whatever one would send comes from the caller (a test or a try):
//   d.getInstance().receive(byte[] payload)  - a pass-through message arriving; it reaches the
//                                              registered GTIntentService's onReceiveMessageData.
//   d.getInstance().drop(Exception cause)    - the connection failing; the service hears
//                                              onReceiveOnlineState(false); initialize reopens it.
// Opening (PushManager.initialize) logs in with this install's client id (random, made once and
// kept in SharedPreferences "getui_stand_in"); once online, and once a GTIntentService is
// registered, that service gets onReceiveServicePid, onReceiveClientId and onReceiveOnlineState(true).
// Data received while not online is dropped (com.igexin.push.util.n.d()).
//
// Every event reaches the service as Android would bring it: context.startService(intent) with the
// event in the intent's extras (GTIntentService.EXTRA_*), handled in GTIntentService.onStartCommand.
// Under Robolectric, startService only records the intent: build the service from it, e.g.
// Robolectric.buildService(KIntentService.class, startedIntent).create().startCommand(0, 1).
package com.igexin.b.a.b.a.a;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Process;

import com.igexin.sdk.GTIntentService;

import java.security.SecureRandom;

public class d {
    private static final d INSTANCE = new d();
    private static final String PREFS = "getui_stand_in";
    private static final String KEY_CLIENT_ID = "client_id";

    /** Runs connection events on the main thread; message 3 means "logged in". */
    final Handler n_2 = new Handler(Looper.getMainLooper(), this::handle);

    private final g callback = new g(this);
    private Context context;
    private Class<? extends Service> receiver;
    private String clientId;
    private boolean connecting;
    private boolean online;
    private int messageCount;

    private d() {
    }

    public static d getInstance() {
        return INSTANCE;
    }

    /** Opens the connection (PushManager.initialize): logs in with the kept client id. */
    public void open(Context ctx) {
        com.igexin.b.a.b.e result;
        synchronized (this) {
            context = ctx;
            if (online || connecting) return;
            connecting = true;
            SharedPreferences prefs = ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            clientId = prefs.getString(KEY_CLIENT_ID, null);
            if (clientId == null) {
                byte[] bytes = new byte[16];
                new SecureRandom().nextBytes(bytes);
                StringBuilder sb = new StringBuilder();
                for (byte x : bytes) sb.append(String.format("%02x", x));
                clientId = sb.toString();
                prefs.edit().putString(KEY_CLIENT_ID, clientId).apply();
            }
            result = new com.igexin.b.a.b.e();
        }
        callback.a(result);
    }

    /** Names the service that receives events (PushManager.registerPushIntentService). */
    public void setReceiver(Context ctx, Class<? extends GTIntentService> service) {
        boolean tell;
        synchronized (this) {
            if (context == null) context = ctx;
            // once online, the current receiver has been told (announce)
            tell = online && receiver != service;
            receiver = service;
        }
        if (tell) announce();
    }

    /** A pass-through message from the push server (a test's or a try's own call). */
    public void receive(byte[] payload) {
        String id;
        synchronized (this) {
            id = "msg-" + (++messageCount);
        }
        callback.a(new k(id, payload));
    }

    /** The connection failing (a test's or a try's own call). */
    public void drop(Exception cause) {
        callback.a(cause);
    }

    public synchronized boolean isOnline() {
        return online;
    }

    public synchronized String getClientId() {
        return clientId;
    }

    /** A data frame that g let through: delivered to the registered service. */
    void c(k data) {
        Intent intent = intentFor(GTIntentService.KIND_MESSAGE_DATA);
        if (intent == null) {
            com.igexin.b.a.c.b.a("S-SM|no intent service, message " + data.id + " dropped");
            return;
        }
        intent.putExtra(GTIntentService.EXTRA_MESSAGE_ID, data.id);
        intent.putExtra(GTIntentService.EXTRA_PAYLOAD, data.payload);
        deliver(intent);
    }

    /** The connection is lost: offline until opened again. */
    void b() {
        boolean wasOnline;
        synchronized (this) {
            wasOnline = online;
            online = false;
            connecting = false;
        }
        if (wasOnline) {
            Intent intent = intentFor(GTIntentService.KIND_ONLINE_STATE);
            if (intent != null) {
                intent.putExtra(GTIntentService.EXTRA_ONLINE, false);
                deliver(intent);
            }
        }
    }

    private boolean handle(Message msg) {
        if (msg.what != 3) return false;
        synchronized (this) {
            if (!connecting) return true; // dropped before the login result arrived
            connecting = false;
            online = true;
        }
        announce();
        return true;
    }

    /** Tells the registered service the pid, the client id and that it is online. */
    private void announce() {
        Intent pid = intentFor(GTIntentService.KIND_SERVICE_PID);
        if (pid == null) return;
        pid.putExtra(GTIntentService.EXTRA_PID, Process.myPid());
        deliver(pid);
        Intent cid = intentFor(GTIntentService.KIND_CLIENT_ID);
        cid.putExtra(GTIntentService.EXTRA_CLIENT_ID, getClientId());
        deliver(cid);
        Intent state = intentFor(GTIntentService.KIND_ONLINE_STATE);
        state.putExtra(GTIntentService.EXTRA_ONLINE, true);
        deliver(state);
    }

    private synchronized Intent intentFor(int kind) {
        if (context == null || receiver == null) return null;
        return new Intent(context, receiver).putExtra(GTIntentService.EXTRA_KIND, kind);
    }

    private void deliver(Intent intent) {
        Context ctx;
        synchronized (this) {
            ctx = context;
        }
        try {
            ctx.startService(intent);
        } catch (RuntimeException ex) {
            // e.g. a background start refused by the platform
            com.igexin.b.a.c.b.a("S-SM|deliver failed: " + ex);
        }
    }
}
