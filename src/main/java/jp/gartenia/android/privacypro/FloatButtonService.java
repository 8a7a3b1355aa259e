/*
 * Shows a draggable floating button in a system overlay window and uses taps on it to flip the
 * "dousatyuu" preference, starting or stopping the filter services to match. onStartCommand reads
 * the "phantom" and "notifi_delete" extras and may arrange a foreground notification through
 * NotifiPhantomService2. On its first run it also inflates the button, restores its saved position
 * and installs the touch listener. A 30 pixel threshold tells a drag from a tap. The static
 * running flag, the binder ChangeFloatService uses to call updateButtonImage, and onDestroy's
 * restart of PrivacyService connect it to the other services.
 */
package jp.gartenia.android.privacypro;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;

public class FloatButtonService extends Service {

    /**
     * startForegroundNotification rebuilds the builder each time. launchIntent and contentIntent
     * are only ever reset to null there.
     */
    NotificationManager notificationManager;
    NotificationCompat.Builder notificationBuilder;
    Intent launchIntent;
    PendingIntent contentIntent;
    /**
     * This channel id differs from the ones NotifiPhantomService and NotifiPhantomService2 use, so
     * each of the three has its own channel.
     */
    String channelId = "my_channel_id_01";

    public void startForegroundNotification() {
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only from API 26 (O). Before that, NotificationCompat
        // ignores the channel id passed to the builder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // IMPORTANCE_MIN, with lights, vibration and badge turned off, keeps the foreground
            // notification low-key.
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
            notificationBuilder = null;
            launchIntent = null;
            contentIntent = null;
        } catch (Exception E) {
            E.getStackTrace();
        }
        notificationBuilder = new NotificationCompat.Builder(this, channelId);
        notificationBuilder.setSmallIcon(R.drawable.heart);
        notificationBuilder.setPriority(Notification.PRIORITY_MIN);
        notificationBuilder.setWhen(0);
        // Posts under id 888, the same id NotifiPhantomService2 uses for its foreground
        // notification, and then stops that service.
        startForeground(888, notificationBuilder.build());
        try {
            stopService(new Intent(getApplicationContext(), NotifiPhantomService2.class));
        } catch (Exception E) {
            E.getStackTrace();
        }
        // Set only after the notification is posted, and cleared in onDestroy. Being static,
        // isRunning reports it to any code in the process.
        running = true;
    }

    static boolean running = false;

    public static boolean isRunning() {
        return running;
    }

    public void stopForegroundNotification() {
        // Passing true also removes the notification, not just the foreground state.
        stopForeground(true);
    }


    View floatView = null;
    WindowManager windowManager = null;
    WindowManager.LayoutParams layoutParams = null;
    LayoutInflater inflater = null;
    Point screenSize = null;
    RelativeLayout buttonLayout;
    ImageView buttonImage;
    private SharedPreferences prefs = null;
    /**
     * notifiDelete and phantom are read from each start's extras. A null intent, as on a sticky
     * restart, throws inside the try, so each field keeps its current value.
     */
    boolean notifiDelete = false;
    boolean phantom = false;
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            prefs = getSharedPreferences("privacy", Context.MODE_MULTI_PROCESS);
            try {
                phantom = intent.getBooleanExtra("phantom", false);
            } catch (Exception e) {
                e.getStackTrace();
            }
            try {
                notifiDelete = intent.getBooleanExtra("notifi_delete", false);
            } catch (Exception e) {
                e.getStackTrace();
            }
            // "notifi_delete" drops foreground state and its notification before any other step
            // runs.
            if (notifiDelete) {
                stopForegroundNotification();
            }
            // Runs when "notifi" is false and either "dousatyuu" is false or phantom was
            // requested. The first time, it only starts NotifiPhantomService2, which posts its own
            // notification and starts this service again. On that next start, phantomStarted is
            // true, so if NotifiPhantomService2 is running this service posts the notification
            // itself, and that call stops NotifiPhantomService2.
            if (((prefs.getBoolean("dousatyuu", false) == false) || phantom == true) && (prefs.getBoolean("notifi", false) == false)) {
                if (phantomStarted == false) {
                    phantomStarted = true;
                    try {
                        startService(new Intent(getApplicationContext(), NotifiPhantomService2.class));
                    } catch (Exception e) {
                        e.getStackTrace();
                    }
                } else {
                    if (isNotifiPhantomRunning() == true) {
                        startForegroundNotification();
                    }
                }
            }
            // inflater doubles as a once-only guard: the overlay is built on the first start, and
            // later starts go straight to the return.
            if (inflater == null) {
                try {
                    inflater = LayoutInflater.from(this);
                } catch (Exception e) {
                    e.getStackTrace();
                }
                try {
                    windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
                    Display display = windowManager.getDefaultDisplay();
                    screenSize = new Point();
                    display.getSize(screenSize);
                } catch (Exception e) {
                    e.getStackTrace();
                }
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        // TYPE_APPLICATION_OVERLAY is required from API 26, and earlier versions
                        // use TYPE_SYSTEM_ALERT. FLAG_NOT_FOCUSABLE with FLAG_NOT_TOUCH_MODAL lets
                        // touches outside the button pass to the windows below.
                        layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, PixelFormat.TRANSLUCENT);
                    } else {
                        layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_SYSTEM_ALERT, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, PixelFormat.TRANSLUCENT);
                    }
                    // With CENTER gravity, x and y are offsets from the screen centre. The saved
                    // params_x and params_y are stored in the same frame, so they restore to the
                    // same spot.
                    layoutParams.gravity = Gravity.CENTER;
                } catch (Exception e) {
                    e.getStackTrace();
                }
                try {
                    windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
                } catch (Exception e) {
                    e.getStackTrace();
                }
                try {
                    floatView = inflater.inflate(R.layout.float_button_service, null);
                } catch (Exception e) {
                    e.getStackTrace();
                }
                try {
                    // The view must be attached before updateViewLayout below can move it.
                    windowManager.addView(floatView, layoutParams);
                } catch (Exception e) {
                    e.getStackTrace();
                }
                try {
                    buttonLayout = (RelativeLayout) floatView.findViewById(R.id.button1);
                    buttonImage = (ImageView) floatView.findViewById(R.id.img1);
                } catch (Exception e) {
                    e.getStackTrace();
                }
                // The initial image follows the saved flag, and a missing flag shows the off
                // image.
                if (prefs.getBoolean("dousatyuu", false) == true) {
                    buttonImage.setImageResource(R.drawable.widgeton);
                }
                if (prefs.getBoolean("dousatyuu", false) == false) {
                    buttonImage.setImageResource(R.drawable.widgetoff);
                }
                // Only params_x is tested because both keys are always written together after a
                // drag.
                if (prefs.contains("params_x")) {
                    layoutParams.x = prefs.getInt("params_x", 0);
                    layoutParams.y = prefs.getInt("params_y", 0);
                    windowManager.updateViewLayout(floatView, layoutParams);
                }
                // The listener keeps the window position and raw touch point from ACTION_DOWN and
                // computes every later position from them, not from the previous move.
                floatView.setOnTouchListener(new View.OnTouchListener() {
                    private int startParamX;
                    private int startParamY;
                    private float touchDownRawX;
                    private float touchDownRawY;

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                startParamX = layoutParams.x;
                                startParamY = layoutParams.y;
                                touchDownRawX = event.getRawX();
                                touchDownRawY = event.getRawY();
                                return true;
                            case MotionEvent.ACTION_MOVE:
                                // For example, a down at raw (100, 200) with params (0, 0), then a
                                // move to (150, 210), gives params (50, 10).
                                layoutParams.x = startParamX + (int) (event.getRawX() - touchDownRawX);
                                layoutParams.y = startParamY + (int) (event.getRawY() - touchDownRawY);
                                // While the finger stays within 30 px on both axes, the window is
                                // not redrawn, so a tap does not shake the button. layoutParams
                                // still changes in memory.
                                if ((Math.abs(event.getRawX() - touchDownRawX) <= 30) && (Math.abs(event.getRawY() - touchDownRawY) <= 30)) {
                                } else {
                                    windowManager.updateViewLayout(floatView, layoutParams);
                                }
                                return true;
                            case MotionEvent.ACTION_UP:
                                // Moving more than 30px is a drag that stores the position; otherwise it is a tap that toggles the filter
                                if ((Math.abs(event.getRawX() - touchDownRawX) > 30) || (Math.abs(event.getRawY() - touchDownRawY) > 30)) {
                                    // The stored position uses the same formula as ACTION_MOVE,
                                    // applied to the up event's raw coordinates.
                                    try {
                                        SharedPreferences.Editor editor = prefs.edit();
                                        editor.putInt("params_x", startParamX + (int) (event.getRawX() - touchDownRawX));
                                        editor.putInt("params_y", startParamY + (int) (event.getRawY() - touchDownRawY));
                                        editor.apply();
                                    } catch (Exception e) {
                                        e.getStackTrace();
                                    }
                                } else {
                                    // A tap while on stores off and shows the off image. It then
                                    // reopens MainActivity if "main_activity_hyoujityuu" is set,
                                    // or else sends StopService only if PrivacyService is running.
                                    if (prefs.getBoolean("dousatyuu", false) == true) {
                                        SharedPreferences.Editor editor = prefs.edit();
                                        editor.putBoolean("dousatyuu", false);
                                        editor.apply();
                                        buttonImage.setImageResource(R.drawable.widgetoff);
                                        if (prefs.getBoolean("main_activity_hyoujityuu", false)) {
                                            final Intent mainIntent = new Intent(getApplicationContext(), MainActivity.class);
                                            mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            startActivity(mainIntent);
                                        } else {
                                            if (isPrivacyServiceRunning() == true) {
                                                try {
                                                    startService(new Intent(getApplicationContext(), StopService.class));
                                                } catch (Exception e) {
                                                    e.getStackTrace();
                                                }
                                            }
                                        }
                                        // NotifiService hears of the new state only when the
                                        // "notifi" preference is on.
                                        if (prefs.getBoolean("notifi", false)) {
                                            try {
                                                final Intent notifiIntent = new Intent(getApplicationContext(), NotifiService.class);
                                                notifiIntent.putExtra("filter_on", false);
                                                notifiIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                startService(notifiIntent);
                                            } catch (Exception e) {
                                                e.getStackTrace();
                                            }
                                        }
                                    } else {
                                        // A tap while off stores on and shows the on image. When
                                        // MainActivity is not shown, a running PrivacyService gets
                                        // StopService, and a stopped one is started.
                                        SharedPreferences.Editor editor = prefs.edit();
                                        editor.putBoolean("dousatyuu", true);
                                        editor.apply();
                                        buttonImage.setImageResource(R.drawable.widgeton);
                                        if (prefs.getBoolean("main_activity_hyoujityuu", false)) {
                                            final Intent mainIntent = new Intent(getApplicationContext(), MainActivity.class);
                                            mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            startActivity(mainIntent);
                                        } else {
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
                                        if (prefs.getBoolean("notifi", false)) {
                                            try {
                                                final Intent notifiIntent = new Intent(getApplicationContext(), NotifiService.class);
                                                notifiIntent.putExtra("filter_on", true);
                                                notifiIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                startService(notifiIntent);
                                            } catch (Exception e) {
                                                e.getStackTrace();
                                            }
                                        }
                                    }
                                }
                                return true;
                        }
                        // Other actions, such as ACTION_CANCEL, are not consumed.
                        return false;
                    }
                });
                playEntryAnimation();
            }
        } catch (Exception e) {
            e.getStackTrace();
        }
        // START_STICKY asks the system to recreate the service after a kill and call
        // onStartCommand again, possibly with a null intent.
        return Service.START_STICKY;
    }

    /**
     * Called through FloatButtonBinder by ChangeFloatService. It needs the overlay built first,
     * because prefs and buttonImage are set only in onStartCommand.
     */
    public void updateButtonImage() {
        if (prefs.getBoolean("dousatyuu", false) == true) {
            buttonImage.setImageResource(R.drawable.widgeton);
        } else {
            buttonImage.setImageResource(R.drawable.widgetoff);
        }
    }

    public void playEntryAnimation() {
        // The 1 ms delay posts the animation to the current thread's looper, so it runs after
        // onStartCommand has returned and the view is attached.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                YoYo.with(Techniques.BounceIn).duration(550).playOn(buttonLayout);
            }
        }, 1);
    }

    /**
     * Makes playExitAnimation one-shot: calls during the 400 ms ZoomOut are ignored, and stopSelf
     * runs once that time has passed.
     */
    boolean closing = false;

    public void playExitAnimation() {
        if (closing == false) {
            closing = true;
            YoYo.with(Techniques.ZoomOut).duration(400).playOn(buttonLayout);
            // The 400 ms delay matches the animation duration, so the service stops only after
            // ZoomOut finishes.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        stopSelf();

                    } catch (Exception E) {
                        E.getStackTrace();
                    }
                }
            }, 400);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleared before the window is removed. removeView throws if the view was never added, and
        // that exception is caught.
        running = false;
        try {
            windowManager.removeView(floatView);
        } catch (Exception e) {
            e.getStackTrace();
        }
        // If "dousatyuu" is still true, PrivacyService is started with phantom set to true. prefs
        // is assigned only in onStartCommand.
        if(prefs.getBoolean("dousatyuu", false)) {
            final Intent privacyIntent = new Intent(getApplicationContext(), PrivacyService.class);
            privacyIntent.putExtra("phantom", true);
            privacyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startService(privacyIntent);
        }
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning true sends later binds to onRebind, which does nothing.
        return true;
    }

    @Override
    public void onRebind(Intent intent) {
    }

    public FloatButtonService() {
    }

    /**
     * Set on the first hand-off and never cleared, so this instance starts NotifiPhantomService2
     * from onStartCommand at most once.
     */
    boolean phantomStarted = false;

    private final IBinder binder = new FloatButtonBinder();

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public class FloatButtonBinder extends Binder {
        /**
         * ChangeFloatService casts the binder from onBind to this class and calls this method to
         * reach the running instance.
         */
        FloatButtonService getService() {

            return FloatButtonService.this;
        }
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

    /**
     * Same check as isPrivacyServiceRunning, but for NotifiPhantomService2. onStartCommand uses it
     * before taking over the foreground notification.
     */
    private boolean isNotifiPhantomRunning() {
        try {
            ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                if ("jp.gartenia.android.privacypro.NotifiPhantomService2".equals(service.service.getClassName())) {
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
