/*
 * Shows RAM, internal storage and removable storage usage, each as text, a progress bar and a
 * whole-number percentage. Internal and removable figures are computed once in onCreate from
 * StatFs block counts. RAM figures come from ActivityManager and are recomputed by a runnable that
 * reposts itself on a main-thread Handler every second. formatSize turns byte counts into
 * 1024-based units for display. The removable volume is found through getVolumePath, and any
 * failure while reading it hides that section and shows a toast.
 */
package mellelin.thropical.tool.Activity;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import mellelin.thropical.tool.R;

import java.io.File;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.DecimalFormat;

public class StorageActivity extends AppCompatActivity {


    private AppCompatActivity activity = this;

    public TextView tvRamLevel;
    private TextView tvInternalLevel, tvExternalLevel;

    private TextView tvUsedInternalMemory, tvTotalInternalMemory;
    private TextView tvUsedExternalMemory, tvTotalExternalMemory;
    public TextView tvUsedRamMemory;
    private TextView tvTotalRamMemory;

    private LinearLayout externalStorageLayout;
    ProgressBar ramProgressBar, internalStorageProgressBar, externalProgressBar;
    /**
     * Boxed values, so the percentages feed progress bars through intValue. onCreate writes the
     * internal and external percentages once, and each tick of the refresh runnable rewrites the
     * RAM fields.
     */
    Long ramTotalBytes, ramAvailableBytes, ramUsedBytes,ramPercent,internalPercent,externalPercent;


    // Internal Storage
    public static long getDataFreeSpace() {
        StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
        // Both factors are cast to long before multiplying. For example, 1,000,000 blocks of 4096
        // bytes is 4,096,000,000, more than an int can hold.
        return (long) statFs.getAvailableBlocks() * (long) statFs.getBlockSize();
    }

