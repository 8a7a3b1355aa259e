/*
 * Opens MainActivity under Robolectric with native graphics and checks what it writes to
 * preferences, which images its buttons show, and which services and activities each control
 * starts. Second taps are checked after markRunning or after setting the static running flags,
 * since the stop paths and the notifi_delete extras follow what those report. The pattern and
 * transparency pickers are DialogFragments tagged "dialog" that appear only after the main looper
 * idles. The settings panel's slide is checked by idling the main looper for set spans of time.
 */
package jp.gartenia.android.privacypro;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSettings;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/** The main screen, its toggles, its dialogs and its panel. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainScreenTest extends AppTestBase {
    /**
     * Drops the services started by setup, so tests see only what their taps start.
     */
    MainActivity open() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(app).clearStartedServices();
        return activity;
    }

    @Test
    public void mainScreenWritesDefaultsStartsServicesAndShowsToggles() throws Exception {
        // float_button saved as on is why setup starts FloatButtonService here.
        prefs.edit().putBoolean("float_button", true).commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        // None of these keys was set, so each value is what the screen writes on first open:
        // dousatyuu false, pattern 1, toumeido 10, unlock true, and main_activity_hyoujityuu true
        // to mark the screen as shown.
        assertFalse(prefs.getBoolean("dousatyuu", true));
        assertEquals(1, prefs.getInt("pattern", 0));
        assertEquals(10, prefs.getInt("toumeido", 0));
        assertTrue(prefs.getBoolean("main_activity_hyoujityuu", false));
        assertTrue(prefs.getBoolean("unlock", false));
        assertNextService(FloatButtonService.class);
        assertEquals(R.drawable.taptofilter, imageOf(activity.filterButton));
        assertEquals(R.drawable.statusbar_on, imageOf(activity.notifiButton));
        assertEquals(R.drawable.floatinwidget_on_tap, imageOf(activity.floatButton));
        // reviewtime is unset here, and no rating prompt opens.
        assertNull(shadowOf(app).getNextStartedActivity());

        // Once the panel is up, the screen is saved for the README's start command.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; GraphicsMode NATIVE is what lets draw
        // paint real pixels into it.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory the tests run in.
        File png = new File("target/main-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Main screen saved to " + png.getAbsolutePath());
    }

    @Test
    public void withoutPermissionOverlayPermissionOpensAndMainScreenFinishes() {
        ShadowSettings.setCanDrawOverlays(false);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertTrue(activity.isFinishing());
        assertNextActivity(OverlayPermission.class);
        // The permission check comes before any default is written: dousatyuu stays absent while
        // OverlayPermission opens and the screen finishes.
        assertFalse(prefs.contains("dousatyuu"));
    }

    @Test
    public void reviewPromptWaitsTwentyFourHours() {
        long now = System.currentTimeMillis();
        // 86,000,000 ms is 400,000 ms short of the 86,400,000 ms in 24 hours, so no prompt;
        // 86,500,000 below is 100,000 ms past it, so Review opens.
        prefs.edit().putLong("reviewtime", now - 86_000_000L).commit();
        Robolectric.buildActivity(MainActivity.class).setup();
        assertNull(shadowOf(app).getNextStartedActivity());

        prefs.edit().putLong("reviewtime", now - 86_500_000L).commit();
        Robolectric.buildActivity(MainActivity.class).setup();
        assertNextActivity(Review.class);

        // reviewtime is still overdue, so only reviewzumi keeps the prompt away.
        prefs.edit().putBoolean("reviewzumi", true).commit();
        Robolectric.buildActivity(MainActivity.class).setup();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void filterButtonTurnsFilterOnAndOff() {
        // notifi saved as on makes the filter toggle also update the notification.
        prefs.edit().putBoolean("notifi", true).commit();
        MainActivity activity = open();

        activity.filterButton.performClick();
        assertTrue(prefs.getBoolean("dousatyuu", false));
        assertEquals(R.drawable.taptounfilter, imageOf(activity.filterButton));
        // circleImage turns visible while the filter is on.
        assertEquals(View.VISIBLE, activity.circleImage.getVisibility());
        assertNextService(PrivacyService.class);
        assertTrue(assertNextService(NotifiService.class).getBooleanExtra("filter_on", false));

        // With PrivacyService listed as running, the second tap goes through StopService and tells
        // the notification the filter is off.
        markRunning(PrivacyService.class);
        activity.filterButton.performClick();
        assertFalse(prefs.getBoolean("dousatyuu", true));
        assertEquals(R.drawable.taptofilter, imageOf(activity.filterButton));
        assertNextService(StopService.class);
        Intent notifi = assertNextService(NotifiService.class);
        assertFalse(notifi.getBooleanExtra("filter_on", true));
    }

    @Test
    public void notificationButtonStartsAndStopsNotifiService() {
        prefs.edit().putBoolean("dousatyuu", true).commit();
        MainActivity activity = open();
        // With both static flags true, turning the notification on also restarts PrivacyService
        // and FloatButtonService with notifi_delete true.
        PrivacyService.running = true;
        FloatButtonService.running = true;

        activity.notifiButton.performClick();
        assertTrue(prefs.getBoolean("notifi", false));
        assertEquals(R.drawable.statusbar_on_tap, imageOf(activity.notifiButton));
        Intent notifi = assertNextService(NotifiService.class);
        assertTrue(notifi.getBooleanExtra("filter_on", false));
        assertTrue(assertNextService(PrivacyService.class).getBooleanExtra("notifi_delete", false));
        Intent floatButton = assertNextService(FloatButtonService.class);
        assertTrue(floatButton.getBooleanExtra("notifi_delete", false));

        activity.notifiButton.performClick();
        assertFalse(prefs.getBoolean("notifi", true));
        // Turning it off stops NotifiService instead of starting anything.
        assertEquals(NotifiService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void patternPickerChecksStoredPatternAndStoresTheTappedOne() {
        // Pattern 7 is stored so its check mark must be the one shown.
        prefs.edit().putBoolean("dousatyuu", true).putInt("pattern", 7).commit();
        MainActivity activity = open();

        activity.patternButton.performClick();
        // The dialog fragment's commit is asynchronous, so the looper is idled before looking it
        // up.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment picker = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog");
        assertTrue(picker instanceof MainActivity.PatternPickerDialog);
        View dialog = picker.getDialog().getWindow().getDecorView();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.filter7_check).getVisibility());
        assertEquals(View.INVISIBLE, dialog.findViewById(R.id.filter12_check).getVisibility());

        // Tapping pattern 12 stores it, moves the check mark, restarts PrivacyService and, once
        // the looper idles, removes the dialog.
        dialog.findViewById(R.id.filter12).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(12, prefs.getInt("pattern", 0));
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.filter12_check).getVisibility());
        assertEquals(View.INVISIBLE, dialog.findViewById(R.id.filter7_check).getVisibility());
        assertNextService(PrivacyService.class);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("dialog"));
    }

    @Test
    public void transparencySliderShowsAndStoresToumeido() {
        prefs.edit().putBoolean("dousatyuu", true).putBoolean("notifi", true).putInt("toumeido", 30).commit();
        MainActivity activity = open();

        activity.transparencyButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialogFragment = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog");
        View dialog = dialogFragment.getDialog().getWindow().getDecorView();
        SeekBar slider = dialog.findViewById(R.id.slider);
        TextView label = dialog.findViewById(R.id.slider_suuti);
        // Progress runs 10 below toumeido: 30 shows as progress 20, and setProgress(35) below
        // stores 45.
        assertEquals(20, slider.getProgress());
        assertEquals("30", label.getText().toString());
        // peek leaves the queue intact; opening the dialog starts nothing.
        assertNull(shadowOf(app).peekNextStartedService());

        // Each change restarts the filter at once, while the notification is updated only in
        // onStopTrackingTouch.
        slider.setProgress(35);
        assertEquals(45, prefs.getInt("toumeido", 0));
        assertEquals("45", label.getText().toString());
        assertNextService(PrivacyService.class);

        // The shadow returns the listener the dialog set, so the end of a drag can be invoked
        // directly.
        shadowOf(slider).getOnSeekBarChangeListener().onStopTrackingTouch(slider);
        Intent notifi = assertNextService(NotifiService.class);
        assertTrue(notifi.getBooleanExtra("filter_on", false));
    }

    @Test
    public void floatingButtonToggleStartsAndStopsFloatButtonService() {
        // float_button is unset, so the first tap turns the button on.
        MainActivity activity = open();

        activity.floatButton.performClick();
        assertTrue(prefs.getBoolean("float_button", false));
        assertEquals(R.drawable.floatinwidget_on_tap, imageOf(activity.floatButton));
        assertNextService(FloatButtonService.class);

        markRunning(FloatButtonService.class);
        activity.floatButton.performClick();
        assertFalse(prefs.getBoolean("float_button", true));
        // floatinwidget_on is the off image and floatinwidget_on_tap the on image, as the first
        // test also shows.
        assertEquals(R.drawable.floatinwidget_on, imageOf(activity.floatButton));
        assertNextService(StopFloatService.class);
    }

    @Test
    public void settingsPanelSlidesUpByAThirdAndBack() {
        MainActivity activity = open();
        // Negative because translationY grows downward: the panel rests a third of the screen
        // height above its start.
        int third = -(activity.getResources().getDisplayMetrics().heightPixels / 3);

        // At 1400 ms the panel has not moved; by 2100 ms it sits at the third.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1400));
        assertEquals(0f, activity.advanceLayout.getTranslationY(), 0f);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        assertEquals(third, activity.advanceLayout.getTranslationY(), 0f);

        // settingButton slides it back to 0 within 600 ms and clears advanceShown.
        activity.settingButton.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(0f, activity.advanceLayout.getTranslationY(), 0f);
        assertFalse(activity.advanceShown);
    }

    @Test
    public void closingSystemDialogsFinishesMainScreen() {
        MainActivity activity = open();

        // Idling delivers the broadcast to the screen's receiver, which finishes it.
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
