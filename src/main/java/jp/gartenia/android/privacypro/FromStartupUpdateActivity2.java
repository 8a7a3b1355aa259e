/*
 * Starts FloatButtonService so the floating button appears, then finishes inside onCreate without
 * showing any content.
 */
package jp.gartenia.android.privacypro;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class FromStartupUpdateActivity2 extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            startService(new Intent(getApplicationContext(), FloatButtonService.class));
        } catch (Exception e) {
            e.getStackTrace();
        }
        finish();
    }
}
