/*
 * Shows live RAM use, internal storage space, battery state and the sizes of the shared system and
 * user app lists. Storage and total RAM are read once in initViews. updateRunnable refreshes the
 * RAM percentage, available RAM and app counts every second on the main thread. Battery values
 * arrive through the ACTION_BATTERY_CHANGED broadcast; they are stored in fields and then drawn by
 * updateBatteryUi. onPause stops the refresh and unregisters the receivers, and onResume starts
 * both again.
 */
package mellelin.thropical.tool.Activity;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import mellelin.thropical.tool.R;

import java.text.DecimalFormat;

import data.AppLists;
import utils.MemoryUtils;

public class RamBatteryActivity extends AppCompatActivity {
    int batteryLevel;
    int batteryState;
    ProgressBar batteryProgressBar;
    int health;
    int iconSmall;
    int plugged;
    boolean present;
    int scale;
    int batteryStatus;
    String technology;
    TextView tvBatteryLevel;
    TextView tvBatteryTemperature;
    int temperature;
    TextView txtBatteryTitle;
    ImageView batteryIcon;
    int voltage;
    ActivityManager activityManager;
    TextView tvAvailableRam;
    TextView tvRamLevel;
    TextView tvSystemAppsMemory;
    TextView txtStorageSpace;
    TextView txtStorageSpaceTotal;
    TextView txtSystemApps;
    TextView txtUserApps;
    TextView tvTotalRam;

    /**
     * Created while the activity is constructed on the main thread, so it posts to the main looper
     * and the runnable may touch views.
     */
    public final Handler handler = new Handler();





    /**
     * Reschedules itself every 1000 ms. removeCallbacks in onPause ends the chain, and onResume
     * starts it again.
     */
    public final Runnable updateRunnable = new Runnable() {
        public void run() {
            long totalRam = getTotalRam();
            // Used RAM is total minus available; for a 4 GB device with 1 GB available,
            // MemoryUtils.percentOf is given 3 GB of 4 GB. The app counts are re-read on every
            // tick, so a change in the shared AppLists shows within a second.
            tvRamLevel.setText(MemoryUtils.percentOf(totalRam - getAvailableRam(), totalRam) + "%");
            tvAvailableRam.setText("" + formatSize(getAvailableRam()));
            txtSystemApps.setText("" + AppLists.systemApps.size());
            txtUserApps.setText("" + AppLists.userApps.size());
            handler.postDelayed(updateRunnable, 1000);
        }
    };

