/*
 * Builds the quick-valuation photo summary: one collapsible card per photo section, each with a
 * grid of the thumbnails stored for that section. For every section, onCreateView configures the
 * photo-capture setup, asks for the section's collection key, and calls getData, which turns the
 * stored image metadata and thumbnails into grid items. Sections with no stored images get no
 * card. Tapping a thumbnail loads the full images of that grid into AppState and opens the image
 * collection viewer at the tapped position. setSubmissionTimestampMap must be called before the
 * view is created, because getData reads that map for every image that has a thumbnail.
 */
package com.belremex.qebase.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belremex.mobile.sdk.android.qephotocapture.utils.QEPhotoCaptureConfigurationFactory;
import com.belremex.qebase.R;
import com.belremex.qebase.activity.ImageCollectionViewActivity;
import com.belremex.qebase.adapter.QuickValuationReviewPhotosGridViewAdapter;
import com.belremex.qebase.appconfig.AppState;
import com.belremex.qebase.data.ImageCollectionViewImageData;
import com.belremex.qebase.ui.CollapsibleCardLayout;
import com.belremex.sdk.android.common.fragment.LogSupportAppCompatFragment;
import com.belremex.sdk.android.common.helper.MessageHelper;
import com.belremex.sdk.android.common.legacy.CarouselItem;
import com.belremex.sdk.android.common.legacy.ImageItem;
import com.belremex.sdk.android.domain.ImageCollection;
import com.belremex.sdk.android.domain.ImageMetadata;
import com.belremex.sdk.android.domain.ImageThumbnail;
import com.belremex.sdk.android.services.data.DataService;
import com.belremex.sdk.android.uiquickvaluation.util.QuickValPhotoCaptureConfigurator;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;

