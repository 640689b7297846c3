/*
 * Finds installed non-system apps that look hidden and lists them by label; tapping a row opens
 * that app's page in system settings. A package counts as hidden when the app itself or any of its
 * activities is disabled, when it has no launch intent, or when its launch intent lacks the
 * launcher category. ProgressThread posts one message per package index to updateHandler, which
 * runs the check on the main thread and appends to packageNames and appLabels. At the index equal
 * to the package count, the handler stops the thread and rebinds the adapter, and the thread then
 * closes the loading dialog.
 */
package mellelin.thropical.tool.Activity;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import mellelin.thropical.tool.R;

import java.util.ArrayList;
import java.util.List;

import adapters.AppListAdapter;

public class HiddenAppsActivity extends AppCompatActivity {

    /**
     * Wraps packageNames and appLabels, which the handler fills in place; setting it on the list
     * again when the scan ends makes the list show the rows added meanwhile.
     */
    AppListAdapter adapter;
    int clickCount = 0;
    public int selectedPosition;
    public ProgressThread progressThread;
    Dialog loadingDialog;

    /**
     * Parallel lists: position i of each describes the same app, so every add to one is paired
     * with an add to the other, and a tapped position indexes packageNames directly.
     */
    ArrayList<String> packageNames, appLabels;


    List<PackageInfo> installedPackages;

    ListView listView;
    PackageManager packageManager;


    // Each message checks one installed package; once all are checked the thread is stopped
    final Handler updateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The thread may post a few more messages before it sees status 0, so indices above
            // the size fall through both checks and do nothing. With 120 packages, for example, 0
            // to 119 are checked, 120 ends the scan, and 121 or later is ignored.
            int index = msg.getData().getInt("index");
            if (index == installedPackages.size()) {
                progressThread.setStatus(0);
                listView.setAdapter(adapter);
                return;
            }
            if (index < installedPackages.size()) {
                // Null when the package declares no activities, in which case only the app-level
                // checks below run.
                ActivityInfo[] activities = installedPackages.get(index).activities;
                if (activities != null) {
                    for (ActivityInfo activityInfo : activities) {
                        // The contains check keeps one entry per package.
                        if (packageManager.getComponentEnabledSetting(new ComponentName(activityInfo.applicationInfo.packageName, activityInfo.name)) == PackageManager.COMPONENT_ENABLED_STATE_DISABLED && (activityInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0 && !packageNames.contains(activityInfo.packageName)) {
                            packageNames.add(activityInfo.packageName);
                            appLabels.add((String) activityInfo.applicationInfo.loadLabel(packageManager));
                        }
                    }
                }
                // Lists the app when the whole package, not one activity, has been disabled
                // through the package manager.
                if (packageManager.getApplicationEnabledSetting(installedPackages.get(index).applicationInfo.packageName) == PackageManager.COMPONENT_ENABLED_STATE_DISABLED && (installedPackages.get(index).applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0 && !packageNames.contains(installedPackages.get(index).packageName)) {
                    packageNames.add(installedPackages.get(index).applicationInfo.packageName);
                    appLabels.add((String) installedPackages.get(index).applicationInfo.loadLabel(packageManager));
                }
                // A null launch intent means the app has nothing the launcher can start; the
                // branches below treat that, or an intent without the launcher category, as
                // hidden.
                Intent launchIntentForPackage = packageManager.getLaunchIntentForPackage(installedPackages.get(index).applicationInfo.packageName);
                if (launchIntentForPackage != null) {
                    if (!launchIntentForPackage.getCategories().contains("android.intent.category.LAUNCHER") && (installedPackages.get(index).applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0 && !packageNames.contains(installedPackages.get(index).packageName)) {
                        packageNames.add(installedPackages.get(index).applicationInfo.packageName);
                        appLabels.add((String) installedPackages.get(index).applicationInfo.loadLabel(packageManager));
                        // These returns only end work for this message; the next index arrives in
                        // its own message.
                        return;
                    }
                    return;
                } else if ((installedPackages.get(index).applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0 || packageNames.contains(installedPackages.get(index).packageName)) {
                    return;
                } else {
                    packageNames.add(installedPackages.get(index).applicationInfo.packageName);
                    appLabels.add((String) installedPackages.get(index).applicationInfo.loadLabel(packageManager));
                }
            }
        }
    };

    /**
     * Kept in a field so that both the worker thread and onDestroy can close it. It cannot be
     * cancelled by the user, so it stays up until the scan finishes, and its window is transparent
     * so that only the loading layout shows.
     */
    public void showLoadingDialog()
    {
        loadingDialog = new Dialog(HiddenAppsActivity.this);
        loadingDialog.setCancelable(false);
        loadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        loadingDialog.setContentView(R.layout.loading_dialog);

        loadingDialog.show();


    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hidden_apps);

        ImageView img_arrow = findViewById(R.id.arrow_icn);
        img_arrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        listView = findViewById(R.id.lit);
        packageNames = new ArrayList<>();
        appLabels = new ArrayList<>();
        packageManager = getPackageManager();
        // GET_ACTIVITIES fills the activities array read by the per-activity check in the
        // handler; disabled activities are in it only with MATCH_DISABLED_COMPONENTS.
        installedPackages = getPackageManager().getInstalledPackages(PackageManager.GET_ACTIVITIES | PackageManager.MATCH_DISABLED_COMPONENTS);
        // The lists and installedPackages must exist before the thread starts, because its first
        // message reads them.
        adapter = new AppListAdapter(this, packageNames, appLabels);
        listView.setAdapter(adapter);
        showLoadingDialog();
        progressThread = new ProgressThread(updateHandler);
        progressThread.start();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // From Gingerbread on, the standard app details action with a package: URI is
                // used; older versions start the settings details screen by class name, with the
                // package in two extras.
                selectedPosition = position;
                clickCount++;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                    startActivity(new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + packageNames.get(position))));
                    return;
                }
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
                intent.putExtra("com.android.settings.ApplicationPkgName", packageNames.get(position));
                intent.putExtra("pkg", packageNames.get(position));
                startActivity(intent);
            }
        });
    }

    @Override
    public void onDestroy() {
        // The dialog closes with its screen; the worker's own dismiss later finds it closed.
        loadingDialog.dismiss();
        super.onDestroy();
    }

    /**
     * Keeps sending the handler messages with indices 0, 1, 2 and so on, one about every
     * millisecond, until the handler calls setStatus(0).
     */
    private class ProgressThread extends Thread {
        Handler handler;
        int status;
        int index;

         ProgressThread(Handler handler) {
            this.handler = handler;
        }

         public void setStatus(int status) {
            this.status = status;
        }

        @Override
        public void run() {
            // Status is set to 1 here, not in the constructor, so the loop runs from the moment
            // run begins until the handler resets it.
            this.status = 1;
            this.index = 0;
            while (this.status == 1) {
                try {
                    Thread.sleep(1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Message msg = this.handler.obtainMessage();
                Bundle b = new Bundle();
                b.putInt("index", this.index);
                msg.setData(b);
                this.handler.sendMessage(msg);
                this.index++;
            }
            // Runs after the loop ends, so the dialog closes only once the handler has seen the
            // final index.
            loadingDialog.dismiss();
        }
    }




}
