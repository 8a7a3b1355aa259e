/*
 * Posts a low-key foreground notification under id 888 on its own channel, then starts
 * FloatButtonService. FloatButtonService uses the same id when it later posts its own foreground
 * notification, and right after that it stops this service. onDestroy drops the foreground state
 * and the notification.
 */
package jp.gartenia.android.privacypro;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

public class NotifiPhantomService2 extends Service {

    NotificationManager notificationManager;
    NotificationCompat.Builder builder;
    Intent launchIntent;
    PendingIntent contentIntent;
    /**
     * This channel id differs from the channels of the other two notification services.
     */
    String channelId = "my_channel_id_03";

    public void startForegroundNotification() {
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId, "Privacy filter", NotificationManager.IMPORTANCE_MIN);
            channel.setDescription("Privacy filter");
            channel.enableLights(false);
            channel.setLightColor(Color.RED);
            channel.setVibrationPattern(new long[]{0, 1000, 500, 1000});
            channel.enableVibration(false);
            channel.setShowBadge(false);
            notificationManager.createNotificationChannel(channel);
        }
        try {
            builder = null;
            launchIntent = null;
            contentIntent = null;
        } catch (Exception E) {
            E.getStackTrace();
        }
        builder = new NotificationCompat.Builder(this, channelId);
        builder.setSmallIcon(R.drawable.heart);
        builder.setPriority(Notification.PRIORITY_MIN);
        builder.setWhen(0);
        // Posted before FloatButtonService starts. On that start, FloatButtonService checks that
        // this service is running before posting under the same id.
        startForeground(888, builder.build());
        try {
            startService(new Intent(getApplicationContext(), FloatButtonService.class));
        } catch (Exception e) {
            e.getStackTrace();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Each start, repeats included, reposts the notification and starts FloatButtonService
        // again.
        startForegroundNotification();
        return Service.START_NOT_STICKY;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Passing true also removes the 888 notification.
        stopForeground(true);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
