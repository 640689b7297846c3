/*
 * Shows a full-screen splash layout and moves to ThropicalStart after a delay once
 * READ_PHONE_STATE is granted or not needed. On Android M and above it first checks the permission
 * and requests it with code 111 when missing. The result callback then either schedules the switch
 * or shows a toast and closes this screen.
 */
package mellelin.thropical.tool.AccountUi;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import mellelin.thropical.tool.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LauncherScreen extends AppCompatActivity {
    /**
     * Created during field initialization on the main thread, so its delayed posts run there.
     */
    private final Handler handler = new Handler();
    private void openMainScreen() {
        startActivity(new Intent(LauncherScreen.this, ThropicalStart.class));
        finish();
    }
    /**
     * Adds permId to permList only on M and above when it is not yet granted. Returns false when
     * the permission is missing and no rationale is due, which covers both a first request and a
     * permanent denial. Returns true otherwise, including below M.
     */
    private boolean addMissingPermission(List<String> permList, String permId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(permId) != PackageManager.PERMISSION_GRANTED) {
            permList.add(permId);
            if (!shouldShowRequestPermissionRationale(permId)) {
                return false;
            }
        }
        return true;
    }
    /**
     * Shows the splash for 2500 ms, then opens ThropicalStart. finish() removes this screen from
     * the back stack. onDestroy drops the switch if the splash goes first.
     */
    private void scheduleMainScreen() {
        handler.postDelayed(new Runnable() {
            public void run() {
                openMainScreen();
            }
        }, 2500);
    }
    private void requestPhonePermission(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> permMissingList = new ArrayList<String>();
            List<String> permAskList = new ArrayList<String>();
            // The request below depends only on whether permMissingList gained an entry.
            if (!addMissingPermission(permMissingList, Manifest.permission.READ_PHONE_STATE)) {
                permAskList.add("READ_PHONE_STATE");
            }
            if (permMissingList.size() > 0) {
                // The screen switch now waits for onRequestPermissionsResult with the same code.
                requestPermissions(
                       permMissingList.toArray(new String[permMissingList.size()]), 111);
            } else {
                scheduleMainScreen();
            }
        }
    }
     
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.launch_screen);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) requestPhonePermission();
        else scheduleMainScreen();
     
    }
     
    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
     
    @Override
    @TargetApi(23)
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        // Results for other request codes go to the superclass unchanged.
        if (requestCode != 111) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }
        Map<String, Integer> perms = new HashMap<String, Integer>();
        // Pre-filled as granted, so if the result arrives with empty arrays, as when the dialog is
        // cancelled, the switch is still scheduled.
        perms.put(Manifest.permission.READ_PHONE_STATE, PackageManager.PERMISSION_GRANTED);
        // Each returned permission overwrites the pre-filled value with its actual result.
        for (int i = 0; i < permissions.length; i++) perms.put(permissions[i], grantResults[i]);
        if (perms.get(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            scheduleMainScreen();
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Toast.makeText(getApplicationContext(), "My App cannot run without Storage Permissions.\nRelaunch My App or allow permissions in Applications Settings",
                               Toast.LENGTH_LONG).show();
                // Closes the splash without posting the switch, so nothing else is scheduled from
                // here.
                finish();
            }
        }
    }
    
    @Override
    protected void onResume() {
            super.onResume();
    }
}
