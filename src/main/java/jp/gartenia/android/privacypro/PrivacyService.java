/*
 * Puts a full-screen overlay window over other apps and lets touches and key input pass through
 * it. While "dousatyuu" is true it fills the window with the background picked by "pattern" and an
 * alpha derived from "toumeido". onStartCommand checks overlay permission first and, without it,
 * shows a toast and stops. With permission, each start may launch NotifiPhantomService or go
 * foreground, adds the window once per instance, and restyles it. onDestroy removes the window and
 * restarts the service while "dousatyuu" stays true.
 */
package jp.gartenia.android.privacypro;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

public class PrivacyService extends Service {


	private SharedPreferences prefs=null;
	/**
	 * Static, so it is shared by every instance; set only after showForegroundNotification has
	 * gone foreground, and cleared in onDestroy.
	 */
	static boolean running = false;
	View overlayView = null; 
	WindowManager windowManager = null;
	WindowManager.LayoutParams layoutParams = null;
	LayoutInflater inflater = null;
	float alpha = 0;
	boolean overlayAllowed = true;
	boolean phantom = false;
	/**
	 * Handed out by onBind so a client in the same process can reach this instance through
	 * getService.
	 */
	private final IBinder binder = new LocalBinder();
	LinearLayout backgroundLayout;
	String channelId = "my_channel_id_05";
	NotificationCompat.Builder notificationBuilder;
	String phantomChannelId = "my_channel_id_06";
	NotificationManager notificationManager;
	Intent lastIntent;
	PendingIntent pendingIntent;

	public class LocalBinder extends Binder {
		PrivacyService getService() {
			return PrivacyService.this;
		}
	}

	/**
	 * Goes foreground with a minimal-importance notification on its own channel, using id 999 so
	 * it does not replace NotifiService's 222.
	 */
	public void showForegroundNotification(){ 
		
		 notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE); 

