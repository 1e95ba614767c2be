// Stand-in for the Getui push SDK's PushService, which no registry serves: the service the app
// declares and PushManager.initialize starts so the push client has a long-lived home. The
// connection itself lives in com.igexin.b.a.b.a.a.d; this service only stays started.
package com.igexin.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class PushService extends Service {
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
