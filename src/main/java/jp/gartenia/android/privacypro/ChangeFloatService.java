/*
 * Refreshes the floating button's image in an already running FloatButtonService and then stops
 * itself. onStartCommand scans the running-service list: if FloatButtonService is there, it binds
 * to it, and otherwise it stops at once. When the binding connects, the connection callback casts
 * the binder to reach the service instance, calls updateButtonImage, unbinds and stops. The bound
 * flag pairs bindFloatService with unbindFloatService, so unbindService runs only after a bind was
 * requested.
 */
package jp.gartenia.android.privacypro;

import android.app.ActivityManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.IBinder;

public class ChangeFloatService extends Service {

    private FloatButtonService floatService;
    private boolean bound = false;
    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            try {
                // The binder comes from FloatButtonService.onBind, and getService returns that
                // service's own instance.
                floatService = ((FloatButtonService.FloatButtonBinder) service).getService();
            } catch (Exception e) {
                e.getStackTrace();
            }
            try {
                floatService.updateButtonImage();
                // Unbinding comes before stopSelf so the connection is released. It also resets
                // bound, so a later start can bind again.
                unbindFloatService();
                stopSelf();
            } catch (Exception e) {
                e.getStackTrace();
            }
        }
        @Override
        public void onServiceDisconnected(ComponentName name) {
            floatService = null;
        }
    };

    void bindFloatService() {
        Intent intent = new Intent(this, FloatButtonService.class);
        bindService(
                intent,
                connection,
                Context.BIND_AUTO_CREATE
        );
        // Set as soon as the bind is requested, before the connection arrives, so a second
        // onStartCommand in the meantime does not bind twice.
        bound = true;
    }

    void unbindFloatService() {
        if (bound) {
            unbindService(connection);
            bound = false;
        }
    }


    public ChangeFloatService() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            // A pending or active bind skips everything, and that earlier bind's callback finishes
            // the job.
            if (!bound) {
                if (isFloatServiceRunning()) {
                    bindFloatService();
                } else {
                    stopSelf();
                }
            }
        } catch (Exception E) {
            E.getStackTrace();
        }
        // START_NOT_STICKY: if the process is killed, the system does not recreate this one-shot
        // service.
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
    public boolean onUnbind(Intent intent) {
        // Returning true makes later binds call onRebind, which does nothing here, instead of
        // onBind.
        return true;
    }

    @Override
    public void onRebind(Intent intent) {
    }


    private final IBinder binder = new ChangeFloatBinder();

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public class ChangeFloatBinder extends Binder {

    }

    private boolean isFloatServiceRunning() {
        try {
            ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            // Matches by fully qualified class name against every service the ActivityManager
            // reports. An exception counts as not running.
            for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                if ("jp.gartenia.android.privacypro.FloatButtonService".equals(service.service.getClassName())) {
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
