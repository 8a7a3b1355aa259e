/*
 * Keeps an ongoing foreground notification (id 222) whose custom layout starts OnOffService,
 * MainActivity, UpService or DownService when tapped. The layout also shows the stored "toumeido"
 * number and an on/off image picked by filterOn. onStartCommand opens the "privacy" preferences
 * and sets filterOn before calling showNotification, which reads both, so each start reposts the
 * notification with fresh values. On destruction it drops the notification and starts
 * PrivacyService or FloatButtonService, depending on the stored state.
 */
package jp.gartenia.android.privacypro;

import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

public class NotifiService extends Service {


	/**
	 * Stays null until onStartCommand; showNotification dereferences it, so an earlier call fails
	 * inside its own catch and posts nothing.
	 */
	private SharedPreferences prefs=null; 
	NotificationManager notificationManager;
	NotificationCompat.Builder notificationBuilder;
	RemoteViews remoteViews;
	/**
	 * Must be the same id for the channel created below and for the builder, so the notification
	 * is posted on the channel that was set up.
	 */
	String channelId = "my_channel_id_04";
	boolean filterOn = false;


	public void showNotification(){
		try {

			notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE); 

			// Channels exist only from API 26; creating one whose id already exists is allowed, so
			// this runs on every refresh.
			if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				NotificationChannel channel = new NotificationChannel(
						channelId, "Privacy filter",
						NotificationManager.IMPORTANCE_LOW);
				channel.setDescription("Privacy filter");
				channel.enableLights(false);
				channel.setLightColor(Color.RED);
				channel.setVibrationPattern(new long[]{0, 1000, 500, 1000});
				channel.enableVibration(false);
				channel.setShowBadge(false);
				notificationManager.createNotificationChannel(channel);
			}

			notificationBuilder = new NotificationCompat.Builder(this, channelId);
			notificationBuilder.setSmallIcon(R.drawable.heart);
			notificationBuilder.setWhen(0L);
			notificationBuilder.setOngoing(true);
			notificationBuilder.setAutoCancel(false);

		  		final Intent onoff = new Intent(getApplicationContext(), OnOffService.class);
			 	// All four PendingIntents use request code 0, but each wraps an Intent for a
			 	// different component, so they stay distinct instead of replacing one another.
			 	final PendingIntent onoffPending = PendingIntent.getService(this, 0,onoff, 0);
		
		 		Intent mainIntent = new Intent(getApplicationContext(), MainActivity.class); 
		 		final PendingIntent mainPending=PendingIntent.getActivity(this, 0, mainIntent, 0);


				 final Intent up = new Intent(getApplicationContext(), UpService.class);
				 final PendingIntent upPending = PendingIntent.getService(this, 0,up, 0);


				 final Intent down = new Intent(getApplicationContext(), DownService.class);
				 final PendingIntent downPending = PendingIntent.getService(this, 0, down, 0);

			 remoteViews = new RemoteViews(getPackageName(), R.layout.notification_layout);
			remoteViews.setOnClickPendingIntent(R.id.view1, onoffPending);
			remoteViews.setOnClickPendingIntent(R.id.view2, mainPending);

		remoteViews.setOnClickPendingIntent(R.id.view3, upPending);
		remoteViews.setOnClickPendingIntent(R.id.view4, downPending);
			// Shows the stored integer as text, or 50 when the key is absent.
			remoteViews.setTextViewText(R.id.view5_text, String.valueOf(prefs.getInt("toumeido", 50)));

			if(filterOn){
				remoteViews.setImageViewResource(R.id.img_view1, R.drawable.onoff_on);
			} else {
				remoteViews.setImageViewResource(R.id.img_view1, R.drawable.onoff_off);
			}

			notificationBuilder.setContent(remoteViews);
			notificationBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);                 
			// Reusing id 222 replaces the previous notification rather than adding a second one.
			startForeground(222, notificationBuilder.build());


		} catch (Exception e) {
			e.getStackTrace();
		}
	}

	public int onStartCommand(Intent intent, int flags, int startId) {
		try {
			// Reopened on every start so values written by other components are seen before the
			// notification is redrawn.
			prefs = getSharedPreferences("privacy", MODE_MULTI_PROCESS);

			try {
				// A sticky restart delivers a null intent to a new instance. The catch then takes
				// filterOn from the stored "dousatyuu".
				filterOn = intent.getBooleanExtra("filter_on", false);
			} catch (Exception e) {
				filterOn = prefs.getBoolean("dousatyuu", false);
				e.getStackTrace();
			}

			showNotification();

		} catch (Exception e) {
			e.getStackTrace();
		}

		return START_STICKY;

	}

	public void onCreate() { 
		super.onCreate(); 
	} 


	public void onDestroy() { 
		super.onDestroy(); 
		
		try {
			stopForeground(true);
		} catch (Exception e) {
			e.getStackTrace();
		}
		
		try {
			prefs = getSharedPreferences("privacy", MODE_MULTI_PROCESS);

			// When "dousatyuu" is true, PrivacyService is started with "phantom" set; otherwise
			// FloatButtonService gets the same extra, but only if it is already listed as running.
			if(prefs.getBoolean("dousatyuu",false)){

				Intent mServiceIntent = new Intent(getApplicationContext(), PrivacyService.class);
				mServiceIntent.putExtra("phantom",true);
				mServiceIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
				startService(mServiceIntent);

			} else if(isFloatButtonRunning()) {
				{
					Intent mServiceIntent = new Intent(getApplicationContext(), FloatButtonService.class);
					mServiceIntent.putExtra("phantom",true);
					mServiceIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
					startService(mServiceIntent);
				}

			}
		} catch (Exception e) {
			e.getStackTrace();
		}

	} 

	/**
	 * Scans the running-service list for the FloatButtonService class name; no match or any
	 * exception yields false. The name is a literal, so moving or renaming that class breaks the
	 * match.
	 */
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

	public IBinder onBind(Intent arg0) { 
		return null; 
	} 

}
