/*
 * Flips the "dousatyuu" preference once per launch, brings the filter services in line with the
 * new value and finishes. The overlay permission check comes first: without the permission,
 * nothing changes and a toast is shown. When "main_activity_hyoujityuu" is set, MainActivity is
 * reopened instead of starting services directly. Otherwise, turning on starts PrivacyService, or
 * StopService if it is already running. Turning off sends StopService only when PrivacyService is
 * running.
 */
package jp.gartenia.android.privacypro;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.Toast;

public class MainActivity2 extends Activity {
    private SharedPreferences prefs = null;

    /**
     * Before API 23 (M), overlays need no runtime grant, so overlayAllowed keeps its default of
     * true. A failing check also leaves it unchanged.
     */
    public void checkOverlayPermission() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!Settings.canDrawOverlays(this)) {
                    overlayAllowed = false;
                } else {
                    overlayAllowed = true;
                }
            }
        } catch (Exception e) {
            e.getStackTrace();
        }

    }

    /**
     * Defaults to true and is set only by checkOverlayPermission, which must run before onCreate
     * tests it.
     */
    boolean overlayAllowed = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        checkOverlayPermission();
        if (overlayAllowed == true) {
            prefs = getSharedPreferences("privacy", Context.MODE_MULTI_PROCESS);
            SharedPreferences.Editor editor = prefs.edit();
            // For example, a stored false or a missing value becomes true, and a stored true
            // becomes false.
            if (prefs.getBoolean("dousatyuu", false)) {
                editor.putBoolean("dousatyuu", false);
            } else {
                editor.putBoolean("dousatyuu", true);
            }
            editor.apply();
            // apply has already updated the in-memory values, so the reads below see the flipped
            // flag.
            if (prefs.getBoolean("main_activity_hyoujityuu", false)) {
                final Intent mainIntent = new Intent(getApplicationContext(), MainActivity.class);
                mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(mainIntent);
            } else {
                try {
                    // With the flag now true, a running PrivacyService gets StopService instead of
                    // a second start.
                    if (prefs.getBoolean("dousatyuu", false)) {
                        if (isPrivacyServiceRunning() == true) {
                            try {
                                startService(new Intent(getApplicationContext(), StopService.class));
                            } catch (Exception e) {
                                e.getStackTrace();
                            }
                        } else {
                            try {
                                startService(new Intent(getApplicationContext(), PrivacyService.class));
                            } catch (Exception e) {
                                e.getStackTrace();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.getStackTrace();
                }
                try {
                    // With the flag now false, StopService is sent only if PrivacyService is
                    // running, and otherwise nothing is started.
                    if (prefs.getBoolean("dousatyuu", false) == false) {
                        if (isPrivacyServiceRunning() == true) {
                            try {
                                startService(new Intent(getApplicationContext(), StopService.class));
                            } catch (Exception e) {
                                e.getStackTrace();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.getStackTrace();
                }
            }
        } else {
            try {
                Toast.makeText(getApplicationContext(), getString(R.string.te0), Toast.LENGTH_LONG).show();
            } catch (Exception E) {
                E.getStackTrace();
            }
        }
        // Reached on every path, so the activity closes right after acting or showing the toast.
        finish();
    }

    /**
     * Finds PrivacyService by its full class name in the running-service list. An exception counts
     * as not running.
     */
    private boolean isPrivacyServiceRunning() {
        try {
            ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                if ("jp.gartenia.android.privacypro.PrivacyService".equals(service.service.getClassName())) {
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
            e.getStackTrace();
        }
        return false;
    }
}
