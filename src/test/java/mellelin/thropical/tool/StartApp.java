/*
 * Runs the whole app as a breadth-first crawl. start seeds a queue with the launcher intent. open
 * builds each queued activity, answers its permission request, advances time, prints its visible
 * text and taps its buttons. collectStarted feeds the app's newly started activities back into the
 * queue. The queue and the set of opened class names are the shared state, and the crawl ends when
 * a pass adds nothing new.
 */
package mellelin.thropical.tool;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import mellelin.thropical.tool.AccountUi.LauncherScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowStatFs;

/**
 * The README's start command, not a test: Robolectric is the device. It starts LauncherScreen as
 * the launcher would, grants what the app asks for as the system dialog would, lets the splash's
 * time pass, then opens each activity that the app starts, tapping every button of every screen
 * once, and prints what each screen shows, until the app starts no further activity.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * FIFO queue of intents still to open; poll takes the oldest, so screens open in the order
     * they were started.
     */
    private final Deque<Intent> toOpen = new ArrayDeque<>();
    /**
     * Class names already queued. LauncherScreen is never added here, so it is the one screen that
     * can be queued a second time.
     */
    private final Set<String> opened = new HashSet<>();

    @Test
    public void start() throws Exception {
        // What the device has: 4 GB of RAM, 1 GB free; 1,000 storage blocks, 400 free; a battery.
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 4L << 30 is 4 × 2^30 bytes, 4 GiB; the long literal keeps the shift from overflowing
        // int.
        memory.totalMem = 4L << 30;
        memory.availMem = 1L << 30;
        shadowOf(app.getSystemService(ActivityManager.class)).setMemoryInfo(memory);
        // The arguments are total, free and available block counts: 1,000, 400 and 400.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 400, 400);
        // Because it is sticky, a later registerReceiver for ACTION_BATTERY_CHANGED gets this
        // intent back at once. Temperature is in tenths of a degree, so 287 means 28.7 °C, and
        // status 2 is BatteryManager.BATTERY_STATUS_CHARGING.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra("level", 80).putExtra("temperature", 287).putExtra("status", 2));

        toOpen.add(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(app, LauncherScreen.class.getName()));
        // Each open can add more intents, so the loop runs until a screen starts nothing new.
        while (!toOpen.isEmpty()) {
            open(toOpen.poll());
        }
    }

    private void open(Intent intent) throws Exception {
        // The class is loaded from the intent's component, so only explicit intents can be opened;
        // collectStarted queues no others.
        Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() runs create, start and resume and makes the window visible, so the view tree
        // printed below exists.
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Only the first requested permission is checked. If it is missing, all requested
        // permissions are granted and the result is delivered as all granted, as an accepting user
        // would.
        if (request != null && activity.checkSelfPermission(request.requestedPermissions[0]) != PackageManager.PERMISSION_GRANTED) {
            shadowOf(app).grantPermissions(request.requestedPermissions);
            int[] granted = new int[request.requestedPermissions.length];
            Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        }
        // 50 rounds of 100 ms give 5 s of virtual time, well past the splash delay. The 10 ms real
        // sleeps, 0.5 s in all, let background threads post their results to the main looper
        // before it is idled again.
        for (int i = 0; i < 50; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        System.out.println("== " + screen.getSimpleName());
        List<Button> buttons = new ArrayList<>();
        // Buttons are collected during printing and clicked only afterwards, so a click that
        // changes the views does not disturb the walk.
        print(activity.getWindow().getDecorView(), buttons);
        // Starts from creation and from the permission result are queued before any caused by
        // clicks.
        collectStarted();
        for (Button button : buttons) {
            button.performClick();
            collectStarted();
        }
    }

    private void print(View view, List<Button> buttons) {
        // A hidden or gone view is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Button is tested before TextView because Button extends TextView; otherwise buttons
        // would be printed as text and never clicked.
        if (view instanceof Button) {
            buttons.add((Button) view);
            System.out.println("  [" + ((Button) view).getText() + "]");
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), buttons);
            }
        }
    }

    private void collectStarted() {
        Intent started;
        while ((started = shadowOf(app).getNextStartedActivity()) != null) {
            // Only explicit intents into this app's own package are kept, and only the first time
            // a class is seen. Implicit intents and other apps' screens are dropped. The check
            // also stops the crawl from looping between two screens that open each other.
            if (started.getComponent() != null && app.getPackageName().equals(started.getComponent().getPackageName())
                    && opened.add(started.getComponent().getClassName())) {
                toOpen.add(started);
            }
        }
    }
}
