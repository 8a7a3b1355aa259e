/*
 * Raises the stored "toumeido" value by 5, keeps it within 10 to 50, and saves it. It then
 * restarts the app's components according to the "privacy" preferences. When "dousatyuu" is set it
 * starts PrivacyService and NotifiService with filter_on true; otherwise it starts only
 * NotifiService with filter_on false. It then opens MainActivity when "main_activity_hyoujityuu"
 * is set and stops itself after that single pass.
 */
package jp.gartenia.android.privacypro;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;

public class UpService extends Service {

    private SharedPreferences prefs = null;

    /**
     * Holds the value for the current start command only; it is reloaded from preferences each
     * time.
     */
    int transparency = 0;

    public int onStartCommand(Intent intent, int flags, int startId) {
        try {

            prefs = getSharedPreferences("privacy", Context.MODE_MULTI_PROCESS);
            // A missing key reads as 50, the upper bound, so a first call with no stored value
            // stays at 50.
            transparency = prefs.getInt("toumeido", 50);

            // Worked values: a stored 30 becomes 35; a stored 48 becomes 53 and is clamped to 50;
            // a stored 2 becomes 7 and is raised to 10. The lower clamp only changes values stored
            // below 5.
            transparency = transparency + 5;
            if (transparency <= 10) transparency = 10;
            if (transparency >= 50) transparency = 50;

            // 透明度を保存
            try {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("toumeido", transparency);
                // apply writes to disk asynchronously, but the in-memory preferences change at
                // once, so later reads in this process see the new value.
                editor.apply();
            } catch (Exception e) {
                e.getStackTrace();
            }

            // A missing key counts as running, because the default is true.
            if (prefs.getBoolean("dousatyuu", true)) {

                // PrivacyServiceを起動
                try {
                    Intent privacyIntent = new Intent(getApplicationContext(), PrivacyService.class);
                    privacyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startService(privacyIntent);
                } catch (Exception e) {
                    e.getStackTrace();
                }

                // 通知を起動
                try {
                    Intent notifiIntent = new Intent(getApplicationContext(), NotifiService.class);
                    notifiIntent.putExtra("filter_on", true);
                    notifiIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startService(notifiIntent);
                } catch (Exception e) {
                    e.getStackTrace();
                }

            } else {
                // 通知を起動
                try {
                    Intent notifiIntent = new Intent(getApplicationContext(), NotifiService.class);
                    notifiIntent.putExtra("filter_on", false);
                    notifiIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startService(notifiIntent);
                } catch (Exception e) {
                    e.getStackTrace();
                }
            }

            // メインアクティビティの表示
            if (prefs.getBoolean("main_activity_hyoujityuu", true)) {
                // A missing "main_activity_hyoujityuu" key also opens the activity;
                // FLAG_ACTIVITY_NEW_TASK is required when starting an activity from a service
                // context.
                Intent mainIntent = new Intent(getApplicationContext(), MainActivity.class);
                mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(mainIntent);
            }
        } catch (Exception e) {
            e.getStackTrace();
        }
        // Reached even when a step above throws, because every step sits inside the outer try, so
        // the service never keeps running after one command.
        stopSelf();
        return START_NOT_STICKY;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service only does work when started.
        return null;
    }

}
