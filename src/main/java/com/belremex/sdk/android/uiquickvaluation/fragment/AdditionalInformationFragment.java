/*
 * Shows the stored additional photos in a grid whose cells past the last photo act as the add
 * cell. A tap on that cell points the shared collection key at the additional collection and opens
 * the capture activity. The grid is reloaded in onResume, so a photo taken there shows up on
 * return. A long press on a photo deletes it from the data service and then from the adapter.
 */
package com.belremex.sdk.android.uiquickvaluation.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.belremex.sdk.android.common.fragment.LogSupportAppCompatFragment;
import com.belremex.sdk.android.common.legacy.ImageItem;
import com.belremex.sdk.android.common.provider.RunTimeVariableProvider;
import com.belremex.sdk.android.services.data.DataService;
import com.belremex.sdk.android.uiquickvaluation.R;
import com.belremex.sdk.android.uiquickvaluation.activity.QvLsRetakePhotoLandscapeActivity;
import com.belremex.sdk.android.uiquickvaluation.adapter.AdditionalPhotosGridViewAdapter;
import com.belremex.sdk.android.uiquickvaluation.util.QuickValPhotoCaptureConfigurator;

import java.util.ArrayList;

/**
 * The additional photos of a quick valuation: a grid of up to 10 photos and an add cell. The add
 * cell captures a new photo into the additional collection; a long press on a photo removes it,
 * and the photos after it are renumbered.
 */
public class AdditionalInformationFragment extends LogSupportAppCompatFragment {
    private static final String TAG = "AdditionalInformation";

    private DataService dataService;
    private AdditionalPhotosGridViewAdapter adapter;

    public static AdditionalInformationFragment newInstance() {
        return new AdditionalInformationFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_additional_information, container, false);
        try {
            dataService = DataService.getInstance(getContext());
        } catch (Exception e) {
            log.e(TAG, "onCreateView: " + e.getMessage(), e);
        }
        GridView gridView = view.findViewById(R.id.additional_photos_grid);
        // The adapter starts empty and is filled by reload in onResume.
        adapter = new AdditionalPhotosGridViewAdapter(dataService, getActivity(), R.layout.view_additional_photo_item, new ArrayList<ImageItem>(), true);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener((parent, item, position, id) -> {
            // Positions at or past the photo count belong to the add cell; with three photos,
            // position 3 opens capture.
            if (position >= adapter.getItems().size()) {
                // The capture activity saves into whichever collection key is current, so the key
                // must be set before it starts.
                RunTimeVariableProvider.setImageCollectionKey(QuickValPhotoCaptureConfigurator.getAdditionalKey(getContext()));
                startActivity(new Intent(getContext(), QvLsRetakePhotoLandscapeActivity.class).putExtra("fragment_type", "ADDITIONAL"));
            }
        });
        gridView.setOnItemLongClickListener((parent, item, position, id) -> {
            if (position >= adapter.getItems().size()) {
                // Returning false leaves a long press on the add cell unconsumed.
                return false;
            }
            removePhoto(adapter.getItems().get(position));
            return true;
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs after returning from capture as well as on first display, picking up photos saved
        // meanwhile.
        adapter.reload(true);
    }

    private void removePhoto(ImageItem item) {
        // The stored image is deleted first and the grid updated after.
        dataService.deleteImage(QuickValPhotoCaptureConfigurator.getAdditionalKey(getContext()), item.getId());
        adapter.removeImage(item);
    }
}
