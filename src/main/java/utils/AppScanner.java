/*
 * Lazily created process-wide scanner that asks the PackageManager for every installed application
 * and sorts each into a system or a user list. Both lists are built in full first and then handed
 * to AppLists.replace in one call, so entries from earlier scans disappear.
 */
package utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

import data.AppLists;
import model.AppInfo;

/**
 * Fills data.AppLists with the installed apps: system apps as type 1, the rest as type 2.
 */
public class AppScanner {
    private static AppScanner instance;
    private final Context context;

    private AppScanner(Context context) {
        this.context = context;
    }

    public static synchronized AppScanner getInstance(Context context) {
        if (instance == null) {
            // Keeps the application context, not the one passed in, so the singleton does not hold
            // an activity alive; contexts passed on later calls are ignored.
            instance = new AppScanner(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Runs on the calling thread, the main thread, since the list screens' adapters show the lists.
     */
    public void scanApps() {
        PackageManager pm = context.getPackageManager();
        List<AppInfo> system = new ArrayList<>();
        List<AppInfo> user = new ArrayList<>();
        for (ApplicationInfo packageInfo : pm.getInstalledApplications(PackageManager.GET_META_DATA
                | PackageManager.GET_SHARED_LIBRARY_FILES)) {
            // Only the FLAG_SYSTEM bit is tested; any app without it, whatever its other flags,
            // counts as a user app.
            if ((packageInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                system.add(new AppInfo(1, pm.getApplicationIcon(packageInfo),
                        pm.getApplicationLabel(packageInfo).toString(), packageInfo.packageName));
            } else {
                user.add(new AppInfo(2, pm.getApplicationIcon(packageInfo),
                        pm.getApplicationLabel(packageInfo).toString(), packageInfo.packageName));
            }
        }
        AppLists.replace(system, user);
    }
}
