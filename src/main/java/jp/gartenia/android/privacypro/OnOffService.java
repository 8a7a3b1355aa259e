/*
 * Flips the filter on or off each time it is started, then stops itself. Without overlay
 * permission it only opens OverlayPermission. Otherwise it inverts the stored "dousatyuu" flag and
 * restarts NotifiService with the matching "filter_on" extra so the notification image follows. It
 * then starts PrivacyService when turning on or StopService when turning off, and opens
 * MainActivity when "main_activity_hyoujityuu" is true or absent.
 */
package jp.gartenia.android.privacypro;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;

public class OnOffService extends Service {


	private SharedPreferences prefs=null;
	/**
	 * Stays true below API 23, where the permission check is skipped.
	 */
	boolean overlayAllowed = true;

	public void checkOverlayPermission() {
		try {
			if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				if (!Settings.canDrawOverlays(this)) {
					overlayAllowed = false;

					Intent permissionIntent = new Intent(getApplicationContext(),OverlayPermission.class);
					permissionIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
					startActivity(permissionIntent);

				} else {
					overlayAllowed = true;
				}
			}
		} catch (Exception e) {
			e.getStackTrace();
		}
	}

	public int onStartCommand(Intent intent, int flags, int startId) {
		try {
			prefs = getSharedPreferences("privacy", MODE_MULTI_PROCESS);
			checkOverlayPermission();
			if (overlayAllowed) {
				// A missing key counts as on, so the very first tap writes false and takes the off
				// branch.
				if(prefs.getBoolean("dousatyuu",true)){

					SharedPreferences.Editor editor = prefs.edit();
					editor.putBoolean("dousatyuu", false);
					editor.apply();

					try{ 
						{

							Intent mServiceIntent = new Intent(getApplicationContext(), NotifiService.class);
							mServiceIntent.putExtra("filter_on",false);
							mServiceIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
							// A "filter_on" of false makes NotifiService redraw with the off
							// image.
							startService(mServiceIntent);
						}

					}catch (Exception e) {
						e.getStackTrace();
					}

					try {

						{
							Intent startIntent = new Intent(getApplicationContext(), StopService.class);
							startService(startIntent);

						}}
					catch (Exception e) {
						e.getStackTrace();
					}



				}else{

					SharedPreferences.Editor editor = prefs.edit();
					editor.putBoolean("dousatyuu", true);
					editor.apply();


					try{ 
						Intent mServiceIntent = new Intent(getApplicationContext(), NotifiService.class);
						mServiceIntent.putExtra("filter_on",true);
						mServiceIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
						startService(mServiceIntent);

					}catch (Exception e) {
						e.getStackTrace();
					}

					try {
						Intent startIntent = new Intent(getApplicationContext(), PrivacyService.class);
						startIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
						startService(startIntent);

					}    
					catch (Exception e) {
						e.getStackTrace();
					}



				}

				if(prefs.getBoolean("main_activity_hyoujityuu",true)){
					Intent mainIntent = new Intent(getApplicationContext(), MainActivity.class);
					mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
					startActivity(mainIntent);
				}
			}

		} catch (Exception e) {
			e.getStackTrace();
		}
		// Runs on every path, including the one that only launched the permission screen.
		stopSelf();

		// Not sticky: a recreated instance would run onStartCommand again and flip the state a
		// second time.
		return Service.START_NOT_STICKY;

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
	} 






	public IBinder onBind(Intent arg0) { 
		return null; 
	} 





}
