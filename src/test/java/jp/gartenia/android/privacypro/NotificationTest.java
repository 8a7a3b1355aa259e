/*
 * Starts NotifiService with a filter_on extra and inspects the foreground notification it posts,
 * inflating its RemoteViews to read their image and text and to click each target. The clicks
 * start OnOffService, MainActivity, UpService and DownService, and the later tests run those
 * services directly to check how they change dousatyuu and toumeido and what they start:
 * NotifiService with the new filter state, PrivacyService only while the filter is on, and
 * MainActivity unless main_activity_hyoujityuu is false.
 */
package jp.gartenia.android.privacypro;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowSettings;

/** The control notification and the services behind its buttons. */
public class NotificationTest extends AppTestBase {
    @Test
    public void controlNotificationShowsStateAndFourClickTargets() {
        // toumeido 35 is the number the notification's text must show.
        prefs.edit().putInt("toumeido", 35).commit();
        Intent start = new Intent(app, NotifiService.class).putExtra("filter_on", true);
        NotifiService service = Robolectric.buildService(NotifiService.class, start).create().startCommand(0, 1).get();

        assertEquals(222, shadowOf(service).getLastForegroundNotificationId());
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals(R.layout.notification_layout, notification.contentView.getLayoutId());
        // FLAG_ONGOING_EVENT keeps the notification from being swiped away.
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        // Applying into a FrameLayout parent builds real views, so the clicks below record the
        // starts their pending intents make.
        View content = notification.contentView.apply(app, new FrameLayout(app));
        ImageView onOff = content.findViewById(R.id.img_view1);
        assertEquals(R.drawable.onoff_on, shadowOf(onOff.getDrawable()).getCreatedFromResId());
        assertEquals("35", ((TextView) content.findViewById(R.id.view5_text)).getText().toString());

        content.findViewById(R.id.view1).performClick();
        assertNextService(OnOffService.class);
        content.findViewById(R.id.view2).performClick();
        assertNextActivity(MainActivity.class);
        content.findViewById(R.id.view3).performClick();
        assertNextService(UpService.class);
        content.findViewById(R.id.view4).performClick();
        assertNextService(DownService.class);
    }

    @Test
    public void onOffButtonFlipsFilterAndReopensMainScreen() {
        // main_activity_hyoujityuu is unset in this half and MainActivity still opens; only the
        // false set below suppresses it.
        prefs.edit().putBoolean("dousatyuu", false).commit();
        Robolectric.buildService(OnOffService.class).create().startCommand(0, 1);
        assertTrue(prefs.getBoolean("dousatyuu", false));
        assertTrue(assertNextService(NotifiService.class).getBooleanExtra("filter_on", false));
        assertNextService(PrivacyService.class);
        assertNextActivity(MainActivity.class);

        prefs.edit().putBoolean("main_activity_hyoujityuu", false).commit();
        Robolectric.buildService(OnOffService.class).create().startCommand(0, 1);
        assertFalse(prefs.getBoolean("dousatyuu", true));
        assertFalse(assertNextService(NotifiService.class).getBooleanExtra("filter_on", true));
        // Turning the filter off goes through StopService instead of starting PrivacyService.
        assertNextService(StopService.class);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void onOffButtonWithoutPermissionOpensOverlayPermission() {
        ShadowSettings.setCanDrawOverlays(false);
        Robolectric.buildService(OnOffService.class).create().startCommand(0, 1);

        assertNextActivity(OverlayPermission.class);
        // Without the permission nothing is written, no service starts, and the user is sent to
        // OverlayPermission.
        assertFalse(prefs.contains("dousatyuu"));
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void upAndDownStepByFiveWithinTenToFifty() {
        // Each step is 5: 30 rises to 35, then falls back to 30.
        prefs.edit().putBoolean("dousatyuu", true).putInt("toumeido", 30).commit();
        Robolectric.buildService(UpService.class).create().startCommand(0, 1);
        assertEquals(35, prefs.getInt("toumeido", 0));
        assertNextService(PrivacyService.class);
        assertTrue(assertNextService(NotifiService.class).getBooleanExtra("filter_on", false));
        assertNextActivity(MainActivity.class);

        // With the filter off and the main screen not shown, Down updates only the notification.
        prefs.edit().putBoolean("dousatyuu", false).putBoolean("main_activity_hyoujityuu", false).commit();
        Robolectric.buildService(DownService.class).create().startCommand(0, 1);
        assertEquals(30, prefs.getInt("toumeido", 0));
        assertFalse(assertNextService(NotifiService.class).getBooleanExtra("filter_on", true));
        assertNull(shadowOf(app).getNextStartedService());
        assertNull(shadowOf(app).getNextStartedActivity());

        // Steps clamp at the ends: 48 + 5 stops at 50, and 12 - 5 stops at 10.
        prefs.edit().putInt("toumeido", 48).commit();
        Robolectric.buildService(UpService.class).create().startCommand(0, 1);
        assertEquals(50, prefs.getInt("toumeido", 0));
        prefs.edit().putInt("toumeido", 12).commit();
        Robolectric.buildService(DownService.class).create().startCommand(0, 1);
        assertEquals(10, prefs.getInt("toumeido", 0));
    }
}
