package jp.gartenia.android.privacypro;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;

/** Jobs 10 to 12: the control notification and the services behind its buttons. */
@RunWith(RobolectricTestRunner.class)
public class NotificationTest {
    Application app;
    SharedPreferences prefs;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences("privacy", Context.MODE_PRIVATE);
        ShadowSettings.setCanDrawOverlays(true);
    }

    String nextService() {
        return shadowOf(app).getNextStartedService().getComponent().getClassName();
    }

    @Test
    public void controlNotificationShowsStateAndFourClickTargets() {
        prefs.edit().putInt("toumeido", 35).commit();
        Intent start = new Intent(app, NotifiService.class).putExtra("filter_on", true);
        NotifiService service = Robolectric.buildService(NotifiService.class, start).create().startCommand(0, 1).get();

        assertEquals(222, shadowOf(service).getLastForegroundNotificationId());
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals(R.layout.notification_layout, notification.contentView.getLayoutId());
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        View content = notification.contentView.apply(app, new FrameLayout(app));
        ImageView onOff = content.findViewById(R.id.img_view1);
        assertEquals(R.drawable.onoff_on, shadowOf(onOff.getDrawable()).getCreatedFromResId());
        assertEquals("35", ((TextView) content.findViewById(R.id.view5_text)).getText().toString());

        content.findViewById(R.id.view1).performClick();
        assertEquals(OnOffService.class.getName(), nextService());
        content.findViewById(R.id.view2).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        content.findViewById(R.id.view3).performClick();
        assertEquals(UpService.class.getName(), nextService());
        content.findViewById(R.id.view4).performClick();
        assertEquals(DownService.class.getName(), nextService());
    }

    @Test
    public void onOffButtonFlipsFilterAndReopensMainScreen() {
        prefs.edit().putBoolean("dousatyuu", false).commit();
        Robolectric.buildService(OnOffService.class).create().startCommand(0, 1);
        assertTrue(prefs.getBoolean("dousatyuu", false));
        Intent notifi = shadowOf(app).getNextStartedService();
        assertTrue(notifi.getBooleanExtra("filter_on", false));
        assertEquals(PrivacyService.class.getName(), nextService());
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        prefs.edit().putBoolean("main_activity_hyoujityuu", false).commit();
        Robolectric.buildService(OnOffService.class).create().startCommand(0, 1);
        assertFalse(prefs.getBoolean("dousatyuu", true));
        assertFalse(shadowOf(app).getNextStartedService().getBooleanExtra("filter_on", true));
        assertEquals(StopService.class.getName(), nextService());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void onOffButtonWithoutPermissionOpensOverlayPermission() {
        ShadowSettings.setCanDrawOverlays(false);
        Robolectric.buildService(OnOffService.class).create().startCommand(0, 1);

        assertEquals(OverlayPermission.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertFalse(prefs.contains("dousatyuu"));
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void upAndDownStepByFiveWithinTenToFifty() {
        prefs.edit().putBoolean("dousatyuu", true).putInt("toumeido", 30).commit();
        Robolectric.buildService(UpService.class).create().startCommand(0, 1);
        assertEquals(35, prefs.getInt("toumeido", 0));
        assertEquals(PrivacyService.class.getName(), nextService());
        assertTrue(shadowOf(app).getNextStartedService().getBooleanExtra("filter_on", false));
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        prefs.edit().putBoolean("dousatyuu", false).putBoolean("main_activity_hyoujityuu", false).commit();
        Robolectric.buildService(DownService.class).create().startCommand(0, 1);
        assertEquals(30, prefs.getInt("toumeido", 0));
        assertFalse(shadowOf(app).getNextStartedService().getBooleanExtra("filter_on", true));
        assertNull(shadowOf(app).getNextStartedService());
        assertNull(shadowOf(app).getNextStartedActivity());

        prefs.edit().putInt("toumeido", 48).commit();
        Robolectric.buildService(UpService.class).create().startCommand(0, 1);
        assertEquals(50, prefs.getInt("toumeido", 0));
        prefs.edit().putInt("toumeido", 12).commit();
        Robolectric.buildService(DownService.class).create().startCommand(0, 1);
        assertEquals(10, prefs.getInt("toumeido", 0));
    }
}
