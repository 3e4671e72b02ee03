package com.belremex.qebase.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.belremex.localserver.LocalServer;
import com.belremex.mobile.sdk.android.qephotocapture.utils.QEPhotoCaptureConfigurationFactory;
import com.belremex.qebase.R;
import com.belremex.qebase.appconfig.AppState;
import com.belremex.qebase.helper.Utility;
import com.belremex.sdk.android.auth.CCCAPIAuthClientService;
import com.belremex.sdk.android.common.config.SDKConfigurator;
import com.belremex.sdk.android.common.fragment.VehicleDamageAreaFragment;
import com.belremex.sdk.android.dto.SelectedVehicleInfoNew;
import com.belremex.sdk.android.services.data.DataService;
import com.belremex.sdk.android.services.rest.ServerTestSupport;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * The old confirm screen, opened for a claim without trim selection (QE3003), against the local server.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OldConfirmVehicleTest {

    /** A Honda whose decode lists a coupe first. */
    private static final String VIN = "1HGC582673A004352";

    private LocalServer server;
    private final List<ActivityController<?>> started = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = ServerTestSupport.start();
        CCCAPIAuthClientService.setSSID(null);
        SDKConfigurator.setClaimInfoResponse(null);
        SDKConfigurator.setContactInfoResponse(null);
        AppState.CLAIM_REF_ID = null;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @After
    public void tearDown() {
        for (ActivityController<?> screen : started) screen.pause().stop().destroy();
        ServerTestSupport.stop(server);
    }

    private <T extends Activity> T build(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        started.add(controller);
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /** Builds the screen the given one started, checking its class. */
    private <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen started from " + from.getClass().getSimpleName(), intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return build(expected, intent);
    }

    @Test
    public void aTypedVinListsItsMatchAndConfirmStoresTheVehicleAndOpensCapture() throws Exception {
        LoginActivity login = next(build(SplashActivity.class, null), LoginActivity.class);
        LoginTest.login(login, "QE3003", "Okafor");
        POIActivity poi = next(login, POIActivity.class);
        ((VehicleDamageAreaFragment) poi.getSupportFragmentManager().findFragmentById(R.id.response_select_damage_area)).setSelected(1);
        poi.findViewById(R.id.action_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((DialogFragment) poi.getSupportFragmentManager().findFragmentByTag("onboarding")).getView()
                .findViewById(R.id.proceed_button).performClick();
        ScanVINActivity scan = ClaimFlowTest.typeVin(next(poi, ScanVINActivity.class), VIN);
        ServerTestSupport.await(scan::isFinishing);

        ConfirmVehicleActivity confirm = next(scan, ConfirmVehicleActivity.class);
        ListView list = confirm.findViewById(R.id.vehicleModelListView);
        assertEquals("2003 Civic", ((TextView) list.getChildAt(0).findViewById(R.id.car_detail_tv)).getText().toString());
        assertFalse(confirm.findViewById(R.id.confirm_vehicle_button).isEnabled());
        list.performItemClick(list.getChildAt(0), 0, 0);
        confirm.findViewById(R.id.confirm_vehicle_button).performClick();

        next(confirm, CustomerPhotoCaptureActivity.class);
        SelectedVehicleInfoNew stored = DataService.getInstance(confirm)
                .getForType("QE3003" + AppState.LOOKUP_SELECTED_VEHICLE, SelectedVehicleInfoNew.class);
        assertEquals(VIN, stored.getVin());
        assertEquals("CP", Utility.getBodyType(confirm));
        assertEquals(QEPhotoCaptureConfigurationFactory.VEHICLE_TYPE.COUPE,
                QEPhotoCaptureConfigurationFactory.getInstance(confirm).getVehicleType());
    }
}
