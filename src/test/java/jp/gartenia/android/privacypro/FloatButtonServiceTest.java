/*
 * Builds FloatButtonService under Robolectric, drives its floating view with synthetic touch
 * sequences, then checks its layout position, its image, the keys it writes and what it starts.
 * Starting the button asks NotifiPhantomService2 to start; the phantom goes foreground and starts
 * the button again, and that second start goes foreground with the same notification id and stops
 * the phantom. Before starting ChangeFloatService or StopFloatService, tests route binds for the
 * button to the live instance and mark it running.
 */
package jp.gartenia.android.privacypro;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

/** The floating button, with ChangeFloatService and StopFloatService that act on it. */
public class FloatButtonServiceTest extends AppTestBase {
    /**
     * Clears the starts the button made on its own start, the NotifiPhantomService2 request among
     * them, so assertNextService sees only what a gesture caused.
     */
    FloatButtonService start() {
        FloatButtonService service = Robolectric.buildService(FloatButtonService.class).create().startCommand(0, 1).get();
        shadowOf(app).clearStartedServices();
        return service;
    }

    void swipe(FloatButtonService service, int dx, int dy) {
        // Down, move and up at 0, 10 and 20 ms from (100, 100); a zero offset makes it a plain
        // tap.
        service.floatView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
        service.floatView.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 100 + dx, 100 + dy, 0));
        service.floatView.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 100 + dx, 100 + dy, 0));
    }

    @Test
    public void buttonSitsAtStoredSpotAndTapTurnsFilterOn() {
        prefs.edit().putInt("params_x", 40).putInt("params_y", -20).commit();
        FloatButtonService service = start();

        assertTrue(service.floatView.isAttachedToWindow());
        assertEquals(40, service.layoutParams.x);
        assertEquals(-20, service.layoutParams.y);
        assertEquals(R.drawable.widgetoff, imageOf(service.buttonImage));

        // A 30-pixel move on each axis still counts as a tap: the filter turns on and params_x
        // stays 40, so a drag needs more than thirty.
        swipe(service, 30, -30);
        assertTrue(prefs.getBoolean("dousatyuu", false));
        assertEquals(R.drawable.widgeton, imageOf(service.buttonImage));
        assertNextService(PrivacyService.class);
        assertEquals(40, prefs.getInt("params_x", 0));
    }

    @Test
    public void dragOverThirtyPixelsMovesAndStoresTheSpot() {
        prefs.edit().putBoolean("dousatyuu", true).commit();
        FloatButtonService service = start();

        // dx 31 alone passes the threshold; the button lands at 31 from the unset origin of 0, dy
        // 5 is applied and stored too, and dousatyuu stays true because a drag toggles nothing.
        swipe(service, 31, 5);
        assertEquals(31, service.layoutParams.x);
        assertEquals(31, prefs.getInt("params_x", 0));
        assertEquals(5, prefs.getInt("params_y", 0));
        assertTrue(prefs.getBoolean("dousatyuu", false));
        assertEquals(R.drawable.widgeton, imageOf(service.buttonImage));
    }

    @Test
    public void tapWhileMainScreenIsInFrontHandsOverToIt() {
        prefs.edit().putBoolean("dousatyuu", true).putBoolean("main_activity_hyoujityuu", true).commit();
        FloatButtonService service = start();

        // With the main screen marked shown, a tap turns dousatyuu off and opens MainActivity
        // instead of starting a service, as MainActivity2 does.
        swipe(service, 0, 0);
        assertFalse(prefs.getBoolean("dousatyuu", true));
        assertNextActivity(MainActivity.class);
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void goesForegroundThroughPhantomService() {
        FloatButtonService service = Robolectric.buildService(FloatButtonService.class).create().startCommand(0, 1).get();
        assertNextService(NotifiPhantomService2.class);

        NotifiPhantomService2 phantom = Robolectric.buildService(NotifiPhantomService2.class).create().startCommand(0, 1).get();
        assertEquals(888, shadowOf(phantom).getLastForegroundNotificationId());
        assertNextService(FloatButtonService.class);

        // With the phantom listed as running, the second start goes foreground itself with the
        // phantom's id 888 and then stops the phantom.
        markRunning(NotifiPhantomService2.class);
        service.onStartCommand(new Intent(), 0, 2);
        assertEquals(888, shadowOf(service).getLastForegroundNotificationId());
        assertTrue(FloatButtonService.isRunning());
        assertEquals(NotifiPhantomService2.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void changeFloatServiceRefreshesTheImage() {
        FloatButtonService service = start();
        prefs.edit().putBoolean("dousatyuu", true).commit();
        // Routes bindService for the button to this live instance, so ChangeFloatService acts on
        // it.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, FloatButtonService.class), service.onBind(null));
        markRunning(FloatButtonService.class);

        ChangeFloatService change = Robolectric.buildService(ChangeFloatService.class).create().startCommand(0, 1).get();
        // Idling lets the posted bind connection run before the image is checked.
        shadowOf(Looper.getMainLooper()).idle();
        // dousatyuu was set after the button started, so widgeton shows the image was read from
        // preferences again.
        assertEquals(R.drawable.widgeton, imageOf(service.buttonImage));
        assertTrue(shadowOf(change).isStoppedBySelf());
    }

    @Test
    public void stopFloatServicePlaysExitAndStopsTheButton() {
        FloatButtonService service = start();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, FloatButtonService.class), service.onBind(null));
        markRunning(FloatButtonService.class);

        Robolectric.buildService(StopFloatService.class).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        // closing goes true as soon as the stop request arrives, but stopSelf waits for the exit
        // animation, which ends within the next 400 ms.
        assertTrue(service.closing);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
