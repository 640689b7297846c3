/*
 * Shows details of up to two SIM subscriptions, or an empty-state panel when the device reports no
 * SIM. onCreate reads the active subscription list once and writes each SIM's country, number,
 * carrier, roaming, MCC, MNC and IMEI into two sets of text views. A failure anywhere in that read
 * falls back to a first-SIM-only display with the second-SIM section hidden. onResume asks for the
 * phone-state permission, which the subscription read requires. The read happens only in onCreate,
 * and only if the permission is already held at that point.
 */
package mellelin.thropical.tool.Activity;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import mellelin.thropical.tool.R;

import java.util.List;

public class SimInfoActivity extends AppCompatActivity {

    /**
     * Request code sent with the permission request and matched again in
     * onRequestPermissionsResult.
     */
    private static final int PHONE_STATE_PERMISSION_CODE = 1;

    TextView sim1CountryCode;
    TextView sim1Number;
    TextView sim1Operator;
    TextView sim1Roaming;
    TextView sim1Mcc;
    TextView sim1Mnc;
    TextView sim1Imei;

    TextView sim2CountryCode;
    TextView sim2Number;
    TextView sim2Operator;
    TextView sim2Roaming;
    TextView sim2Mcc;
    TextView sim2Mnc;
    TextView sim2Imei;

    /**
     * Card holding all SIM data; made visible only after the API-level and permission check
     * passes.
     */
    LinearLayout simDataParentLayout;
    /**
     * Second-SIM section; hidden whenever only SIM 1 is filled, and in the no-SIM state.
     */
    LinearLayout simDataChildLayout;
    LinearLayout emptyStateLayout;
    /**
     * IMEI texts for slots 0 and 1; they are set only in the O to P branch, in its else branch or
     * by the fallback.
     */
    String imei1, imei2;
    private boolean permissionRequested;

    private boolean hasPhoneStatePermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Any state other than absent counts as inserted, so a locked, not-ready or unknown SIM state
     * still takes the data path in onCreate.
     */
    public static boolean isSimInserted(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(TELEPHONY_SERVICE);
        int simState = tm.getSimState();

        return (simState != TelephonyManager.SIM_STATE_ABSENT);
    }

