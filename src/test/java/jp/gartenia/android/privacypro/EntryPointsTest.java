/*
 * Drives the ways into the app other than opening the main screen, and checks what each leaves in
 * preferences and in Robolectric's record of started activities and services. MainActivity2 flips
 * "dousatyuu" or hands over to MainActivity, OverlayPermission sends the user to the overlay
 * settings screen and reacts to its result, and Review stores "reviewzumi". The boot and
 * package-replaced broadcasts reset "dousatyuu" and start FromStartupUpdateActivity and
 * FromStartupUpdateActivity2, which then start NotifiService and FloatButtonService.
 */
package jp.gartenia.android.privacypro;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

/** The one-tap toggle, the permission and rating dialogs, and the starts after boot or update. */
public class EntryPointsTest extends AppTestBase {
    @Test
    public void oneTapToggleFlipsFilterAndFinishes() {
        // With the main screen not marked as shown, a one-tap launch turns the filter on, starts
        // PrivacyService itself and finishes.
        prefs.edit().putBoolean("main_activity_hyoujityuu", false).commit();
        Activity activity = Robolectric.buildActivity(MainActivity2.class).create().get();
        assertTrue(activity.isFinishing());
        assertTrue(prefs.getBoolean("dousatyuu", false));
        assertNextService(PrivacyService.class);

        // dousatyuu is still true from the first half, so this launch flips it off; with the main
        // screen marked shown it opens MainActivity and starts no service.
        prefs.edit().putBoolean("main_activity_hyoujityuu", true).commit();
        Robolectric.buildActivity(MainActivity2.class).create();
        assertFalse(prefs.getBoolean("dousatyuu", true));
        assertNextActivity(MainActivity.class);
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void oneTapToggleWithoutPermissionToastsAndFinishes() {
        ShadowSettings.setCanDrawOverlays(false);
        Activity activity = Robolectric.buildActivity(MainActivity2.class).create().get();

        assertTrue(activity.isFinishing());
        assertEquals(app.getString(R.string.te0), ShadowToast.getTextOfLatestToast());
        // The refused permission ends the activity before it touches preferences: dousatyuu is not
        // written, not even as false.
        assertFalse(prefs.contains("dousatyuu"));
    }

    @Test
    public void overlayPermissionOpensSettingsAndReturnsToMainScreenOnceGranted() {
        ShadowSettings.setCanDrawOverlays(false);
        OverlayPermission activity = Robolectric.buildActivity(OverlayPermission.class).setup().get();

        // dialog_button2 is the button that opens the system overlay-permission screen for this
        // package.
        activity.findViewById(R.id.dialog_button2).performClick();
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.getAction());
        assertEquals(Uri.parse("package:jp.gartenia.android.privacypro"), settings.getData());

        // The permission is still refused when the result comes back, so the dialog only finishes
        // and nothing else starts.
        shadowOf(activity).receiveResult(settings, Activity.RESULT_CANCELED, null);
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());

        OverlayPermission granted = Robolectric.buildActivity(OverlayPermission.class).setup().get();
        granted.findViewById(R.id.dialog_button2).performClick();
        // The permission is granted between the click and the result, as it would be while the
        // settings screen is open.
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(granted).receiveResult(shadowOf(app).getNextStartedActivity(), Activity.RESULT_OK, null);
        assertTrue(granted.isFinishing());
        assertNextActivity(MainActivity.class);
    }

    @Test
    public void ratingPromptStoresAnswerAndOpensMarket() {
        Review dismissed = Robolectric.buildActivity(Review.class).setup().get();
        // button1 opens nothing, yet it still stores reviewzumi, so the prompt counts as answered
        // either way.
        dismissed.findViewById(R.id.button1).performClick();
        assertTrue(prefs.getBoolean("reviewzumi", false));
        assertTrue(dismissed.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());

        // Clearing removes reviewzumi so the second half shows that button2 writes it too.
        prefs.edit().clear().commit();
        Review rated = Robolectric.buildActivity(Review.class).setup().get();
        rated.findViewById(R.id.button2).performClick();
        assertTrue(prefs.getBoolean("reviewzumi", false));
        Intent market = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        // The market URI carries the app's package name as its id.
        assertEquals(Uri.parse("market://details?id=jp.gartenia.android.privacypro"), market.getData());
        assertTrue(rated.isFinishing());
    }

    @Test
    public void bootResetsFilterAndStartsNotificationAndButton() {
        // Saved as on so the test can show the boot broadcast turns it off.
        prefs.edit().putBoolean("dousatyuu", true).commit();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(prefs.getBoolean("dousatyuu", true));
        // Robolectric hands back the latest start first.
        assertNextActivity(FromStartupUpdateActivity2.class);
        assertNextActivity(FromStartupUpdateActivity.class);

        // Each of these activities finishes in onCreate after starting its service; NotifiService
        // gets filter_on false, matching the reset flag.
        assertTrue(Robolectric.buildActivity(FromStartupUpdateActivity.class).create().get().isFinishing());
        Intent notifi = assertNextService(NotifiService.class);
        assertFalse(notifi.getBooleanExtra("filter_on", true));
        assertTrue(Robolectric.buildActivity(FromStartupUpdateActivity2.class).create().get().isFinishing());
        assertNextService(FloatButtonService.class);
    }

    @Test
    public void updateStartsOnlyWhatWasSavedOnAndOnlyOnItsAction() {
        prefs.edit().putBoolean("dousatyuu", true).commit();
        // Called directly with the boot action, this receiver leaves the flag true and starts
        // nothing.
        new UpdateBroadcastReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertTrue(prefs.getBoolean("dousatyuu", false));
        assertNull(shadowOf(app).getNextStartedActivity());

        app.sendBroadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(prefs.getBoolean("dousatyuu", true));
        // An unset notifi counts as off here, while an unset float_button counts as on.
        assertNextActivity(FromStartupUpdateActivity2.class);
        assertNull(shadowOf(app).getNextStartedActivity());

        // Reversing both keys reverses the outcome: only FromStartupUpdateActivity runs.
        prefs.edit().putBoolean("notifi", true).putBoolean("float_button", false).commit();
        app.sendBroadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));
        shadowOf(Looper.getMainLooper()).idle();
        assertNextActivity(FromStartupUpdateActivity.class);
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
