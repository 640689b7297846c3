/*
 * Drives the SIM information screen under Robolectric with faked telephony. Each test sets the SIM
 * state and active subscriptions on the shadows of the system services, opens SimInfoActivity,
 * then reads the visibility and text of its views. setUp marks the SIM ready before every test,
 * and the last test overrides that to absent. activeSims is called before the screen opens, so the
 * grant and the subscriptions are already in place when it is created.
 */
package mellelin.thropical.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageManager;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import mellelin.thropical.tool.Activity.SimInfoActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowSubscriptionManager.SubscriptionInfoBuilder;

@RunWith(RobolectricTestRunner.class)
public class SimInfoTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Ready is the default for every test; the no-SIM test replaces it, since @Before always
        // runs before the test body.
        shadowOf(app.getSystemService(TelephonyManager.class)).setSimState(TelephonyManager.SIM_STATE_READY);
    }

    /**
     * Slot index and data roaming both come from id minus one, so sim(1, ...) gets slot 0 and
     * roaming 0 and sim(2, ...) gets slot 1 and roaming 1. That is why the roaming fields are
     * expected to read 0 and 1.
     */
    private static SubscriptionInfo sim(int id, String country, String number, String carrier, String mcc, String mnc) {
        return SubscriptionInfoBuilder.newBuilder().setId(id).setSimSlotIndex(id - 1).setCountryIso(country)
                .setNumber(number).setCarrierName(carrier).setMcc(mcc).setMnc(mnc).setDataRoaming(id - 1)
                .buildSubscriptionInfo();
    }

    private void activeSims(SubscriptionInfo... sims) {
        // The no-SIM test does not use this helper, so there the permission stays ungranted.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf(app.getSystemService(SubscriptionManager.class)).setActiveSubscriptionInfos(sims);
    }

    private static String text(SimInfoActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void showsBothSubscriptions() {
        activeSims(sim(1, "us", "5550101", "Carrier A", "310", "260"),
                sim(2, "gb", "5550202", "Carrier B", "234", "15"));
        SimInfoActivity screen = Device.openFromHome(R.id.btnSimInfo, SimInfoActivity.class);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.cvSimDataParent).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.llEmptyState).getVisibility());
        // Fields are joined with | so one assertion covers the whole card. The country comes in as
        // "us" and must show as "US", and roaming shows the 0 from sim(1, ...). The trailing |
        // with nothing after it means the IMEI view is expected to be empty.
        assertEquals("US|5550101|Carrier A|0|310|260|", text(screen, R.id.tvSim1CC) + "|" + text(screen, R.id.tvSim1No)
                + "|" + text(screen, R.id.tvSim1Operator) + "|" + text(screen, R.id.tvSim1Roaming) + "|"
                + text(screen, R.id.tvSim1MCC) + "|" + text(screen, R.id.tvSim1MNC) + "|" + text(screen, R.id.tvSim1IMEI));
        assertEquals("GB|5550202|Carrier B|1|234|15|", text(screen, R.id.tvSim2CC) + "|" + text(screen, R.id.tvSim2No)
                + "|" + text(screen, R.id.tvSim2Operator) + "|" + text(screen, R.id.tvSim2Roaming) + "|"
                + text(screen, R.id.tvSim2MCC) + "|" + text(screen, R.id.tvSim2MNC) + "|" + text(screen, R.id.tvSim2IMEI));
    }

    @Test
    public void oneSubscriptionHidesTheSecondCard() {
        activeSims(sim(1, "us", "5550101", "Carrier A", "310", "260"));
        SimInfoActivity screen = Device.openFromHome(R.id.btnSimInfo, SimInfoActivity.class);
        // With a single subscription only the first card's fields are checked, and the second card
        // as a whole must be gone.
        assertEquals(View.GONE, screen.findViewById(R.id.cvSimDataChild).getVisibility());
        assertEquals("US", text(screen, R.id.tvSim1CC));
        assertEquals("Carrier A", text(screen, R.id.tvSim1Operator));
    }

    @Test
    public void noSimShowsTheEmptyStateAndAsksForThePermission() {
        // Absent overrides setUp, and nothing is granted because activeSims is not called.
        shadowOf(app.getSystemService(TelephonyManager.class)).setSimState(TelephonyManager.SIM_STATE_ABSENT);
        // The screen is built directly rather than from home, and setup() runs create, start and
        // resume. Keeping the controller lets the test drive pause and resume later.
        ActivityController<SimInfoActivity> controller = Robolectric.buildActivity(SimInfoActivity.class).setup();
        SimInfoActivity screen = controller.get();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.llEmptyState).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.cvSimDataParent).getVisibility());
        PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_PHONE_STATE, asked.requestedPermissions[0]);
        // Robolectric shows no system dialog, so the denial is delivered by hand with request code
        // 1.
        screen.onRequestPermissionsResult(1, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        controller.pause().resume();
        // After a pause and resume that follow the denial, the last request must be the same
        // object. This proves the screen did not ask for the permission again on resume.
        assertSame(asked, shadowOf(screen).getLastRequestedPermission());
    }
}
