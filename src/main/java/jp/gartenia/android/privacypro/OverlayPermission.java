/*
 * Dialog-style screen that sends the user to the system overlay-permission page for this package.
 * On return it opens MainActivity if the permission is now granted, or simply closes if not.
 */
package jp.gartenia.android.privacypro;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

public class OverlayPermission extends FragmentActivity {

	TextView permissionButton;

	public OverlayPermission () {
	}

	@Override
			
	public void onResume() {
		super.onResume();
	}



	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {
			// Must come before setContentView, which fixes the window features.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.dialog_overlay_permission);

			permissionButton = (TextView) findViewById(R.id.dialog_button2);

			permissionButton.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					
						Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
								Uri.parse("package:" + getPackageName()));
						// Request code 1 is the only one onActivityResult acts on.
						startActivityForResult(intent, 1);
					
				}
			});

		} catch (Exception e) {
			e.getStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// resultCode is ignored; whether the permission was granted is read from canDrawOverlays
		// instead. Below API 23 nothing happens and the dialog stays open.
		if (requestCode == 1) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				if (!Settings.canDrawOverlays(this)) {
					finish();
				} else {
					Intent mainIntent = new Intent(getApplicationContext(),MainActivity.class);
					mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
					startActivity(mainIntent);
					finish();
				}
			}
		}
	}
	
	
	@Override
    public void onDestroy(){
	    super.onDestroy();

    }
	

	
}
