/*
 * An activity that keeps the flags in the "privacy" SharedPreferences (dousatyuu, notifi,
 * float_button, pattern, toumeido) in step with requests it sends to PrivacyService, StopService,
 * NotifiService, FloatButtonService and StopFloatService. onCreate checks the overlay permission
 * first. It then seeds missing keys and sends start or stop requests chosen from the stored flags
 * and the running-service list, then calls setupViews to bind the buttons and schedule a slide of
 * the advance panel. Each toggle handler writes its flag before sending the matching service
 * intent, and onResume redraws icons and sends service requests again whenever the screen returns.
 * Two nested dialog fragments edit pattern and toumeido, and an inner broadcast receiver finishes
 * the activity on CLOSE_SYSTEM_DIALOGS. The static instance field gives the static running-service
 * checks their Context, so onCreate sets it before they can run.
 */
package jp.gartenia.android.privacypro;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.lang.reflect.Method;

/**
 * Extends FragmentActivity so the nested DialogFragment subclasses can be shown through
 * getSupportFragmentManager(). Its state lives in two places: view fields that setupViews rebinds
 * for each inflated layout, and the shared "privacy" preferences, which both dialogs also read and
 * write.
 */
public class MainActivity extends FragmentActivity {
    /**
     * Set to the activity at the start of onCreate; the static isPrivacyServiceRunning and
     * isFloatButtonServiceRunning read it to call getSystemService, so they must not run before
     * the first onCreate. Each newly created MainActivity overwrites it with itself.
     */
    static MainActivity instance;
    /**
     * The button fields are assigned in setupViews from the current layout and read by the click
     * handlers installed there; after onConfigurationChanged inflates a new layout, setupViews
     * reassigns them so the handlers act on the views now on screen.
     */
    ImageView filterButton;
    ImageView patternButton;
    ImageView transparencyButton;
    ImageView notifiButton;
    ImageView circleImage;
    ImageView settingButton;
    /**
     * Panel moved up and down by animating its translationY between 0 and slideOffset; where it
     * sits is tracked only through advanceShown, never read back from the view.
     */
    LinearLayout advanceLayout;
    /**
     * Registered in onCreate for CLOSE_SYSTEM_DIALOGS and unregistered in onDestroy, which then
     * resets it to null; the null check in onCreate keeps one instance from registering it twice.
     */
    SystemDialogReceiver closeReceiver = null;
    /**
     * Created in setupViews on the UI thread, so slideRunnable posted to it runs on the main
     * thread where the view animation starts. The settings, pattern and transparency handlers call
     * removeCallbacks on it to cancel a slide that has not fired yet.
     */
    private Handler handler;

    /**
     * False until the first setupViews call posts slideRunnable. Later calls, such as the one from
     * onConfigurationChanged, find it true and instead place the freshly inflated panel at the
     * position advanceShown records, without animation.
     */
    boolean slideScheduled = false;
    /**
     * Assigned in onCreate only after the overlay check passes. setupViews and the click handlers
     * dereference it without a guard, so setupViews must not run before onCreate has set it;
     * onStop and onResume wrap their use in try blocks, which absorbs the null left when the
     * overlay check finished the activity.
     */
    private SharedPreferences prefs = null;
    /**
     * True once the panel sits at slideOffset, false while it is at its layout position of 0. It
     * changes only after the 500 ms animation, through a delayed runnable, not when the animation
     * starts.
     */
    boolean advanceShown = false;
    /**
     * True for the 500 ms of a panel animation. The settings handler ignores taps while it is set,
     * and the pattern and transparency buttons do the same, so neither dialog opens mid-slide.
     */
    boolean advanceAnimating = false;
    /**
     * A negative third of the display height in pixels, computed in setupViews; a negative
     * translationY moves the panel upward. For a reported height of 1920 pixels: 1920 / 3 = 640,
     * times -1 gives -640.
     */
    int slideOffset = 0;
    /**
     * Slides the panel from 0 to slideOffset over 500 ms; it is posted once, 1500 ms after the
     * first setupViews call. It does not look at advanceShown, so it is the removeCallbacks in the
     * button handlers that keeps it from moving the panel after the user has already done so.
     */
    private final Runnable slideRunnable = new Runnable() {
        public void run() {
            advanceAnimating = true;
            // The explicit start value of 0 makes the slide begin from the layout position
            // regardless of the panel's current translation.
            ObjectAnimator sy = ObjectAnimator.ofFloat(advanceLayout, "translationY", 0, slideOffset);
            sy.setDuration(500);
            sy.start();
            // The flag update waits the same 500 ms as the animation, so advanceAnimating stays
            // true and advanceShown stays false until the slide has visually finished. Changing
            // one duration without the other would let taps through mid-animation or record the
            // wrong position.
            new Handler().postDelayed(new Runnable(){
                @Override
                public void run() {
                    advanceAnimating = false;
                    advanceShown = true;
                }
            }, 500);
        }
    };
    /**
     * Starts true and is cleared by checkOverlayPermission when the overlay permission is missing
     * on API 23 and later; onCreate reads it to skip layout, preference and service setup for an
     * activity that has already called finish().
     */
    boolean overlayAllowed = true;
    /**
     * display and screenSize are filled in setupViews; screenSize receives the full physical size,
     * and stays (0, 0) below API 13 or when the reflective lookup throws.
     */
    Display display;
    Point screenSize;

