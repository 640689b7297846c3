/*
 * Home screen of the tool: each button starts one of the info screens with
 * FLAG_ACTIVITY_CLEAR_TOP. Every time it is created, it asks AppScanner to scan the installed
 * apps. Each time it resumes, it requests READ_PHONE_STATE when that permission is missing. It
 * makes this request at most once per instance.
 */
package mellelin.thropical.tool.Activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import mellelin.thropical.tool.R;

import utils.AppScanner;

public class MainActivity extends AppCompatActivity {

    /**
     * Instance field, so it resets whenever this screen is created anew, for example after a
     * rotation, and the request may then be made again.
     */
    private boolean permissionRequested;

    /**
     * Checked on every resume, so a permission granted or revoked in system settings is seen on
     * return.
     */
    private boolean hasPhonePermission() {
        return androidx.core.content.ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The request code 1 here is the code onRequestPermissionsResult checks for.
     */
    private void requestPhonePermission() {
        androidx.core.app.ActivityCompat.requestPermissions(
                this,
                new String[]{Manifest.permission.READ_PHONE_STATE},
                1
        );
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main1);
        // Runs on each creation of this screen, including recreation after a configuration change;
        // it is given the application context rather than this activity.
        AppScanner.getInstance(getApplicationContext()).scanApps();

        findViewById(R.id.btn_hiddenApps).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(MainActivity.this, HiddenAppsActivity.class);
                // If the target screen is already in the task, the screens above it are closed and
                // that instance is brought forward instead of stacking a new copy.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        findViewById(R.id.btnUserApps).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(MainActivity.this, UserApps.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);

            }
        });

        findViewById(R.id.btnSystemApps).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(MainActivity.this, SystemApps.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        findViewById(R.id.btnSimInfo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(MainActivity.this, SimInfoActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        findViewById(R.id.btnFullDetails).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(MainActivity.this, RamBatteryActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        findViewById(R.id.btnStorageInfo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(MainActivity.this, StorageActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });


    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode,
            String[] permissions,
            int[] grantResults
    ) {
        // The results array can be empty when the request is interrupted, so it is read only after
        // the length check.
        if (requestCode == 1 && grantResults.length > 0) {
            int result = grantResults[0];
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runtime permission requests exist only from Android 6.0 (M); earlier versions grant from
        // the manifest. The request's own dialog pauses and resumes this screen, so it is made
        // once per screen and a denial is not asked again in a loop.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !hasPhonePermission() && !permissionRequested) {
            permissionRequested = true;
            requestPhonePermission();
        }

    }


}
