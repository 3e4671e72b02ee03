/*
 * Exercises the DRP shop pick and the year, make and model pick under Robolectric, building each
 * screen directly from an Intent. The shop part gives the same three-shop list first to the city
 * screen and then, together with the city it returned, to the shop screen. It then builds the shop
 * screen a second time to check that the pick is restored. The vehicle part drives each picker
 * from the Intent YearMakeModelActivity started for a result, forwards each result back, and
 * checks the match handed to the confirm screen.
 */
package com.belremex.sdk.android.uiquickvaluation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belremex.sdk.android.common.biometrics.BiometricsHelper;
import com.belremex.sdk.android.domain.quickvaluation.DRPLocationItem;
import com.belremex.sdk.android.dto.PotentialVehicleMatches;
import com.belremex.sdk.android.services.rest.ServerTestSupport;
import com.belremex.sdk.android.uiquickvaluation.activity.CitySelectionActivity;
import com.belremex.sdk.android.uiquickvaluation.activity.ConfirmVehicleSalvorActivity;
import com.belremex.sdk.android.uiquickvaluation.activity.LocationSelectionActivity;
import com.belremex.sdk.android.uiquickvaluation.activity.MakeSelectionActivity;
import com.belremex.sdk.android.uiquickvaluation.activity.ModelSelectionActivity;
import com.belremex.sdk.android.uiquickvaluation.activity.YearMakeModelActivity;
import com.belremex.sdk.android.uiquickvaluation.activity.YearSelectionActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The DRP shop selection (cities, then shops, both kept for the next visit) and the year, make and
 * model pick.
 */
