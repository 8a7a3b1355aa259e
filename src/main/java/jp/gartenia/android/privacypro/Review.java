/*
 * Rating prompt with two buttons, both of which record "reviewzumi" as true in the "privacy"
 * preferences and close the screen. The second button also opens the app-store details page for
 * this package through a market: URI. The back key is swallowed, so the buttons are the only way
 * out.
 */
package jp.gartenia.android.privacypro;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import com.gc.materialdesign.views.LayoutRipple;

public class Review extends FragmentActivity {

	SharedPreferences.Editor editor;
	LinearLayout firstLayout = null;
	LinearLayout secondLayout = null;
	LayoutRipple dismissButton = null;
	LayoutRipple rateButton = null;
	private SharedPreferences prefs = null;


	public Review () {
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
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.review);


			prefs = getSharedPreferences("privacy", MODE_MULTI_PROCESS);

			dismissButton = (LayoutRipple) findViewById(R.id.button1);
			rateButton = (LayoutRipple) findViewById(R.id.button2);
			firstLayout = (LinearLayout) findViewById(R.id.layout1);
			secondLayout = (LinearLayout) findViewById(R.id.layout2);
			dismissButton.setRippleSpeed(120);
			rateButton.setRippleSpeed(120);

			dismissButton.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {

					// apply() updates the in-memory preferences at once and writes to disk in the
					// background, so finishing right after still keeps the flag.
					editor = prefs.edit();
					editor.putBoolean("reviewzumi", true);
					editor.apply();

					finish();
				}});


			rateButton.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {

					editor = prefs.edit();
					editor.putBoolean("reviewzumi", true);
					editor.apply();

					// If no app handles the market: URI, startActivity throws; the catch swallows
					// it and the screen still closes with the flag already saved.
					try {
						Uri marketUri = Uri.parse("market://details?id=jp.gartenia.android.privacypro");
						Intent marketIntent = new Intent(Intent.ACTION_VIEW,marketUri);
						marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
						startActivity(marketIntent);} catch (Exception e) {
							e.getStackTrace();
						}



					finish();
				}});


		} catch (Exception e) {
			e.getStackTrace();
		}
	}


	@Override
	public void onDestroy(){
		super.onDestroy();

	}

	@Override
	public void onBackPressed() {
		// Returning without calling super ignores the back key.
		return;
	}

}