		  if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
		        NotificationChannel channel = new NotificationChannel(
		            channelId, "Privacy filter",
		            NotificationManager.IMPORTANCE_MIN);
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
		lastIntent = null;
		pendingIntent = null;
		  } catch (Exception e) {
			  e.getStackTrace();
		  }
			


		notificationBuilder = new NotificationCompat.Builder(this, channelId);
		notificationBuilder.setSmallIcon(R.drawable.heart);

		notificationBuilder.setPriority(Notification.PRIORITY_MIN);
		notificationBuilder.setWhen(0L);
		startForeground(999,notificationBuilder.build());

		try {
			// Runs only after startForeground, so this service is already in the foreground when
			// NotifiPhantomService is told to stop.
			stopService(new Intent(this,NotifiPhantomService.class));
		} catch (Exception e) {
			e.getStackTrace();
		}
		
		running = true;
	}



	public static boolean isRunning() 
	{ 
		return running; 
	}

	public void checkOverlayPermission() {
		try {
			if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				// Below API 23 the check is skipped and overlayAllowed keeps its last value, true
				// by default.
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


	public int onStartCommand(Intent intent, int flags, int startId) { 

		prefs = getSharedPreferences("privacy", MODE_MULTI_PROCESS);

		checkOverlayPermission();

		if (overlayAllowed) {


			

			try {
				// On a sticky restart the intent is null and the call throws, so phantom keeps its
				// previous value (false in a fresh instance); notifiDelete below behaves the same
				// way.
				phantom = intent.getBooleanExtra("phantom", false);
			} catch (Exception e) {
				e.getStackTrace();
			}

			try {
				notifiDelete = intent.getBooleanExtra("notifi_delete", false);
			} catch (Exception e) {
				e.getStackTrace();
			}

			// With "notifi_delete" set, the service leaves the foreground and its notification is
			// removed, though the overlay stays.
			if(notifiDelete){
				stopForegroundNotification();
			}

			// Applies only when FloatButtonService is not running or the start carried "phantom",
			// and "notifi" is false or absent. The first such start in an instance launches
			// NotifiPhantomService, passing "phantom" along. A later one calls
			// showForegroundNotification, which stops it again, if NotifiPhantomService is then
			// listed. Example: two plain starts with no float button give first the phantom
			// service, then the id 999 notification.
			if((!isFloatButtonRunning()||phantom)&&!prefs.getBoolean("notifi",false)){
				if(!phantomStarted){
				phantomStarted = true;
				
				if(!phantom){
					try {
						startService(new Intent(this,NotifiPhantomService.class));
					} catch (Exception e) {
						e.getStackTrace();
					}

				}else{
					
					Intent serviceIntent = new Intent(getApplicationContext(), NotifiPhantomService.class);
					serviceIntent.putExtra("phantom",true);
					serviceIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
					startService(serviceIntent);


				}
					
			} else {
				if(isPhantomServiceRunning()){
					showForegroundNotification();
				}
				
				}

			}




			// A null inflater marks a fresh instance, so the window is built and added only once;
			// later starts go straight to the restyling below.
			if(inflater == null){
				


				inflater = LayoutInflater.from(this);





				// From API 26 apps must use TYPE_APPLICATION_OVERLAY. FLAG_TRANSLUCENT_STATUS
				// exists only from API 19, and the oldest branch omits it. In every branch the
				// not-touchable and not-focusable flags let taps and keys reach the apps
				// underneath.
				if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
					layoutParams = new WindowManager.LayoutParams(
							WindowManager.LayoutParams.MATCH_PARENT, 
							WindowManager.LayoutParams.MATCH_PARENT,
							WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
							
							WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
							| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
							| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE 
							| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,

							PixelFormat.TRANSLUCENT);
				} else if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
					layoutParams = new WindowManager.LayoutParams(
							WindowManager.LayoutParams.MATCH_PARENT,
							WindowManager.LayoutParams.MATCH_PARENT,
							WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY,
							WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
							| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
							| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE 
							| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
							
							PixelFormat.TRANSLUCENT);
				} else { 
					layoutParams = new WindowManager.LayoutParams(
							WindowManager.LayoutParams.MATCH_PARENT,
							WindowManager.LayoutParams.MATCH_PARENT,
							WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY,
							WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
							| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
							| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, 
							PixelFormat.TRANSLUCENT);
				}

				layoutParams.gravity =  Gravity.CENTER;

				windowManager = (WindowManager)getSystemService(WINDOW_SERVICE);

				overlayView = inflater.inflate(R.layout.privacy_service, null);
				windowManager.addView(overlayView, layoutParams);
				
				backgroundLayout = (LinearLayout) overlayView.findViewById(R.id.zentai);
				
				
				// With the filter off at creation the background is made fully transparent, so the
				// window is present but invisible.
				if(!prefs.getBoolean("dousatyuu",false)){
					backgroundLayout.setBackgroundColor(Color.parseColor("#00000000"));
				}
						
						
							try {
								Intent startIntent = new Intent(getApplicationContext(), ChangeFloatService.class);
								startService(startIntent);
							} catch (Exception e) {
								e.getStackTrace();
							}
							
			}
			
		

			// Runs on every start while the filter is on, so a changed pattern or level takes
			// effect by starting the service again.
			if(prefs.getBoolean("dousatyuu",false)){

			// Pattern values 1 to 24 each pick a drawable, except 4, 18 and 19, which pick a fixed
			// colour. Any other value leaves the background as it was, and a missing key counts as
			// 1.
			if(prefs.getInt("pattern",1)==1)backgroundLayout.setBackgroundResource(R.drawable.background_repeat_1);
			if(prefs.getInt("pattern",1)==2)backgroundLayout.setBackgroundResource(R.drawable.background_repeat_2);
			if(prefs.getInt("pattern",1)==3)backgroundLayout.setBackgroundResource(R.drawable.background_repeat_3);
			if(prefs.getInt("pattern",1)==4)backgroundLayout.setBackgroundColor(Color.parseColor("#ffffff"));
			if(prefs.getInt("pattern",1)==5)backgroundLayout.setBackgroundResource(R.drawable.background_repeat_5);
			if(prefs.getInt("pattern",1)==6)backgroundLayout.setBackgroundResource(R.drawable.background_repeat_6);
			if(prefs.getInt("pattern",1)==7)backgroundLayout.setBackgroundResource(R.drawable.background_repeat_7);
			if(prefs.getInt("pattern",1)==8)backgroundLayout.setBackgroundResource(R.drawable.background_repeat_8);
			if(prefs.getInt("pattern",1)==9)backgroundLayout.setBackgroundResource(R.drawable.background_repeat_9);
			if(prefs.getInt("pattern",1)==10)backgroundLayout.setBackgroundResource(R.drawable.background_repeat_10);


			if(prefs.getInt("pattern",1)==11)backgroundLayout.setBackgroundResource(R.drawable.background_repeat_11);
			if(prefs.getInt("pattern",1)==12)backgroundLayout.setBackgroundResource(R.drawable.background_repeat_12);
			if(prefs.getInt("pattern",1)==13)backgroundLayout.setBackgroundResource(R.drawable.background_repeat_13);
			if(prefs.getInt("pattern",1)==14)backgroundLayout.setBackgroundResource(R.drawable.background_repeat_14);
			if(prefs.getInt("pattern",1)==15)backgroundLayout.setBackgroundResource(R.drawable.background_repeat_15);
			if(prefs.getInt("pattern",1)==16)backgroundLayout.setBackgroundResource(R.drawable.background_repeat_16);
			if(prefs.getInt("pattern",1)==17)backgroundLayout.setBackgroundResource(R.drawable.background_repeat_17);
			if(prefs.getInt("pattern",1)==18)backgroundLayout.setBackgroundColor(Color.parseColor("#a9e2e9"));
			if(prefs.getInt("pattern",1)==19)backgroundLayout.setBackgroundColor(Color.parseColor("#f3b3ca"));
			if(prefs.getInt("pattern",1)==20)backgroundLayout.setBackgroundResource(R.drawable.background_repeat_20);
			if(prefs.getInt("pattern",1)==21)backgroundLayout.setBackgroundResource(R.drawable.background_repeat_21);
			if(prefs.getInt("pattern",1)==22)backgroundLayout.setBackgroundResource(R.drawable.background_repeat_22);
			if(prefs.getInt("pattern",1)==23)backgroundLayout.setBackgroundResource(R.drawable.background_repeat_23);
			if(prefs.getInt("pattern",1)==24)backgroundLayout.setBackgroundResource(R.drawable.background_repeat_24);

			// The int is cast before dividing so the result is fractional: 50 gives 0.5, and
			// patterns 1 and 8 add 0.2, giving 0.7.
			alpha = (float) prefs.getInt("toumeido",50) / 100;

			if(prefs.getInt("pattern",1)==1||prefs.getInt("pattern",1)==8)alpha = alpha + 0.2f;
			backgroundLayout.setAlpha(alpha);


		}
			

		} else {

			try {		
				Toast.makeText(getApplicationContext(), getString(R.string.te0), Toast.LENGTH_LONG).show();
			} catch (Exception e) {
				e.getStackTrace();
			}


			try {
				stopSelf();

			} catch (Exception e) {
				e.getStackTrace();
			}



		}
		

		return START_STICKY;
	}

	/**
	 * Leaves the foreground and removes its notification; the service and overlay keep running.
	 */
	public void stopForegroundNotification() {
		stopForeground(true);
        }
	
	/**
	 * Starts ChangeFloatService, schedules a check 500 ms later and stops this instance at once.
	 * The Handler binds to the calling thread's looper, so callers need a looper thread such as
	 * the main thread. When the check fires, it starts PrivacyService again if "dousatyuu" is true
	 * and none is listed as running.
	 */
	public void restartService(){
		
		try {		
			Intent startIntent = new Intent(getApplicationContext(), ChangeFloatService.class);
			startService(startIntent);
		} catch (Exception e) {
			e.getStackTrace();
		}
		
		new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
				if(prefs.getBoolean("dousatyuu",false)){
					if(!isServiceRunning()){
						try {
							Intent privacyIntent = new Intent(PrivacyService.this, PrivacyService.class);
							startService(privacyIntent);
						} catch (Exception e) {
							e.getStackTrace();
						}
					}}
            }
        }, 500);
		
		stopSelf();
	}
	
	
	

	public void onCreate() { 
		super.onCreate(); 

		// Set here as well, so onDestroy and the delayed check in restartService always have
		// preferences to read.
		prefs = getSharedPreferences("privacy", MODE_MULTI_PROCESS);

	} 


	public void onDestroy() { 
		super.onDestroy(); 

		running = false;

		try {
			// Wrapped in try because overlayView is null when the window was never added, as
			// happens without permission.
			windowManager.removeView(overlayView); 
		} catch (Exception e) {
			e.getStackTrace();
		}
		
		// While the filter is on, a destroyed instance starts a new one unless the system still
		// lists PrivacyService as running.
		if(prefs.getBoolean("dousatyuu",false)){
					if(!isServiceRunning()){
						try {
							Intent privacyIntent = new Intent(getApplicationContext(), PrivacyService.class);
							startService(privacyIntent);
						} catch (Exception e) {
							e.getStackTrace();
						}
			}
		}
		
		if(isFloatButtonRunning()){
			Intent mServiceIntent = new Intent(getApplicationContext(), FloatButtonService.class);
			mServiceIntent.putExtra("phantom",true);
			mServiceIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
			startService(mServiceIntent);
		}

	} 

	public IBinder onBind(Intent arg0) { 
		return binder;
	} 

	/**
	 * Returning true makes the system call onRebind when a client binds again after all had
	 * unbound.
	 */
	public boolean onUnbind(Intent arg0) { 
		return true; 
	}

	public void onRebind(Intent arg0) {}

	/**
	 * Each of the three running checks scans getRunningServices for one fully qualified class name
	 * and returns false on no match or any exception. Renaming or moving a class breaks its check.
	 */
	private boolean isServiceRunning() {
		try {
			ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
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
	
	private boolean isPhantomServiceRunning() {
		try {
		ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);

        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if ("jp.gartenia.android.privacypro.NotifiPhantomService".equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
		} catch (Exception e) {
			e.getStackTrace();
		}
		return false;
    }

	
	private boolean isFloatButtonRunning() {
		try {
		ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);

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

	/**
	 * Per instance, so only the first qualifying start of each instance launches
	 * NotifiPhantomService.
	 */
	boolean phantomStarted = false;
	boolean notifiDelete = false;
	
}
