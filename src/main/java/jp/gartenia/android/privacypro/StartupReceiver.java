/*
 * Handles any broadcast sent to this receiver by bringing the app's background components back up.
 * It first clears the "dousatyuu" flag in the "privacy" preferences. It then starts the
 * notification and floating-button components, each gated by its own preference ("notifi" and
 * "float_button", both on when missing), unless the running-services list already shows that
 * service. On API 26 and later it launches an activity for each instead of starting the service.
 * onReceive stores the context in a field before either check helper runs, because both helpers
 * read it.
 */
package jp.gartenia.android.privacypro;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import java.util.List;

public class StartupReceiver extends BroadcastReceiver {
    /**
     * Assigned on each onReceive call and null before that, so the two check helpers must only run
     * after it is set.
     */
    Context context = null;
    private SharedPreferences prefs = null;

    @Override
    public void onReceive(Context context, Intent intent) {

        try {
            this.context = context;
            // Uses the same "privacy" file and mode that the services in this package open, so
            // they all read and write the same keys.
            prefs = this.context.getSharedPreferences("privacy", Context.MODE_MULTI_PROCESS);


            // 「動作中」にfalseへ変更
            try {
                // Each step sits in its own try block, so a failure here does not stop the
                // notification and floating-button steps below.
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("dousatyuu", false);
                editor.apply();
            } catch (Exception e) {
                e.getStackTrace();
            }


            // 通知を起動
            try {
                // A missing key counts as enabled here, because the default is true.
                if (prefs.getBoolean("notifi", true)) {
                    // Skips the start when NotifiService is found running. If the check itself
                    // throws, it reports false, so a start is still attempted.
                    if (!isNotifiServiceRunning()) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            Intent notifiIntent = new Intent(this.context.getApplicationContext(), FromStartupUpdateActivity.class);
                            // FLAG_ACTIVITY_NEW_TASK is required because the activity is started
                            // from a receiver's context rather than from an activity.
                            notifiIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            this.context.startActivity(notifiIntent);
                        } else {
                            try {
                                Intent notifiIntent = new Intent(this.context.getApplicationContext(), NotifiService.class);
                                // filter_on false matches the "dousatyuu" flag that was just
                                // cleared, the same pairing UpService uses when that flag is off.
                                notifiIntent.putExtra("filter_on", false);
                                notifiIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                this.context.startService(notifiIntent);
                            } catch (Exception e) {
                                e.getStackTrace();
                            }
                        }

                    }
                }

            } catch (Exception e) {
                e.getStackTrace();
            }

            // フローティング起動
            try {
                // Same pattern as the notification step, gated by "float_button" (a missing key
                // counts as enabled) and by whether FloatButtonService is already running.
                if (prefs.getBoolean("float_button", true)) {
                    if (!isFloatServiceRunning()) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            Intent floatIntent = new Intent(this.context.getApplicationContext(), FromStartupUpdateActivity2.class);
                            floatIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            this.context.startActivity(floatIntent);
                        } else {
                            try {
                                this.context.startService(new Intent(this.context.getApplicationContext(), FloatButtonService.class));
                            } catch (Exception e) {
                                e.getStackTrace();
                            }
                        }
                    }
                }

            } catch (Exception e) {
                e.getStackTrace();
            }
        } catch (Exception e) {
            // This outer catch covers the preferences lookup; if that throws, every step is
            // skipped.
            e.getStackTrace();
        }
    }


    /**
     * Scans every running service (Integer.MAX_VALUE means no limit) for an exact match on the
     * fully qualified class name, so the string must change if the service class is renamed or
     * moved. Any exception yields false.
     */
    private boolean isFloatServiceRunning() {
        try {
            ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningServiceInfo> services = manager.getRunningServices(Integer.MAX_VALUE);
            boolean isRunning = false;
            for (ActivityManager.RunningServiceInfo serviceInfo : services) {
                if ("jp.gartenia.android.privacypro.FloatButtonService".equals(serviceInfo.service.getClassName())) {
                    isRunning = true;
                    break;
                }
            }
            return isRunning;
        } catch (Exception e) {
            e.getStackTrace();
        }
        return false;
    }

    /**
     * Same scan as isFloatServiceRunning, matching NotifiService instead.
     */
    private boolean isNotifiServiceRunning() {
        try {
            ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningServiceInfo> services = manager.getRunningServices(Integer.MAX_VALUE);
            boolean isRunning = false;
            for (ActivityManager.RunningServiceInfo serviceInfo : services) {
                if ("jp.gartenia.android.privacypro.NotifiService".equals(serviceInfo.service.getClassName())) {
                    isRunning = true;
                    break;
                }
            }
            return isRunning;
        } catch (Exception e) {
            e.getStackTrace();
        }
        return false;
    }

}