@RunWith(RobolectricTestRunner.class)
public class ShopAndVehiclePickTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Two shops spell the city as CHICAGO and Chicago. The city list shows them as a single
     * Chicago row, and the shop list for Chicago holds both shops.
     */
    private final ArrayList<DRPLocationItem> shops = new ArrayList<>(Arrays.asList(
            new DRPLocationItem("Lakeside Collision", "CHICAGO"), new DRPLocationItem("Austin Body Works", "AUSTIN"),
            new DRPLocationItem("Kedzie Auto Repair", "Chicago")));

    @Before
    public void setUp() {
        BiometricsHelper.getInstance(app).userManualLogin();
    }

    /**
     * The list is measured and laid out on a 480 by 2000 area first. A RecyclerView that has not
     * been laid out has bound no rows, so findViewHolderForAdapterPosition would return null.
     */
    private static CheckBox box(RecyclerView list, int position) {
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.item_checkbox);
    }

    private static String row(RecyclerView list, int position) {
        return ((TextView) box(list, position).getRootView().findViewById(R.id.item_text)).getText().toString();
    }

    @Test
    public void theChosenCitysShopIsSavedAndKeptForTheNextVisit() throws Exception {
        // The shops go in as a serializable ArrayList under the extra listOfLocations.
        Intent cities = new Intent(app, CitySelectionActivity.class).putExtra("listOfLocations", shops);
        CitySelectionActivity citySelection = Robolectric.buildActivity(CitySelectionActivity.class, cities).setup().get();
        RecyclerView cityList = citySelection.findViewById(R.id.list);
        EditText search = citySelection.findViewById(R.id.search_city_input);
        search.setText("chi");
        // The row count is waited for instead of being read at once after the text change.
        ServerTestSupport.await(() -> cityList.getAdapter().getItemCount() == 1);
        // a wider search finds again what the narrower one left out: SELECT ALL, Austin, Chicago
        search.setText("a");
        ServerTestSupport.await(() -> cityList.getAdapter().getItemCount() == 3);
        search.setText("");
        // Idling applies the empty search before any rows are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("SELECT ALL", box(cityList, 0).getText().toString());
        assertEquals("Chicago", box(cityList, 2).getText().toString());
        box(cityList, 2).setChecked(true);
        // a tick not yet saved stays when its row is bound again
        cityList.getAdapter().notifyDataSetChanged();
        assertTrue(box(cityList, 2).isChecked());
        citySelection.findViewById(R.id.save_selection_button).performClick();
        // Saving puts the ticked city names under selectedCities in the result Intent. Only
        // Chicago was ticked.
        ArrayList<String> chosen = shadowOf(citySelection).getResultIntent().getStringArrayListExtra("selectedCities");
        assertEquals(Arrays.asList("Chicago"), chosen);

        Intent shopsOfCity = new Intent(app, LocationSelectionActivity.class).putExtra("selectedCities", chosen).putExtra("listOfLocations", shops);
        LocationSelectionActivity shopSelection = Robolectric.buildActivity(LocationSelectionActivity.class, shopsOfCity).setup().get();
        RecyclerView shopList = shopSelection.findViewById(R.id.list);
        assertEquals(2, shopList.getAdapter().getItemCount());
        // Row 0 is the shop added last to the input list, so the rows do not keep the input order.
        assertEquals("Kedzie Auto Repair", box(shopList, 0).getText().toString());
        box(shopList, 1).setChecked(true);
        // one shop at most
        box(shopList, 0).setChecked(true);
        // Ticking row 0 while row 1 is ticked leaves row 0 unticked and keeps the tick on row 1.
        assertTrue(!box(shopList, 0).isChecked());
        shopSelection.findViewById(R.id.save_selection_button).performClick();
        ArrayList<?> picked = (ArrayList<?>) shadowOf(shopSelection).getResultIntent().getSerializableExtra("selectedShops");
        // Row 1 holds shops.get(0). The lists are compared using DRPLocationItem's equals.
        assertEquals(Arrays.asList(shops.get(0)), picked);

        // A new shop screen built from the same Intent must show the earlier pick already ticked.
        LocationSelectionActivity again = Robolectric.buildActivity(LocationSelectionActivity.class, shopsOfCity).setup().get();
        RecyclerView restored = again.findViewById(R.id.list);
        assertTrue(box(restored, 1).isChecked());
        assertTrue(!box(restored, 0).isChecked());
    }

    @Test
    public void theYearMakeAndModelPickedReachTheConfirmScreen() {
        YearMakeModelActivity ymm = Robolectric.buildActivity(YearMakeModelActivity.class).setup().get();
        Class<?>[] pickers = {YearSelectionActivity.class, MakeSelectionActivity.class, ModelSelectionActivity.class};
        int[] rows = {R.id.selected_year_text, R.id.selected_make_text, R.id.selected_model_text};
        int[] picks = {3, 2, 0};
        // Each pass opens one picker from its row and clicks a fixed position: year 3, make 2,
        // model 0. The picker's result is then forwarded to the year, make and model screen.
        for (int i = 0; i < 3; i++) {
            ymm.findViewById(rows[i]).performClick();
            ShadowActivity.IntentForResult request = shadowOf(ymm).getNextStartedActivityForResult();
            Activity picker = Robolectric.buildActivity(pickers[i].asSubclass(Activity.class), request.intent).setup().get();
            // The model picker has its own list view id. The year and make pickers share
            // selectionListView.
            ListView list = picker.findViewById(i == 2 ? R.id.modelListView : R.id.selectionListView);
            list.performItemClick(null, picks[i], 0);
            shadowOf(ymm).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        }
        assertEquals("Honda", ((TextView) ymm.findViewById(R.id.selected_make_text)).getText().toString());

        ymm.findViewById(R.id.make_model_year_search_button).performClick();
        Intent confirm = shadowOf(ymm).getNextStartedActivity();
        assertEquals(ConfirmVehicleSalvorActivity.class.getName(), confirm.getComponent().getClassName());
        PotentialVehicleMatches matches = (PotentialVehicleMatches) confirm.getSerializableExtra("potential_matches");
        // Year row 3 must be two years before the current calendar year. The expected value is
        // worked out from the clock, so it tracks the date the test runs on.
        assertEquals(String.valueOf(java.util.Calendar.getInstance().get(java.util.Calendar.YEAR) - 2), matches.getInfos().get(0).getYear());
        assertEquals("Honda", matches.getInfos().get(0).getMakeDesc());
        assertEquals("Accord", matches.getInfos().get(0).getModel());
        ConfirmVehicleSalvorActivity screen = Robolectric.buildActivity(ConfirmVehicleSalvorActivity.class, confirm).setup().get();
        ListView list = screen.findViewById(R.id.vehicle_match_listview);
        // The first row of the confirm screen must end with the make and model that were picked.
        assertTrue(((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.car_detail_tv)).getText().toString().endsWith("Honda Accord"));
    }
}
