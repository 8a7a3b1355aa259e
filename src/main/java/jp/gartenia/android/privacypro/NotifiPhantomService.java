/*
 * Posts a low-key foreground notification under id 999 on its own channel, then starts
 * PrivacyService. It passes phantom set to true when the start intent carried that extra. The
 * notification comes before the PrivacyService start, and onDestroy removes it. The service
 * returns START_NOT_STICKY and does not support binding.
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

public class NotifiPhantomService extends Service {

    NotificationManager notificationManager;
    NotificationCompat.Builder builder;
    Intent launchIntent;
    PendingIntent contentIntent;
    /**
     * This channel id differs from those of FloatButtonService and NotifiPhantomService2. The
     * notification id 999 also differs from their 888.
     */
    String channelId = "my_channel_id_02";

    public void startForegroundNotification() {
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Created only on API 26 and above, where the foreground notification needs a channel.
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
        // Foreground state is set up first, and PrivacyService is started only after this call.
        startForeground(999, builder.build());

        // The branches differ only in the "phantom" extra passed on to PrivacyService.
        if (phantom == true) {
            final Intent privacyIntent = new Intent(getApplicationContext(), PrivacyService.class);
            privacyIntent.putExtra("phantom", true);
            privacyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startService(privacyIntent);
        } else {
            try {
                startService(new Intent(getApplicationContext(), PrivacyService.class));
            } catch (Exception e) {
                e.getStackTrace();
            }
        }
    }

    boolean phantom = false;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            // A null intent throws here and is caught, so phantom keeps its current value, which
            // is false on a fresh instance.
            phantom = intent.getBooleanExtra("phantom", false);
        } catch (Exception e) {
            e.getStackTrace();
        }
        // Each start, repeats included, reposts the notification and starts PrivacyService again.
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
        // Passing true also removes the 999 notification.
        stopForeground(true);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
