/*
 * Loads the nearby appraisers and lists each one with its name and distance. It passes the shop
 * picked on the detail screen back to this screen's caller. The appraisers field backs the adapter
 * directly, so a successful answer is added to it and the adapter is notified on the UI thread. A
 * tap starts the detail screen for a result, and onActivityResult passes an OK result straight
 * through and finishes.
 */
package com.belremex.sdk.android.ui.appraisersearch_ap;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belremex.sdk.android.common.helper.MessageHelper;
import com.belremex.sdk.android.domain.advancepackage.appraisersearch.Appraiser;
import com.belremex.sdk.android.rest.RESTErrorResponse;
import com.belremex.sdk.android.services.callback.BaseCCCAPIRequestCallback;
import com.belremex.sdk.android.services.rest.context.ENVFactory;
import com.belremex.sdk.android.servicesshopselection.AppraiserClientService;
import com.fasterxml.jackson.core.type.TypeReference;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The appraisers near the claim's vehicle, nearest first. A tap opens AppraiserDetailActivity with
 * this screen's appointment and drive-in flags; the shop selected there is this screen's result
 * (AppraiserDetailActivity.INTENT_RESULT_SELECTED_SHOP).
 */
public class AppraiserListActivity extends BaseAppraiserSearchActivity {

    /**
     * Request code of the detail screen, checked in onActivityResult so that only its answer is
     * passed on.
     */
    private static final int REQUEST_DETAIL = 1;
    /**
     * The adapter holds this same list, so each change here must be followed by
     * notifyDataSetChanged on the UI thread.
     */
    private final List<Appraiser> appraisers = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appraiser_list);
        init(R.string.toolbar_title_appraiser_list);

        final ArrayAdapter<Appraiser> adapter = new ArrayAdapter<Appraiser>(this, android.R.layout.simple_list_item_1, appraisers) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // The stock row layout is a single TextView, so the new or reused row can be cast
                // and its text replaced with the formatted name and distance.
                TextView row = (TextView) super.getView(position, convertView, parent);
                row.setText(getString(R.string.appraiser_list_row, appraisers.get(position).getName(), appraisers.get(position).getDistance()));
                return row;
            }
        };
        ListView list = findViewById(R.id.appraiser_list);
        list.setAdapter(adapter);
        // putExtras copies this screen's own extras, such as the appointment and drive-in flags,
        // onto the detail intent alongside the tapped appraiser.
        list.setOnItemClickListener((parent, view, position, id) -> startActivityForResult(
                new Intent(this, AppraiserDetailActivity.class)
                        .putExtra(AppraiserDetailActivity.APPRAISER_SELECT_EXTRA, appraisers.get(position))
                        .putExtras(getIntent()), REQUEST_DETAIL));

        try {
            new AppraiserClientService(ENVFactory.getInstance(this).getSHARED_ENV()).getAppraisers(
                    new BaseCCCAPIRequestCallback<Map<String, List<Appraiser>>>() {
                        @Override
                        public TypeReference<Map<String, List<Appraiser>>> getSuccessTypeReference() {
                            return new TypeReference<Map<String, List<Appraiser>>>() { };
                        }

                        @Override
                        public void onSuccess(Map<String, List<Appraiser>> result) {
                            // Updates the list on the UI thread whichever thread delivers the
                            // answer. Only the "appraisers" entry of the map is read.
                            runOnUiThread(() -> {
                                appraisers.addAll(result.get("appraisers"));
                                adapter.notifyDataSetChanged();
                            });
                        }

                        @Override
                        public void onFailure(RESTErrorResponse error, int statusCode, Throwable t) {
                            // Shows the server's first error detail when there is one. Without a
                            // parsed error, or with no first error, it shows the generic message.
                            runOnUiThread(() -> MessageHelper.showPopupError(AppraiserListActivity.this,
                                    error != null && error.firstErrorIsNotNull() ? error.getFirstError().getDetail() : getString(R.string.unable_to_load_appraisers)));
                        }
                    });
        } catch (Exception e) {
            // Reached when the request could not be sent at all; the list stays empty.
            log.e("AppraiserListAct", "onCreate: the appraiser search could not start.", e);
            MessageHelper.showPopupError(this, getString(R.string.unable_to_load_appraisers));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled detail screen leaves this list open for another pick.
        if (requestCode == REQUEST_DETAIL && resultCode == RESULT_OK) {
            setResult(RESULT_OK, data);
            finish();
        }
    }
}