public class QuickValuationFragment extends LogSupportAppCompatFragment {
    private DataService dataService;
    private View view;
    /**
     * Submission time per collection key. An image uploaded after this time is shown with the
     * retaken placeholder instead of its thumbnail.
     */
    private HashMap<String, Long> submissionTimestampMap;
    /**
     * Placeholder bitmap, decoded once per view creation and shared by every retaken item.
     */
    private Bitmap retakenImage;
    private SimpleDateFormat format = new SimpleDateFormat("MMM dd");

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_qv_photos, container, false);

        try {
            dataService = DataService.getInstance(view.getContext());
        } catch (Exception e) {
            MessageHelper.showPopupErrorAndThrow(getActivity(), e);
        }

        retakenImage = BitmapFactory.decodeResource(view.getContext().getResources(), R.drawable.carousel_retaken);

        TextView title = (TextView)view.findViewById(R.id.summary_qv_photos_title);
        // Prefixes the layout's title text with today's abbreviated month and two-digit day.
        title.setText(new SimpleDateFormat("MMM dd").format(new Date()) + " | " + title.getText());

        LinearLayout qvPhotoContainer = (LinearLayout) view.findViewById(R.id.qv_photo_container);

        // The order of these keys sets the order of the cards in the container: exterior,
        // passenger side, driver side, interior, then additional photos.
        String[] keys = {
                "KEY_CONDITION_EXTERIOR_PC_CONFIG",
                "KEY_CONDITION_PASS_SIDE_PC_CONFIG",
                "KEY_CONDITION_DRIVER_SIDE_PC_CONFIG",
                "KEY_CONDITION_INTERIOR_PC_CONFIG",
                "KEY_ADDITIONAL_PHOTOS"
        };

        for (String key : keys) {
            // Inflated without a parent; it is added to the container only after the section turns
            // out to have photos.
            CollapsibleCardLayout summaryQvPhotoItem = (CollapsibleCardLayout)inflater.inflate(R.layout.view_summary_quick_valuation_photo_item, null);
            final GridView gridView = (GridView)summaryQvPhotoItem.findViewById(R.id.summary_photo_grid_qv_photo);

            Collection<CarouselItem> carouselItems = null;
            String configKey = "";
            // Each branch makes the section's configure call before the factory read further down,
            // so the carousel items are fetched after that section's configuration. The
            // additional-photos branch makes no configure call.
            if (key.equals("KEY_CONDITION_EXTERIOR_PC_CONFIG")) {
                QuickValPhotoCaptureConfigurator.configureConditionExterior(getContext());
                summaryQvPhotoItem.setTitle(getString(R.string.qv_exterior));
                configKey = QuickValPhotoCaptureConfigurator.getCondExtKey(getContext());
            } else if (key.equals("KEY_CONDITION_INTERIOR_PC_CONFIG")) {
                QuickValPhotoCaptureConfigurator.configureConditionInteriorWithThirdRow(getContext());
                summaryQvPhotoItem.setTitle(getString(R.string.qv_interior));
                configKey = QuickValPhotoCaptureConfigurator.getCondIntKey(getContext());
            } else if (key.equals("KEY_CONDITION_DRIVER_SIDE_PC_CONFIG")) {
                QuickValPhotoCaptureConfigurator.configureConditionDriverSide(getContext());
                summaryQvPhotoItem.setTitle(getString(R.string.qv_driver_side));
                configKey = QuickValPhotoCaptureConfigurator.getCondDrSideKey(getContext());
            } else if (key.equals("KEY_CONDITION_PASS_SIDE_PC_CONFIG")) {
                QuickValPhotoCaptureConfigurator.configureConditionPassengerSide(getContext());
                summaryQvPhotoItem.setTitle(getString(R.string.qv_passender_side));
                configKey = QuickValPhotoCaptureConfigurator.getCondPassSideKey(getContext());
            } else if (key.equals("KEY_ADDITIONAL_PHOTOS")) {
                summaryQvPhotoItem.setTitle(getString(R.string.qv_additional_optional));
                configKey = QuickValPhotoCaptureConfigurator.getAdditionalKey(getContext());
            }
            // For additional photos carouselItems stays null, and getData then gives every item
            // the generic additional-photo title.
            if(!"KEY_ADDITIONAL_PHOTOS".equals(key)){
                carouselItems = QEPhotoCaptureConfigurationFactory.getInstance(getContext()).getAllConfiguredCarouselItems();
            }

            ArrayList<ImageItem> gridList = getData(configKey, carouselItems);
            // A section whose collection is missing or has no thumbnails is skipped, so no empty
            // card is shown.
            if (gridList == null || gridList.size() < 1) {
                continue;
            }
            final QuickValuationReviewPhotosGridViewAdapter photoGrid = new QuickValuationReviewPhotosGridViewAdapter(dataService, view.getContext(), R.layout.qv_photo_image_view_item, gridList, false);
            gridView.setAdapter(photoGrid);

            qvPhotoContainer.addView(summaryQvPhotoItem);

            // Each grid gets its own listener that captures that grid's adapter, so a tap opens
            // only the photos of the tapped section.
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    android.util.Log.d("YmmActivity", "onItemClick() called with: adapterView = [" + adapterView + "], view = [" + view + "], i = [" + i + "], l = [" + l + "]");

                    Intent intent = new Intent(getActivity(), ImageCollectionViewActivity.class);
                    android.util.Log.d("YmmActivity", "onItemClick: intent created");
                    intent.putExtra("INTENT_SELECTED_POSITION", i);
                    android.util.Log.d("YmmActivity", "onItemClick: position added to intent");
                    // The image data goes to the viewer through the static AppState, not through
                    // the intent. It is built from the same adapter list in the same order, so the
                    // position i points at the tapped photo. Every full image of the grid is
                    // loaded here, on the tap.
                    AppState.imageCollectionViewImageData = getImageDatas(photoGrid);
                    android.util.Log.d("YmmActivity", "onItemClick: image data added to intent");

                    startActivity(intent);
                }
            });
        }


        return view;
    }

    /**
     * Returns an empty data object when there is no adapter data. Otherwise it fetches one
     * full-size image byte array per adapter item, by image id, keeping the adapter order.
     */
    private ImageCollectionViewImageData getImageDatas(QuickValuationReviewPhotosGridViewAdapter photoGrid) {
        ImageCollectionViewImageData data = new ImageCollectionViewImageData();
        if (photoGrid == null || photoGrid.data == null || photoGrid.data.size() <= 0) {
            return data; // empty object
        }

        byte[][] imageData = new byte[photoGrid.data.size()][];

        for (int j = 0; j < photoGrid.data.size(); j++) {
            imageData[j] = dataService.getImageData(photoGrid.data.get(j).getId()).getFullImage();
        }

        data.setImageData(imageData);

        return data;
    }

    /**
     * Returns an empty list when no collection exists for the key. Images without a stored
     * thumbnail are left out.
     */
    private ArrayList<ImageItem> getData(String key, Collection<CarouselItem> carouselItems) {
        ArrayList<ImageItem> results = new ArrayList<>();

        if (dataService.imageCollectionExists(key)) {
            ImageCollection imageCollection = dataService.getImageCollection(key);

            for (ImageMetadata imageMetadata : imageCollection.getImages()) {

                ImageThumbnail imageThumbnail = dataService.getImageThumbnail(imageMetadata.getId());

                if (imageThumbnail != null) {
                    ImageItem imageItem = new ImageItem();
                    Long submissionTimestamp = submissionTimestampMap.get(key);
                    Bitmap bitmap;
                    // Example: with a submission time of 1000, an image last uploaded at 1500
                    // shows the retaken placeholder, while one uploaded at 900 shows its decoded
                    // thumbnail. When the key has no timestamp, the thumbnail is always used.
                    if (submissionTimestamp != null && imageMetadata.getLastUploaded() > submissionTimestamp) {
                        // Display retaken image
                        bitmap = retakenImage;
                    } else {
                        // Display server thumbnail
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inMutable = true;
                        bitmap = BitmapFactory.decodeByteArray(imageThumbnail.getThumbnail(), 0, imageThumbnail.getThumbnail().length, options);
                    }
                    imageItem.setImage(bitmap);
                    // The title starts as the metadata description. It is later replaced by the
                    // matching carousel item's name, or by the generic additional-photo title when
                    // no carousel items were given.
                    imageItem.setTitle(imageMetadata.getDescription());

                    imageItem.setId(imageMetadata.getId());
                    imageItem.setOrder(imageMetadata.getOrder());
                    imageItem.setLastUploaded(imageMetadata.getLastUploaded());
                    imageItem.setLastModified(imageMetadata.getLastModified());
                    imageItem.setType(imageMetadata.getType());

                    CarouselItem carouselItem = null;
                    if(carouselItems != null){
                        for (CarouselItem item : carouselItems) {
                            // A carousel item matches when its id equals the image's order number,
                            // and the first match wins. With no match the description stays as the
                            // title.
                            if (item.getId() == imageMetadata.getOrder()) {
                                carouselItem = item;
                                break;
                            }
                        }
                    }else{
                        imageItem.setTitle(getResources().getString(R.string.additional_photo_title_condition));
                    }

                    if (carouselItem != null) {
                        imageItem.setTitle(carouselItem.getImageName());
                    }

                    results.add(imageItem);
                }
            }
        }
        return results;
    }

    /**
     * Must be called before onCreateView, since getData dereferences this map without a null
     * check.
     */
    public void setSubmissionTimestampMap(HashMap<String, Long> submissionTimestampMap) {
        this.submissionTimestampMap = submissionTimestampMap;
    }
}
