/*
 * Builds PrivacyService with chosen pattern and toumeido values and checks the full-screen overlay
 * it attaches: its background drawable or colour, its alpha, and the services it starts. Starting
 * asks NotifiPhantomService to start and ChangeFloatService to refresh the floating button; the
 * phantom goes foreground with id 999 and starts the filter again, and that second start goes
 * foreground with the same id and stops the phantom. StopService reaches a running filter through
 * a bind, which the last test routes to a live instance.
 */
package jp.gartenia.android.privacypro;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.WindowManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The filter overlay, and the restart that StopService asks of it. */
public class PrivacyServiceTest extends AppTestBase {
    /**
     * Saves the filter as on with the given look, since the service reads these keys when it
     * starts.
     */
    PrivacyService start(int pattern, int toumeido) {
        prefs.edit().putBoolean("dousatyuu", true).putInt("pattern", pattern).putInt("toumeido", toumeido).commit();
        return Robolectric.buildService(PrivacyService.class).create().startCommand(0, 1).get();
    }

    @Test
    public void overlayShowsStoredPatternAndGoesForegroundThroughPhantomService() {
        PrivacyService service = start(8, 30);

        assertTrue(service.overlayView.isAttachedToWindow());
        assertEquals(WindowManager.LayoutParams.MATCH_PARENT, service.layoutParams.width);
        assertEquals(WindowManager.LayoutParams.MATCH_PARENT, service.layoutParams.height);
        // Pattern 8 is a repeating drawable; alpha 0.5 is toumeido 30 as 0.30 plus 0.2.
        assertEquals(R.drawable.background_repeat_8, shadowOf(service.backgroundLayout.getBackground()).getCreatedFromResId());
        assertEquals(0.5f, service.backgroundLayout.getAlpha(), 0.001f);
        assertNextService(NotifiPhantomService.class);
        assertNextService(ChangeFloatService.class);

        NotifiPhantomService phantom = Robolectric.buildService(NotifiPhantomService.class).create().startCommand(0, 1).get();
        assertEquals(999, shadowOf(phantom).getLastForegroundNotificationId());
        assertNextService(PrivacyService.class);

        markRunning(NotifiPhantomService.class);
        service.onStartCommand(new Intent(), 0, 2);
        assertEquals(999, shadowOf(service).getLastForegroundNotificationId());
        assertTrue(PrivacyService.isRunning());
        assertEquals(NotifiPhantomService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // onDestroy clears the static running flag that isRunning reads.
        service.onDestroy();
        assertFalse(PrivacyService.isRunning());
    }

    @Test
    public void plainColourPatternsAndAlphaBoost() {
        // Patterns 4, 18 and 19 give plain ColorDrawables instead of image drawables.
        assertEquals(0xffffffff, ((ColorDrawable) start(4, 20).backgroundLayout.getBackground()).getColor());
        assertEquals(0xffa9e2e9, ((ColorDrawable) start(18, 20).backgroundLayout.getBackground()).getColor());
        PrivacyService pink = start(19, 20);
        assertEquals(0xfff3b3ca, ((ColorDrawable) pink.backgroundLayout.getBackground()).getColor());
        // Pattern 19 gets no boost, so toumeido 20 gives 0.2, while pattern 1 gives 0.2 + 0.2 =
        // 0.4.
        assertEquals(0.2f, pink.backgroundLayout.getAlpha(), 0.001f);
        assertEquals(0.4f, start(1, 20).backgroundLayout.getAlpha(), 0.001f);
    }

    @Test
    public void overlayIsSeeThroughWhileFilterIsOff() {
        // With dousatyuu false the overlay is still attached, but its colour 0 is fully
        // transparent.
        prefs.edit().putBoolean("dousatyuu", false).commit();
        PrivacyService service = Robolectric.buildService(PrivacyService.class).create().startCommand(0, 1).get();

        assertTrue(service.overlayView.isAttachedToWindow());
        assertEquals(0, ((ColorDrawable) service.backgroundLayout.getBackground()).getColor());
    }

    @Test
    public void withoutPermissionToastsAndStops() {
        ShadowSettings.setCanDrawOverlays(false);
        PrivacyService service = start(1, 50);

        assertEquals(app.getString(R.string.te0), ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(service).isStoppedBySelf());
        // overlayView stays null because the service stops before building the overlay.
        assertNull(service.overlayView);
    }

    @Test
    public void stopServiceRestartsRunningFilter() {
        PrivacyService service = start(2, 50);
        // Clears the start's own requests so only what the stop and restart cause remains.
        shadowOf(app).clearStartedServices();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PrivacyService.class), service.onBind(null));
        // Listing PrivacyService as running lets StopService act on it through the bind.
        markRunning(PrivacyService.class);

        StopService stop = Robolectric.buildService(StopService.class).create().startCommand(0, 1).get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertTrue(shadowOf(stop).isStoppedBySelf());
        // Robolectric lists the bind first.
        assertNextService(PrivacyService.class);
        assertNextService(ChangeFloatService.class);

        // markRunning replaces the list, so PrivacyService no longer appears running; 500 ms later
        // a new start of it is recorded.
        markRunning(StopService.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertNextService(PrivacyService.class);
    }
}
