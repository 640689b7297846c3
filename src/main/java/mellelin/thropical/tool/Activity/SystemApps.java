/*
 * Lists installed apps flagged as system apps from the shared AppLists store, and opens the
 * platform's app-details screen for a tapped row. When the shared system list is empty, a
 * background task scans every installed package, splits the results into system and user lists,
 * stores both through AppLists.replace and then attaches the adapter. Otherwise the stored list is
 * shown at once. A dialog that cannot be cancelled covers the scan.
 */
package mellelin.thropical.tool.Activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import mellelin.thropical.tool.R;

import java.util.ArrayList;
import java.util.List;

import adapter.AppListAdapter2;
import data.AppLists;
import listener.ItemClickListener;
import model.AppInfo;

public class SystemApps extends AppCompatActivity implements ItemClickListener {

    public AppListAdapter2 adapter;
    RecyclerView recyclerView;
    RecyclerView.LayoutManager layoutManager;
    /**
     * Created in onPreExecute; the user cannot cancel it, and it closes when the scan finishes or
     * the screen is destroyed.
     */
    Dialog loadingDialog;
    AsyncTask<Void, Integer, Void> loadTask;
    private int clickCount;


    public SystemApps() {
        clickCount = 0;
    }
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
    //Show please wait dialog about loading
    public void showLoadingDialog() {
        loadingDialog = new Dialog(this);
        loadingDialog.setCancelable(false);
        loadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        loadingDialog.setContentView(R.layout.loading_dialog);
        loadingDialog.show();
    }

    @Override
    public void onItemClick(int position) {
        clickCount++;
        // position indexes AppLists.systemApps directly, so it has to follow the order the adapter
        // shows.
        AppInfo appInfo = AppLists.systemApps.get(position);

        // ACTION_APPLICATION_DETAILS_SETTINGS exists from API 9; the data URI takes the form
        // package:<name>.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.parse("package:" + appInfo.getPackageName()));
            startActivity(intent);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system_apps);

        ImageView backButton = findViewById(R.id.arrow_icn);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();

            }
        });

        recyclerView = findViewById(R.id.myrecyclerview);
        adapter = new AppListAdapter2(this, AppLists.systemApps, this);
        layoutManager = new LinearLayoutManager(this);

        //Renewing dynamic List to recyclerview
        if (AppLists.systemApps.isEmpty()) {
            // execute runs onPreExecute on this thread before any background work, so the dialog
            // exists by the time onPostExecute dismisses it.
            loadTask = new LoadSystemAppsTask().execute();
        } else {
            // In both branches the layout manager and adapter are attached only once data is
            // present, so nothing is bound while a scan runs.
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(adapter);
            adapter.refresh();
        }
    }
    @Override
    public void onDestroy() {
        // A scan still loading ends with its screen: onPostExecute is skipped and the dialog closes.
        if (loadTask != null) loadTask.cancel(false);
        if (loadingDialog != null) loadingDialog.dismiss();
        super.onDestroy();
    }

    class LoadSystemAppsTask extends AsyncTask<Void, Integer, Void> {
        // Filled off the main thread; the shared lists, which adapters show, are replaced on the
        // main thread in onPostExecute.
        final List<AppInfo> systemApps = new ArrayList<>(), userApps = new ArrayList<>();

        @Override
        public Void doInBackground(Void... params) {
            final PackageManager pm = getPackageManager();
            // Returns every installed application; each icon and label is loaded in the loop
            // below, off the main thread.
            List<ApplicationInfo> packages = pm.getInstalledApplications(PackageManager.GET_META_DATA
                    | PackageManager.GET_SHARED_LIBRARY_FILES);

            for (ApplicationInfo packageInfo : packages) {
                // FLAG_SYSTEM is bit 0, so the masked value is either 1 or 0 and this test picks
                // system apps. Those are built with 1 as the first argument and all others with 2.
                if ((packageInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 1) {
                    systemApps.add(new AppInfo(1, pm.getApplicationIcon(packageInfo),
                            pm.getApplicationLabel(packageInfo).toString(), packageInfo.packageName));
                } else {
                    userApps.add(new AppInfo(2, pm.getApplicationIcon(packageInfo),
                            pm.getApplicationLabel(packageInfo).toString(), packageInfo.packageName));
                }
            }
            return null;
        }

        @Override
        public void onPostExecute(Void v) {
            super.onPostExecute(v);
            AppLists.replace(systemApps, userApps);
            loadingDialog.dismiss();
            // The recycler first gets its layout manager and adapter here, after the shared lists
            // hold the scan results.
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(adapter);
            adapter.refresh();

        }

        @Override
        public void onProgressUpdate(Integer... value) {
            super.onProgressUpdate(value);
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            showLoadingDialog();
        }
    }
}
