/*
 * Tests the home screen's buttons and the user and system app lists, together with AppScanner and
 * the shared AppLists. Every test starts with one user package, Notes, and one system package,
 * Dialer. The tests cover the phone-state permission request, the screen each button starts, row
 * taps that open app details, and that scans replace both lists on the main thread.
 */
package mellelin.thropical.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.provider.Settings;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import data.AppLists;
import mellelin.thropical.tool.Activity.HiddenAppsActivity;
import mellelin.thropical.tool.Activity.MainActivity;
import mellelin.thropical.tool.Activity.RamBatteryActivity;
import mellelin.thropical.tool.Activity.SimInfoActivity;
import mellelin.thropical.tool.Activity.StorageActivity;
import mellelin.thropical.tool.Activity.SystemApps;
import mellelin.thropical.tool.Activity.UserApps;
import model.AppInfo;
import utils.AppScanner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class HomeAndAppListsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // The lists are static and are changed only by scans and tests, so they are emptied here
        // to give every test the same starting point.
        AppLists.systemApps.clear();
        AppLists.userApps.clear();
        Device.install("com.example.notes", "Notes", 0);
        Device.install("com.example.dialer", "Dialer", ApplicationInfo.FLAG_SYSTEM);
    }

    private static List<String> packages(List<AppInfo> apps) {
        List<String> names = new ArrayList<>();
        for (AppInfo info : apps) {
            names.add(info.getPackageName());
        }
        return names;
    }

    private static void tapRow(RecyclerView list, String label) {
        // Only rows currently laid out as children are searched; a row outside them is not found
        // and the method throws.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView row = list.getChildAt(i).findViewById(R.id.app_label);
            if (row.getText().toString().equals(label)) {
                list.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no row " + label);
    }

    @Test
    public void homeOpensEachToolAndUserAppsOpensAnAppsDetails() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity home = controller.get();
        // The home screen asks for READ_PHONE_STATE when it is set up.
        PermissionsRequest asked = shadowOf(home).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_PHONE_STATE, asked.requestedPermissions[0]);
        // Request code 1 comes back denied; after pause and resume the last request is still the
        // same object, so no second request follows the denial.
        home.onRequestPermissionsResult(1, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        controller.pause().resume();
        assertSame(asked, shadowOf(home).getLastRequestedPermission());
        // buttons and screens are paired by index; each click must start exactly the matching
        // screen.
        int[] buttons = {R.id.btn_hiddenApps, R.id.btnUserApps, R.id.btnSystemApps, R.id.btnSimInfo,
                R.id.btnFullDetails, R.id.btnStorageInfo};
        Class<?>[] screens = {HiddenAppsActivity.class, UserApps.class, SystemApps.class,
                SimInfoActivity.class, RamBatteryActivity.class, StorageActivity.class};
        // Drops intents queued during setup so the first getNextStartedActivity returns the first
        // button's intent.
        shadowOf(app).clearNextStartedActivities();
        for (int i = 0; i < buttons.length; i++) {
            home.findViewById(buttons[i]).performClick();
            assertEquals(screens[i].getName(),
                    shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        }

        home.findViewById(R.id.btnUserApps).performClick();
        UserApps userApps = Robolectric.buildActivity(UserApps.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        // Tapping a row of the user list opens the system details page with a package Uri.
        tapRow(userApps.findViewById(R.id.myrecyclerview), "Notes");
        Intent details = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        assertEquals("package:com.example.notes", details.getDataString());
        userApps.findViewById(R.id.arrow_icn).performClick();
        assertTrue(userApps.isFinishing());
    }

    @Test
    public void scanSplitsSystemFromUserAppsAndReplacesOldEntries() {
        // A stale entry that is not installed; the scan must drop it, because replace empties the
        // list first.
        AppLists.userApps.add(new AppInfo(2, null, "Removed", "com.example.removed"));
        AppScanner.getInstance(app).scanApps();
        // The system list must hold only Dialer, the one package setUp installs with FLAG_SYSTEM.
        assertEquals(List.of("com.example.dialer"), packages(AppLists.systemApps));
        assertTrue(packages(AppLists.userApps).contains("com.example.notes"));
        assertFalse(packages(AppLists.userApps).contains("com.example.removed"));
        assertFalse(packages(AppLists.userApps).contains("com.example.dialer"));
    }

    @Test
    public void systemAppsScansBehindTheLoadingDialogWhenItsListIsEmpty() throws Exception {
        // With both lists empty, building SystemApps starts a scan behind a loading dialog; the
        // test waits for the dialog to close.
        SystemApps screen = Robolectric.buildActivity(SystemApps.class).setup().get();
        assertNotNull(ShadowDialog.getLatestDialog());
        Device.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(List.of("com.example.dialer"), packages(AppLists.systemApps));
        tapRow(screen.findViewById(R.id.myrecyclerview), "Dialer");
        assertEquals("package:com.example.dialer", shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void listScreensReplaceBothListsOnTheMainThreadAndCloseTheirDialogWhenDestroyed() {
        // AsyncTask work now waits in this executor until runAll, which lets the test see the
        // lists between the background step and the main-thread step.
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        for (Class<? extends Activity> screen : List.of(UserApps.class, SystemApps.class)) {
            List<AppInfo> scanned = screen == UserApps.class ? AppLists.userApps : AppLists.systemApps;
            // Fills both lists, then empties only the list this screen shows, so that its scan
            // starts.
            AppScanner.getInstance(app).scanApps();
            scanned.clear();
            Robolectric.buildActivity(screen).setup();
            background.runAll();
            // After the background step alone the list is still empty, so no list is written off
            // the main thread.
            assertTrue(scanned.isEmpty());
            shadowOf(Looper.getMainLooper()).idle();
            // Counts of exactly one show that both lists were replaced, not appended to, even
            // though the other list was already full.
            assertEquals(1, Collections.frequency(packages(AppLists.systemApps), "com.example.dialer"));
            assertEquals(1, Collections.frequency(packages(AppLists.userApps), "com.example.notes"));

            scanned.clear();
            // A second scan starts, and the screen is destroyed before it ends; its dialog must be
            // closed by then.
            Robolectric.buildActivity(screen).setup().pause().stop().destroy();
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        }
    }
}
