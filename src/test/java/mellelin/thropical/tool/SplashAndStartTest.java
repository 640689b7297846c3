/*
 * Checks the launch flow under Robolectric. Once the phone-state permission is held, the splash
 * opens ThropicalStart on a timer. That screen lists advertised apps from two parallel string
 * arrays, and its start button opens MainActivity. Virtual time is advanced through the main
 * looper's shadow instead of by waiting, and started activities are read from the application
 * shadow's queue. Two tests share the startScreenFromSplash path, and Glide is torn down after
 * each test.
 */
package mellelin.thropical.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import mellelin.thropical.tool.AccountUi.LauncherScreen;
import mellelin.thropical.tool.AccountUi.ThropicalStart;
import mellelin.thropical.tool.Activity.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SplashAndStartTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        // Glide keeps a process-wide instance; tearing it down after each test keeps one test's
        // image loads from carrying into the next.
        Glide.tearDown();
    }

    private ThropicalStart startScreenFromSplash() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        LauncherScreen splash = Robolectric.buildActivity(LauncherScreen.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2400));
        assertNull(shadowOf(app).peekNextStartedActivity());
        // Nothing may start by 2400 ms of virtual time, but something must start by 2500 ms. This
        // pins the splash delay to after 2400 ms and up to 2500 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(ThropicalStart.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // The start screen is built from the very intent the splash sent, so any extras it carries
        // reach ThropicalStart.
        return Robolectric.buildActivity(ThropicalStart.class, next).setup().get();
    }

    @Test
    public void splashOpensStartScreenWhichListsAppsAndOpensHome() throws Exception {
        ThropicalStart start = startScreenFromSplash();
        RecyclerView list = start.findViewById(R.id.rv_ad_apps);
        String[] names = start.getResources().getStringArray(R.array.ad_app_names);
        // Child count equals the array length only if every row is attached at once, so all rows
        // must fit on the Robolectric screen.
        assertEquals(names.length, list.getChildCount());
        for (int i = 0; i < names.length; i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.appname);
            assertEquals(names[i], name.getText().toString());
            ImageView logo = list.getChildAt(i).findViewById(R.id.applogo);
            // Each logo must end up as a drawable not created from icon128, so showing only the
            // placeholder does not pass. The condition is polled because Glide loads complete
            // asynchronously.
            Device.idleUntil(() -> logo.getDrawable() != null
                    && shadowOf(logo.getDrawable()).getCreatedFromResId() != R.drawable.icon128);
        }
        start.findViewById(R.id.btn_start).performClick();
        assertEquals(MainActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void deniedPermissionShowsToastAndFinishesWithoutStartScreen() {
        LauncherScreen splash = Robolectric.buildActivity(LauncherScreen.class).setup().get();
        // No permission is granted in this test, so the splash must ask, and with request code
        // 111; the denial is then delivered with that same code.
        assertEquals(111, shadowOf(splash).getLastRequestedPermission().requestCode);
        splash.onRequestPermissionsResult(111, new String[]{Manifest.permission.READ_PHONE_STATE},
                new int[]{PackageManager.PERMISSION_DENIED});
        // Three seconds of virtual time is past the 2500 ms by which a granted splash starts the
        // next screen, so a start screen would already show up here if the denial did not stop it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Only the leading text of the toast is fixed, since startsWith is used.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("My App cannot run without Storage Permissions."));
        assertTrue(splash.isFinishing());
        Intent started;
        // Every started intent is drained. Implicit ones with no component may appear, but none
        // may name an explicit activity such as ThropicalStart.
        while ((started = shadowOf(app).getNextStartedActivity()) != null) {
            assertNull(started.getComponent());
        }
    }

    @Test
    public void tappingASecondRowOpensItsOwnLinkOrToastsWithoutAStore() {
        ThropicalStart start = startScreenFromSplash();
        RecyclerView list = start.findViewById(R.id.rv_ad_apps);
        String[] links = start.getResources().getStringArray(R.array.ad_app_links);
        // The second row is used, so a handler that always took the first row's link would fail.
        list.getChildAt(1).findViewById(R.id.ll_app).performClick();
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(links[1], view.getDataString());

        // With checkActivities on, starting an intent that no activity resolves throws. With no
        // store app present, the get-APK button must then show this toast.
        shadowOf(app).checkActivities(true);
        list.getChildAt(1).findViewById(R.id.getapk).performClick();
        assertEquals("You don't have Google Play installed", ShadowToast.getTextOfLatestToast());
    }
}
