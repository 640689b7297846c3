/*
 * Tests the RAM and battery screen and the storage screen against fixed device values. setUp gives
 * every test the same memory and internal storage figures, and battery sends a sticky battery
 * broadcast that the screen reads. The tests check the text, progress and icon each value turns
 * into, and that the screens' periodic refresh stops once they are destroyed.
 */
package mellelin.thropical.tool;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.UserHandle;
import android.os.storage.StorageManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;

import data.AppLists;
import mellelin.thropical.tool.Activity.RamBatteryActivity;
import mellelin.thropical.tool.Activity.StorageActivity;
import model.AppInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.StorageVolumeBuilder;

@RunWith(RobolectricTestRunner.class)
public class RamBatteryAndStorageTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** 4 GB of RAM with 1 GB available; internal storage of 1000 blocks with 250 available. */
    @Before
    public void setUp() {
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 4 << 30 bytes is 4 GiB and 1 << 30 is 1 GiB, so used memory is 3 of 4, or 75%.
        memory.totalMem = 4L << 30;
        memory.availMem = 1L << 30;
        shadowOf(app.getSystemService(ActivityManager.class)).setMemoryInfo(memory);
        // 1000 blocks in total, 250 free and 250 available; the expected 3.9 MB total and 1,000 KB
        // free match 4096-byte blocks, 4,096,000 and 1,024,000 bytes.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 250, 250);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    private static String text(View screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private void battery(int status) {
        // Level 80 shows as 80%; temperature 287 is in tenths of a degree and shows as 28 °C, with
        // the fraction dropped.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra("level", 80).putExtra("temperature", 287).putExtra("status", status));
        // Idles the looper so a registered receiver gets the broadcast before the test reads the
        // screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int icon(View screen) {
        // Reads which drawable resource the battery icon was created from, so the states can be
        // told apart.
        return shadowOf(((ImageView) screen.findViewById(R.id.img_battery_icon)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void ramBatteryShowsMemoryStorageBatteryAndAppCounts() {
        // Status 2 is BatteryManager's charging state.
        battery(2);
        View screen = Device.openFromHome(R.id.btnFullDetails, RamBatteryActivity.class).getWindow().getDecorView();
        assertEquals("75%", text(screen, R.id.tv_ram_level));
        assertEquals("1 GB", text(screen, R.id.tv_available_ram));
        // 3 GB is total minus available memory.
        assertEquals("3 GB", text(screen, R.id.tv_system_apps_memory));
        assertEquals("Total RAM :  4 GB", text(screen, R.id.tv_total_ram_space));
        assertEquals("1,000 KB free", text(screen, R.id.txtStrogeSpace));
        assertEquals("of 3.9 MB", text(screen, R.id.txtStrogeSpaceTotal));
        assertEquals("80%", text(screen, R.id.tv_battery_level));
        assertEquals("28 °C", text(screen, R.id.tv_battery_temperature));
        assertEquals("Battery - Charging", text(screen, R.id.txt_battery_title));
        assertEquals(R.drawable.ic_battery_charging_icon, icon(screen));
        assertEquals("" + AppLists.userApps.size(), text(screen, R.id.txt_user_apps));

        AppLists.userApps.add(new AppInfo(2, null, "New", "com.example.new"));
        // One second of looper time is enough for the screen's timer to redraw the app counts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("" + AppLists.userApps.size(), text(screen, R.id.txt_user_apps));
        assertEquals("" + AppLists.systemApps.size(), text(screen, R.id.txt_syetem_apps));
    }

    @Test
    public void batteryStatesSetTitleAndIcon() {
        View screen = Device.openFromHome(R.id.btnFullDetails, RamBatteryActivity.class).getWindow().getDecorView();
        // Status 5 is full and 3 is discharging; both use the normal icon, and only the title
        // differs.
        battery(5);
        assertEquals("Battery Full", text(screen, R.id.txt_battery_title));
        assertEquals(R.drawable.ic_battery_normal_icon, icon(screen));
        battery(3);
        assertEquals("Battery", text(screen, R.id.txt_battery_title));
        assertEquals(R.drawable.ic_battery_normal_icon, icon(screen));
    }

    @Test
    public void storageShowsRamInternalAndRemovableVolume() {
        File card = new File(app.getCacheDir(), "card");
        shadowOf(app.getSystemService(StorageManager.class)).addStorageVolume(
                new StorageVolumeBuilder("card", card, "SD card", UserHandle.CURRENT, Environment.MEDIA_MOUNTED)
                        .setIsRemovable(true).build());
        // Card: 2000 blocks with 1000 available, so 50% used, 7.8 MB total and 3.9 MB used.
        ShadowStatFs.registerStats(card, 2000, 1000, 1000);
        View screen = Device.openFromHome(R.id.btnStorageInfo, StorageActivity.class).getWindow().getDecorView();
        // The storage screen shows one decimal, 75.0%, and the RAM progress bar takes the whole
        // number 75.
        assertEquals("75.0%", text(screen, R.id.tv_ram_level));
        assertEquals(75, ((ProgressBar) screen.findViewById(R.id.progress_bar_ram)).getProgress());
        assertEquals("75.0%", text(screen, R.id.tv_internal_level));
        assertEquals("Total : 3.9 MB", text(screen, R.id.tv_total_intmemory));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_ext_memory).getVisibility());
        assertEquals("50.0%", text(screen, R.id.tv_external_level));
        assertEquals("Total : 7.8 MB", text(screen, R.id.tv_total_extmemory));
        assertEquals("3.9 MB Of 7.8 MB used", text(screen, R.id.tv_used_extmemory));
    }

    @Test
    public void refreshesRunWhileTheScreenIsShownOnly() {
        ActivityController<RamBatteryActivity> ramBattery = Robolectric.buildActivity(RamBatteryActivity.class).setup();
        // Pausing and resuming must leave the refresh running, as the count below shows.
        ramBattery.pause().resume();
        AppLists.userApps.add(new AppInfo(2, null, "New", "com.example.new"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("" + AppLists.userApps.size(), text(ramBattery.get().getWindow().getDecorView(), R.id.txt_user_apps));
        ramBattery.pause().stop().destroy();

        Robolectric.buildActivity(StorageActivity.class).setup().pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // A next-task time of zero means nothing is left scheduled on the main looper, so neither
        // screen's refresh outlives it.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    @Test
    public void storageWithoutRemovableVolumeHidesTheCardAndSaysSo() {
        View screen = Device.openFromHome(R.id.btnStorageInfo, StorageActivity.class).getWindow().getDecorView();
        // With no removable volume registered, the card section is hidden and a toast says so.
        assertEquals(View.GONE, screen.findViewById(R.id.ll_ext_memory).getVisibility());
        assertEquals("External Storage not available..!", ShadowToast.getTextOfLatestToast());
    }
}
