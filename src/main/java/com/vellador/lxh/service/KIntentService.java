/*
 * Receives callbacks from the push SDK's service and turns each pass-through payload into a system
 * notification that opens MainActivity with the message's link. onCreate runs first: it fetches
 * the NotificationManager and, on Android 8.0 and later, registers the "getui" channel that every
 * notification built here names. The client id reported by the SDK is copied into MyAppConst for
 * other code to read, while the remaining callbacks only log.
 */
package com.vellador.lxh.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;
import com.vellador.lxh.MainActivity;
import com.vellador.lxh.R;
import com.vellador.lxh.base.MyAppConst;

import java.util.Random;

import org.json.JSONObject;

public class KIntentService extends GTIntentService {
    private NotificationManager notifyManager;
    /**
     * Starts at a random value and goes up by one per message, so each PendingIntent gets its own
     * request code; on int overflow it wraps around without error.
     */
    private int notificationID = new Random().nextInt();

    public KIntentService() {

    }
    @Override
    public void onCreate() {
        super.onCreate();

        notifyManager =
                (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from API 26, and on older versions NotificationCompat ignores the
        // channel id given to the builder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("getui",
                    "推送渠道", NotificationManager.IMPORTANCE_DEFAULT);

            notifyManager.createNotificationChannel(channel);
        }
    }

    @Override
    public void onReceiveServicePid(Context context, int pid) {
        Log.e("GTIntentService", "onReceiveServicePid");
    }

    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage msg) {
        Log.e("GTIntentService", "onReceiveMessageData   " + msg.toString());
        byte[] payload = msg.getPayload();
        // A message without a payload produces no notification.
        if (payload == null) return;

        // Bytes are decoded with the platform default charset.
        String data = new String(payload);

        Log.e("内容",data);
        JSONObject jsonObject;
        // A payload that is not a JSON object shows a short toast and is dropped, so no
        // notification is built.
        try {
            jsonObject = new JSONObject(data);
        } catch (Exception e) {
            Toast.makeText(context, "消息解析异常", Toast.LENGTH_SHORT).show();
            return;
        }

        // optString yields "" when the key is absent, so the activity then receives an empty url;
        // Title and Text below behave the same.
        String url = jsonObject.optString("Link");
        notificationID++;
        Intent mainIntent = new Intent(getApplicationContext(), MainActivity.class);
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The final flags make the launch reuse a MainActivity already at the top instead of
        // creating another, and remove any activities above an existing one.
        mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        mainIntent.putExtra("url", url);
        mainIntent.putExtra("notifyNews", true);

        // Because the request code differs for each message, FLAG_UPDATE_CURRENT never overwrites
        // an earlier notification's intent, and each keeps its own url.
        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), notificationID, mainIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), "getui").setSmallIcon(R.mipmap.ic_launcher)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher))
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_SOUND)
                .setLights(0xff00,3000,3000)
                .setContentIntent(pendingIntent)
                .setContentTitle(jsonObject.optString("Title"))
                .setContentText(jsonObject.optString("Text"));

        // The notification id is the current time truncated to int, so two messages in the same
        // millisecond would share one notification slot.
        notifyManager.notify((int) System.currentTimeMillis(), builder.build());

        Log.d("GTIntentService", "---------------------------------------------------------------------");
    }

    @Override
    public void onReceiveClientId(Context context, String clientid) {
        Log.e("GTIntentService", "onReceiveClientId -> clientid = " + clientid);
        // Stored in a static field so other code can read this device's push client id.
        MyAppConst.getuiClientIdByAndroid = clientid;
    }

    @Override
    public void onReceiveOnlineState(Context context, boolean online) {
        Log.e("GTIntentService", "onReceiveOnlineState");
    }

    @Override
    public void onReceiveCommandResult(Context context, GTCmdMessage gtCmdMessage) {
        Log.e("GTIntentService", "onReceiveCommandResult");
    }

    @Override
    public void onNotificationMessageArrived(Context context, GTNotificationMessage gtNotificationMessage) {
        Log.e("GTIntentService", "onNotificationMessageArrived");
    }

    @Override
    public void onNotificationMessageClicked(Context context, GTNotificationMessage gtNotificationMessage) {
        Log.e("GTIntentService", "onNotificationMessageClicked    " + gtNotificationMessage.toString());
    }
}