    /**
     * Returns the path of the first volume whose removable flag equals the argument, in the order
     * getVolumeList reports them. Returns null when no volume matches or when any reflection step
     * throws.
     */
    public static String getVolumePath(Context context, boolean removable) {
        StorageManager mStorageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        try {
            // StorageVolume and getVolumeList are reached through reflection
            Class<?> clsStorageVolume = Class.forName("android.os.storage.StorageVolume");
            Method mthdGetVolumeList = mStorageManager.getClass().getMethod("getVolumeList");
            Method mthdGetPath = clsStorageVolume.getMethod("getPath");
            Method mthdIsRemovable = clsStorageVolume.getMethod("isRemovable");
            Object volumes = mthdGetVolumeList.invoke(mStorageManager);
            final int length = Array.getLength(volumes);
            for (int i = 0; i < length; i++) {
                Object volume = Array.get(volumes, i);
                String pathVolume = (String) mthdGetPath.invoke(volume);

                boolean removableVolume = (Boolean) mthdIsRemovable.invoke(volume);
                if (removable == removableVolume) {
                    return pathVolume;
                }
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return null;
    }

    private void updateInternalStorage() {

        // Total and free are read once here for the percentage, while the two text lines below
        // take fresh StatFs readings, so the figures can differ if free space changes in between.
        long intTotal = getDataTotalSpace();
        long intFree = getDataFreeSpace();
        tvTotalInternalMemory.setText("Total : " + formatSize(getDataTotalSpace()));
        // The first figure is used space and the second is the total.
        tvUsedInternalMemory.setText(formatSize(getDataUsedSpace()) + " Of " + formatSize(getDataTotalSpace()) + " used");

        // Integer division truncates. For example, 64 GB total with 16 GB free gives 48 * 100 / 64
        // = 75, shown as "75.0%", and 2 GB used of 3 GB gives 66, not 67.
        internalPercent = (intTotal - intFree) * 100L / intTotal;

        internalStorageProgressBar.setProgress(internalPercent.intValue());
        tvInternalLevel.setText(internalPercent + ".0%");
    }

    public static String formatSize(long size) {
        // Zero and negative sizes return "0" with no unit.
        if (size <= 0) {
            return "0";
        }

        final String[] units = new String[]{"B", "KB", "MB", "GB", "TB"};
        // Counts the 1024 steps, floored by the int cast. For example, 1536 bytes gives
        // log10(1536) / log10(1024), about 1.06, so 1, and 1536 / 1024 prints as "1.5 KB".
        int digitGroups = (int) (Math.log10(size) / Math.log10(1024.0));

        // The pattern keeps at most one decimal and adds the locale's grouping separator, so 1023
        // bytes stays in group 0 and prints as "1,023 B".
        return new DecimalFormat("#,##0.#").format(size / Math.pow(1024.0, digitGroups)) + " " + units[digitGroups];
    }

    public static long getDataTotalSpace() {
        StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
        return (long) statFs.getBlockCount() * (long) statFs.getBlockSize();
    }

    public static long getDataUsedSpace() {
        // Total and free come from two separate StatFs instances.
        return getDataTotalSpace() - getDataFreeSpace();
    }

    // External Storage
    private static boolean isExternalMounted() {
        // This state gates the removable-volume block in onCreate.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    private static boolean isExternalMountedReadOnly() {
        return Environment.MEDIA_MOUNTED_READ_ONLY.equals(Environment.getExternalStorageState());
    }

    // RAM
    public long getRamAvailable() {
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        activityManager.getMemoryInfo(mi);
        return mi.availMem;
    }

    public long getExternalFreeSpace() {
        // Passing true asks for a removable volume. If none is found, getVolumePath returns null
        // and new File(null) throws NullPointerException, which onCreate's catch handles.
        StatFs stat = new StatFs(new File(getVolumePath(this,true)).getPath());
        return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
    }

    /**
     * Writes the total and used RAM texts and returns the used bytes. The refresh runnable calls
     * this first and then takes its own second reading to compute the percentage.
     */
    public long updateRamViews() {
        long total = getRamTotal();
        long available = getRamAvailable();
        long used = total - available;

        tvTotalRamMemory.setText("Total : " + formatSize(total));
        tvUsedRamMemory.setText(formatSize(used) + " Of " + formatSize(total) + " used");

        return used;
    }

    public long getExternalTotalSpace() {
        StatFs stat = new StatFs(new File(getVolumePath(this,true)).getPath());
        return stat.getBlockCountLong() * stat.getBlockSizeLong();
    }

    public long getExternalUsedSpace() {
        return getExternalTotalSpace() - getExternalFreeSpace();
    }

    public long getRamTotal() {
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        activityManager.getMemoryInfo(mi);
        return mi.totalMem;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_storage);

        ImageView backButton = findViewById(R.id.arrow_icn);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        ramProgressBar = findViewById(R.id.progress_bar_ram);
        internalStorageProgressBar = findViewById(R.id.progress_bar_internal);
        externalProgressBar = findViewById(R.id.progress_bar_external);

        tvUsedRamMemory = findViewById(R.id.tv_used_memory);
        tvTotalRamMemory = findViewById(R.id.tv_total_memory);
        tvRamLevel = findViewById(R.id.tv_ram_level);
        tvInternalLevel = findViewById(R.id.tv_internal_level);
        tvExternalLevel = findViewById(R.id.tv_external_level);
        tvUsedInternalMemory = findViewById(R.id.tv_used_intmemory);
        tvTotalInternalMemory = findViewById(R.id.tv_total_intmemory);

        tvUsedExternalMemory = findViewById(R.id.tv_used_extmemory);
        tvTotalExternalMemory = findViewById(R.id.tv_total_extmemory);
        externalStorageLayout = findViewById(R.id.ll_ext_memory);
        // A Handler built without a Looper binds to the current thread's looper, which is the main
        // thread here, so the runnable may update views.
        final Handler handler = new Handler();

        // Internal storage is drawn once; only the RAM figures refresh.
        updateInternalStorage();
        final Runnable r = new Runnable() {
            public void run() {
                updateRamViews();

                // RAM
                 ramTotalBytes = getRamTotal();
                 ramAvailableBytes = getRamAvailable();
                 ramUsedBytes = (ramTotalBytes - ramAvailableBytes);
                 // Whole-number percent; for example, 3 GB used of 4 GB gives 75.
                 ramPercent = ramUsedBytes * 100L / ramTotalBytes;

                tvRamLevel.setText(ramPercent + ".0%");
                ramProgressBar.setProgress(ramPercent.intValue());
                // Replaces the used text that updateRamViews set with this tick's second reading.
                tvUsedRamMemory.setText(formatSize(ramUsedBytes) + " Of " + formatSize(ramTotalBytes) + " used");

                // Reposting itself keeps the RAM views refreshing once per second on the main
                // thread until the screen is destroyed.
                if (!isDestroyed()) handler.postDelayed(this, 1000);
            }
        };
        // Queues the first run right away; every later run comes from the repost inside run.
        handler.post(r);

        // A read-only mount also counts. When neither state matches, this code leaves the
        // section's visibility as the layout set it.
        if (isExternalMounted() || isExternalMountedReadOnly()) {
            try {
                externalStorageLayout.setVisibility(View.VISIBLE);
                tvTotalExternalMemory.setText("Total : " + formatSize(getExternalTotalSpace()));
                tvUsedExternalMemory.setText(formatSize(getExternalUsedSpace()) + " Of " + formatSize(getExternalTotalSpace()) + " used");

                // Total is read once so the subtraction and the divisor use the same value, while
                // the free figure is a fresh read.
                long totalSpace = getExternalTotalSpace();
                externalPercent = (totalSpace - getExternalFreeSpace()) * 100L / totalSpace;

                externalProgressBar.setProgress(externalPercent.intValue());

                tvExternalLevel.setText(externalPercent +  ".0%");
            } catch (Exception e) {
                // Any throw above, including the one caused by a null volume path, hides the whole
                // section.
                externalStorageLayout.setVisibility(View.GONE);
                Toast.makeText(activity, "External Storage not available..!", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
