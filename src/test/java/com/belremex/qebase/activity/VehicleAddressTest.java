package com.belremex.qebase.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.belremex.localserver.LocalServer;
import com.belremex.qebase.R;
import com.belremex.qebase.appconfig.AppState;
import com.belremex.qebase.data.ConfirmedVehicleAddress;
import com.belremex.qebase.userhistory.QeDataUtil;
import com.belremex.sdk.android.auth.CCCAPIAuthClientService;
import com.belremex.sdk.android.common.config.SDKConfigurator;
import com.belremex.sdk.android.common.fragment.VehicleDamageAreaFragment;
import com.belremex.sdk.android.services.data.DataService;
import com.belremex.sdk.android.services.rest.ServerTestSupport;
import com.belremex.sdk.android.vindecoding.PreVinScanActivity;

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
import org.robolectric.shadows.ShadowListPopupWindow;

/**
 * The typed vehicle address, from the confirmed trim's address screen on, against the local server.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VehicleAddressTest {

    private LocalServer server;
    /** The screens a test opened, closed after it so that they leave the event buses and grid registries. */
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

    /** Follows the screen the given one started, checking its class. */
    private <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen started from " + from.getClass().getSimpleName(), intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return build(expected, intent);
    }

    /** From the app's start through the login, the POI, a typed VIN and its first trim, to the address screen's Edit. */
    private VehicleLocationAddressActivity toEnterAddress() throws Exception {
        LoginActivity login = next(build(SplashActivity.class, null), LoginActivity.class);
        LoginTest.login(login, "QE1001", "Rivera");
        POIActivity poi = next(login, POIActivity.class);
        ((VehicleDamageAreaFragment) poi.getSupportFragmentManager().findFragmentById(R.id.response_select_damage_area)).setSelected(1);
        poi.findViewById(R.id.action_button).performClick();
        poi.getWindow().getDecorView().findViewWithTag("skipButton").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((DialogFragment) poi.getSupportFragmentManager().findFragmentByTag("onboarding")).getView()
                .findViewById(R.id.proceed_button).performClick();
        ScanVINActivity scan = next(poi, ScanVINActivity.class);
        shadowOf(scan).receiveResult(shadowOf(scan).getNextStartedActivity(), PreVinScanActivity.RESULT_MANUAL,
                new Intent().putExtra(PreVinScanActivity.EXTRA_VIN_VALUE, "1HGCM82633A004352"));
        ServerTestSupport.await(scan::isFinishing);
        ConfirmVehicleActivityNew confirm = next(scan, ConfirmVehicleActivityNew.class);
        ListView trims = confirm.findViewById(R.id.vehicleModelListView);
        trims.performItemClick(trims.getChildAt(0), 0, 0);
        confirm.findViewById(R.id.confirm_vehicle_button).performClick();
        VehicleLocationAddressActivity address = next(confirm, VehicleLocationAddressActivity.class);
        address.findViewById(R.id.edit_address).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return address;
    }

    private static void type(Activity screen, int field, String text) {
        ((EditText) screen.findViewById(field)).setText(text);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aTypedAddressPickedFromTheSuggestionsThenAVerifiedOneChosenIsSavedAndCaptureOpens() throws Exception {
        VehicleLocationAddressActivity address = toEnterAddress();
        type(address, R.id.address_autocomplete, "233 s wacker dr chicago il");
        AutoCompleteTextView street = address.findViewById(R.id.address_autocomplete);
        assertEquals("233 S Wacker Dr, Chicago, IL", street.getAdapter().getItem(0).toString());
        ListView suggestions = ShadowListPopupWindow.getLatestListPopupWindow().getListView();
        suggestions.performItemClick(suggestions.getAdapter().getView(0, null, suggestions), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Chicago", ((EditText) address.findViewById(R.id.city_input)).getText().toString());
        type(address, R.id.zipcode_input, "60606");
        address.findViewById(R.id.continue_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // header, the entered address (not verified: its ZIP is not the suggestion's), header, the verified suggestion
        RecyclerView list = address.findViewById(R.id.vehicle_address_list);
        ServerTestSupport.await(() -> list.getAdapter().getItemCount() == 4);
        list.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.main_container).performClick();
        address.findViewById(R.id.continue_button).performClick();

        next(address, CustomerPhotoCaptureActivity.class);
        ConfirmedVehicleAddress saved = QeDataUtil.getVehicleAddress(DataService.getInstance(address));
        assertEquals("233 S Wacker Dr, Chicago, IL 60606", saved.getAddressLine());
        assertEquals("60606", saved.getPostalCode());
        assertTrue(saved.isVerified());
    }

    @Test
    public void anIncompleteAddressKeepsContinueOff() throws Exception {
        VehicleLocationAddressActivity address = toEnterAddress();
        type(address, R.id.address_autocomplete, "233 S Wacker Dr");
        type(address, R.id.city_input, "Chicago");
        type(address, R.id.state_input, "IL");
        assertFalse(address.findViewById(R.id.continue_button).isEnabled());
        type(address, R.id.zipcode_input, "60606");
        assertTrue(address.findViewById(R.id.continue_button).isEnabled());
    }
}
