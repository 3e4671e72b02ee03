/*
 * Lists the possible vehicle matches passed in the launching intent, along with the entered VIN
 * when there is one. Tapping a row wraps that single match in a new PotentialVehicleMatches and
 * opens SelectVehicleSalvorActivity with request code 11. The VIN, the image path and a flag are
 * passed on; the flag is true only when an image path exists. When that screen returns, this
 * activity passes its data back to its own caller with code 11 and finishes. The result therefore
 * travels back through this screen to whoever started it.
 */
package com.belremex.sdk.android.uiquickvaluation.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import com.belremex.sdk.android.common.logging.SDKLogger;
import com.belremex.sdk.android.common.logging.SDKLoggerFactory;
import com.belremex.sdk.android.dto.PotentialVehicleMatches;
import com.belremex.sdk.android.dto.SelectedVehicleInfo;
import com.belremex.sdk.android.services.data.DataService;
import com.belremex.sdk.android.uiquickvaluation.R;
import com.belremex.sdk.android.uiquickvaluation.adapter.ConfirmVehicleListAdapter;
import com.belremex.sdk.android.uiquickvaluation.util.QvUserHelpDialog;

import java.util.ArrayList;
import java.util.List;

public class ConfirmVehicleSalvorActivity extends AppCompatActivity {

    private ListView matchVehicleListView;
    /**
     * Null when the intent has no "potential_matches" extra; the list then gets no adapter or
     * click handling.
     */
    private PotentialVehicleMatches mMatches;
    private ConfirmVehicleListAdapter listAdapter;
    private TextView mVIN;
    private TextView mPagerHeader;
    private String mVINVal;
    private ImageView vinPhoto;
    private LinearLayout vin_photo_section_ll;
    private Toolbar toolbar;
    /**
     * Path of the scanned VIN image from the intent; null means the VIN was typed.
     */
    private String imagePath;
    private DataService dataService;
    private ImageView backIcon;

    protected final SDKLogger log = SDKLoggerFactory.getLogger();

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Color the status bar with the header background.
        Window window = getWindow();
        // Clearing the translucent flag and asking the window to draw the system bars lets
        // setStatusBarColor take effect on API 21 and above.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.header_background));
        }

        // setContentView must come before the init methods because they look up views in this
        // layout. getIntentValues comes after initUIcomponents because it writes into mVIN.
        setContentView(R.layout.activity_confirm_vehicle_salvor);
        initTitleBar();
        initUIcomponents();
        getIntentValues();

        if (mMatches != null) {
            listAdapter = new ConfirmVehicleListAdapter(this, mMatches);
            matchVehicleListView.setAdapter(listAdapter);

            matchVehicleListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    List<SelectedVehicleInfo> vehicleInfoList = new ArrayList<SelectedVehicleInfo>();
                    // position indexes both the adapter rows and mMatches.getInfos(), so this
                    // assumes the adapter shows the infos in list order.
                    vehicleInfoList.add(mMatches.getInfos().get(position)); //Creating new list to get selected vehicle
                    PotentialVehicleMatches match = new PotentialVehicleMatches();
                    match.setInfos(vehicleInfoList);


                    final Intent intent = new Intent(ConfirmVehicleSalvorActivity.this, SelectVehicleSalvorActivity.class);
                    // A typed VIN has no scanned frame: its photo is taken on the next screen.
                    intent.putExtra("VIN_SCANNED", imagePath != null);
                    intent.putExtra("potential_matches", match);
                    intent.putExtra("put_extra_vin", mVINVal);
                    intent.putExtra("put_extra_image_path", imagePath);
                    // Request code 11 is matched by nothing; onActivityResult handles every result
                    // the same way.
                    startActivityForResult(intent, 11);

                }
            });
        }


        try {
            // A failure to get the data service is only logged, so the screen still opens with
            // dataService left null.
            dataService = DataService.getInstance(getApplicationContext());
        } catch (Exception ex) {
            log.e(ConfirmVehicleSalvorActivity.class.toString(), ex.getMessage(), ex);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.quick_valuation_menu_actions_hamburger_only, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        if (id == R.id.action_show_menu) {
            QvUserHelpDialog.showMenuDialog(this, toolbar);
        }
        // Returns true for every item, so the menu is treated as handled even when no action ran.
        return true;
    }

    private void getIntentValues() {
        mMatches = (PotentialVehicleMatches) getIntent().getSerializableExtra("potential_matches");
        mVINVal = getIntent().getStringExtra("put_extra_vin");
        imagePath = getIntent().getStringExtra("put_extra_image_path");

        // The VIN section stays at its layout default unless a non-empty VIN was passed.
        if (mVINVal != null && !mVINVal.equals("")) {
            findViewById(R.id.vin_section).setVisibility(View.VISIBLE);
            mVIN.setText(mVINVal);
        }
    }

    private void initTitleBar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar_confirm_vehicle);
        setSupportActionBar(toolbar);
        // The title comes from the custom toolbar TextView below, so the action bar's own title is
        // hidden.
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        mPagerHeader = (TextView) toolbar.findViewById(R.id.toolbar_title);
        final String heading = getString(R.string.confirm_vehicle_title);
        mPagerHeader.setText(heading);

        ViewCompat.setAccessibilityDelegate(mPagerHeader, new AccessibilityDelegateCompat() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                info.setHeading(true);
            }
        });

    }

    private void initUIcomponents() {
        matchVehicleListView = (ListView) findViewById(R.id.vehicle_match_listview);
        mVIN = (TextView) findViewById(R.id.vin_tv);
        vinPhoto = (ImageView) findViewById(R.id.vin_photo);
        vin_photo_section_ll = (LinearLayout) findViewById(R.id.vin_photo_section);
        backIcon = (ImageView) findViewById(R.id.toolbar_back_button);
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // requestCode and resultCode are ignored. Any return from the next screen, including back
        // or cancel, is passed up as code 11 with that screen's data, which may be null.
        setResult(11, data);
        finish();
    }


}
