/*
 * Lowers the stored "toumeido" value by 5, keeps it within 10 to 50, restarts dependent components
 * from the saved flags and stops itself. Reads and writes use the "privacy" preferences file in
 * multi-process mode, the same file the other services read. When "dousatyuu" is true, it starts
 * PrivacyService and tells NotifiService filter_on is true. Otherwise it only tells NotifiService
 * filter_on is false. MainActivity is reopened when "main_activity_hyoujityuu" is set.
 */
package jp.gartenia.android.privacypro;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;

public class DownService extends Service {
    private SharedPreferences prefs = null;

    public DownService() {
    }

    int transparency = 0;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            prefs = getSharedPreferences("privacy", Context.MODE_MULTI_PROCESS);
            // A missing value starts from 50, giving 45. For example, a stored 12 becomes 7 and is
            // raised to 10.
            transparency = prefs.getInt("toumeido", 50);
            transparency -= 5;
            if (transparency <= 10) {
                transparency = 10;
            }
            // This clamp only changes a stored value of 55 or more. For example, 70 becomes 65 and
            // then 50.
            if (transparency >= 50) {
                transparency = 50;
            }
            try {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("toumeido", transparency);
                // apply updates the in-memory values at once and writes to disk in the background.
                editor.apply();
            } catch (Exception e) {
                e.getStackTrace();
            }
            // Defaults to true, so with no saved flag the PrivacyService path is taken.
            if (prefs.getBoolean("dousatyuu", true)) {
                try {
                    final Intent privacyIntent = new Intent(getApplicationContext(), PrivacyService.class);
                    privacyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startService(privacyIntent);
                } catch (Exception e) {
                    e.getStackTrace();
                }
                try {
                    final Intent notifiIntent = new Intent(getApplicationContext(), NotifiService.class);
                    notifiIntent.putExtra("filter_on", true);
                    notifiIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startService(notifiIntent);
                } catch (Exception e) {
                    e.getStackTrace();
                }
            } else {
                try {
                    final Intent notifiIntent = new Intent(getApplicationContext(), NotifiService.class);
                    notifiIntent.putExtra("filter_on", false);
                    notifiIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startService(notifiIntent);
                } catch (Exception e) {
                    e.getStackTrace();
                }
            }
            // This check defaults to true as well, so MainActivity opens when the flag was never
            // written.
            if (prefs.getBoolean("main_activity_hyoujityuu", true)) {
                final Intent mainIntent = new Intent(getApplicationContext(), MainActivity.class);
                mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(mainIntent);
            }
        } catch (Exception E) {
            E.getStackTrace();
        }
        // This runs outside the outer try, so the service stops after every start, even when a
        // step above threw.
        stopSelf();
        return Service.START_NOT_STICKY;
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
        return null;
    }
}
