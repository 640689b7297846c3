/*
 * Test helpers over Robolectric's shadow package manager and main looper. install and
 * addLauncherActivity stage fake packages, idleUntil waits for work that finishes off the main
 * thread, and openFromHome goes through the real home-screen button so the started intent is the
 * one the app built.
 */
package mellelin.thropical.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import java.util.function.BooleanSupplier;

import mellelin.thropical.tool.Activity.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

/** What the tests' device holds and does: installed packages, waiting, and opening screens. */
public final class Device {

    /**
     * Builds a package with the given flags and optional activity names and installs it;
     * nonLocalizedLabel lets its label read back without a string resource.
     */
    static ApplicationInfo install(String packageName, String label, int flags, String... activities) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.flags = flags;
        info.activities = new ActivityInfo[activities.length];
        for (int i = 0; i < activities.length; i++) {
            info.activities[i] = new ActivityInfo();
            info.activities[i].name = activities[i];
            info.activities[i].packageName = packageName;
            // Each activity points back at the same ApplicationInfo, so its package and flags
            // match the app's.
            info.activities[i].applicationInfo = info.applicationInfo;
        }
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        return info.applicationInfo;
    }

    /**
     * Registers the activity with a MAIN and LAUNCHER filter, which is what makes an app count as
     * launchable to intent queries.
     */
    static void addLauncherActivity(String packageName, String activity) {
        ComponentName component = new ComponentName(packageName, activity);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packages.addActivityIfNotPresent(component);
        packages.addIntentFilterForActivity(component, filter);
    }

    /** Runs the main looper, letting real time pass for background work, until done holds. */
    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // At most 500 rounds of 10 ms, about five seconds, before the final assert fails; each
        // round idles the main looper so posted results get delivered.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** Taps a home-screen button and builds the screen that it starts, with the intent it gave. */
    static <T extends Activity> T openFromHome(int buttonId, Class<T> screen) {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(buttonId).performClick();
        // Takes the intent the tap queued; the screen is then built from that intent, so any
        // extras it carries reach the screen.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }
}
