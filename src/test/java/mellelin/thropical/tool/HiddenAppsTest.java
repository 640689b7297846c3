/*
 * Tests the hidden-apps screen end to end: packages are staged through Device, the screen is
 * opened from the home button, and its ListView rows are read back through the adapter. The first
 * test shows which user apps count as hidden (a disabled app, an app with a disabled activity and
 * an app with no launcher entry) and that a tap opens the system details page for that package;
 * the second shows that system packages and fully enabled launcher apps stay out.
 */
package mellelin.thropical.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import mellelin.thropical.tool.Activity.HiddenAppsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class HiddenAppsTest {
    private final PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();

    private static HiddenAppsActivity openAndWait() throws Exception {
        HiddenAppsActivity screen = Device.openFromHome(R.id.btn_hiddenApps, HiddenAppsActivity.class);
        // The screen shows a loading dialog while it scans; the test waits for it to close before
        // reading rows.
        assertNotNull(ShadowDialog.getLatestDialog());
        Device.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        return screen;
    }

    /** Each row as "label|package", as the row shows it. */
    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // getView with a null convertView inflates a fresh row each time, so rows reflects
            // what the adapter binds for each position.
            View row = adapter.getView(i, null, list);
            rows.add(((TextView) row.findViewById(R.id.app_label)).getText() + "|"
                    + ((TextView) row.findViewById(R.id.app_package)).getText());
        }
        return rows;
    }

    @Test
    public void listsDisabledAppsAndAppsWithoutLauncherEntryAndOpensTheirDetails() throws Exception {
        Device.install("com.example.off", "Off", 0);
        Device.addLauncherActivity("com.example.off", "com.example.off.Main");
        // Off has a launcher entry, but the whole app is disabled.
        pm.setApplicationEnabledSetting("com.example.off", PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);
        Device.install("com.example.part", "Part", 0, "com.example.part.Secret");
        Device.addLauncherActivity("com.example.part", "com.example.part.Main");
        // Part keeps its launcher activity; only its Secret activity is disabled.
        pm.setComponentEnabledSetting(new ComponentName("com.example.part", "com.example.part.Secret"),
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);
        // Quiet is enabled but has no launcher entry.
        Device.install("com.example.quiet", "Quiet", 0);

        HiddenAppsActivity screen = openAndWait();
        ListView list = screen.findViewById(R.id.lit);
        List<String> rows = rows(list);
        // The position is taken before sorting, since the click below uses the adapter's own
        // order, which the test does not fix.
        int quiet = rows.indexOf("Quiet|com.example.quiet");
        Collections.sort(rows);
        assertEquals(List.of("Off|com.example.off", "Part|com.example.part", "Quiet|com.example.quiet"), rows);

        list.performItemClick(null, quiet, quiet);
        Intent details = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        assertEquals("package:com.example.quiet", details.getDataString());
        screen.findViewById(R.id.arrow_icn).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void leavesOutSystemPackagesAndOrdinaryLauncherApps() throws Exception {
        Device.install("com.example.app", "App", 0);
        Device.addLauncherActivity("com.example.app", "com.example.app.Main");
        // Sys is a system package, disabled both as an app and in its one activity, yet it must
        // still be left out.
        Device.install("com.example.sys", "Sys", ApplicationInfo.FLAG_SYSTEM, "com.example.sys.Main");
        pm.setApplicationEnabledSetting("com.example.sys", PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);
        pm.setComponentEnabledSetting(new ComponentName("com.example.sys", "com.example.sys.Main"),
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);

        List<String> rows = rows(openAndWait().findViewById(R.id.lit));
        assertFalse(rows.toString(), rows.contains("App|com.example.app"));
        assertFalse(rows.toString(), rows.contains("Sys|com.example.sys"));
    }
}
