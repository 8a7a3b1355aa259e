/*
 * Gives each test a fresh Robolectric app: setUp fetches the application, opens the "privacy"
 * preferences the app code shares, grants the overlay permission and clears both services' static
 * running flags. The helpers read Robolectric's records: markRunning feeds ActivityManager's
 * running-service list, imageOf recovers the drawable resource an ImageView was built from, and
 * the assert helpers pop the next recorded start and check its target class.
 */
package jp.gartenia.android.privacypro;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;

import java.util.Collections;

/** Where each test starts: the app, its "privacy" preferences, and the overlay permission granted in Settings. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    Application app;
    SharedPreferences prefs;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences("privacy", Context.MODE_PRIVATE);
        // Granted by default, so a test that wants the refused path must turn it off before it
        // builds the component.
        ShadowSettings.setCanDrawOverlays(true);
        // The services' running flags are static, so they outlive the test that set them.
        PrivacyService.running = false;
        FloatButtonService.running = false;
    }

    /** Makes ActivityManager list this service, alone, as running. */
    void markRunning(Class<?> service) {
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = new ComponentName(app, service);
        // setServices replaces the whole list, so a second call drops the service marked before.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(info));
    }

    static int imageOf(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    /**
     * Pops the intent while checking it, so consecutive calls walk the recorded starts one at a
     * time.
     */
    Intent assertNextService(Class<?> expected) {
        Intent next = shadowOf(app).getNextStartedService();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return next;
    }

    Intent assertNextActivity(Class<?> expected) {
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return next;
    }
}
