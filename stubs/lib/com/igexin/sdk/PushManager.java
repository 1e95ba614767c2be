// Stand-in for the Getui push SDK's PushManager, which no registry serves: initialize() starts the
// app's PushService and opens the (local) push connection, which gives this install a client id;
// registerPushIntentService() names the GTIntentService that receives what the connection delivers.
// See com.igexin.b.a.b.a.a.d for how a test plays the push server.
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.igexin.b.a.b.a.a.d;

public class PushManager {
    private static final PushManager INSTANCE = new PushManager();

    private PushManager() {
    }

    public static PushManager getInstance() {
        return INSTANCE;
    }

    /** Starts the push service and connects; connecting again while online changes nothing. */
    public void initialize(Context context, Class<? extends PushService> pushService) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        try {
            app.startService(new Intent(app, pushService));
        } catch (RuntimeException e) {
            Log.w("PushManager", "push service not started: " + e);
        }
        d.getInstance().open(app);
    }

    /** Names the service that receives the client id, online state and messages. */
    public void registerPushIntentService(Context context, Class<? extends GTIntentService> service) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        d.getInstance().setReceiver(app, service);
    }
}
