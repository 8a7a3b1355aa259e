package jp.gartenia.android.privacypro;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

/** Jobs 13 to 17: the one-tap toggle, the permission and rating dialogs, and the starts after boot or update. */
@RunWith(RobolectricTestRunner.class)
public class EntryPointsTest {
    Application app;
    SharedPreferences prefs;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences("privacy", Context.MODE_PRIVATE);
        ShadowSettings.setCanDrawOverlays(true);
    }

    String nextActivity() {
        Intent next = shadowOf(app).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void oneTapToggleFlipsFilterAndFinishes() {
        prefs.edit().putBoolean("main_activity_hyoujityuu", false).commit();
        Activity activity = Robolectric.buildActivity(MainActivity2.class).create().get();
        assertTrue(activity.isFinishing());
        assertTrue(prefs.getBoolean("dousatyuu", false));
        assertEquals(PrivacyService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        prefs.edit().putBoolean("main_activity_hyoujityuu", true).commit();
        Robolectric.buildActivity(MainActivity2.class).create();
        assertFalse(prefs.getBoolean("dousatyuu", true));
        assertEquals(MainActivity.class.getName(), nextActivity());
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void oneTapToggleWithoutPermissionToastsAndFinishes() {
        ShadowSettings.setCanDrawOverlays(false);
        Activity activity = Robolectric.buildActivity(MainActivity2.class).create().get();

        assertTrue(activity.isFinishing());
        assertEquals(app.getString(R.string.te0), ShadowToast.getTextOfLatestToast());
        assertFalse(prefs.contains("dousatyuu"));
    }

    @Test
    public void overlayPermissionOpensSettingsAndReturnsToMainScreenOnceGranted() {
        ShadowSettings.setCanDrawOverlays(false);
        OverlayPermission activity = Robolectric.buildActivity(OverlayPermission.class).setup().get();

        activity.findViewById(R.id.dialog_button2).performClick();
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.getAction());
        assertEquals(Uri.parse("package:jp.gartenia.android.privacypro"), settings.getData());

        shadowOf(activity).receiveResult(settings, Activity.RESULT_CANCELED, null);
        assertTrue(activity.isFinishing());
        assertNull(nextActivity());

        OverlayPermission granted = Robolectric.buildActivity(OverlayPermission.class).setup().get();
        granted.findViewById(R.id.dialog_button2).performClick();
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(granted).receiveResult(shadowOf(app).getNextStartedActivity(), Activity.RESULT_OK, null);
        assertTrue(granted.isFinishing());
        assertEquals(MainActivity.class.getName(), nextActivity());
    }

    @Test
    public void ratingPromptStoresAnswerAndOpensMarket() {
        Review dismissed = Robolectric.buildActivity(Review.class).setup().get();
        dismissed.findViewById(R.id.button1).performClick();
        assertTrue(prefs.getBoolean("reviewzumi", false));
        assertTrue(dismissed.isFinishing());
        assertNull(nextActivity());

        prefs.edit().clear().commit();
        Review rated = Robolectric.buildActivity(Review.class).setup().get();
        rated.findViewById(R.id.button2).performClick();
        assertTrue(prefs.getBoolean("reviewzumi", false));
        Intent market = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals(Uri.parse("market://details?id=jp.gartenia.android.privacypro"), market.getData());
        assertTrue(rated.isFinishing());
    }

    @Test
    public void bootResetsFilterAndStartsNotificationAndButton() {
        prefs.edit().putBoolean("dousatyuu", true).commit();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(prefs.getBoolean("dousatyuu", true));
        // Robolectric hands back the latest start first.
        assertEquals(FromStartupUpdateActivity2.class.getName(), nextActivity());
        assertEquals(FromStartupUpdateActivity.class.getName(), nextActivity());

        assertTrue(Robolectric.buildActivity(FromStartupUpdateActivity.class).create().get().isFinishing());
        Intent notifi = shadowOf(app).getNextStartedService();
        assertEquals(NotifiService.class.getName(), notifi.getComponent().getClassName());
        assertFalse(notifi.getBooleanExtra("filter_on", true));
        assertTrue(Robolectric.buildActivity(FromStartupUpdateActivity2.class).create().get().isFinishing());
        assertEquals(FloatButtonService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void updateStartsOnlyWhatWasSavedOnAndOnlyOnItsAction() {
        prefs.edit().putBoolean("dousatyuu", true).commit();
        new UpdateBroadcastReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertTrue(prefs.getBoolean("dousatyuu", false));
        assertNull(nextActivity());

        app.sendBroadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(prefs.getBoolean("dousatyuu", true));
        // An unset notifi counts as off here, while an unset float_button counts as on.
        assertEquals(FromStartupUpdateActivity2.class.getName(), nextActivity());
        assertNull(nextActivity());

        prefs.edit().putBoolean("notifi", true).putBoolean("float_button", false).commit();
        app.sendBroadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(FromStartupUpdateActivity.class.getName(), nextActivity());
        assertNull(nextActivity());
    }
}