    /**
     * Binds the current layout's views, sets up the panel slide, syncs the toggle icons with the
     * stored flags and installs the click handlers of six buttons. It is called from onCreate
     * after prefs is assigned and again from onConfigurationChanged after a new layout is
     * inflated; each call replaces the handler and the view references, while advanceShown and
     * slideScheduled carry over between calls.
     */
    public void setupViews() {

        // The koumoku ids map in this order: 1 filter, 2 notifi, 3 pattern, 4 transparency, 5
        // float; the field order differs from the id numbering, so match by id when editing the
        // layout.
        filterButton = (ImageView) findViewById(R.id.koumoku1_img);
        notifiButton = (ImageView) findViewById(R.id.koumoku2_img);
        patternButton = (ImageView) findViewById(R.id.koumoku3_img);
        transparencyButton = (ImageView) findViewById(R.id.koumoku4_img);
        floatButton = (ImageView) findViewById(R.id.koumoku5_img);
        settingButton = (ImageView) findViewById(R.id.setting);
        advanceLayout = (LinearLayout) findViewById(R.id.advance);
        circleImage = (ImageView) findViewById(R.id.circle);
        // Display lookup, offset calculation and slide scheduling share one try block; if any of
        // them throws, the rest of the block is skipped but the icon sync and button handlers
        // below still run.
        try {
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            display = getWindowManager().getDefaultDisplay();
            screenSize = new Point(0, 0);
            // getRealSize, available from API 17, reports the full display size, which can be
            // larger than the size getMetrics reported above.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) { //newer devices
                display.getRealSize(screenSize);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) { // old devices
                // On API 13 to 16 the raw size comes from getRawWidth and getRawHeight, looked up
                // by name through reflection; if either lookup or call throws, screenSize keeps
                // (0, 0).
                try {
                    Method mGetRawW = Display.class.getMethod("getRawWidth");
                    Method mGetRawH = Display.class.getMethod("getRawHeight");

                    int realWidth = (Integer) mGetRawW.invoke(display);
                    int realHeight = (Integer) mGetRawH.invoke(display);
                    screenSize.set(realWidth, realHeight);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Uses metrics.heightPixels, not screenSize, so the offset follows the height
            // getMetrics reports. Integer division truncates before the sign flip: a height of
            // 1000 gives 1000 / 3 = 333, so the offset is -333.
            slideOffset = (metrics.heightPixels /3)*-1 ;

            // A new Handler on each call, bound to the calling thread's looper; setupViews runs on
            // the UI thread from lifecycle callbacks, so posts land there.
            try {
                handler = new Handler();
            } catch (Exception e) {
                e.getStackTrace();
            }
            // First call only: mark as scheduled and post the automatic slide 1500 ms out. The
            // flag is set before posting, so a later setupViews call cannot post a second copy.
            if (! slideScheduled) {
                slideScheduled = true;
                try {
                    handler.postDelayed(slideRunnable, 1500);
                } catch (Exception e) {
                    e.getStackTrace();
                }
            } else {
                // Later calls apply the recorded state instantly with a 0 ms animation, because a
                // newly inflated panel starts at translationY 0: when shown it jumps to
                // slideOffset, otherwise it ends at 0. slideOffset was just recomputed, so after a
                // rotation the panel moves by a third of the new height.
                if (advanceShown) {
                    ObjectAnimator sy = ObjectAnimator.ofFloat(advanceLayout, "translationY", 0, slideOffset);
                    sy.setDuration(0);
                    sy.start();
                } else {
                    ObjectAnimator sy = ObjectAnimator.ofFloat(advanceLayout, "translationY", slideOffset, 0);
                    sy.setDuration(0);
                    sy.start();
                }
            }

        } catch (Exception e) {
            e.getStackTrace();
        }
        // Toggles the panel. Canceling slideRunnable comes first and runs even during an
        // animation, so a tap within the first 1500 ms keeps the automatic slide from undoing the
        // user's choice.
        settingButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    handler.removeCallbacks(slideRunnable);
                } catch (Exception e) {
                    e.getStackTrace();
                }
                // Taps during a running animation are dropped, not queued, so advanceShown matches
                // where the panel ends up.
                if (! advanceAnimating) {
                    // Both ifs run in one click, yet only one can fire: the hide branch leaves
                    // advanceShown true until its delayed runnable runs 500 ms later, so the
                    // second check still sees true and skips. Starting shown, the panel hides;
                    // starting hidden, the first if skips and the show branch runs. Setting the
                    // flag immediately instead would make one tap hide and then re-show the panel.
                    if (advanceShown) {
                        // Hide: slideOffset back to 0 over 500 ms, the reverse of the automatic
                        // slide.
                        advanceAnimating = true;
                        ObjectAnimator sy = ObjectAnimator.ofFloat(advanceLayout, "translationY", slideOffset, 0);
                        sy.setDuration(500);
                        sy.start();
                        new Handler().postDelayed(new Runnable(){
                            @Override
                            public void run() {
                                advanceShown = false;
                                advanceAnimating = false;
                            }
                        }, 500);
                    }
                    if (! advanceShown) {
                        advanceAnimating = true;
                        // Show: 0 to slideOffset over 500 ms, the same motion slideRunnable
                        // performs.
                        ObjectAnimator sy = ObjectAnimator.ofFloat(advanceLayout, "translationY", 0, slideOffset);
                        sy.setDuration(500);
                        sy.start();
                        new Handler().postDelayed(new Runnable(){
                            @Override
                            public void run() {
                                advanceShown = true;
                                advanceAnimating = false;
                            }
                        }, 500);

                    }
                }
            }});



        // Icons are chosen from the stored flags, not from service state; with the seeded default
        // false, the filter button shows taptofilter, notifi shows statusbar_on and float shows
        // floatinwidget_on. These reads need prefs to be non-null.
        if (prefs.getBoolean("dousatyuu", false)) {
        filterButton.setImageResource(R.drawable.taptounfilter);
        }
        if (! prefs.getBoolean("dousatyuu", false)) {
            filterButton.setImageResource(R.drawable.taptofilter);
        }
        if (prefs.getBoolean("notifi", false)) {
            notifiButton.setImageResource(R.drawable.statusbar_on_tap);
        }
        if (! prefs.getBoolean("notifi", false)) {
            notifiButton.setImageResource(R.drawable.statusbar_on);
        }
        if (prefs.getBoolean("float_button", false)) {
            floatButton.setImageResource(R.drawable.floatinwidget_on_tap);
        }
        if (! prefs.getBoolean("float_button", false)) {
            floatButton.setImageResource(R.drawable.floatinwidget_on);
        }

        // Toggles dousatyuu. Both branches change the icon and write the flag before sending any
        // service request; apply() updates the in-memory preferences at once and writes the file
        // in the background, so later reads in this process already see the new value.
        filterButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                try {
                    if (prefs.getBoolean("dousatyuu", false)) {

                        filterButton.setImageResource(R.drawable.taptofilter);
                        SharedPreferences.Editor editor_c = prefs.edit();
                        editor_c.putBoolean("dousatyuu", false);
                        editor_c.apply();
                        try {
                            // Turning the flag off sends a start request to StopService;
                            // PrivacyService itself receives no intent in this branch.
                            startService( new Intent(getApplicationContext(), StopService.class));
                        } catch (Exception e) {
                            e.getStackTrace();
                        }
                        // NotifiService is refreshed only while notifi is on, with filter_on
                        // carrying the new filter state, false here; with notifi off it gets no
                        // intent.
                        if (prefs.getBoolean("notifi", false)) {
                            try {
                                Intent intent = new Intent(getApplicationContext(), NotifiService.class);
                                intent.putExtra("filter_on", false);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startService(intent);
                            } catch (Exception e) {
                                e.getStackTrace();
                            }
                        }

                    } else {
                        // A 500 ms animation on circleImage: it scales from 0.1x to 4x while alpha
                        // drops from 1 to 0. It ends VISIBLE but fully transparent, so the next
                        // tap replays it from the same start values.
                        circleImage.setVisibility(View.VISIBLE);
                        PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat ("scaleX", 0.1f, 4f);
                        PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat ("scaleY", 0.1f, 4f);
                        PropertyValuesHolder pvhA = PropertyValuesHolder.ofFloat ("alpha", 1f, 0f);
                        ObjectAnimator anim = ObjectAnimator.ofPropertyValuesHolder (circleImage,pvhX, pvhY, pvhA);
                        anim.setDuration(500);
                        anim.start();
                        filterButton.setImageResource(R.drawable.taptounfilter);
                        // dousatyuu becomes true before the service request is chosen; the choice
                        // below depends on the running-service list from isPrivacyServiceRunning,
                        // not on this flag.
                        SharedPreferences.Editor editor_c = prefs.edit();
                        editor_c.putBoolean("dousatyuu", true);
                        editor_c.apply();
                        if (isPrivacyServiceRunning()) {
                            try {
                                startService( new Intent(getApplicationContext(), StopService.class));
                            } catch (Exception e) {
                                e.getStackTrace();
                            }
                        } else {
                            try {
                                startService(new Intent(getApplicationContext(), PrivacyService.class));
                            } catch (Exception e) {
                                e.getStackTrace();
                            }
                        }
                        // The same NotifiService refresh as in the off branch, now with filter_on
                        // true.
                        if (prefs.getBoolean("notifi", false)) {
                            try {
                                Intent intent = new Intent(getApplicationContext(), NotifiService.class);
                                intent.putExtra("filter_on", true);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startService(intent);
                            } catch (Exception e) {
                                e.getStackTrace();
                            }
                        }

                    }
                } catch (Exception e) {
                    e.getStackTrace();
                }

            }});
        // Toggles notifi. Turning it off stops NotifiService directly; turning it on starts
        // NotifiService with filter_on taken from dousatyuu and then notifies whichever of
        // PrivacyService and FloatButtonService report running.
        notifiButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    if (prefs.getBoolean("notifi", false)) {
                        notifiButton.setImageResource(R.drawable.statusbar_on);
                        SharedPreferences.Editor editor_c = prefs.edit();
                        editor_c.putBoolean("notifi", false);
                        editor_c.apply();
                        try {
                            // stopService is called on NotifiService itself; no filter_on intent
                            // is sent when notifi turns off.
                            stopService( new Intent(getApplicationContext(), NotifiService.class));
                        } catch (Exception e) {
                            e.getStackTrace();
                        }
                    } else {
                        notifiButton.setImageResource(R.drawable.statusbar_on_tap);
                        SharedPreferences.Editor editor_c = prefs.edit();
                        editor_c.putBoolean("notifi", true);
                        editor_c.apply();
                        // filter_on mirrors the stored dousatyuu: false in this branch, true in
                        // the else branch.
                        if (! prefs.getBoolean("dousatyuu", false)) {
                            try {
                                Intent intent = new Intent(getApplicationContext(), NotifiService.class);
                                intent.putExtra("filter_on", false);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startService(intent);
                            } catch (Exception e) {
                                e.getStackTrace();
                            }
                        } else {
                            try {
                                Intent intent = new Intent(getApplicationContext(), NotifiService.class);
                                intent.putExtra("filter_on", true);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startService(intent);
                            } catch (Exception e) {
                                e.getStackTrace();
                            }
                        }
                        // These checks use the static isRunning() methods of PrivacyService and
                        // FloatButtonService, not this class's ActivityManager scans. Each service
                        // that reports running gets an intent with notifi_delete true; one that
                        // reports not running gets nothing, so this step never starts a stopped
                        // service.
                        if (PrivacyService.isRunning()) {
                            Intent svc = new Intent(getApplicationContext(), PrivacyService.class);
                            svc.putExtra("notifi_delete", true);
                            svc.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startService(svc);
                        }
                        if (FloatButtonService.isRunning()) {
                            Intent svc = new Intent(getApplicationContext(), FloatButtonService.class);
                            svc.putExtra("notifi_delete", true);
                            svc.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startService(svc);
                        }
                    }
                } catch (Exception e) {
                    e.getStackTrace();
                }

            }});
        // Opens the pattern dialog unless a panel animation is running, canceling the pending
        // automatic slide first so it cannot move the panel while the dialog is up.
        patternButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (! advanceAnimating) {
                    try {
                        handler.removeCallbacks(slideRunnable);
                    } catch (Exception e) {
                        e.getStackTrace();
                    }
                    try {
                        // A new fragment on each tap, shown with the tag "dialog", the same tag
                        // the transparency dialog uses.
                        PatternPickerDialog dialog = new PatternPickerDialog();
                        dialog.show(getSupportFragmentManager(), "dialog");

                    } catch (Exception e) {
                        e.getStackTrace();
                    }
                }
            }});
        // Same animation guard and slide cancel as the pattern button, opening TransparencyDialog
        // instead.
        transparencyButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (! advanceAnimating) {
                    try {
                        handler.removeCallbacks(slideRunnable);
                    } catch (Exception e) {
                        e.getStackTrace();
                    }
                    try {
                        TransparencyDialog dialog = new TransparencyDialog();
                        dialog.show(getSupportFragmentManager(), "dialog");
                    } catch (Exception e) {
                        e.getStackTrace();
                    }
                }

            }});
        // Toggles float_button. Unlike the filter toggle, each request is conditional on
        // isFloatButtonServiceRunning: turning off starts StopFloatService only while
        // FloatButtonService is listed as running, and turning on starts FloatButtonService only
        // while it is not.
        floatButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    if (prefs.getBoolean("float_button", false)) {
                        floatButton.setImageResource(R.drawable.floatinwidget_on);
                        SharedPreferences.Editor editor_c = prefs.edit();
                        editor_c.putBoolean("float_button", false);
                        editor_c.apply();
                        if (isFloatButtonServiceRunning()) {
                            try {
                                startService( new Intent(getApplicationContext(), StopFloatService.class));
                            } catch (Exception e) {
                                e.getStackTrace();
                            }
                        }
                    } else {
                        floatButton.setImageResource(R.drawable.floatinwidget_on_tap);
                        SharedPreferences.Editor editor_c = prefs.edit();
                        editor_c.putBoolean("float_button", true);
                        editor_c.apply();
                        if (! isFloatButtonServiceRunning()) {
                            try {
                                startService( new Intent(getApplicationContext(), FloatButtonService.class));
                            } catch (Exception e) {
                                e.getStackTrace();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.getStackTrace();
                }

            }});
    }

    /**
     * Declared apart from the other button fields but assigned and used in setupViews like them,
     * from koumoku5_img.
     */
    ImageView floatButton;
    /**
     * Android calls this for the configuration changes the activity declares it handles, keeping
     * the activity alive. Both orientations load activity_main2. setupViews has to follow
     * setContentView because the view fields still point at the detached old layout until it runs.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setContentView(R.layout.activity_main2);
        } else {
            setContentView(R.layout.activity_main2);
        }

        // slideScheduled is already true at this point, so this call snaps the new panel to the
        // recorded position instead of posting another slide.
        setupViews();
        // super runs after the views are rebuilt, so by then the new layout is already in place.
        super.onConfigurationChanged(newConfig);
    }

    /**
     * On API 23 and later Settings.canDrawOverlays decides: without the permission, overlayAllowed
     * becomes false, OverlayPermission is launched in a new task and this activity finishes. Below
     * API 23 nothing is checked and overlayAllowed keeps its initial true.
     */
    public void checkOverlayPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(this)) {

                overlayAllowed = false;
                final Intent permissionIntent = new Intent(getApplicationContext(), OverlayPermission.class);
                permissionIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(permissionIntent);
                // finish() does not end onCreate; the caller has to test overlayAllowed to skip
                // the rest of its setup.
                finish();
            } else {
                overlayAllowed = true;
            }
        }

    }
    /**
     * The order matters: instance first, since the running-service helpers need it; then the
     * receiver; then the overlay check; and only with permission the layout, preference seeding,
     * service sync, setupViews and the delayed launch at the end. Without permission the activity
     * is finishing and prefs stays null.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        // From here on, a CLOSE_SYSTEM_DIALOGS broadcast closes this screen through
        // SystemDialogReceiver.
        if (closeReceiver == null) {
            closeReceiver = new SystemDialogReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.intent.action.CLOSE_SYSTEM_DIALOGS");
            registerReceiver(closeReceiver, filter);
        }
        checkOverlayPermission();
        if (overlayAllowed) {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                setContentView(R.layout.activity_main2);
            } else {
                setContentView(R.layout.activity_main2);
            }
            // The "privacy" file is shared with both dialogs and opened with MODE_MULTI_PROCESS,
            // which makes getSharedPreferences reload it when another process has changed the
            // file.
            prefs = this.getSharedPreferences("privacy", MODE_MULTI_PROCESS);
            // Defaults are written only for missing keys, so values already stored survive each
            // launch; a fresh install gets dousatyuu, notifi and float_button false, pattern 1,
            // toumeido 10, main_activity_hyoujityuu true and reviewzumi false.
            SharedPreferences.Editor editor_c = prefs.edit();
            if (! prefs.contains("dousatyuu")) {
                editor_c.putBoolean("dousatyuu", false);
            }
            if (! prefs.contains("notifi")) {
                editor_c.putBoolean("notifi", false);
            }
            if (! prefs.contains("dousatyuu")) {
                editor_c.putBoolean("dousatyuu", false);
            }
            // pattern is a 1-based index matching the 24 items in PatternPickerDialog; the default
            // 1 selects the first.
            if (! prefs.contains("pattern")) {
                editor_c.putInt("pattern", 1);
            }
            // toumeido is stored as the number shown to the user; TransparencyDialog subtracts 10
            // for its slider, so this default of 10 puts the slider at progress 0 with a label of
            // 10.
            if (! prefs.contains("toumeido")) {
                editor_c.putInt("toumeido", 10);
            }

            if (! prefs.contains("float_button")) {
                editor_c.putBoolean("float_button", false);
            }
            if (! prefs.contains("main_activity_hyoujityuu")) {
                editor_c.putBoolean("main_activity_hyoujityuu", true);
            }
            if (! prefs.contains("reviewzumi")) {
                editor_c.putBoolean("reviewzumi", false);
            }
            // The first launch stores the current time in milliseconds; it is the base of the
            // 24-hour check at the end of onCreate.
            if (! prefs.contains("reviewtime")) {
                editor_c.putLong("reviewtime", System.currentTimeMillis());
            }
            // unlock is put true unconditionally here, which lets PatternPickerDialog install
            // handlers for items 5 to 24.
            editor_c.putBoolean("unlock", true);
            // One apply for all seeded keys; the reads below see these values at once because
            // apply updates the in-memory map before returning.
            editor_c.apply();
            // Start PrivacyService when the filter flag is on but ActivityManager does not list
            // the service as running.
            if (prefs.getBoolean("dousatyuu", false) && ! isPrivacyServiceRunning()) {
                try {
                    startService(new Intent(getApplicationContext(), PrivacyService.class));
                } catch (Exception e) {
                    e.getStackTrace();
                }
            }
            // StopService is started only when dousatyuu and notifi are both off and
            // PrivacyService is listed as running; with notifi on, a running PrivacyService is
            // left alone here.
            if (! prefs.getBoolean("dousatyuu", false) && ! prefs.getBoolean("notifi", false) && isPrivacyServiceRunning()) {
                try {
                    startService( new Intent(getApplicationContext(), StopService.class));
                } catch (Exception e) {
                    e.getStackTrace();
                }
            }
            // float_button gets the same two-way sync: start FloatButtonService when the flag is
            // on and the service is not listed.
            if (prefs.getBoolean("float_button", false) && ! isFloatButtonServiceRunning()) {
                try {
                    startService(new Intent(getApplicationContext(), FloatButtonService.class));
                } catch (Exception e) {
                    e.getStackTrace();
                }
            }
            // Flag off but service listed as running: stopService is called on FloatButtonService
            // directly, not through StopFloatService as the float toggle does.
            if (! prefs.getBoolean("float_button", false) && isFloatButtonServiceRunning()) {
                try {
                    stopService( new Intent(getApplicationContext(), FloatButtonService.class));
                } catch (Exception e) {
                    e.getStackTrace();
                }
            }

            // setupViews dereferences prefs, so it runs after seeding.
            setupViews();
            // Starts Review when reviewzumi is false and reviewtime is more than 86,400,000 ms, 24
            // hours, in the past. Example: reviewtime stamped at T on first launch; a creation at
            // T + 23 h skips it, one at T + 25 h starts the activity. This method updates neither
            // key, so the launch repeats on later creations while both stay unchanged.
            if ((! prefs.getBoolean("reviewzumi", false)) && prefs.getLong("reviewtime", 0) < (System.currentTimeMillis() - 86400000L)) {
                try {
                    Intent reviewIntent = new Intent(this, Review.class);
                    reviewIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(reviewIntent);
                } catch (Exception e) {
                    e.getStackTrace();
                }
            }
        }
    }
    /**
     * Scans ActivityManager.getRunningServices for PrivacyService by full class name and returns
     * false when the list lacks it or anything throws, including a null instance. Since API 26
     * that list holds only the caller's own services, which is enough here because only this app's
     * class names are compared.
     */
    private static boolean isPrivacyServiceRunning() {
        try {
            ActivityManager manager = (ActivityManager) instance.getSystemService(Context.ACTIVITY_SERVICE);
            for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                // The class name is a string literal, so moving or renaming PrivacyService means
                // editing it here; on a mismatch the loop never matches and the method returns
                // false.
                if ("jp.gartenia.android.privacypro.PrivacyService".equals(service.service.getClassName())) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.getStackTrace();
        }
        return false;
    }
    /**
     * The same scan as isPrivacyServiceRunning, matching FloatButtonService; its literal must
     * follow any rename or move of that class.
     */
    private static boolean isFloatButtonServiceRunning() {
        try {
            ActivityManager manager = (ActivityManager) instance.getSystemService(Context.ACTIVITY_SERVICE);
            for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                if ("jp.gartenia.android.privacypro.FloatButtonService".equals(service.service.getClassName())) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.getStackTrace();
        }
        return false;
    }
    /**
     * Pairs with the registration in onCreate; closeReceiver is reset only when unregisterReceiver
     * returns normally.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            unregisterReceiver(closeReceiver);
            closeReceiver = null;
        } catch (Exception e) {
            e.getStackTrace();
        }
    }
    /**
     * Marks main_activity_hyoujityuu false when the screen stops being visible; onResume sets it
     * back to true. The try also absorbs a null prefs after an early finish in onCreate.
     */
    @Override
    public void onStop() {
        super.onStop();
        try {
            SharedPreferences.Editor editor_c = prefs.edit();
            editor_c.putBoolean("main_activity_hyoujityuu", false);
            editor_c.apply();
        } catch (Exception e) {
            e.getStackTrace();
        }
    }
    /**
     * Runs after onCreate and on each return to the screen. It marks main_activity_hyoujityuu
     * true, redraws the filter and notifi icons from the stored flags while the float icon keeps
     * what setupViews set, then sends service requests. Each group sits in its own try, so an
     * exception in one does not skip the next.
     */
    @Override
    public void onResume() {
        super.onResume();
        try {
            SharedPreferences.Editor editor_c = prefs.edit();
            editor_c.putBoolean("main_activity_hyoujityuu", true);
            editor_c.apply();
        } catch (Exception e) {
            e.getStackTrace();
        }
        try {
        // setupViews already set these icons on a fresh launch; repeating it here picks up flags
        // changed while the screen was away.
        if (prefs.getBoolean("dousatyuu", false)) {
            filterButton.setImageResource(R.drawable.taptounfilter);
        }
        if (! prefs.getBoolean("dousatyuu", false)) {
            filterButton.setImageResource(R.drawable.taptofilter);
        }
        if (prefs.getBoolean("notifi", false)) {
            notifiButton.setImageResource(R.drawable.statusbar_on_tap);
        }
        if (! prefs.getBoolean("notifi", false)) {
            notifiButton.setImageResource(R.drawable.statusbar_on);
        }
        } catch (Exception e) {
            e.getStackTrace();
        }
        try {
            // PrivacyService gets a start request whenever ActivityManager does not list it,
            // whatever dousatyuu holds; the dousatyuu check comes in the last block.
            if (! isPrivacyServiceRunning()) {
                try {
                    startService(new Intent(getApplicationContext(), PrivacyService.class));
                } catch (Exception e) {
                    e.getStackTrace();
                }
            }
            // While notifi is on, NotifiService is refreshed with filter_on equal to dousatyuu, as
            // in the toggle handlers.
            if (prefs.getBoolean("notifi", false)) {
            if (prefs.getBoolean("dousatyuu", false)) {
                try {
                    Intent intent = new Intent(getApplicationContext(), NotifiService.class);
                    intent.putExtra("filter_on", true);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startService(intent);
                } catch (Exception e) {
                    e.getStackTrace();
                }
            } else {
                try {
                    Intent intent = new Intent(getApplicationContext(), NotifiService.class);
                    intent.putExtra("filter_on", false);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startService(intent);
                } catch (Exception e) {
                    e.getStackTrace();
                }
            }
        }

        } catch (Exception e) {
            e.getStackTrace();
        }
        try {
            // Last step: with dousatyuu off and PrivacyService listed as running, StopService is
            // started. The running check is made again here, after the start request above.
            if ( ! prefs.getBoolean("dousatyuu", false) && isPrivacyServiceRunning()) {
                try {
                    startService( new Intent(getApplicationContext(), StopService.class));
                } catch (Exception e) {
                    e.getStackTrace();
                }
            }

        } catch (Exception e) {
            e.getStackTrace();
        }
    }

    /**
     * Picks one of 24 patterns, stored as "pattern" 1 to 24. onCreateDialog builds a borderless
     * dialog, marks the stored choice and installs click handlers that store the picked number,
     * may send PrivacyService a start request, and close the dialog. Items 5 to 24 receive
     * handlers from this code only while unlock is true.
     */
    @SuppressLint("ValidFragment")
    public static class PatternPickerDialog extends DialogFragment {
        /**
         * Opened in onCreateDialog from the host activity; the same "privacy" file MainActivity
         * writes.
         */
        private SharedPreferences prefs;
        /**
         * The stored pattern, read once while the dialog is built; it decides only which check
         * mark starts visible.
         */
        int pattern = 1;
        ImageView patternCheck1;
        ImageView patternCheck2;
        ImageView patternCheck3;
        ImageView patternCheck4;
        ImageView patternCheck5;
        ImageView patternCheck6;
        ImageView patternCheck7;
        ImageView patternCheck8;
        ImageView patternCheck9;
        ImageView patternCheck10;
        ImageView patternCheck11;
        ImageView patternCheck12;
        ImageView patternCheck13;
        ImageView patternCheck14;
        ImageView patternCheck15;
        ImageView patternCheck16;
        ImageView patternCheck17;
        ImageView patternCheck18;
        ImageView patternCheck19;
        ImageView patternCheck20;
        ImageView patternCheck21;
        ImageView patternCheck22;
        ImageView patternCheck23;
        ImageView patternCheck24;

        /**
         * patternItemN is the tappable row for pattern N and patternCheckN, declared above, its
         * check mark; the numbers must line up with the filterN and filterN_check ids in
         * dialog3_2.
         */
        RelativeLayout patternItem1;
        RelativeLayout patternItem2;
        RelativeLayout patternItem3;
        RelativeLayout patternItem4;
        RelativeLayout patternItem5;
        RelativeLayout patternItem6;
        RelativeLayout patternItem7;
        RelativeLayout patternItem8;
        RelativeLayout patternItem9;
        RelativeLayout patternItem10;
        RelativeLayout patternItem11;
        RelativeLayout patternItem12;
        RelativeLayout patternItem13;
        RelativeLayout patternItem14;
        RelativeLayout patternItem15;
        RelativeLayout patternItem16;
        RelativeLayout patternItem17;
        RelativeLayout patternItem18;
        RelativeLayout patternItem19;
        RelativeLayout patternItem20;
        RelativeLayout patternItem21;
        RelativeLayout patternItem22;
        RelativeLayout patternItem23;
        RelativeLayout patternItem24;
        /**
         * False while onCreateDialog binds views and true once its handlers are installed.
         */
        boolean ready = false;

        /**
         * Builds a new Dialog each time the fragment asks for one, for example after the fragment
         * is recreated, so views and handlers are bound afresh on every call.
         */
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            Dialog dialog = new Dialog(getActivity());
            // requestFeature must come before setContentView; Android throws if a window feature
            // is requested after content has been added.
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
            dialog.setContentView(R.layout.dialog3_2);
            // A fully transparent background leaves only the layout's own drawing
            // visible around the dialog content.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // ready drops to false before the lookups, so it reads true only after this call has
            // finished binding.
            ready = false;
            patternItem1 = (RelativeLayout) dialog.findViewById(R.id.filter1);
            patternItem2 = (RelativeLayout) dialog.findViewById(R.id.filter2);
            patternItem3 = (RelativeLayout) dialog.findViewById(R.id.filter3);
            patternItem4 = (RelativeLayout) dialog.findViewById(R.id.filter4);
            patternItem5 = (RelativeLayout) dialog.findViewById(R.id.filter5);
            patternItem6 = (RelativeLayout) dialog.findViewById(R.id.filter6);
            patternItem7 = (RelativeLayout) dialog.findViewById(R.id.filter7);
            patternItem8 = (RelativeLayout) dialog.findViewById(R.id.filter8);
            patternItem9 = (RelativeLayout) dialog.findViewById(R.id.filter9);
            patternItem10 = (RelativeLayout) dialog.findViewById(R.id.filter10);
            patternItem11 = (RelativeLayout) dialog.findViewById(R.id.filter11);
            patternItem12 = (RelativeLayout) dialog.findViewById(R.id.filter12);
            patternItem13 = (RelativeLayout) dialog.findViewById(R.id.filter13);
            patternItem14 = (RelativeLayout) dialog.findViewById(R.id.filter14);
            patternItem15 = (RelativeLayout) dialog.findViewById(R.id.filter15);
            patternItem16 = (RelativeLayout) dialog.findViewById(R.id.filter16);
            patternItem17 = (RelativeLayout) dialog.findViewById(R.id.filter17);
            patternItem18 = (RelativeLayout) dialog.findViewById(R.id.filter18);
            patternItem19 = (RelativeLayout) dialog.findViewById(R.id.filter19);
            patternItem20 = (RelativeLayout) dialog.findViewById(R.id.filter20);
            patternItem21 = (RelativeLayout) dialog.findViewById(R.id.filter21);
            patternItem22 = (RelativeLayout) dialog.findViewById(R.id.filter22);
            patternItem23 = (RelativeLayout) dialog.findViewById(R.id.filter23);
            patternItem24 = (RelativeLayout) dialog.findViewById(R.id.filter24);
            patternCheck1 = (ImageView) dialog.findViewById(R.id.filter1_check);
            patternCheck2 = (ImageView) dialog.findViewById(R.id.filter2_check);
            patternCheck3 = (ImageView) dialog.findViewById(R.id.filter3_check);
            patternCheck4 = (ImageView) dialog.findViewById(R.id.filter4_check);
            patternCheck5 = (ImageView) dialog.findViewById(R.id.filter5_check);
            patternCheck6 = (ImageView) dialog.findViewById(R.id.filter6_check);
            patternCheck7 = (ImageView) dialog.findViewById(R.id.filter7_check);
            patternCheck8 = (ImageView) dialog.findViewById(R.id.filter8_check);
            patternCheck9 = (ImageView) dialog.findViewById(R.id.filter9_check);
            patternCheck10 = (ImageView) dialog.findViewById(R.id.filter10_check);
            patternCheck11 = (ImageView) dialog.findViewById(R.id.filter11_check);
            patternCheck12 = (ImageView) dialog.findViewById(R.id.filter12_check);
            patternCheck13 = (ImageView) dialog.findViewById(R.id.filter13_check);
            patternCheck14 = (ImageView) dialog.findViewById(R.id.filter14_check);
            patternCheck15 = (ImageView) dialog.findViewById(R.id.filter15_check);
            patternCheck16 = (ImageView) dialog.findViewById(R.id.filter16_check);
            patternCheck17 = (ImageView) dialog.findViewById(R.id.filter17_check);
            patternCheck18 = (ImageView) dialog.findViewById(R.id.filter18_check);
            patternCheck19 = (ImageView) dialog.findViewById(R.id.filter19_check);
            patternCheck20 = (ImageView) dialog.findViewById(R.id.filter20_check);
            patternCheck21 = (ImageView) dialog.findViewById(R.id.filter21_check);
            patternCheck22 = (ImageView) dialog.findViewById(R.id.filter22_check);
            patternCheck23 = (ImageView) dialog.findViewById(R.id.filter23_check);
            patternCheck24 = (ImageView) dialog.findViewById(R.id.filter24_check);

            // getActivity() is the host activity while the fragment is attached, which holds while
            // its dialog is being created.
            prefs = getActivity().getSharedPreferences("privacy", MODE_MULTI_PROCESS);
            pattern = prefs.getInt("pattern", 1);
            // Only the check for the stored number is made VISIBLE; the others keep the visibility
            // dialog3_2 gives them. A stored value outside 1 to 24 marks nothing.
            if (pattern == 1) {patternCheck1.setVisibility(View.VISIBLE);}
            if (pattern == 2) {patternCheck2.setVisibility(View.VISIBLE);}
            if (pattern == 3) {patternCheck3.setVisibility(View.VISIBLE);}
            if (pattern == 4) {patternCheck4.setVisibility(View.VISIBLE);}
            if (pattern == 5) {patternCheck5.setVisibility(View.VISIBLE);}
            if (pattern == 6) {patternCheck6.setVisibility(View.VISIBLE);}
            if (pattern == 7) {patternCheck7.setVisibility(View.VISIBLE);}
            if (pattern == 8) {patternCheck8.setVisibility(View.VISIBLE);}
            if (pattern == 9) {patternCheck9.setVisibility(View.VISIBLE);}
            if (pattern == 10) {patternCheck10.setVisibility(View.VISIBLE);}
            if (pattern == 11) {patternCheck11.setVisibility(View.VISIBLE);}
            if (pattern == 12) {patternCheck12.setVisibility(View.VISIBLE);}
            if (pattern == 13) {patternCheck13.setVisibility(View.VISIBLE);}
            if (pattern == 14) {patternCheck14.setVisibility(View.VISIBLE);}
            if (pattern == 15) {patternCheck15.setVisibility(View.VISIBLE);}
            if (pattern == 16) {patternCheck16.setVisibility(View.VISIBLE);}
            if (pattern == 17) {patternCheck17.setVisibility(View.VISIBLE);}
            if (pattern == 18) {patternCheck18.setVisibility(View.VISIBLE);}
            if (pattern == 19) {patternCheck19.setVisibility(View.VISIBLE);}
            if (pattern == 20) {patternCheck20.setVisibility(View.VISIBLE);}
            if (pattern == 21) {patternCheck21.setVisibility(View.VISIBLE);}
            if (pattern == 22) {patternCheck22.setVisibility(View.VISIBLE);}
            if (pattern == 23) {patternCheck23.setVisibility(View.VISIBLE);}
            if (pattern == 24) {patternCheck24.setVisibility(View.VISIBLE);}

            // Each item handler has the same shape: show its own check and hide the other 23,
            // store its number, send PrivacyService a start request only while dousatyuu is true,
            // then call dismiss().
            patternItem1.setOnClickListener(new View.OnClickListener() {
                // Item 1's body is repeated in all 24 handlers with only the number changed; a
                // change to that shared body has to be made in each of them.
                public void onClick(View v) {
                    patternCheck1.setVisibility(View.VISIBLE);
                    patternCheck2.setVisibility(View.INVISIBLE);
                    patternCheck3.setVisibility(View.INVISIBLE);
                    patternCheck4.setVisibility(View.INVISIBLE);
                    patternCheck5.setVisibility(View.INVISIBLE);
                    patternCheck6.setVisibility(View.INVISIBLE);
                    patternCheck7.setVisibility(View.INVISIBLE);
                    patternCheck8.setVisibility(View.INVISIBLE);
                    patternCheck9.setVisibility(View.INVISIBLE);
                    patternCheck10.setVisibility(View.INVISIBLE);
                    patternCheck11.setVisibility(View.INVISIBLE);
                    patternCheck12.setVisibility(View.INVISIBLE);
                    patternCheck13.setVisibility(View.INVISIBLE);
                    patternCheck14.setVisibility(View.INVISIBLE);
                    patternCheck15.setVisibility(View.INVISIBLE);
                    patternCheck16.setVisibility(View.INVISIBLE);
                    patternCheck17.setVisibility(View.INVISIBLE);
                    patternCheck18.setVisibility(View.INVISIBLE);
                    patternCheck19.setVisibility(View.INVISIBLE);
                    patternCheck20.setVisibility(View.INVISIBLE);
                    patternCheck21.setVisibility(View.INVISIBLE);
                    patternCheck22.setVisibility(View.INVISIBLE);
                    patternCheck23.setVisibility(View.INVISIBLE);
                    patternCheck24.setVisibility(View.INVISIBLE);
                    // apply() updates the in-memory preferences first, so pattern 1 is stored
                    // before the dousatyuu read and the PrivacyService request below.
                    SharedPreferences.Editor editor_c = prefs.edit();
                    editor_c.putInt("pattern", 1);
                    editor_c.apply();
                    try {
                        if (prefs.getBoolean("dousatyuu", false)) {
                            // getActivity() is called twice; if the fragment is no longer attached
                            // it returns null, and the resulting exception is caught below so
                            // dismiss() still runs.
                            getActivity().startService(new Intent(getActivity().getApplicationContext(), PrivacyService.class));
                        }
                    } catch (Exception e) {
                        e.getStackTrace();
                    }
                    // dismiss() closes the dialog right after the choice, so the check mark change
                    // is seen only briefly; the next opening rebuilds the marks from the stored
                    // number.
                    dismiss();
                }});
            patternItem2.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    patternCheck2.setVisibility(View.VISIBLE);
                    patternCheck1.setVisibility(View.INVISIBLE);
                    patternCheck3.setVisibility(View.INVISIBLE);
                    patternCheck4.setVisibility(View.INVISIBLE);
                    patternCheck5.setVisibility(View.INVISIBLE);
                    patternCheck6.setVisibility(View.INVISIBLE);
                    patternCheck7.setVisibility(View.INVISIBLE);
                    patternCheck8.setVisibility(View.INVISIBLE);
                    patternCheck9.setVisibility(View.INVISIBLE);
                    patternCheck10.setVisibility(View.INVISIBLE);
                    patternCheck11.setVisibility(View.INVISIBLE);
                    patternCheck12.setVisibility(View.INVISIBLE);
                    patternCheck13.setVisibility(View.INVISIBLE);
                    patternCheck14.setVisibility(View.INVISIBLE);
                    patternCheck15.setVisibility(View.INVISIBLE);
                    patternCheck16.setVisibility(View.INVISIBLE);
                    patternCheck17.setVisibility(View.INVISIBLE);
                    patternCheck18.setVisibility(View.INVISIBLE);
                    patternCheck19.setVisibility(View.INVISIBLE);
                    patternCheck20.setVisibility(View.INVISIBLE);
                    patternCheck21.setVisibility(View.INVISIBLE);
                    patternCheck22.setVisibility(View.INVISIBLE);
                    patternCheck23.setVisibility(View.INVISIBLE);
                    patternCheck24.setVisibility(View.INVISIBLE);
                    SharedPreferences.Editor editor_c = prefs.edit();
                    editor_c.putInt("pattern", 2);
                    editor_c.apply();
                    try {
                        if (prefs.getBoolean("dousatyuu", false)) {
                            getActivity().startService(new Intent(getActivity().getApplicationContext(), PrivacyService.class));
                        }
                    } catch (Exception e) {
                        e.getStackTrace();
                    }
                    dismiss();
                }});
            patternItem3.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    patternCheck3.setVisibility(View.VISIBLE);
                    patternCheck1.setVisibility(View.INVISIBLE);
                    patternCheck2.setVisibility(View.INVISIBLE);
                    patternCheck4.setVisibility(View.INVISIBLE);
                    patternCheck5.setVisibility(View.INVISIBLE);
                    patternCheck6.setVisibility(View.INVISIBLE);
                    patternCheck7.setVisibility(View.INVISIBLE);
                    patternCheck8.setVisibility(View.INVISIBLE);
                    patternCheck9.setVisibility(View.INVISIBLE);
                    patternCheck10.setVisibility(View.INVISIBLE);
                    patternCheck11.setVisibility(View.INVISIBLE);
                    patternCheck12.setVisibility(View.INVISIBLE);
                    patternCheck13.setVisibility(View.INVISIBLE);
                    patternCheck14.setVisibility(View.INVISIBLE);
                    patternCheck15.setVisibility(View.INVISIBLE);
                    patternCheck16.setVisibility(View.INVISIBLE);
                    patternCheck17.setVisibility(View.INVISIBLE);
                    patternCheck18.setVisibility(View.INVISIBLE);
                    patternCheck19.setVisibility(View.INVISIBLE);
                    patternCheck20.setVisibility(View.INVISIBLE);
                    patternCheck21.setVisibility(View.INVISIBLE);
                    patternCheck22.setVisibility(View.INVISIBLE);
                    patternCheck23.setVisibility(View.INVISIBLE);
                    patternCheck24.setVisibility(View.INVISIBLE);
                    SharedPreferences.Editor editor_c = prefs.edit();
                    editor_c.putInt("pattern", 3);
                    editor_c.apply();
                    try {
                        if (prefs.getBoolean("dousatyuu", false)) {
                            getActivity().startService(new Intent(getActivity().getApplicationContext(), PrivacyService.class));
                        }
                    } catch (Exception e) {
                        e.getStackTrace();
                    }
                    dismiss();
                }});
            patternItem4.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    patternCheck4.setVisibility(View.VISIBLE);
                    patternCheck1.setVisibility(View.INVISIBLE);
                    patternCheck2.setVisibility(View.INVISIBLE);
                    patternCheck3.setVisibility(View.INVISIBLE);
                    patternCheck5.setVisibility(View.INVISIBLE);
                    patternCheck6.setVisibility(View.INVISIBLE);
                    patternCheck7.setVisibility(View.INVISIBLE);
                    patternCheck8.setVisibility(View.INVISIBLE);
                    patternCheck9.setVisibility(View.INVISIBLE);
                    patternCheck10.setVisibility(View.INVISIBLE);
                    patternCheck11.setVisibility(View.INVISIBLE);
                    patternCheck12.setVisibility(View.INVISIBLE);
                    patternCheck13.setVisibility(View.INVISIBLE);
                    patternCheck14.setVisibility(View.INVISIBLE);
                    patternCheck15.setVisibility(View.INVISIBLE);
                    patternCheck16.setVisibility(View.INVISIBLE);
                    patternCheck17.setVisibility(View.INVISIBLE);
                    patternCheck18.setVisibility(View.INVISIBLE);
                    patternCheck19.setVisibility(View.INVISIBLE);
                    patternCheck20.setVisibility(View.INVISIBLE);
                    patternCheck21.setVisibility(View.INVISIBLE);
                    patternCheck22.setVisibility(View.INVISIBLE);
                    patternCheck23.setVisibility(View.INVISIBLE);
                    patternCheck24.setVisibility(View.INVISIBLE);
                    SharedPreferences.Editor editor_c = prefs.edit();
                    editor_c.putInt("pattern", 4);
                    editor_c.apply();
                    try {
                        if (prefs.getBoolean("dousatyuu", false)) {
                            getActivity().startService(new Intent(getActivity().getApplicationContext(), PrivacyService.class));
                        }
                    } catch (Exception e) {
                        e.getStackTrace();
                    }
                    dismiss();
                }});
            // unlock gates the handlers of items 5 to 24; MainActivity.onCreate puts unlock true
            // before setupViews gives the pattern button its handler. While unlock is false these
            // items can still show the stored check mark, but tapping them runs none of this code.
            if (prefs.getBoolean("unlock", false)) {
                patternItem5.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        patternCheck5.setVisibility(View.VISIBLE);
                        patternCheck1.setVisibility(View.INVISIBLE);
                        patternCheck2.setVisibility(View.INVISIBLE);
                        patternCheck3.setVisibility(View.INVISIBLE);
                        patternCheck4.setVisibility(View.INVISIBLE);
                        patternCheck6.setVisibility(View.INVISIBLE);
                        patternCheck7.setVisibility(View.INVISIBLE);
                        patternCheck8.setVisibility(View.INVISIBLE);
                        patternCheck9.setVisibility(View.INVISIBLE);
                        patternCheck10.setVisibility(View.INVISIBLE);
                        patternCheck11.setVisibility(View.INVISIBLE);
                        patternCheck12.setVisibility(View.INVISIBLE);
                        patternCheck13.setVisibility(View.INVISIBLE);
                        patternCheck14.setVisibility(View.INVISIBLE);
                        patternCheck15.setVisibility(View.INVISIBLE);
                        patternCheck16.setVisibility(View.INVISIBLE);
                        patternCheck17.setVisibility(View.INVISIBLE);
                        patternCheck18.setVisibility(View.INVISIBLE);
                        patternCheck19.setVisibility(View.INVISIBLE);
                        patternCheck20.setVisibility(View.INVISIBLE);
                        patternCheck21.setVisibility(View.INVISIBLE);
                        patternCheck22.setVisibility(View.INVISIBLE);
                        patternCheck23.setVisibility(View.INVISIBLE);
                        patternCheck24.setVisibility(View.INVISIBLE);
                        SharedPreferences.Editor editor_c = prefs.edit();
                        // Stores 5; like item 1, the preference write happens before the dousatyuu
                        // read so the new number is in place for the start request.
                        editor_c.putInt("pattern", 5);
                        editor_c.apply();
                        try {
                            if (prefs.getBoolean("dousatyuu", false)) {
                                getActivity().startService(new Intent(getActivity().getApplicationContext(), PrivacyService.class));
                            }
                        } catch (Exception e) {
                            e.getStackTrace();
                        }
                        dismiss();
                    }
                });
                patternItem6.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        patternCheck6.setVisibility(View.VISIBLE);
                        patternCheck1.setVisibility(View.INVISIBLE);
                        patternCheck2.setVisibility(View.INVISIBLE);
                        patternCheck3.setVisibility(View.INVISIBLE);
                        patternCheck4.setVisibility(View.INVISIBLE);
                        patternCheck5.setVisibility(View.INVISIBLE);
                        patternCheck7.setVisibility(View.INVISIBLE);
                        patternCheck8.setVisibility(View.INVISIBLE);
                        patternCheck9.setVisibility(View.INVISIBLE);
                        patternCheck10.setVisibility(View.INVISIBLE);
                        patternCheck11.setVisibility(View.INVISIBLE);
                        patternCheck12.setVisibility(View.INVISIBLE);
                        patternCheck13.setVisibility(View.INVISIBLE);
                        patternCheck14.setVisibility(View.INVISIBLE);
                        patternCheck15.setVisibility(View.INVISIBLE);
                        patternCheck16.setVisibility(View.INVISIBLE);
                        patternCheck17.setVisibility(View.INVISIBLE);
                        patternCheck18.setVisibility(View.INVISIBLE);
                        patternCheck19.setVisibility(View.INVISIBLE);
                        patternCheck20.setVisibility(View.INVISIBLE);
                        patternCheck21.setVisibility(View.INVISIBLE);
                        patternCheck22.setVisibility(View.INVISIBLE);
                        patternCheck23.setVisibility(View.INVISIBLE);
                        patternCheck24.setVisibility(View.INVISIBLE);
                        SharedPreferences.Editor editor_c = prefs.edit();
                        editor_c.putInt("pattern", 6);
                        editor_c.apply();
                        try {
                            if (prefs.getBoolean("dousatyuu", false)) {
                                getActivity().startService(new Intent(getActivity().getApplicationContext(), PrivacyService.class));
                            }
                        } catch (Exception e) {
                            e.getStackTrace();
                        }
                        dismiss();
                    }
                });
                patternItem7.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        patternCheck7.setVisibility(View.VISIBLE);
                        patternCheck1.setVisibility(View.INVISIBLE);
                        patternCheck2.setVisibility(View.INVISIBLE);
                        patternCheck3.setVisibility(View.INVISIBLE);
                        patternCheck4.setVisibility(View.INVISIBLE);
                        patternCheck5.setVisibility(View.INVISIBLE);
                        patternCheck6.setVisibility(View.INVISIBLE);
                        patternCheck8.setVisibility(View.INVISIBLE);
                        patternCheck9.setVisibility(View.INVISIBLE);
                        patternCheck10.setVisibility(View.INVISIBLE);
                        patternCheck11.setVisibility(View.INVISIBLE);
                        patternCheck12.setVisibility(View.INVISIBLE);
                        patternCheck13.setVisibility(View.INVISIBLE);
                        patternCheck14.setVisibility(View.INVISIBLE);
                        patternCheck15.setVisibility(View.INVISIBLE);
                        patternCheck16.setVisibility(View.INVISIBLE);
                        patternCheck17.setVisibility(View.INVISIBLE);
                        patternCheck18.setVisibility(View.INVISIBLE);
                        patternCheck19.setVisibility(View.INVISIBLE);
                        patternCheck20.setVisibility(View.INVISIBLE);
                        patternCheck21.setVisibility(View.INVISIBLE);
                        patternCheck22.setVisibility(View.INVISIBLE);
                        patternCheck23.setVisibility(View.INVISIBLE);
                        patternCheck24.setVisibility(View.INVISIBLE);
                        SharedPreferences.Editor editor_c = prefs.edit();
                        editor_c.putInt("pattern", 7);
                        editor_c.apply();
                        try {
                            if (prefs.getBoolean("dousatyuu", false)) {
                                getActivity().startService(new Intent(getActivity().getApplicationContext(), PrivacyService.class));
                            }
                        } catch (Exception e) {
                            e.getStackTrace();
                        }
                        dismiss();
                    }
                });
                patternItem8.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        patternCheck8.setVisibility(View.VISIBLE);
                        patternCheck1.setVisibility(View.INVISIBLE);
                        patternCheck2.setVisibility(View.INVISIBLE);
                        patternCheck3.setVisibility(View.INVISIBLE);
                        patternCheck4.setVisibility(View.INVISIBLE);
                        patternCheck5.setVisibility(View.INVISIBLE);
                        patternCheck6.setVisibility(View.INVISIBLE);
                        patternCheck7.setVisibility(View.INVISIBLE);
                        patternCheck9.setVisibility(View.INVISIBLE);
                        patternCheck10.setVisibility(View.INVISIBLE);
                        patternCheck11.setVisibility(View.INVISIBLE);
                        patternCheck12.setVisibility(View.INVISIBLE);
                        patternCheck13.setVisibility(View.INVISIBLE);
                        patternCheck14.setVisibility(View.INVISIBLE);
                        patternCheck15.setVisibility(View.INVISIBLE);
                        patternCheck16.setVisibility(View.INVISIBLE);
                        patternCheck17.setVisibility(View.INVISIBLE);
                        patternCheck18.setVisibility(View.INVISIBLE);
                        patternCheck19.setVisibility(View.INVISIBLE);
                        patternCheck20.setVisibility(View.INVISIBLE);
                        patternCheck21.setVisibility(View.INVISIBLE);
                        patternCheck22.setVisibility(View.INVISIBLE);
                        patternCheck23.setVisibility(View.INVISIBLE);
                        patternCheck24.setVisibility(View.INVISIBLE);
                        SharedPreferences.Editor editor_c = prefs.edit();
                        editor_c.putInt("pattern", 8);
                        editor_c.apply();
                        try {
                            if (prefs.getBoolean("dousatyuu", false)) {
                                getActivity().startService(new Intent(getActivity().getApplicationContext(), PrivacyService.class));
                            }
                        } catch (Exception e) {
                            e.getStackTrace();
                        }
                        dismiss();
                    }
                });
                patternItem9.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        patternCheck9.setVisibility(View.VISIBLE);
                        patternCheck1.setVisibility(View.INVISIBLE);
                        patternCheck2.setVisibility(View.INVISIBLE);
                        patternCheck3.setVisibility(View.INVISIBLE);
                        patternCheck4.setVisibility(View.INVISIBLE);
                        patternCheck5.setVisibility(View.INVISIBLE);
                        patternCheck6.setVisibility(View.INVISIBLE);
                        patternCheck7.setVisibility(View.INVISIBLE);
                        patternCheck8.setVisibility(View.INVISIBLE);
                        patternCheck10.setVisibility(View.INVISIBLE);
                        patternCheck11.setVisibility(View.INVISIBLE);
                        patternCheck12.setVisibility(View.INVISIBLE);
                        patternCheck13.setVisibility(View.INVISIBLE);
                        patternCheck14.setVisibility(View.INVISIBLE);
                        patternCheck15.setVisibility(View.INVISIBLE);
                        patternCheck16.setVisibility(View.INVISIBLE);
                        patternCheck17.setVisibility(View.INVISIBLE);
                        patternCheck18.setVisibility(View.INVISIBLE);
                        patternCheck19.setVisibility(View.INVISIBLE);
                        patternCheck20.setVisibility(View.INVISIBLE);
                        patternCheck21.setVisibility(View.INVISIBLE);
                        patternCheck22.setVisibility(View.INVISIBLE);
                        patternCheck23.setVisibility(View.INVISIBLE);
                        patternCheck24.setVisibility(View.INVISIBLE);
                        SharedPreferences.Editor editor_c = prefs.edit();
                        editor_c.putInt("pattern", 9);
                        editor_c.apply();
                        try {
                            if (prefs.getBoolean("dousatyuu", false)) {
                                getActivity().startService(new Intent(getActivity().getApplicationContext(), PrivacyService.class));
                            }
                        } catch (Exception e) {
                            e.getStackTrace();
                        }
                        dismiss();
                    }
                });
                patternItem10.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        patternCheck10.setVisibility(View.VISIBLE);
                        patternCheck1.setVisibility(View.INVISIBLE);
                        patternCheck2.setVisibility(View.INVISIBLE);
                        patternCheck3.setVisibility(View.INVISIBLE);
                        patternCheck4.setVisibility(View.INVISIBLE);
                        patternCheck5.setVisibility(View.INVISIBLE);
                        patternCheck6.setVisibility(View.INVISIBLE);
                        patternCheck7.setVisibility(View.INVISIBLE);
                        patternCheck8.setVisibility(View.INVISIBLE);
                        patternCheck9.setVisibility(View.INVISIBLE);
                        patternCheck11.setVisibility(View.INVISIBLE);
                        patternCheck12.setVisibility(View.INVISIBLE);
                        patternCheck13.setVisibility(View.INVISIBLE);
                        patternCheck14.setVisibility(View.INVISIBLE);
                        patternCheck15.setVisibility(View.INVISIBLE);
                        patternCheck16.setVisibility(View.INVISIBLE);
                        patternCheck17.setVisibility(View.INVISIBLE);
                        patternCheck18.setVisibility(View.INVISIBLE);
                        patternCheck19.setVisibility(View.INVISIBLE);
                        patternCheck20.setVisibility(View.INVISIBLE);
                        patternCheck21.setVisibility(View.INVISIBLE);
                        patternCheck22.setVisibility(View.INVISIBLE);
                        patternCheck23.setVisibility(View.INVISIBLE);
                        patternCheck24.setVisibility(View.INVISIBLE);
                        SharedPreferences.Editor editor_c = prefs.edit();
                        editor_c.putInt("pattern", 10);
                        editor_c.apply();
                        try {
                            if (prefs.getBoolean("dousatyuu", false)) {
                                getActivity().startService(new Intent(getActivity().getApplicationContext(), PrivacyService.class));
                            }
                        } catch (Exception e) {
                            e.getStackTrace();
                        }
                        dismiss();
                    }
                });
                patternItem11.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        patternCheck11.setVisibility(View.VISIBLE);
                        patternCheck1.setVisibility(View.INVISIBLE);
                        patternCheck2.setVisibility(View.INVISIBLE);
                        patternCheck3.setVisibility(View.INVISIBLE);
                        patternCheck4.setVisibility(View.INVISIBLE);
                        patternCheck5.setVisibility(View.INVISIBLE);
                        patternCheck6.setVisibility(View.INVISIBLE);
                        patternCheck7.setVisibility(View.INVISIBLE);
                        patternCheck8.setVisibility(View.INVISIBLE);
                        patternCheck9.setVisibility(View.INVISIBLE);
                        patternCheck10.setVisibility(View.INVISIBLE);
                        patternCheck12.setVisibility(View.INVISIBLE);
                        patternCheck13.setVisibility(View.INVISIBLE);
                        patternCheck14.setVisibility(View.INVISIBLE);
                        patternCheck15.setVisibility(View.INVISIBLE);
                        patternCheck16.setVisibility(View.INVISIBLE);
                        patternCheck17.setVisibility(View.INVISIBLE);
                        patternCheck18.setVisibility(View.INVISIBLE);
                        patternCheck19.setVisibility(View.INVISIBLE);
                        patternCheck20.setVisibility(View.INVISIBLE);
                        patternCheck21.setVisibility(View.INVISIBLE);
                        patternCheck22.setVisibility(View.INVISIBLE);
                        patternCheck23.setVisibility(View.INVISIBLE);
                        patternCheck24.setVisibility(View.INVISIBLE);
                        SharedPreferences.Editor editor_c = prefs.edit();
                        editor_c.putInt("pattern", 11);
                        editor_c.apply();
                        try {
                            if (prefs.getBoolean("dousatyuu", false)) {
                                getActivity().startService(new Intent(getActivity().getApplicationContext(), PrivacyService.class));
                            }
                        } catch (Exception e) {
                            e.getStackTrace();
                        }
                        dismiss();
                    }
                });
                patternItem12.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        patternCheck12.setVisibility(View.VISIBLE);
                        patternCheck1.setVisibility(View.INVISIBLE);
                        patternCheck2.setVisibility(View.INVISIBLE);
                        patternCheck3.setVisibility(View.INVISIBLE);
                        patternCheck4.setVisibility(View.INVISIBLE);
                        patternCheck5.setVisibility(View.INVISIBLE);
                        patternCheck6.setVisibility(View.INVISIBLE);
                        patternCheck7.setVisibility(View.INVISIBLE);
                        patternCheck8.setVisibility(View.INVISIBLE);
                        patternCheck9.setVisibility(View.INVISIBLE);
                        patternCheck10.setVisibility(View.INVISIBLE);
                        patternCheck11.setVisibility(View.INVISIBLE);
                        patternCheck13.setVisibility(View.INVISIBLE);
                        patternCheck14.setVisibility(View.INVISIBLE);
                        patternCheck15.setVisibility(View.INVISIBLE);
                        patternCheck16.setVisibility(View.INVISIBLE);
                        patternCheck17.setVisibility(View.INVISIBLE);
                        patternCheck18.setVisibility(View.INVISIBLE);
                        patternCheck19.setVisibility(View.INVISIBLE);
                        patternCheck20.setVisibility(View.INVISIBLE);
                        patternCheck21.setVisibility(View.INVISIBLE);
                        patternCheck22.setVisibility(View.INVISIBLE);
                        patternCheck23.setVisibility(View.INVISIBLE);
                        patternCheck24.setVisibility(View.INVISIBLE);
                        SharedPreferences.Editor editor_c = prefs.edit();
                        editor_c.putInt("pattern", 12);
                        editor_c.apply();
                        try {
                            if (prefs.getBoolean("dousatyuu", false)) {
                                getActivity().startService(new Intent(getActivity().getApplicationContext(), PrivacyService.class));
                            }
                        } catch (Exception e) {
                            e.getStackTrace();
                        }
                        dismiss();
                    }
                });
                patternItem13.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        patternCheck13.setVisibility(View.VISIBLE);
                        patternCheck1.setVisibility(View.INVISIBLE);
                        patternCheck2.setVisibility(View.INVISIBLE);
                        patternCheck3.setVisibility(View.INVISIBLE);
                        patternCheck4.setVisibility(View.INVISIBLE);
                        patternCheck5.setVisibility(View.INVISIBLE);
                        patternCheck6.setVisibility(View.INVISIBLE);
                        patternCheck7.setVisibility(View.INVISIBLE);
                        patternCheck8.setVisibility(View.INVISIBLE);
                        patternCheck9.setVisibility(View.INVISIBLE);
                        patternCheck10.setVisibility(View.INVISIBLE);
                        patternCheck11.setVisibility(View.INVISIBLE);
                        patternCheck12.setVisibility(View.INVISIBLE);
                        patternCheck14.setVisibility(View.INVISIBLE);
                        patternCheck15.setVisibility(View.INVISIBLE);
                        patternCheck16.setVisibility(View.INVISIBLE);
                        patternCheck17.setVisibility(View.INVISIBLE);
                        patternCheck18.setVisibility(View.INVISIBLE);
                        patternCheck19.setVisibility(View.INVISIBLE);
                        patternCheck20.setVisibility(View.INVISIBLE);
                        patternCheck21.setVisibility(View.INVISIBLE);
                        patternCheck22.setVisibility(View.INVISIBLE);
                        patternCheck23.setVisibility(View.INVISIBLE);
                        patternCheck24.setVisibility(View.INVISIBLE);
                        SharedPreferences.Editor editor_c = prefs.edit();
                        editor_c.putInt("pattern", 13);
                        editor_c.apply();
                        try {
                            if (prefs.getBoolean("dousatyuu", false)) {
                                getActivity().startService(new Intent(getActivity().getApplicationContext(), PrivacyService.class));
                            }
                        } catch (Exception e) {
                            e.getStackTrace();
                        }
                        dismiss();
                    }
                });
                patternItem14.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        patternCheck14.setVisibility(View.VISIBLE);
                        patternCheck1.setVisibility(View.INVISIBLE);
                        patternCheck2.setVisibility(View.INVISIBLE);
                        patternCheck3.setVisibility(View.INVISIBLE);
                        patternCheck4.setVisibility(View.INVISIBLE);
                        patternCheck5.setVisibility(View.INVISIBLE);
                        patternCheck6.setVisibility(View.INVISIBLE);
                        patternCheck7.setVisibility(View.INVISIBLE);
                        patternCheck8.setVisibility(View.INVISIBLE);
                        patternCheck9.setVisibility(View.INVISIBLE);
                        patternCheck10.setVisibility(View.INVISIBLE);
                        patternCheck11.setVisibility(View.INVISIBLE);
                        patternCheck12.setVisibility(View.INVISIBLE);
                        patternCheck13.setVisibility(View.INVISIBLE);
                        patternCheck15.setVisibility(View.INVISIBLE);
                        patternCheck16.setVisibility(View.INVISIBLE);
                        patternCheck17.setVisibility(View.INVISIBLE);
                        patternCheck18.setVisibility(View.INVISIBLE);
                        patternCheck19.setVisibility(View.INVISIBLE);
                        patternCheck20.setVisibility(View.INVISIBLE);
                        patternCheck21.setVisibility(View.INVISIBLE);
                        patternCheck22.setVisibility(View.INVISIBLE);
                        patternCheck23.setVisibility(View.INVISIBLE);
                        patternCheck24.setVisibility(View.INVISIBLE);
                        SharedPreferences.Editor editor_c = prefs.edit();
                        editor_c.putInt("pattern", 14);
                        editor_c.apply();
                        try {
                            if (prefs.getBoolean("dousatyuu", false)) {
                                getActivity().startService(new Intent(getActivity().getApplicationContext(), PrivacyService.class));
                            }
                        } catch (Exception e) {
                            e.getStackTrace();
                        }
                        dismiss();
                    }
                });
                patternItem15.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        patternCheck15.setVisibility(View.VISIBLE);
                        patternCheck1.setVisibility(View.INVISIBLE);
                        patternCheck2.setVisibility(View.INVISIBLE);
                        patternCheck3.setVisibility(View.INVISIBLE);
                        patternCheck4.setVisibility(View.INVISIBLE);
                        patternCheck5.setVisibility(View.INVISIBLE);
                        patternCheck6.setVisibility(View.INVISIBLE);
                        patternCheck7.setVisibility(View.INVISIBLE);
                        patternCheck8.setVisibility(View.INVISIBLE);
                        patternCheck9.setVisibility(View.INVISIBLE);
                        patternCheck10.setVisibility(View.INVISIBLE);
                        patternCheck11.setVisibility(View.INVISIBLE);
                        patternCheck12.setVisibility(View.INVISIBLE);
                        patternCheck13.setVisibility(View.INVISIBLE);
                        patternCheck14.setVisibility(View.INVISIBLE);
                        patternCheck16.setVisibility(View.INVISIBLE);
                        patternCheck17.setVisibility(View.INVISIBLE);
                        patternCheck18.setVisibility(View.INVISIBLE);
                        patternCheck19.setVisibility(View.INVISIBLE);
                        patternCheck20.setVisibility(View.INVISIBLE);
                        patternCheck21.setVisibility(View.INVISIBLE);
                        patternCheck22.setVisibility(View.INVISIBLE);
                        patternCheck23.setVisibility(View.INVISIBLE);
                        patternCheck24.setVisibility(View.INVISIBLE);
                        SharedPreferences.Editor editor_c = prefs.edit();
                        editor_c.putInt("pattern", 15);
                        editor_c.apply();
                        try {
                            if (prefs.getBoolean("dousatyuu", false)) {
                                getActivity().startService(new Intent(getActivity().getApplicationContext(), PrivacyService.class));
                            }
                        } catch (Exception e) {
                            e.getStackTrace();
                        }
                        dismiss();
                    }
                });
                patternItem16.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        patternCheck16.setVisibility(View.VISIBLE);
                        patternCheck1.setVisibility(View.INVISIBLE);
                        patternCheck2.setVisibility(View.INVISIBLE);
                        patternCheck3.setVisibility(View.INVISIBLE);
                        patternCheck4.setVisibility(View.INVISIBLE);
                        patternCheck5.setVisibility(View.INVISIBLE);
                        patternCheck6.setVisibility(View.INVISIBLE);
                        patternCheck7.setVisibility(View.INVISIBLE);
                        patternCheck8.setVisibility(View.INVISIBLE);
                        patternCheck9.setVisibility(View.INVISIBLE);
                        patternCheck10.setVisibility(View.INVISIBLE);
                        patternCheck11.setVisibility(View.INVISIBLE);
                        patternCheck12.setVisibility(View.INVISIBLE);
                        patternCheck13.setVisibility(View.INVISIBLE);
                        patternCheck14.setVisibility(View.INVISIBLE);
                        patternCheck15.setVisibility(View.INVISIBLE);
                        patternCheck17.setVisibility(View.INVISIBLE);
                        patternCheck18.setVisibility(View.INVISIBLE);
                        patternCheck19.setVisibility(View.INVISIBLE);
                        patternCheck20.setVisibility(View.INVISIBLE);
                        patternCheck21.setVisibility(View.INVISIBLE);
                        patternCheck22.setVisibility(View.INVISIBLE);
                        patternCheck23.setVisibility(View.INVISIBLE);
                        patternCheck24.setVisibility(View.INVISIBLE);
                        SharedPreferences.Editor editor_c = prefs.edit();
                        editor_c.putInt("pattern", 16);
                        editor_c.apply();
                        try {
                            if (prefs.getBoolean("dousatyuu", false)) {
                                getActivity().startService(new Intent(getActivity().getApplicationContext(), PrivacyService.class));
                            }
                        } catch (Exception e) {
                            e.getStackTrace();
                        }
                        dismiss();
                    }
                });
                patternItem17.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        patternCheck17.setVisibility(View.VISIBLE);
                        patternCheck1.setVisibility(View.INVISIBLE);
                        patternCheck2.setVisibility(View.INVISIBLE);
                        patternCheck3.setVisibility(View.INVISIBLE);
                        patternCheck4.setVisibility(View.INVISIBLE);
                        patternCheck5.setVisibility(View.INVISIBLE);
                        patternCheck6.setVisibility(View.INVISIBLE);
                        patternCheck7.setVisibility(View.INVISIBLE);
                        patternCheck8.setVisibility(View.INVISIBLE);
                        patternCheck9.setVisibility(View.INVISIBLE);
                        patternCheck10.setVisibility(View.INVISIBLE);
                        patternCheck11.setVisibility(View.INVISIBLE);
                        patternCheck12.setVisibility(View.INVISIBLE);
                        patternCheck13.setVisibility(View.INVISIBLE);
                        patternCheck14.setVisibility(View.INVISIBLE);
                        patternCheck15.setVisibility(View.INVISIBLE);
                        patternCheck16.setVisibility(View.INVISIBLE);
                        patternCheck18.setVisibility(View.INVISIBLE);
                        patternCheck19.setVisibility(View.INVISIBLE);
                        patternCheck20.setVisibility(View.INVISIBLE);
                        patternCheck21.setVisibility(View.INVISIBLE);
                        patternCheck22.setVisibility(View.INVISIBLE);
                        patternCheck23.setVisibility(View.INVISIBLE);
                        patternCheck24.setVisibility(View.INVISIBLE);
                        SharedPreferences.Editor editor_c = prefs.edit();
                        editor_c.putInt("pattern", 17);
                        editor_c.apply();
                        try {
                            if (prefs.getBoolean("dousatyuu", false)) {
                                getActivity().startService(new Intent(getActivity().getApplicationContext(), PrivacyService.class));
                            }
                        } catch (Exception e) {
                            e.getStackTrace();
                        }
                        dismiss();
                    }
                });
                patternItem18.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        patternCheck18.setVisibility(View.VISIBLE);
                        patternCheck1.setVisibility(View.INVISIBLE);
                        patternCheck2.setVisibility(View.INVISIBLE);
                        patternCheck3.setVisibility(View.INVISIBLE);
                        patternCheck4.setVisibility(View.INVISIBLE);
                        patternCheck5.setVisibility(View.INVISIBLE);
                        patternCheck6.setVisibility(View.INVISIBLE);
                        patternCheck7.setVisibility(View.INVISIBLE);
                        patternCheck8.setVisibility(View.INVISIBLE);
                        patternCheck9.setVisibility(View.INVISIBLE);
                        patternCheck10.setVisibility(View.INVISIBLE);
                        patternCheck11.setVisibility(View.INVISIBLE);
                        patternCheck12.setVisibility(View.INVISIBLE);
                        patternCheck13.setVisibility(View.INVISIBLE);
                        patternCheck14.setVisibility(View.INVISIBLE);
                        patternCheck15.setVisibility(View.INVISIBLE);
                        patternCheck16.setVisibility(View.INVISIBLE);
                        patternCheck17.setVisibility(View.INVISIBLE);
                        patternCheck19.setVisibility(View.INVISIBLE);
                        patternCheck20.setVisibility(View.INVISIBLE);
                        patternCheck21.setVisibility(View.INVISIBLE);
                        patternCheck22.setVisibility(View.INVISIBLE);
                        patternCheck23.setVisibility(View.INVISIBLE);
                        patternCheck24.setVisibility(View.INVISIBLE);
                        SharedPreferences.Editor editor_c = prefs.edit();
                        editor_c.putInt("pattern", 18);
                        editor_c.apply();
                        try {
                            if (prefs.getBoolean("dousatyuu", false)) {
                                getActivity().startService(new Intent(getActivity().getApplicationContext(), PrivacyService.class));
                            }
                        } catch (Exception e) {
                            e.getStackTrace();
                        }
                        dismiss();
                    }
                });
                patternItem19.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        patternCheck19.setVisibility(View.VISIBLE);
                        patternCheck1.setVisibility(View.INVISIBLE);
                        patternCheck2.setVisibility(View.INVISIBLE);
                        patternCheck3.setVisibility(View.INVISIBLE);
                        patternCheck4.setVisibility(View.INVISIBLE);
                        patternCheck5.setVisibility(View.INVISIBLE);
                        patternCheck6.setVisibility(View.INVISIBLE);
                        patternCheck7.setVisibility(View.INVISIBLE);
                        patternCheck8.setVisibility(View.INVISIBLE);
                        patternCheck9.setVisibility(View.INVISIBLE);
                        patternCheck10.setVisibility(View.INVISIBLE);
                        patternCheck11.setVisibility(View.INVISIBLE);
                        patternCheck12.setVisibility(View.INVISIBLE);
                        patternCheck13.setVisibility(View.INVISIBLE);
                        patternCheck14.setVisibility(View.INVISIBLE);
                        patternCheck15.setVisibility(View.INVISIBLE);
                        patternCheck16.setVisibility(View.INVISIBLE);
                        patternCheck17.setVisibility(View.INVISIBLE);
                        patternCheck18.setVisibility(View.INVISIBLE);
                        patternCheck20.setVisibility(View.INVISIBLE);
                        patternCheck21.setVisibility(View.INVISIBLE);
                        patternCheck22.setVisibility(View.INVISIBLE);
                        patternCheck23.setVisibility(View.INVISIBLE);
                        patternCheck24.setVisibility(View.INVISIBLE);
                        SharedPreferences.Editor editor_c = prefs.edit();
                        editor_c.putInt("pattern", 19);
                        editor_c.apply();
                        try {
                            if (prefs.getBoolean("dousatyuu", false)) {
                                getActivity().startService(new Intent(getActivity().getApplicationContext(), PrivacyService.class));
                            }
                        } catch (Exception e) {
                            e.getStackTrace();
                        }
                        dismiss();
                    }
                });
                patternItem20.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        patternCheck20.setVisibility(View.VISIBLE);
                        patternCheck1.setVisibility(View.INVISIBLE);
                        patternCheck2.setVisibility(View.INVISIBLE);
                        patternCheck3.setVisibility(View.INVISIBLE);
                        patternCheck4.setVisibility(View.INVISIBLE);
                        patternCheck5.setVisibility(View.INVISIBLE);
                        patternCheck6.setVisibility(View.INVISIBLE);
                        patternCheck7.setVisibility(View.INVISIBLE);
                        patternCheck8.setVisibility(View.INVISIBLE);
                        patternCheck9.setVisibility(View.INVISIBLE);
                        patternCheck10.setVisibility(View.INVISIBLE);
                        patternCheck11.setVisibility(View.INVISIBLE);
                        patternCheck12.setVisibility(View.INVISIBLE);
                        patternCheck13.setVisibility(View.INVISIBLE);
                        patternCheck14.setVisibility(View.INVISIBLE);
                        patternCheck15.setVisibility(View.INVISIBLE);
                        patternCheck16.setVisibility(View.INVISIBLE);
                        patternCheck17.setVisibility(View.INVISIBLE);
                        patternCheck18.setVisibility(View.INVISIBLE);
                        patternCheck19.setVisibility(View.INVISIBLE);
                        patternCheck21.setVisibility(View.INVISIBLE);
                        patternCheck22.setVisibility(View.INVISIBLE);
                        patternCheck23.setVisibility(View.INVISIBLE);
                        patternCheck24.setVisibility(View.INVISIBLE);
                        SharedPreferences.Editor editor_c = prefs.edit();
                        editor_c.putInt("pattern", 20);
                        editor_c.apply();
                        try {
                            if (prefs.getBoolean("dousatyuu", false)) {
                                getActivity().startService(new Intent(getActivity().getApplicationContext(), PrivacyService.class));
                            }
                        } catch (Exception e) {
                            e.getStackTrace();
                        }
                        dismiss();
                    }
                });
                patternItem21.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        patternCheck21.setVisibility(View.VISIBLE);
                        patternCheck1.setVisibility(View.INVISIBLE);
                        patternCheck2.setVisibility(View.INVISIBLE);
                        patternCheck3.setVisibility(View.INVISIBLE);
                        patternCheck4.setVisibility(View.INVISIBLE);
                        patternCheck5.setVisibility(View.INVISIBLE);
                        patternCheck6.setVisibility(View.INVISIBLE);
                        patternCheck7.setVisibility(View.INVISIBLE);
                        patternCheck8.setVisibility(View.INVISIBLE);
                        patternCheck9.setVisibility(View.INVISIBLE);
                        patternCheck10.setVisibility(View.INVISIBLE);
                        patternCheck11.setVisibility(View.INVISIBLE);
                        patternCheck12.setVisibility(View.INVISIBLE);
                        patternCheck13.setVisibility(View.INVISIBLE);
                        patternCheck14.setVisibility(View.INVISIBLE);
                        patternCheck15.setVisibility(View.INVISIBLE);
                        patternCheck16.setVisibility(View.INVISIBLE);
                        patternCheck17.setVisibility(View.INVISIBLE);
                        patternCheck18.setVisibility(View.INVISIBLE);
                        patternCheck19.setVisibility(View.INVISIBLE);
                        patternCheck20.setVisibility(View.INVISIBLE);
                        patternCheck22.setVisibility(View.INVISIBLE);
                        patternCheck23.setVisibility(View.INVISIBLE);
                        patternCheck24.setVisibility(View.INVISIBLE);
                        SharedPreferences.Editor editor_c = prefs.edit();
                        editor_c.putInt("pattern", 21);
                        editor_c.apply();
                        try {
                            if (prefs.getBoolean("dousatyuu", false)) {
                                getActivity().startService(new Intent(getActivity().getApplicationContext(), PrivacyService.class));
                            }
                        } catch (Exception e) {
                            e.getStackTrace();
                        }
                        dismiss();
                    }
                });
                patternItem22.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        patternCheck22.setVisibility(View.VISIBLE);
                        patternCheck1.setVisibility(View.INVISIBLE);
                        patternCheck2.setVisibility(View.INVISIBLE);
                        patternCheck3.setVisibility(View.INVISIBLE);
                        patternCheck4.setVisibility(View.INVISIBLE);
                        patternCheck5.setVisibility(View.INVISIBLE);
                        patternCheck6.setVisibility(View.INVISIBLE);
                        patternCheck7.setVisibility(View.INVISIBLE);
                        patternCheck8.setVisibility(View.INVISIBLE);
                        patternCheck9.setVisibility(View.INVISIBLE);
                        patternCheck10.setVisibility(View.INVISIBLE);
                        patternCheck11.setVisibility(View.INVISIBLE);
                        patternCheck12.setVisibility(View.INVISIBLE);
                        patternCheck13.setVisibility(View.INVISIBLE);
                        patternCheck14.setVisibility(View.INVISIBLE);
                        patternCheck15.setVisibility(View.INVISIBLE);
                        patternCheck16.setVisibility(View.INVISIBLE);
                        patternCheck17.setVisibility(View.INVISIBLE);
                        patternCheck18.setVisibility(View.INVISIBLE);
                        patternCheck19.setVisibility(View.INVISIBLE);
                        patternCheck20.setVisibility(View.INVISIBLE);
                        patternCheck21.setVisibility(View.INVISIBLE);
                        patternCheck23.setVisibility(View.INVISIBLE);
                        patternCheck24.setVisibility(View.INVISIBLE);
                        SharedPreferences.Editor editor_c = prefs.edit();
                        editor_c.putInt("pattern", 22);
                        editor_c.apply();
                        try {
                            if (prefs.getBoolean("dousatyuu", false)) {
                                getActivity().startService(new Intent(getActivity().getApplicationContext(), PrivacyService.class));
                            }
                        } catch (Exception e) {
                            e.getStackTrace();
                        }
                        dismiss();
                    }
                });
                patternItem23.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        patternCheck23.setVisibility(View.VISIBLE);
                        patternCheck1.setVisibility(View.INVISIBLE);
                        patternCheck2.setVisibility(View.INVISIBLE);
                        patternCheck3.setVisibility(View.INVISIBLE);
                        patternCheck4.setVisibility(View.INVISIBLE);
                        patternCheck5.setVisibility(View.INVISIBLE);
                        patternCheck6.setVisibility(View.INVISIBLE);
                        patternCheck7.setVisibility(View.INVISIBLE);
                        patternCheck8.setVisibility(View.INVISIBLE);
                        patternCheck9.setVisibility(View.INVISIBLE);
                        patternCheck10.setVisibility(View.INVISIBLE);
                        patternCheck11.setVisibility(View.INVISIBLE);
                        patternCheck12.setVisibility(View.INVISIBLE);
                        patternCheck13.setVisibility(View.INVISIBLE);
                        patternCheck14.setVisibility(View.INVISIBLE);
                        patternCheck15.setVisibility(View.INVISIBLE);
                        patternCheck16.setVisibility(View.INVISIBLE);
                        patternCheck17.setVisibility(View.INVISIBLE);
                        patternCheck18.setVisibility(View.INVISIBLE);
                        patternCheck19.setVisibility(View.INVISIBLE);
                        patternCheck20.setVisibility(View.INVISIBLE);
                        patternCheck21.setVisibility(View.INVISIBLE);
                        patternCheck22.setVisibility(View.INVISIBLE);
                        patternCheck24.setVisibility(View.INVISIBLE);
                        SharedPreferences.Editor editor_c = prefs.edit();
                        editor_c.putInt("pattern", 23);
                        editor_c.apply();
                        try {
                            if (prefs.getBoolean("dousatyuu", false)) {
                                getActivity().startService(new Intent(getActivity().getApplicationContext(), PrivacyService.class));
                            }
                        } catch (Exception e) {
                            e.getStackTrace();
                        }
                        dismiss();
                    }
                });
                patternItem24.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        patternCheck24.setVisibility(View.VISIBLE);
                        patternCheck1.setVisibility(View.INVISIBLE);
                        patternCheck2.setVisibility(View.INVISIBLE);
                        patternCheck3.setVisibility(View.INVISIBLE);
                        patternCheck4.setVisibility(View.INVISIBLE);
                        patternCheck5.setVisibility(View.INVISIBLE);
                        patternCheck6.setVisibility(View.INVISIBLE);
                        patternCheck7.setVisibility(View.INVISIBLE);
                        patternCheck8.setVisibility(View.INVISIBLE);
                        patternCheck9.setVisibility(View.INVISIBLE);
                        patternCheck10.setVisibility(View.INVISIBLE);
                        patternCheck11.setVisibility(View.INVISIBLE);
                        patternCheck12.setVisibility(View.INVISIBLE);
                        patternCheck13.setVisibility(View.INVISIBLE);
                        patternCheck14.setVisibility(View.INVISIBLE);
                        patternCheck15.setVisibility(View.INVISIBLE);
                        patternCheck16.setVisibility(View.INVISIBLE);
                        patternCheck17.setVisibility(View.INVISIBLE);
                        patternCheck18.setVisibility(View.INVISIBLE);
                        patternCheck19.setVisibility(View.INVISIBLE);
                        patternCheck20.setVisibility(View.INVISIBLE);
                        patternCheck21.setVisibility(View.INVISIBLE);
                        patternCheck22.setVisibility(View.INVISIBLE);
                        patternCheck23.setVisibility(View.INVISIBLE);
                        SharedPreferences.Editor editor_c = prefs.edit();
                        editor_c.putInt("pattern", 24);
                        editor_c.apply();
                        try {
                            if (prefs.getBoolean("dousatyuu", false)) {
                                getActivity().startService(new Intent(getActivity().getApplicationContext(), PrivacyService.class));
                            }
                        } catch (Exception e) {
                            e.getStackTrace();
                        }
                        dismiss();
                    }
                });
            }

            // Reached only if nothing above threw; an exception, such as a null view from an id
            // missing in dialog3_2, propagates out and leaves ready false.
            ready = true;

            // The fragment shows and manages this Dialog; dismiss() in the handlers closes it
            // through the fragment.
            return dialog;
        }
    }

    /**
     * Edits toumeido with a SeekBar. The slider's progress is the stored value minus 10 and the
     * label shows progress plus 10, so a value written by the slider is at least 10. Each progress
     * change stores the new value and, while dousatyuu is true, sends PrivacyService a start
     * request; releasing the thumb refreshes NotifiService once while notifi is on.
     */
    @SuppressLint("ValidFragment")
    public static class TransparencyDialog extends DialogFragment {

        /**
         * Assigned in onCreateDialog, which the fragment runs before onResume, so onResume can
         * read it.
         */
        private SharedPreferences prefs;

        /**
         * Re-reads toumeido each time the fragment resumes, so a value changed while the dialog
         * was in the background is shown. A missing key falls back to 50, giving progress 40; a
         * stored value below 10 gives a negative progress, which SeekBar clamps to 0, so the label
         * then reads 10.
         */
        @Override
        public void onResume() {
            super.onResume();
            try {
                // The listener is attached by now, so if this moves the slider, onProgressChanged
                // runs and writes back progress + 10, which equals the stored value: stored 35
                // gives progress 25 and writes 35 again.
                slider.setProgress(prefs.getInt("toumeido", 50) -10);
                sliderValue.setText(String.valueOf(slider.getProgress() + 10));
            } catch (Exception e) {
                e.getStackTrace();
            }
        }
        /**
         * Both views are found in onCreateDialog; the try in onResume covers a call made before
         * they exist.
         */
        SeekBar slider;
        TextView sliderValue;
        /**
         * Builds the dialog the same way as PatternPickerDialog, with layout dialog4, then binds
         * the slider and its label.
         */
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Dialog dialog = new Dialog(getActivity());
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
            dialog.setContentView(R.layout.dialog4);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            sliderValue = (TextView)dialog.findViewById(R.id.slider_suuti);
            slider = (SeekBar) dialog.findViewById(R.id.slider);
            this.prefs = getActivity().getSharedPreferences("privacy", MODE_MULTI_PROCESS);

            // setProgress runs before the listener is attached, so the initial position triggers
            // no write and no service request. Example: stored 10 gives progress 0 and label 10.
            slider.setProgress(prefs.getInt("toumeido", 50) -10);
            sliderValue.setText(String.valueOf(slider.getProgress() + 10));
            slider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                // Called for each progress step, including steps set from code;
                // slider.getProgress() equals the progress argument here. A drag across 30 steps
                // writes toumeido 30 times and, while dousatyuu is true, sends 30 PrivacyService
                // start requests.
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    sliderValue.setText(String.valueOf(slider.getProgress() + 10));
                    SharedPreferences.Editor editor_c = prefs.edit();
                    editor_c.putInt("toumeido", slider.getProgress() + 10);
                    editor_c.apply();
                    // With dousatyuu false the new value is only stored and no intent is sent.
                    if (prefs.getBoolean("dousatyuu", false)) {
                        try {
                            getActivity().startService(new Intent(getActivity().getApplicationContext(), PrivacyService.class));
                        } catch (Exception e) {
                            e.getStackTrace();
                        }
                    }
                }

                // Required by the listener interface; nothing happens when a drag begins.
                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                // Runs once when the finger lifts, so NotifiService gets one refresh per drag
                // instead of one per step. filter_on follows dousatyuu, and nothing is sent while
                // notifi is off.
                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    if (prefs.getBoolean("notifi", false)) {
                        if (prefs.getBoolean("dousatyuu", false)) {
                            try {
                                Intent intent = new Intent(getActivity().getApplicationContext(), NotifiService.class);
                                intent.putExtra("filter_on", true);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                getActivity().startService(intent);
                            } catch (Exception e) {
                                e.getStackTrace();
                            }
                        } else {
                            try {
                                Intent intent = new Intent(getActivity().getApplicationContext(), NotifiService.class);
                                intent.putExtra("filter_on", false);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                getActivity().startService(intent);
                            } catch (Exception e) {
                                e.getStackTrace();
                            }
                        }
                    }
                }
            });
            return dialog;
        }
    }
    /**
     * Inner, not static, so onReceive can call the enclosing activity's finish(). Registered from
     * onCreate rather than a manifest, it receives broadcasts only while that registration lasts.
     */
    public class SystemDialogReceiver extends BroadcastReceiver {
        /**
         * Finishes the screen on the CLOSE_SYSTEM_DIALOGS broadcast, which the system sends when
         * it asks transient windows to close, such as on a Home key press. The intent's contents
         * are not examined.
         */
        @Override
        public void onReceive(final Context context, final Intent intent) {
            finish();
        }
    }

}
