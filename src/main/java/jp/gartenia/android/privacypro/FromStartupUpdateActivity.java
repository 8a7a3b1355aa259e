/*
 * Starts NotifiService with filter_on set to false, then finishes inside the same onCreate without
 * setting any content view.
 */
package jp.gartenia.android.privacypro;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class FromStartupUpdateActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            final Intent notifiIntent = new Intent(getApplicationContext(), NotifiService.class);
            notifiIntent.putExtra("filter_on", false);
            notifiIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startService(notifiIntent);
        } catch (Exception E) {
            E.getStackTrace();
        }
        finish();
    }

}
