/*
 * Tests typing a vehicle address on the address screen, reached by pressing Edit, against the
 * local server ClaimFlowTest starts. Street suggestions fill the form, and Continue lists the
 * entered and verified addresses. The chosen address is saved with its verified flag, read back
 * through QeDataUtil, and the capture screen opens. Continue stays off until every field is
 * filled. Each test sets text or clicks, then idles the main looper so queued UI work finishes
 * before the next check.
 */
package com.belremex.qebase.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.belremex.qebase.R;
import com.belremex.qebase.data.ConfirmedVehicleAddress;
import com.belremex.qebase.userhistory.QeDataUtil;
import com.belremex.sdk.android.services.data.DataService;
import com.belremex.sdk.android.services.rest.ServerTestSupport;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowListPopupWindow;

/**
 * The typed vehicle address, from the confirmed trim's address screen on, against the local server.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VehicleAddressTest {

    /**
     * Used only to start and stop the server; the navigation helpers are static.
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

    /** From the app's start through the login, the POI, a typed VIN and its first trim, to the address screen's Edit. */
    private static VehicleLocationAddressActivity toEnterAddress() throws Exception {
        VehicleLocationAddressActivity address = ClaimFlowTest.toVehicleAddress();
        // The screen is settled before Edit is pressed, and again after, so the entry fields are
        // in place when the caller types.
        shadowOf(Looper.getMainLooper()).idle();
        address.findViewById(R.id.edit_address).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return address;
    }

    private static void type(Activity screen, int field, String text) {
        ((EditText) screen.findViewById(field)).setText(text);
        // Idling lets work that the text change queued on the main looper, such as the suggestion
        // list update, finish before the caller looks at the screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aTypedAddressPickedFromTheSuggestionsThenAVerifiedOneChosenIsSavedAndCaptureOpens() throws Exception {
        VehicleLocationAddressActivity address = toEnterAddress();
        type(address, R.id.address_autocomplete, "233 s wacker dr chicago il");
        AutoCompleteTextView street = address.findViewById(R.id.address_autocomplete);
        // The typed lower-case text comes back as a formatted first suggestion without a ZIP.
        assertEquals("233 S Wacker Dr, Chicago, IL", street.getAdapter().getItem(0).toString());
        ListView suggestions = ShadowListPopupWindow.getLatestListPopupWindow().getListView();
        // Clicking the view built for position 0 picks the first suggestion as a tap would.
        suggestions.performItemClick(suggestions.getAdapter().getView(0, null, suggestions), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // Picking the suggestion fills the city field from it.
        assertEquals("Chicago", ((EditText) address.findViewById(R.id.city_input)).getText().toString());
        // The ZIP is typed by hand because the suggestion carried none.
        type(address, R.id.zipcode_input, "60606");
        address.findViewById(R.id.continue_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // header, the entered address (not verified: its ZIP is not the suggestion's), header, the verified suggestion
        RecyclerView list = address.findViewById(R.id.vehicle_address_list);
        // The list fills after the server answers, so the test waits for all four rows.
        ServerTestSupport.await(() -> list.getAdapter().getItemCount() == 4);
        // Row 3 is the verified suggestion; clicking its main container selects it before
        // Continue.
        list.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.main_container).performClick();
        address.findViewById(R.id.continue_button).performClick();

        ClaimFlowTest.next(address, CustomerPhotoCaptureActivity.class);
        ConfirmedVehicleAddress saved = QeDataUtil.getVehicleAddress(DataService.getInstance(address));
        // The saved line joins the suggestion's street, city and state with the hand-typed ZIP.
        assertEquals("233 S Wacker Dr, Chicago, IL 60606", saved.getAddressLine());
        assertEquals("60606", saved.getPostalCode());
        assertTrue(saved.isVerified());
    }

    @Test
    public void aSuggestionTakenAsItIsGoesOnAsVerified() throws Exception {
        VehicleLocationAddressActivity address = toEnterAddress();
        // This time the typed text includes the ZIP, so the picked suggestion is already complete.
        type(address, R.id.address_autocomplete, "233 s wacker dr chicago il 60606");
        ListView suggestions = ShadowListPopupWindow.getLatestListPopupWindow().getListView();
        suggestions.performItemClick(suggestions.getAdapter().getView(0, null, suggestions), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        address.findViewById(R.id.continue_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // the verified address alone is offered, and Continue stays on for it
        assertEquals(2, ((RecyclerView) address.findViewById(R.id.vehicle_address_list)).getAdapter().getItemCount());
        assertTrue(address.findViewById(R.id.continue_button).isEnabled());
        address.findViewById(R.id.continue_button).performClick();
        ClaimFlowTest.next(address, CustomerPhotoCaptureActivity.class);
        assertTrue(QeDataUtil.getVehicleAddress(DataService.getInstance(address)).isVerified());
    }

    @Test
    public void anIncompleteAddressKeepsContinueOff() throws Exception {
        VehicleLocationAddressActivity address = toEnterAddress();
        // Street, city and state alone leave Continue disabled; typing the ZIP as the fourth field
        // enables it.
        type(address, R.id.address_autocomplete, "233 S Wacker Dr");
        type(address, R.id.city_input, "Chicago");
        type(address, R.id.state_input, "IL");
        assertFalse(address.findViewById(R.id.continue_button).isEnabled());
        type(address, R.id.zipcode_input, "60606");
        assertTrue(address.findViewById(R.id.continue_button).isEnabled());
    }
}