    /**
     * Opens the system permission dialog; its answer comes back through onRequestPermissionsResult
     * with PHONE_STATE_PERMISSION_CODE.
     */
    private void requestPhoneStatePermission() {
        ActivityCompat.requestPermissions(this,
                new String[] { Manifest.permission.READ_PHONE_STATE },
                PHONE_STATE_PERMISSION_CODE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sim_info);

        ImageView backButton = findViewById(R.id.arrow_icn);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();

            }
        });



        // Bind the view
        emptyStateLayout = findViewById(R.id.llEmptyState);
        simDataParentLayout = findViewById(R.id.cvSimDataParent);

        simDataChildLayout = findViewById(R.id.cvSimDataChild);
        sim1CountryCode = findViewById(R.id.tvSim1CC);
        sim1Number = findViewById(R.id.tvSim1No);
        sim1Operator = findViewById(R.id.tvSim1Operator);
        sim1Roaming = findViewById(R.id.tvSim1Roaming);
        sim1Mcc = findViewById(R.id.tvSim1MCC);
        sim1Mnc = findViewById(R.id.tvSim1MNC);
        sim1Imei = findViewById(R.id.tvSim1IMEI);

        sim2CountryCode = findViewById(R.id.tvSim2CC);
        sim2Number = findViewById(R.id.tvSim2No);
        sim2Operator = findViewById(R.id.tvSim2Operator);
        sim2Roaming = findViewById(R.id.tvSim2Roaming);
        sim2Mcc = findViewById(R.id.tvSim2MCC);
        sim2Mnc = findViewById(R.id.tvSim2MNC);
        sim2Imei = findViewById(R.id.tvSim2IMEI);



        // Used only for the IMEI reads below.
        TelephonyManager manager = (TelephonyManager) getSystemService(AppCompatActivity.TELEPHONY_SERVICE);

        List<SubscriptionInfo> subscriptionsInfo;
        if (isSimInserted(this)) {
            // Java requires a definite assignment before the try, so that the catch block may read
            // the variable.
            subscriptionsInfo = null;
            try {
                // getActiveSubscriptionInfoList exists from API 22. When this check fails no
                // exception is thrown, so this method changes neither layout's visibility and both
                // keep the state set in the XML.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1
                        && ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                    subscriptionsInfo = SubscriptionManager.from(getApplicationContext())
                            .getActiveSubscriptionInfoList();

                    // To show the UI
                    emptyStateLayout.setVisibility(View.GONE);
                    simDataParentLayout.setVisibility(View.VISIBLE);

                    // getImei exists from O (API 26); before O and from Q on, both IMEI fields are
                    // left empty.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                        // String concatenation turns a null IMEI into the text "null" rather than
                        // an empty field.
                        imei1 = "" + manager.getImei(0);
                        try {
                            // Slot 1 is the second SIM. If this read throws, the second-SIM
                            // section is hidden and SIM 1 is filled here. Execution then continues
                            // below, which writes SIM 1 again and then tries SIM 2.
                            imei2 = "" + manager.getImei(1);
                        } catch (Exception e) {
                            simDataChildLayout.setVisibility(View.GONE);

                            sim1CountryCode.setText(subscriptionsInfo.get(0).getCountryIso().toUpperCase() + "");
                            sim1Number.setText(subscriptionsInfo.get(0).getNumber() + "");
                            sim1Operator.setText(subscriptionsInfo.get(0).getCarrierName() + "");
                            sim1Roaming.setText(subscriptionsInfo.get(0).getDataRoaming() + "");
                            sim1Mnc.setText(subscriptionsInfo.get(0).getMnc() + "");
                            sim1Mcc.setText(subscriptionsInfo.get(0).getMcc() + "");
                            sim1Imei.setText(imei1 + "");
                        }
                    } else {
                        imei1 = "";
                        imei2 = "";
                    }
                    // Sim 1
                    sim1CountryCode.setText(subscriptionsInfo.get(0).getCountryIso().toUpperCase() + "");
                    sim1Number.setText(subscriptionsInfo.get(0).getNumber() + "");
                    sim1Operator.setText(subscriptionsInfo.get(0).getCarrierName() + "");
                    // getDataRoaming returns an int, so this field shows a number such as 0 or 1,
                    // not a word.
                    sim1Roaming.setText(subscriptionsInfo.get(0).getDataRoaming() + "");
                    sim1Mnc.setText(subscriptionsInfo.get(0).getMnc() + "");
                    sim1Mcc.setText(subscriptionsInfo.get(0).getMcc() + "");
                    sim1Imei.setText(imei1 + "");

                    // Sim 2
                    sim2CountryCode.setText(subscriptionsInfo.get(1).getCountryIso().toUpperCase() + "");
                    sim2Number.setText(subscriptionsInfo.get(1).getNumber() + "");
                    sim2Operator.setText(subscriptionsInfo.get(1).getCarrierName() + "");
                    sim2Roaming.setText(subscriptionsInfo.get(1).getDataRoaming() + "");
                    sim2Mnc.setText(subscriptionsInfo.get(1).getMnc() + "");
                    sim2Mcc.setText(subscriptionsInfo.get(1).getMcc() + "");
                    sim2Imei.setText(imei2 + "");
                }

            } catch (Exception e) {
                // Fall back to showing only the first SIM
                if (imei1 == null) imei1 = "";
                simDataChildLayout.setVisibility(View.GONE);

                // The list is still null if the failure came before it was read, and the service
                // may also return null or an empty list. SIM 1 fields are set only when it holds
                // an entry. The IMEI field keeps an IMEI already read, else it is blank.
                if (subscriptionsInfo != null && !subscriptionsInfo.isEmpty()) {
                    sim1CountryCode.setText(subscriptionsInfo.get(0).getCountryIso().toUpperCase() + "");
                    sim1Number.setText(subscriptionsInfo.get(0).getNumber() + "");
                    sim1Operator.setText(subscriptionsInfo.get(0).getCarrierName() + "");
                    sim1Roaming.setText(subscriptionsInfo.get(0).getDataRoaming() + "");
                    sim1Mnc.setText(subscriptionsInfo.get(0).getMnc() + "");
                    sim1Mcc.setText(subscriptionsInfo.get(0).getMcc() + "");
                }
                // This line runs even when the list is null or empty, so in that case the IMEI
                // view is the only one that changes.
                sim1Imei.setText(imei1 + "");
            }
        }

        else
        {
            // To show the UI
            emptyStateLayout.setVisibility(View.VISIBLE);
            simDataParentLayout.setVisibility(View.GONE);

            simDataChildLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only this screen's request code is examined. An empty grantResults array, which the
        // platform delivers when the request is interrupted, is skipped.
        if (requestCode == PHONE_STATE_PERMISSION_CODE) {
            if (grantResults.length > 0) {
                boolean permissionGranted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runtime permissions exist from M on. The request's dialog pauses and resumes this
        // screen, so it is made once per screen rather than again on every resume.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!hasPhoneStatePermission() && !permissionRequested) {
                permissionRequested = true;
                requestPhoneStatePermission();
            }
        }
    }
}
