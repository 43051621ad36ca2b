/*
 * Turns an alarm broadcast into a high-importance notification that opens AlarmActivity. onReceive
 * reads optional string extras for the text, the notification id and the channel, and falls back
 * to defaults for any that are missing. It copies the text into the activity intent and lets
 * createNotificationChannel choose the small icon and register the channel. Only then does it
 * finish the builder and post it. The notification id is also the PendingIntent request code, so
 * broadcasts with the same id replace both the shown notification and the pending intent's extras.
 */
package kr.mimevan;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

public class AlarmReceiver extends BroadcastReceiver {
    private String LOG_TAG = getClass().getSimpleName();

    /**
     * Looked up on the first broadcast this instance handles and reused after that; if the lookup
     * gives null, both channel creation and posting are skipped.
     */
    private NotificationManager mNotificationManager = null;

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(LOG_TAG, "Received intent");
        if (mNotificationManager == null) {
            mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }

        String channelId = "default";
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, channelId);

        Intent i = new Intent(context, AlarmActivity.class);

        // Each extra has a fixed fallback, so a broadcast with no extras still produces a complete
        // notification.
        String title = intent.getStringExtra("title") != null ? intent.getStringExtra("title") : "리셋알람";
        String contents = intent.getStringExtra("contents") != null ? intent.getStringExtra("contents") : "리셋 복용 시간입니다.";
        String info = intent.getStringExtra("info") != null ? intent.getStringExtra("info") : "리셋";

        // Intent를 통해서 전달해야 할 파라미터
        i.putExtra("title", title);
        i.putExtra("contents", contents);
        i.putExtra("info", info);

        int notificationId = 0;
        // The id arrives as a string: "7" becomes 7, a missing extra leaves 0, and a non-numeric
        // value makes parseInt throw before anything is posted.
        if (intent.getStringExtra("notificationId") != null) {
            notificationId = Integer.parseInt(intent.getStringExtra("notificationId"));
        }
        PendingIntent pendingIntent = PendingIntent.getActivity(context, notificationId, i, PendingIntent.FLAG_UPDATE_CURRENT);

        channelId = intent.getStringExtra("channelId") != null ? intent.getStringExtra("channelId") : channelId;
        String channelName = intent.getStringExtra("channelName") != null ? intent.getStringExtra("channelName") : "U-map";
        String channelDescription = intent.getStringExtra("channelDescription") != null ? intent.getStringExtra("channelDescription") : "U-map default alarm channel";

        // Must run before build(), because this is the only place the small icon is set.
        notificationBuilder = createNotificationChannel(notificationBuilder, channelId, channelName, channelDescription);
        notificationBuilder.setChannelId(channelId)
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_ALL)
                .setWhen(System.currentTimeMillis())
                .setTicker(title)
                .setContentTitle(title)
                .setContentText(contents)
                .setContentInfo(info)
                .setPriority(Notification.PRIORITY_DEFAULT)
                .setFullScreenIntent(pendingIntent, true)
                .setContentIntent(pendingIntent);

        if (mNotificationManager != null) {
            mNotificationManager.notify(notificationId, notificationBuilder.build());
        }
    }

    private NotificationCompat.Builder createNotificationChannel(NotificationCompat.Builder notificationBuilder, String channelId, String channelName, String channelDescription) {
        // Channels exist only from Android O onward. Creating one again with an existing id
        // refreshes its name and description, but its importance keeps the value from the first
        // creation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationBuilder.setSmallIcon(R.drawable.launcher_icon);
            NotificationChannel notificationChannel = new NotificationChannel(
                    channelId,
                    channelName,
                    NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.setDescription(channelDescription);
            if (mNotificationManager != null) {
                mNotificationManager.createNotificationChannel(notificationChannel);
            }
        } else {
            notificationBuilder.setSmallIcon(R.mipmap.ic_launcher);
        }

        return notificationBuilder;
    }
}