    private BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // batteryState defaults to -1, which matches none of the status constants, so a
            // broadcast with no status leaves the icon and title as they were.
            batteryState = intent.getIntExtra("status", -1);
            batteryLevel = intent.getIntExtra("level", 0);
            health = intent.getIntExtra("health", 0);
            iconSmall = intent.getIntExtra("icon-small", 0);
            plugged = intent.getIntExtra("plugged", 0);
            present = intent.getExtras().getBoolean("present");
            scale = intent.getIntExtra("scale", 0);
            batteryStatus = intent.getIntExtra("status", 0);
            technology = intent.getExtras().getString("technology");
            // The extra is in tenths of a degree Celsius; integer division drops the rest, so 312
            // shows as 31.
            temperature = intent.getIntExtra("temperature", 0) / 10;
            voltage = intent.getIntExtra("voltage", 0);
            try {
                updateBatteryUi();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    };
    private BroadcastReceiver lowBatteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) { }
    };

    /**
     * Called once from initViews; of these views, only available RAM and the app counts are kept
     * current afterwards by updateRunnable.
     */
    private void updateMemoryStats() {
        long totalRam = getTotalRam();
        long availableRam = getAvailableRam();
        long usedRam = totalRam - availableRam;

        // Used RAM is shown in the system apps memory view
        tvSystemAppsMemory.setText(formatSize(usedRam));

        // Update available RAM
        tvAvailableRam.setText(formatSize(availableRam));

        tvTotalRam.setText("Total RAM :  "+formatSize(totalRam));

        txtSystemApps.setText(""+AppLists.systemApps.size());
        txtUserApps.setText(""+AppLists.userApps.size());
    }

    private void initViews()
    {
        tvSystemAppsMemory=findViewById(R.id.tv_system_apps_memory);
        tvRamLevel=findViewById(R.id.tv_ram_level);
        tvAvailableRam=findViewById(R.id.tv_available_ram);
        tvTotalRam=findViewById(R.id.tv_total_ram_space);

        txtBatteryTitle=findViewById(R.id.txt_battery_title);
        txtStorageSpace=findViewById(R.id.txtStrogeSpace);
        txtStorageSpaceTotal=findViewById(R.id.txtStrogeSpaceTotal);
        txtSystemApps=findViewById(R.id.txt_syetem_apps);
        txtUserApps=findViewById(R.id.txt_user_apps);

        tvBatteryLevel=findViewById(R.id.tv_battery_level);
        tvBatteryTemperature=findViewById(R.id.tv_battery_temperature);
        batteryIcon=findViewById(R.id.img_battery_icon);
        batteryProgressBar=findViewById(R.id.progress_bar_battery);



        // ACTION_BATTERY_CHANGED is a sticky broadcast, so the receiver gets the current battery
        // state as soon as it is registered, without waiting for a change.
        this.registerReceiver(this.batteryReceiver,
                new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        this.registerReceiver(this.lowBatteryReceiver,
                new IntentFilter(Intent.ACTION_BATTERY_LOW));

        updateMemoryStats();
        updateStorageUi();


    }


    /**
     * Scales a byte count by powers of 1024 and keeps at most one decimal place; zero or a
     * negative size gives "0".
     */
    public final String formatSize(long size) {
        if (size <= 0) {
            return "0";
        }
        // digitGroups is the whole number of 1024 steps in size. For 1536 bytes, log10(1536) /
        // log10(1024) is about 1.06, so it is 1 and the result is 1536 / 1024 = "1.5 KB".
        int digitGroups = (int) (Math.log10(size) / Math.log10(1024.0d));
        return new DecimalFormat("#,##0.#").format(size / Math.pow(1024.0d, digitGroups)) + " " + new String[]{"B", "KB", "MB", "GB", "TB"}[digitGroups];
    }


    public long getAvailableRam() {
        activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        return memoryInfo.availMem;
    }

    public long getAvailableStorage() {
        StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
        // Both factors are cast to long before multiplying so the product cannot overflow int:
        // 1,000,000 blocks of 4096 bytes is 4,096,000,000 bytes.
        return ((long) statFs.getAvailableBlocks()) * ((long) statFs.getBlockSize());
    }

    /**
     * level is shown and used as progress as is, without dividing by scale. Any other status leaves
     * the icon and title unchanged.
     */
    public void updateBatteryUi() {
        tvBatteryTemperature.setText("".concat(String.valueOf(temperature)).concat(" "+getResources().getString(R.string.c_symbol)));
        tvBatteryLevel.setText("".concat(String.valueOf(batteryLevel)).concat("%"));
        batteryProgressBar.setProgress(batteryLevel);
        if (batteryState == BatteryManager.BATTERY_STATUS_CHARGING) {
            batteryIcon.setImageResource(R.drawable.ic_battery_charging_icon);
            txtBatteryTitle.setText("Battery - Charging");
        }
        if (batteryState == BatteryManager.BATTERY_STATUS_DISCHARGING) {
            batteryIcon.setImageResource(R.drawable.ic_battery_normal_icon);
            txtBatteryTitle.setText("Battery");
        }
        if (batteryState == BatteryManager.BATTERY_STATUS_FULL) {
            batteryIcon.setImageResource(R.drawable.ic_battery_normal_icon);
            txtBatteryTitle.setText("Battery Full");
        }
        if (batteryState == BatteryManager.BATTERY_STATUS_UNKNOWN) {
            batteryIcon.setImageResource(R.drawable.ic_battery_normal_icon);
            txtBatteryTitle.setText("Battery");
        }
        if (batteryState == BatteryManager.BATTERY_STATUS_NOT_CHARGING) {
            batteryIcon.setImageResource(R.drawable.ic_battery_normal_icon);
            txtBatteryTitle.setText("Battery");
        }
    }

    /**
     * Storage is measured on the data partition and drawn once per creation; the per-second
     * runnable does not refresh it.
     */
    public void updateStorageUi() {
        long totalStorage = getTotalStorage();
        long availableStorage = getAvailableStorage();
        txtStorageSpace.setText(formatSize(availableStorage) + " free");
        txtStorageSpaceTotal.setText("of " + formatSize(totalStorage));

    }

    public long getTotalStorage() {
        StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
        return ((long) statFs.getBlockCount()) * ((long) statFs.getBlockSize());
    }

    public long getTotalRam() {
        activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        return memoryInfo.totalMem;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ram_battery);

        ImageView img_arrow = findViewById(R.id.arrow_icn);
        img_arrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        initViews();

        // Together with the post below, this leaves two pending copies of the runnable; the
        // removeCallbacks in onResume, which follows onCreate, clears both before posting one, so
        // a single chain runs.
        handler.postDelayed(updateRunnable, 3000L);


        long totalRam = getTotalRam();
        tvRamLevel.setText(MemoryUtils.percentOf(totalRam - getAvailableRam(), totalRam) + "%");

        handler.postDelayed(updateRunnable, 1000);


    }

    @Override
    public void onPause() {
        super.onPause();
        // Stopping the chain while paused keeps it from updating views that are not visible; the
        // exceptions are swallowed so that unregistering a receiver that is not registered does
        // not stop the pause.
        handler.removeCallbacks(updateRunnable);
        try
        {
            this.unregisterReceiver(this.batteryReceiver);
            this.unregisterReceiver(this.lowBatteryReceiver);
        } catch (Exception e) {
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Removing first ensures at most one pending copy, so resuming never starts a second chain
        // beside one that is already running.
        handler.removeCallbacks(updateRunnable);
        handler.postDelayed(updateRunnable, 1000);
        try
        {
            this.registerReceiver(this.batteryReceiver,
                    new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            this.registerReceiver(this.lowBatteryReceiver,
                    new IntentFilter(Intent.ACTION_BATTERY_LOW));
        } catch (Exception e) {
        }

    }



}
