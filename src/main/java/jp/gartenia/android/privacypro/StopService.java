/*
 * Asks a running PrivacyService to run its restartService method, then shuts itself down. Each
 * start command checks the running-services list. If PrivacyService is there and nothing is bound
 * yet, it binds with BIND_AUTO_CREATE. The connection callback then casts the binder, calls
 * restartService, unbinds and calls stopSelf. If PrivacyService is not running, it stops at once.
 * The bound flag keeps repeated start commands from binding twice and guards the single unbind.
 */
package jp.gartenia.android.privacypro;

import android.app.ActivityManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.IBinder;

import java.util.List;

public class StopService extends Service {

    /**
     * Set from the binder in onServiceConnected and cleared in onServiceDisconnected.
     */
    private PrivacyService privacyService;
    /**
     * True from the bindService call until unbindPrivacyService runs; it is set whatever
     * bindService returned.
     */
    private boolean bound = false;

    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            try {
                // The cast only succeeds when PrivacyService's onBind returns its own LocalBinder,
                // not this class's LocalBinder.
                PrivacyService.LocalBinder binder = (PrivacyService.LocalBinder) service;
                privacyService = binder.getService();
            } catch (Exception e) {
                e.getStackTrace();
            }
            try {
                // The order is restart request, then unbind, then stopSelf, so the binding is
                // released before this service ends.
                privacyService.restartService();
                unbindPrivacyService();
                stopSelf();
            } catch (Exception e) {
                e.getStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            privacyService = null;
        }
    };


    void bindPrivacyService() {
        Intent intent = new Intent(this, PrivacyService.class);
        bindService(intent, connection, BIND_AUTO_CREATE);
        bound = true;
    }

    void unbindPrivacyService() {
        // unbindService throws IllegalArgumentException for a connection that is not bound, so the
        // flag must be checked first.
        if (bound) {
            unbindService(connection);
            bound = false;
        }
    }

    private SharedPreferences prefs = null;

    /**
     * An empty binder: clients that bind here get no methods through it.
     */
    public class LocalBinder extends Binder {
    }

    //拿到Binder
    private final IBinder binder = new LocalBinder();

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning true makes the system call onRebind on a later bind after all clients have
        // unbound.
        return true;
    }

    @Override
    public void onRebind(Intent intent) {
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
    public int onStartCommand(Intent intent, int flags, int startId) {
        prefs = getSharedPreferences("privacy", Context.MODE_MULTI_PROCESS);
        try {
            // Binds only when PrivacyService is already running, so no restart is requested when
            // it is stopped. Then there is nothing to do, and this service stops itself.
            if (!bound && isPrivacyServiceRunning()) bindPrivacyService();
            else if (!bound) stopSelf();
        } catch (Exception e) {
            e.getStackTrace();
        }
        // START_NOT_STICKY means the service is not recreated by itself after its process is
        // killed.
        return START_NOT_STICKY;
    }

    /**
     * Matches the exact fully qualified class name of PrivacyService. Any exception returns false,
     * which makes onStartCommand stop the service without binding.
     */
    private boolean isPrivacyServiceRunning() {
        try {
            ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningServiceInfo> services = manager.getRunningServices(Integer.MAX_VALUE);
            boolean isRunning = false;
            for (ActivityManager.RunningServiceInfo serviceInfo : services) {
                if ("jp.gartenia.android.privacypro.PrivacyService".equals(serviceInfo.service.getClassName())) {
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
