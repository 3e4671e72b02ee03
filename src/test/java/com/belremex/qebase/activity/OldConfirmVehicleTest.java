/*
 * Takes claim QE3003 from login, through the choice of a damage area and a typed VIN, to
 * ConfirmVehicleActivity, using the helpers of LoginTest and ClaimFlowTest. It then checks that
 * confirming the first listed model stores the vehicle under the claim and sets the body type and
 * the vehicle type used for photo capture. The server for each test is started and stopped through
 * a ClaimFlowTest instance.
 */
package com.belremex.qebase.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.TextView;


import com.belremex.mobile.sdk.android.qephotocapture.utils.QEPhotoCaptureConfigurationFactory;
import com.belremex.qebase.R;
import com.belremex.qebase.appconfig.AppState;
import com.belremex.qebase.helper.Utility;
import com.belremex.sdk.android.common.fragment.VehicleDamageAreaFragment;
import com.belremex.sdk.android.dto.SelectedVehicleInfoNew;
import com.belremex.sdk.android.services.data.DataService;
import com.belremex.sdk.android.services.rest.ServerTestSupport;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The old confirm screen, opened for a claim without trim selection (QE3003), against the local server.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OldConfirmVehicleTest {

    /** A Honda whose decode lists a coupe first. */
    private static final String VIN = "1HGC582673A004352";

    /**
     * The instance is held only for its per-test server start and stop; ClaimFlowTest's static
     * helpers are called directly.
     */
    private final ClaimFlowTest flow = new ClaimFlowTest();

    @Before
    public void setUp() throws Exception {
        flow.startServer();
    }

    /** Closes every screen the flow opened and stops its server. */
    @After
    public void tearDown() {
        flow.stopServer();
    }

    @Test
    public void aTypedVinListsItsMatchAndConfirmStoresTheVehicleAndOpensCapture() throws Exception {
        LoginActivity login = LoginTest.launchToLogin();
        LoginTest.login(login, "QE3003", "Okafor");
        POIActivity poi = ClaimFlowTest.next(login, POIActivity.class);
        ((VehicleDamageAreaFragment) poi.getSupportFragmentManager().findFragmentById(R.id.response_select_damage_area)).setSelected(1);
        poi.findViewById(R.id.action_button).performClick();
        ClaimFlowTest.proceedPastOnboarding(poi);
        ScanVINActivity scan = ClaimFlowTest.typeVin(ClaimFlowTest.next(poi, ScanVINActivity.class), VIN);
        // The scan screen finishes once the lookup of the typed VIN has returned.
        ServerTestSupport.await(scan::isFinishing);

        ConfirmVehicleActivity confirm = ClaimFlowTest.next(scan, ConfirmVehicleActivity.class);
        ListView list = confirm.findViewById(R.id.vehicleModelListView);
        assertEquals("2003 Civic", ((TextView) list.getChildAt(0).findViewById(R.id.car_detail_tv)).getText().toString());
        // Confirm stays disabled until a model row is chosen.
        assertFalse(confirm.findViewById(R.id.confirm_vehicle_button).isEnabled());
        // Chooses row 0, the "2003 Civic" checked above.
        list.performItemClick(list.getChildAt(0), 0, 0);
        confirm.findViewById(R.id.confirm_vehicle_button).performClick();

        ClaimFlowTest.next(confirm, CustomerPhotoCaptureActivity.class);
        // The selection is stored under the claim reference followed by
        // AppState.LOOKUP_SELECTED_VEHICLE.
        SelectedVehicleInfoNew stored = DataService.getInstance(confirm)
                .getForType("QE3003" + AppState.LOOKUP_SELECTED_VEHICLE, SelectedVehicleInfoNew.class);
        assertEquals(VIN, stored.getVin());
        // Choosing the first model sets the body code to "CP" and the photo capture's vehicle type
        // to COUPE.
        assertEquals("CP", Utility.getBodyType(confirm));
        assertEquals(QEPhotoCaptureConfigurationFactory.VEHICLE_TYPE.COUPE,
                QEPhotoCaptureConfigurationFactory.getInstance(confirm).getVehicleType());
    }
}
