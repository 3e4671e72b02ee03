/*
 * Loads equipment options each time the screen resumes, first from the local persistence store
 * under the key from QuickValPhotoCaptureConfigurator.getOptionKey, and only when nothing is
 * stored there from the SDK equipment options handler, whose result is marked as server options
 * and saved under that key. Each option group becomes a row listing its selected abbreviations
 * plus an edit button that opens EditFeatureActivity with the group. The edit buttons are kept in
 * editButtons and disabled once SalvorDataUtil reports the options complete. The done button saves
 * the stored options back and finishes with RESULT_OPTIONS_SUBMITTED, and setProgressBar ties that
 * button's enabled state to the spinner.
 */
package com.belremex.sdk.android.uiquickvaluation.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import com.belremex.sdk.android.common.Utility;
import com.belremex.sdk.android.common.activity.LogSupportActivity;
import com.belremex.sdk.android.common.config.OnHandlerCompletion;
import com.belremex.sdk.android.common.config.SDKConfigurator;
import com.belremex.sdk.android.common.helper.MessageHelper;
import com.belremex.sdk.android.common.qv.OptionsUtil;
import com.belremex.sdk.android.domain.quickvaluation.EquipmentOptions;
import com.belremex.sdk.android.domain.quickvaluation.OptionGroup;
import com.belremex.sdk.android.domain.quickvaluation.OptionGroupItem;
import com.belremex.sdk.android.rest.RESTErrorResponse;
import com.belremex.sdk.android.services.data.DataService;
import com.belremex.sdk.android.uiquickvaluation.R;
import com.belremex.sdk.android.uiquickvaluation.util.QuickValPhotoCaptureConfigurator;
import com.belremex.sdk.android.uiquickvaluation.util.QvMessageHelper;
import com.belremex.sdk.android.uiquickvaluation.util.SalvorDataUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ReviewFeaturesActivity extends LogSupportActivity {

    /**
     * Result code set by submitEditedEquipmentFeature so the caller can tell the options were
     * submitted.
     */
    public static final int RESULT_OPTIONS_SUBMITTED = 33;
    // constants
    protected static final String TAG = "ReviewFeaturesActivity";

    /**
     * One edit button per option group from the latest render; null until options are first shown,
     * which disableAllEditButtons checks for.
     */
    private TextView[] editButtons;
    /**
     * Set once in onCreate and used for the database read and for the save on submit.
     */
    private DataService dataService;
    private ProgressBar progressBar;
    //data
    protected Button doneButton;
    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_review_features);

        toolbar = findViewById(R.id.toolbar_with_back_ss);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);

        Utility.setStatusBarColor(this);

        ((TextView)toolbar.findViewById(R.id.toolbar_title)).setText(R.string.review_feature_title);
        ViewCompat.setAccessibilityDelegate(toolbar.findViewById(R.id.toolbar_title), new AccessibilityDelegateCompat() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                info.setHeading(true);
            }
        });
        ((ImageView)toolbar.findViewById(R.id.toolbar_back_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        progressBar = (ProgressBar) findViewById(R.id.review_equipment_progressbar);
        // Must be found before the setProgressBar call below, which toggles its enabled state.
        doneButton = (Button)findViewById(R.id.review_equipment_submit_button);

        try
        {
            //create the data service to access the local database
            dataService =  DataService.getInstance(this);
        } catch (Exception e) {
            log.e(TAG, "onCreate: " + e.getMessage(), e);
        }

        // Starts with the spinner hidden and the done button enabled until onResume decides
        // whether a fetch is needed.
        setProgressBar(false);
    }

    @Override
    protected boolean enableAdjusterClaimMenu() {
        //noinspection SimplifiableIfStatement
        return getResources().getBoolean(R.bool.enable_adjuster_menu);
    }

    @Override
    protected Toolbar getToolbar() {
        return toolbar;
    }

    /*********************************
     * Lifecycle
     *********************************/

    @Override
    protected void onResume() {
        // The list is rebuilt each time the screen comes back to the foreground, for example after
        // EditFeatureActivity closes.
        super.onResume();
        // falls back to the service if the database has no options
        getOptions();
    }


    /********************************
     * Options related methods
     ********************************/

    private void getOptions() {
        EquipmentOptions equipmentOptions = getOptionsFromDatabase();
        // check if value available in the database first - no need to contact service
        if (equipmentOptions != null) {

            displayOptionsOnUI(equipmentOptions);
        } else {
            // This path is asynchronous: rendering happens later in the handler callback, not
            // before getOptions returns.
            getOptionsFromServiceAndDisplay();
        }

        // options can no longer be edited once they are complete
        if(SalvorDataUtil.getOptionsComplete(this)){
            disableAllEditButtons();
        }
    }

    @SuppressWarnings("SameParameterValue")
    protected EquipmentOptions getOptionsFromDatabase() {
        EquipmentOptions equipmentOptions = null;
        // check if value available in the database first - no need to contact service
        if (dataService.getPersistenceService().exists(QuickValPhotoCaptureConfigurator.getOptionKey(this))) {
            equipmentOptions =  dataService.getPersistenceService().find(QuickValPhotoCaptureConfigurator.getOptionKey(this),EquipmentOptions.class);
        }
        return equipmentOptions;
    }

    protected void getOptionsFromServiceAndDisplay() {
        try {
            // Shows the spinner and disables the done button while the request is in flight.
            setProgressBar(true);

            SDKConfigurator.getEquipmentOptionsHandler().getOptions(new OnHandlerCompletion<EquipmentOptions, RESTErrorResponse>() {
                @Override
                public void onSuccess(final EquipmentOptions result) {
                    try {
                        // Marking happens before the save, so the persisted copy includes whatever
                        // markServerOptions changes.
                        OptionsUtil.markServerOptions(result);
                        DataService.getInstance(ReviewFeaturesActivity.this).
                                getPersistenceService().save(QuickValPhotoCaptureConfigurator.getOptionKey(ReviewFeaturesActivity.this), result);
                    } catch (Exception e) {
                        // A failed save is only logged; the fetched options are still shown, and a
                        // later resume may fetch again if nothing was stored.
                        log.e(TAG, "onSuccess: ", e);
                    }
                    // displayOptionsOnUI posts its work to the UI thread, so this callback may
                    // arrive on any thread.
                    displayOptionsOnUI(result);
                }

                @Override
                public void onFailure(final RESTErrorResponse restErrorResponse) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setProgressBar(false);
                            // Re-disables the done button right after setProgressBar(false)
                            // enabled it, so nothing can be submitted after a failed fetch.
                            doneButton.setEnabled(false);
                            MessageHelper.showPopupError(ReviewFeaturesActivity.this, QvMessageHelper.getMessageAndTitle(ReviewFeaturesActivity.this, restErrorResponse));
                        }
                    });
                }
            });
        } catch (Exception e) {
            // Covers exceptions thrown while starting the request; REST errors arrive through
            // onFailure instead.
            log.e(TAG, e.getMessage());
            setProgressBar(false);
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    protected void displayOptionsOnUI(final EquipmentOptions equipmentOptions) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setProgressBar(false);
                showEquipmentOptions(equipmentOptions);
                // options can no longer be edited once they are complete
                if (SalvorDataUtil.getOptionsComplete(ReviewFeaturesActivity.this)) {
                    disableAllEditButtons();
                }
            }
        });
    }


    /********************************
     * Options display methods
     ********************************/

    private void showEquipmentOptions(EquipmentOptions equipmentOptions) {
        List<OptionGroup> groups = equipmentOptions.getOptionGroups();

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout linearLayout = findViewById(R.id.feature_list_container);
        // Clears earlier rows so repeated resumes replace the list rather than appending
        // duplicates.
        linearLayout.removeAllViews();
        // Replaced on every render and filled in group order through buttonIndex, so it always
        // matches the rows currently shown.
        editButtons = new TextView[groups.size()];
        int buttonIndex = 0;
        for (final OptionGroup optionGroup : groups) {
            LinearLayout topLayout = (LinearLayout) inflater.inflate(R.layout.view_review_features_item, null);
            linearLayout.addView(topLayout);

            // set feature category txt
            TextView label = (TextView) topLayout.findViewById(R.id.review_feature_item_title);
            label.setText(optionGroup.getOptionGroupName());
            ViewCompat.setAccessibilityDelegate(topLayout.findViewById(R.id.review_feature_item_title), new AccessibilityDelegateCompat() {
                @Override
                public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                    super.onInitializeAccessibilityNodeInfo(host, info);
                    info.setHeading(true);
                }
            });

            // Only selected items contribute; a group with none selected shows an empty list but
            // still gets its edit button.
            List<String> abbreviations = new ArrayList<>();
            for (OptionGroupItem optionGroupItem: optionGroup.getOptions()) {
                if (optionGroupItem.isSelected()) {
                    abbreviations.add(optionGroupItem.getOption().getAbbreviationDescription());
                }
            }
            // Converts the collected abbreviations to a String[] for ArrayAdapter; for example two
            // selected items give a two-row list.
            String[] optionGroupItemAbbreviationDescription = Arrays.copyOf(abbreviations.toArray(), abbreviations.toArray().length, String[].class);
            ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.view_features_list_item, optionGroupItemAbbreviationDescription);

            // set feature selected txt
            ListView listView = (ListView) topLayout.findViewById(R.id.review_feature_item_list);
            listView.setAdapter(adapter);
            // Sizes the list to the total height of its rows so it shows every row at once instead
            // of scrolling inside itself.
            setListViewHeightBasedOnChildren(listView);

            Button editButton = (Button)topLayout.findViewById(R.id.review_feature_edit);
            // Appends the group name so screen readers can tell the otherwise identical edit
            // buttons apart.
            editButton.setContentDescription(editButton.getText().toString() + " " + optionGroup.getOptionGroupName() + " ");
            editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goToReviewFeature(optionGroup);
                }
            });
            editButtons[buttonIndex] = editButton;
            buttonIndex++;
        }
        linearLayout.requestLayout();
    }

    /*
    Helper methods
     */
    protected void goToReviewFeature(OptionGroup optionGroup) {
        // create intent
        Intent intent = new Intent(this, EditFeatureActivity.class);

        // create bundle
        Bundle bundle = new Bundle();
        // The whole group is passed serialized under the "OPTION_GROUP_ITEM" key, which the
        // receiving activity has to read.
        bundle.putSerializable("OPTION_GROUP_ITEM", optionGroup);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    protected void setProgressBar(boolean enabled) {

        // The done button is usable exactly when the spinner is hidden, unless a caller changes it
        // afterwards as onFailure does.
        if (enabled) {
            progressBar.setVisibility(View.VISIBLE);
            doneButton.setEnabled(false);
        } else {
            progressBar.setVisibility(View.GONE);
            doneButton.setEnabled(true);
        }
    }


    /********************************
     * Click handlers
     ********************************/
    public void submitEditedEquipmentFeature(@SuppressWarnings("UnusedParameters") View view) {
        // save equipment option before submitting

        EquipmentOptions equipmentOptions = null;
        try {
            // Reads the stored options again; equipmentOptions stays null if the read throws or
            // nothing is stored.
            equipmentOptions = getOptionsFromDatabase();
        } catch (Exception e) {
            log.e(TAG, "submitEditedEquipmentFeature: ", e);
        }

        try {
            // save to database the equipment option
            dataService.getPersistenceService().save(QuickValPhotoCaptureConfigurator.getOptionKey(this), equipmentOptions);
        } catch (Exception e) {
            Log.e(TAG, "submitEditedEquipmentFeature: " + e.getMessage(), e);
        }

        // The result code is set even when the read or the save failed, since both failures are
        // only logged.
        setResult(RESULT_OPTIONS_SUBMITTED);
        // Exit Activity
        finish();
    }

    /****************************
     * UTILITY
     ****************************/
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }

        // Uses UNSPECIFIED mode, so each row measures without a width limit.
        int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.UNSPECIFIED);
        int totalHeight = 0;
        View view = null;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            view = listAdapter.getView(i, view, listView);
            // Only the first view gets explicit layout params; later iterations pass the previous
            // view back to getView as the view to reuse.
            if (i == 0)
                view.setLayoutParams(new ViewGroup.LayoutParams(desiredWidth, LinearLayout.LayoutParams.WRAP_CONTENT));

            view.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
            totalHeight += view.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Adds one divider between each pair of rows; for example three rows of 48px each with a
        // 2px divider give 3*48 + 2*2 = 148.
        params.height = totalHeight + (listView.getDividerHeight() * Math.max(0, listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
    }

    protected void disableAllEditButtons() {
        // Null before the first render, which happens when getOptions checks completion before the
        // service has answered.
        if(editButtons == null) return;
        for(TextView button: editButtons){
            button.setEnabled(false);
        }
    }
}
