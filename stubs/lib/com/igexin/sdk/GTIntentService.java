// Stand-in for the Getui push SDK's GTIntentService, which no registry serves: the base of the
// app's receiving service. The push connection (com.igexin.b.a.b.a.a.d) starts the registered
// subclass with an Intent naming what happened; onStartCommand turns it into one callback.
package com.igexin.sdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;

public abstract class GTIntentService extends Service {
    /** Intent extra: what happened, one of the KIND_ values. */
    public static final String EXTRA_KIND = "com.igexin.sdk.extra.KIND";
    /** Intent extras carrying the event's data. */
    public static final String EXTRA_PID = "com.igexin.sdk.extra.PID";
    public static final String EXTRA_CLIENT_ID = "com.igexin.sdk.extra.CLIENT_ID";
    public static final String EXTRA_ONLINE = "com.igexin.sdk.extra.ONLINE";
    public static final String EXTRA_PAYLOAD = "com.igexin.sdk.extra.PAYLOAD";
    public static final String EXTRA_MESSAGE_ID = "com.igexin.sdk.extra.MESSAGE_ID";

    public static final int KIND_SERVICE_PID = 1;
    public static final int KIND_CLIENT_ID = 2;
    public static final int KIND_ONLINE_STATE = 3;
    public static final int KIND_MESSAGE_DATA = 4;

    /**
     * This stub's onStartCommand dispatches only the four KIND_ events, so onReceiveCommandResult,
     * onNotificationMessageArrived and onNotificationMessageClicked are never called here, while
     * the Getui SDK does call them for command results and for notifications it shows or the user
     * taps.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            switch (intent.getIntExtra(EXTRA_KIND, 0)) {
                case KIND_SERVICE_PID:
                    onReceiveServicePid(this, intent.getIntExtra(EXTRA_PID, 0));
                    break;
                case KIND_CLIENT_ID:
                    onReceiveClientId(this, intent.getStringExtra(EXTRA_CLIENT_ID));
                    break;
                case KIND_ONLINE_STATE:
                    onReceiveOnlineState(this, intent.getBooleanExtra(EXTRA_ONLINE, false));
                    break;
                case KIND_MESSAGE_DATA:
                    onReceiveMessageData(this, new GTTransmitMessage(
                            intent.getStringExtra(EXTRA_MESSAGE_ID), intent.getByteArrayExtra(EXTRA_PAYLOAD)));
                    break;
                default:
                    break;
            }
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public abstract void onReceiveServicePid(Context context, int pid);

    public abstract void onReceiveMessageData(Context context, GTTransmitMessage msg);

    public abstract void onReceiveClientId(Context context, String clientid);

    public abstract void onReceiveOnlineState(Context context, boolean online);

    public abstract void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage);

    public abstract void onNotificationMessageArrived(Context context, GTNotificationMessage msg);

    public abstract void onNotificationMessageClicked(Context context, GTNotificationMessage msg);
}
