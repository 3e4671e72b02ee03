/*
 * Shows one appraiser and lets the user pick it. newInstance packs the appraiser and two flags
 * into the fragment arguments. onCreateView reads them back to fill the text, set up the reviews
 * button and choose the select button's label. Selecting writes the appraiser into the hosting
 * activity's result and closes that activity.
 */
package com.belremex.sdk.android.ui.appraisersearch_ap;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.belremex.sdk.android.domain.advancepackage.appraisersearch.Appraiser;

/**
 * The appraiser's name, address and network, its reviews, and the button that hands it back to the
 * caller as the selected shop (labelled for booking an appointment or driving in when so flagged).
 */
public class AppraiserDetailFragment extends Fragment {

    /**
     * Create the fragment only through this method, because onCreateView reads the appraiser and
     * both flags from these arguments. Fragment arguments survive the fragment being recreated.
     */
    public static AppraiserDetailFragment newInstance(Appraiser appraiser, boolean appointmentFlag, boolean driveInFlag) {
        Bundle args = new Bundle();
        args.putSerializable(AppraiserDetailActivity.APPRAISER_DETAIL_EXTRA, appraiser);
        args.putBoolean(AppraiserDetailActivity.INTENT_APPOINTMENT_BOOK_FLAG, appointmentFlag);
        args.putBoolean(AppraiserDetailActivity.INTENT_DRIVEIN_FLAG, driveInFlag);
        AppraiserDetailFragment fragment = new AppraiserDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_appraiser_detail, container, false);
        final Appraiser appraiser = (Appraiser) getArguments().getSerializable(AppraiserDetailActivity.APPRAISER_DETAIL_EXTRA);
        ((TextView) root.findViewById(R.id.appraiser_name)).setText(appraiser.getName());
        ((TextView) root.findViewById(R.id.appraiser_address)).setText(appraiser.getAddress());
        ((TextView) root.findViewById(R.id.appraiser_network)).setText(appraiser.getNetworkType());

        Button reviews = root.findViewById(R.id.appraiser_reviews_button);
        reviews.setText(getString(R.string.appraiser_reviews_button, appraiser.getNumberOfReviews()));
        // With zero reviews the button stays visible but can't be tapped, so the reviews screen
        // opens only for an appraiser that has reviews.
        reviews.setEnabled(appraiser.getNumberOfReviews() > 0);
        reviews.setOnClickListener(v -> startActivity(new Intent(getActivity(), CarwiseReviewsActivity.class)
                .putExtra(CarwiseReviewsActivity.INTENT_NUM_CARWISE_REVIEWS, appraiser.getNumberOfReviews())
                .putExtra(CarwiseReviewsActivity.INTENT_APPR_CODE, appraiser.getCode())));

        Button select = root.findViewById(R.id.appraiser_select_button);
        // When both flags are set, the appointment flag wins. When neither is set, the label from
        // the layout stays.
        if (getArguments().getBoolean(AppraiserDetailActivity.INTENT_APPOINTMENT_BOOK_FLAG)) {
            select.setText(R.string.appraiser_book_appointment);
        } else if (getArguments().getBoolean(AppraiserDetailActivity.INTENT_DRIVEIN_FLAG)) {
            select.setText(R.string.appraiser_drive_in);
        }
        select.setOnClickListener(v -> {
            // The result is set on the activity, not the fragment, so whatever started the hosting
            // activity for a result receives the appraiser under INTENT_RESULT_SELECTED_SHOP.
            getActivity().setResult(Activity.RESULT_OK, new Intent().putExtra(AppraiserDetailActivity.INTENT_RESULT_SELECTED_SHOP, appraiser));
            getActivity().finish();
        });
        return root;
    }
}
