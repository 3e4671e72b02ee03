/*
 * Shows one row for each configured carousel item, with its saved photo or a tinted add-photo
 * placeholder, and opens the retake activity when a row is tapped. onCreate reads the config type
 * argument and uses it to set the image collection key and configure the capture factory. It then
 * loads the cached image collection and the carousel items, and onCreateView builds the rows,
 * tagged by carousel item id. takePhoto adds stub metadata when none exists and sends a
 * CapturedPhotoInfo to the capture activity. onActivityResult uses the returned order to find the
 * tagged row and redraw it, or, when the capture is cancelled, removes metadata for items that
 * still have no saved bytes.
 */
package com.belremex.sdk.android.uiquickvaluation.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import com.belremex.mobile.sdk.android.qephotocapture.utils.QEPhotoCaptureConfigurationFactory;
import com.belremex.sdk.android.common.fragment.LogSupportAppCompatFragment;
import com.belremex.sdk.android.common.legacy.CapturedPhotoInfo;
import com.belremex.sdk.android.common.legacy.CarouselItem;
import com.belremex.sdk.android.common.provider.RunTimeVariableProvider;
import com.belremex.sdk.android.common.util.AnalyticsUtility;
import com.belremex.sdk.android.domain.ImageCollection;
import com.belremex.sdk.android.domain.ImageMetadata;
import com.belremex.sdk.android.enums.AnalyticsEventType;
import com.belremex.sdk.android.services.data.DataService;
import com.belremex.sdk.android.uiquickvaluation.R;
import com.belremex.sdk.android.uiquickvaluation.activity.QvLsRetakePhotoLandscapeActivity;
import com.belremex.sdk.android.uiquickvaluation.util.QuickValPhotoCaptureConfigurator;
import com.belremex.sdk.android.uiquickvaluation.util.QvDataUtil;
import com.belremex.sdk.android.uiquickvaluation.util.QvUserPreferencesUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * The photo capture summary fragment
 */
public class QvPcSummaryFragment extends LogSupportAppCompatFragment {
    /**
     * Comes from the capture factory after configureBasedOnType has set it up for this config
     * type, and sets the order of the rows.
     */
    private List<CarouselItem> carouselItems;
    /**
     * Cached copy of the database collection for imageCollectionKey, replaced only by
     * retrieveImageCollectionFromDatabase. It stays null if no collection exists, and
     * retrieveSavedPhoto then catches the failure and returns null.
     */
    private ImageCollection imageCollection;
    private DataService dataService;
    /**
     * Set only for the four recognised config types and stays null for any other value.
     */
    private String imageCollectionKey;
    private TextView commentsView;
    private String configType;
    private Context context;
    private View viewContainer;

    public static final String TAG = "QvPcSumFrag";
    private static final String KEY_CONFIG_TYPE = "CONFIG_TYPE";
    /**
     * Request code that onActivityResult checks before reading the returned CapturedPhotoInfo.
     */
    public static final int REQUEST_RETAKE_PHOTO = 22;

    /**
     * The config type travels in the arguments so it survives fragment re-creation, and onCreate
     * throws if it is missing or empty.
     */
    public static QvPcSummaryFragment newInstance(String configType) {
        Bundle args = new Bundle();
        args.putString(KEY_CONFIG_TYPE, configType);
        QvPcSummaryFragment fragment = new QvPcSummaryFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            this.configType = getArguments().getString(KEY_CONFIG_TYPE);
        }

        // Covers both absent arguments and an empty string, because every later step depends on a
        // known type.
        if (configType == null || "".equals(configType)) {
            throw new RuntimeException("Photo capture type not set");
        }

        context = getContext();
        try {
            dataService = DataService.getInstance(getContext());
        } catch (Exception ex) {
            // we can't function without this
            throw new RuntimeException("Could not access database.", ex);
        }
        // Order matters: dataService must be set first because retrieveImageCollectionFromDatabase
        // checks it. configureBasedOnType must also run before the factory's carousel items are
        // read, so the items match the chosen type.
        configureBasedOnType();
        carouselItems = QEPhotoCaptureConfigurationFactory.getInstance(getContext()).getPhotoCaptureParameters().getCarouselItems();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView;
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_qv_pc_summary, container, false);
        viewContainer = rootView;

        // Each row gets its carousel item id as an Integer tag, which the click listener casts
        // back and onActivityResult uses with findViewWithTag.
        for (CarouselItem carouselItem : carouselItems) {
            final View summaryView = createSummaryView(inflater, container, carouselItem);

            // A null view skips the item, so overrides of the protected createSummaryView can
            // leave rows out.
            if (summaryView == null) {
                continue;
            }

            summaryView.setTag(carouselItem.getId());
            summaryView.setOnClickListener(view -> {
                int tagId = (int) summaryView.getTag();
                takePhoto(tagId);
            });

            ((ViewGroup) rootView.findViewById(R.id.summaryContainer)).addView(summaryView);
        }

        rootView.findViewById(R.id.submitButton).setOnClickListener(v -> {
            onDoneClick();
            // The event name joins the label from getConfigBasedOnType, an underscore and
            // AnalyticsEventType.SAVE, so the exterior type gives "Exterior_" followed by SAVE's
            // string form. onDoneClick runs first.
            AnalyticsUtility.postEvent(new StringBuilder().append(getConfigBasedOnType(configType)).append("_").append(AnalyticsEventType.SAVE).toString(), AnalyticsEventType.NULL.getDesc());
        });
        return rootView;
    }

    /**
     * Finishes the hosting activity when the summary is done
     */
    protected void onDoneClick() {
        getActivity().finish();
    }

    /**
     * Comments are stored per collection through QvDataUtil under the current imageCollectionKey.
     */
    private void saveComment(String comment) {
        QvDataUtil.saveCommentForCollection(dataService, imageCollectionKey, comment);
    }

    private String retrieveCommentFromDb() {
        return QvDataUtil.getCommentForCollection(dataService, imageCollectionKey);
    }

    /**
     * Creates a summary view for a carousel item
     * @param inflater View inflator
     * @param container View container
     * @param carouselItem The carousel item we're creating a view for
     * @return The new view
     */
    protected View createSummaryView(LayoutInflater inflater, ViewGroup container, CarouselItem carouselItem) {
        // Inflated against the container for its layout params but not attached; the caller adds
        // it to summaryContainer. The 17 in setMargins is a bottom margin in pixels.
        final View view = inflater.inflate(R.layout.view_qv_pc_summary_item, container, false);
        LinearLayout.LayoutParams imageCollectionLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        imageCollectionLayoutParams.setMargins(0, 0, 0, 17);
        view.setLayoutParams(imageCollectionLayoutParams);
        // Kept for the accessibility delegate below. The item layout's image view must also carry
        // a tag, because its text is added to the image name for the content description, and a
        // missing tag would throw.
        RelativeLayout reviewPhotosLayout = view.findViewById(R.id.reviewPhotosLayout);
        ((TextView) view.findViewById(R.id.imageTitle)).setText(carouselItem.getImageName());
        ((TextView) view.findViewById(R.id.imageDescription)).setText(carouselItem.getOverlayParameters().getDescription());

        //check if image does not exist, set placeholder
        if (retrieveSavedPhoto(ImageMetadata.generateId(imageCollectionKey, carouselItem.getId())) == null){
            ((ImageView) view.findViewById(R.id.image)).setImageDrawable(getResources().getDrawable(R.drawable.add_photo_blue));
            ((ImageView) view.findViewById(R.id.image)).setColorFilter(ContextCompat.getColor(getActivity(), R.color.add_image_button_color), PorterDuff.Mode.SRC_IN);

        }else {
            ((ImageView) view.findViewById(R.id.image)).setImageBitmap(BitmapFactory.decodeByteArray(retrieveSavedPhoto(ImageMetadata.generateId(imageCollectionKey, carouselItem.getId())), 0, retrieveSavedPhoto(ImageMetadata.generateId(imageCollectionKey, carouselItem.getId())).length));
        }
        ((ImageView) view.findViewById(R.id.image)).setContentDescription(carouselItem.getImageName() + " " + view.findViewById(R.id.image).getTag().toString());
        Log.i("carouselItem Name", " " + carouselItem.getImageName());
        // Makes TalkBack reach the photo only after reviewPhotosLayout, whatever their order in
        // the layout.
        ViewCompat.setAccessibilityDelegate(view.findViewById(R.id.image), new AccessibilityDelegateCompat() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                info.setTraversalAfter(reviewPhotosLayout);
            }
        });
        return view;
    }

    /**
     * Read the photoCapture type parameter and configure the carousel items accordingly.
     */
    private void configureBasedOnType() {
        // Each type picks its own collection key and capture configuration. An unknown type leaves
        // the key null and the factory unchanged, but the collection lookup still runs.
        if ("KEY_CONDITION_EXTERIOR_PC_CONFIG".equals(configType)) {
            imageCollectionKey = QuickValPhotoCaptureConfigurator.getCondExtKey(context);
            QuickValPhotoCaptureConfigurator.configureConditionExterior(getContext());
        } else if ("KEY_CONDITION_INTERIOR_PC_CONFIG".equals(configType)) {
            imageCollectionKey = QuickValPhotoCaptureConfigurator.getCondIntKey(context);

            // A stored third-row preference selects the interior configuration that includes the
            // extra row.
            if (QvUserPreferencesUtil.getThirdRowFlagFromSp(getContext())) {
                QuickValPhotoCaptureConfigurator.configureConditionInteriorWithThirdRow(getContext());
            } else {
                QuickValPhotoCaptureConfigurator.configureConditionInterior(getContext());
            }
        } else if ("KEY_CONDITION_PASS_SIDE_PC_CONFIG".equals(configType)) {
            imageCollectionKey = QuickValPhotoCaptureConfigurator.getCondPassSideKey(context);
            QuickValPhotoCaptureConfigurator.configureConditionPassengerSide(getContext());
        } else if ("KEY_CONDITION_DRIVER_SIDE_PC_CONFIG".equals(configType)) {
            imageCollectionKey = QuickValPhotoCaptureConfigurator.getCondDrSideKey(context);
            QuickValPhotoCaptureConfigurator.configureConditionDriverSide(getContext());
        }

        // Must come after the key is set, since the lookup uses imageCollectionKey.
        retrieveImageCollectionFromDatabase();
    }
    /**
     * Maps the config type to an analytics label. An unrecognised type returns an empty string,
     * which gives an event name that starts with "_". configType is non-null here because onCreate
     * rejects null.
     */
    private String getConfigBasedOnType(String configType){
        String config = "";

        if(configType.equals("KEY_CONDITION_EXTERIOR_PC_CONFIG")){
            config = "Exterior";
        }
        else if(configType.equals("KEY_CONDITION_INTERIOR_PC_CONFIG")){
            config = "Interior";
        }else if(configType.equals("KEY_CONDITION_PASS_SIDE_PC_CONFIG")){
            config = "PassengerSide";
        }
        else if(configType.equals("KEY_CONDITION_DRIVER_SIDE_PC_CONFIG")){
            config = "DriverSide";
        }
        return config;
    }

    /**
     * Take a photo or review a photo for a given carousel item
     */
    private void takePhoto(int id) {
        // The key is stored globally as well, and the id set on capturedPhotoInfo further down is
        // built from that stored value.
        RunTimeVariableProvider.setImageCollectionKey(imageCollectionKey);
        Intent intent = new Intent(getContext(), QvLsRetakePhotoLandscapeActivity.class);
        CapturedPhotoInfo capturedPhotoInfo = new CapturedPhotoInfo();

        // Reads the collection fresh from dataService rather than from the cached imageCollection
        // field.
        ImageMetadata imageMetadata = getMetaDataForId(ImageMetadata.generateId(imageCollectionKey, id),
                (dataService.getImageCollection(imageCollectionKey).getImages()));

        // If no metadata is found, then create default and save.
        if (imageMetadata == null) {
            // This local list hides the field of the same name. The id is used as an index into
            // the sorted list, so this relies on the item at position id having that id; for
            // example, id 3 must be the fourth item after sorting.
            Collection<CarouselItem> carouselItemList =
                    QEPhotoCaptureConfigurationFactory.getInstance(getContext()).getAllConfiguredCarouselItems();

            List<CarouselItem> carouselItems = new ArrayList<>(carouselItemList);
            Collections.sort(carouselItems);
            CarouselItem carouselItem = carouselItems.get(id);
            capturedPhotoInfo.setOrder((carouselItem.getId()));
            capturedPhotoInfo.setType(carouselItem.getMetaType());
            capturedPhotoInfo.setAngle(carouselItem.getMetaAngle());
            capturedPhotoInfo.setName(carouselItem.getImageName());

            // Generate a stub item to include in our DB record:
            ImageMetadata stubMetadata = new ImageMetadata();
            // The stub records the item's order, type, angle and name with an empty description,
            // so later lookups by id find metadata even before a photo exists.
            stubMetadata.setCollectionId(imageCollectionKey);
            stubMetadata.setOrder(capturedPhotoInfo.getOrder());
            stubMetadata.setType(carouselItem.getMetaType());
            stubMetadata.setAngle(carouselItem.getMetaAngle());
            stubMetadata.setName(carouselItem.getMetaName());
            stubMetadata.setDescription("");
            // Added to the cached collection, so imageCollection must be non-null here. Sorting
            // keeps the list ordered before it is saved.
            imageCollection.getImages().add(stubMetadata);
            Collections.sort(imageCollection.getImages());

            // Update it in the DB:
            dataService.saveImageCollection(imageCollectionKey, imageCollection);

            // instruct the activity to skip the carousel and launch camera activity for this ID
            intent.putExtra("INTENT_SKIP_CAROUSEL_POSITION", id);
        } else {
            capturedPhotoInfo.setOrder(imageMetadata.getOrder());
            capturedPhotoInfo.setType(imageMetadata.getType());
            capturedPhotoInfo.setAngle(imageMetadata.getAngle());
            capturedPhotoInfo.setName(imageMetadata.getName());
            // The metadata exists but no image data is stored, so the activity goes straight to
            // the camera; when the image exists, the carousel is left for review.
            if (!QvDataUtil.imageExistsForId(dataService, imageMetadata.getId())) {
                // instruct the activity to skip the carousel and launch camera activity for this ID
                intent.putExtra("INTENT_SKIP_CAROUSEL_POSITION", id);
            }
        }

        // In any case, we need to generate and set the ID so the capture activity can store the picture:
        capturedPhotoInfo.setId(ImageMetadata.generateId(RunTimeVariableProvider.getImageCollectionKey(), id));

        // The capture activity returns this CapturedPhotoInfo, and onActivityResult reads its
        // order and id.
        intent.putExtra("INTENT_DATA", capturedPhotoInfo);
        startActivityForResult(intent, REQUEST_RETAKE_PHOTO);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Other request codes are left to the super call.
        if (requestCode == REQUEST_RETAKE_PHOTO) {
            if (Activity.RESULT_OK == resultCode) {
                // The order matches the carousel item id used as the row tag, which is how the row
                // is found.
                int order = ((CapturedPhotoInfo) intent.getSerializableExtra("INTENT_DATA")).getOrder();
                // This assumes the capture activity stored bytes under this id. The placeholder's
                // SRC_IN tint is then removed so the photo shows in its own colours.
                String id = ((CapturedPhotoInfo) intent.getSerializableExtra("INTENT_DATA")).getId();
                ((ImageView) viewContainer.findViewWithTag(order).findViewById(R.id.image)).setImageBitmap(BitmapFactory.decodeByteArray(retrieveSavedPhoto(id), 0, retrieveSavedPhoto(id).length));
                ((ImageView) viewContainer.findViewWithTag(order).findViewById(R.id.image)).setColorFilter(null);
            }else{
                // see if we need to clear out the metadata in the database because a photo was skipped
                clearMetadataForSkippedPhotos();
            }
        }
    }

    /**
     * Removes metadata for each carousel item with no saved bytes, such as stubs added by
     * takePhoto for photos the user skipped, and writes the collection back only if something was
     * removed.
     */
    protected void clearMetadataForSkippedPhotos() {
        boolean collectionChanged = false;
        // Refresh the collection once, so each removal below stays in the one that is saved:
        retrieveImageCollectionFromDatabase();
        for (CarouselItem item : carouselItems) {
            String id = ImageMetadata.generateId(imageCollectionKey, item.getId());
            if (retrieveSavedPhoto(id) == null) {
                // See if the collection has our image:
                if (imageCollection.getImages().remove(imageCollection.getById(id))) {
                    collectionChanged = true;
                }
            }
        }

        // If we altered the collection, save it:
        if (collectionChanged) {
            dataService.saveImageCollection(imageCollectionKey, imageCollection);
        }
    }
    private void retrieveImageCollectionFromDatabase() {
        // When no collection exists, the previous imageCollection, possibly null, is kept.
        if (dataService != null && dataService.imageCollectionExists(imageCollectionKey)) {
            imageCollection = (dataService.getImageCollection(imageCollectionKey));
        }
    }

    /**
     * Fetch the image bytes for a given image id
     * @param id The image id
     * @return The image bytes
     */
    public byte[] retrieveSavedPhoto(String id) {
        // Any failure is logged and returns null, including a null imageCollection or a getImages
        // list that is not an ArrayList, since the cast below would throw.
        byte[] imageBytes = null;
        try {
            imageBytes = getSavedFullSize(id, (ArrayList<ImageMetadata>) imageCollection.getImages());
        } catch (Exception ex) {
            log.e(TAG, ex.getMessage(), ex);
        }
        return imageBytes;
    }

    /**
     * Fetch metadata for a given image id
     * @param id The source image id
     * @param imageArray All image collection metadata
     * @return The metadata for the given image ID
     */
    protected ImageMetadata getMetaDataForId(String id, List<ImageMetadata> imageArray) {
        // Linear search that returns the first entry whose id matches, or null for a null list or
        // no match. Each entry's getId must be non-null.
        ImageMetadata imageMetadata = null;
        if (imageArray != null) {
            for (ImageMetadata imageMeta : imageArray) {
                if (imageMeta.getId().equals(id)) {
                    imageMetadata = imageMeta;
                    break;
                }
            }
        }

        return imageMetadata;
    }

    /**
     * Given an index for the carouselItems collection, fetch the object id
     * for the carouselItem at that index.
     *
     * @param index Index of interest in the carouselItems collection
     * @return The id for the carouselItem at the provided index
     */
    @SuppressWarnings("SameParameterValue")
    private int getId(int index) {
        // Index based: index 0 gives the id of the first configured carousel item.
        return carouselItems.get(index).getId();
    }

    //fetch the saved full-size image for the given image id, if its metadata exists
    protected byte[] getSavedFullSize(String id, List<ImageMetadata> imageArray) {
        // Metadata must exist before the data service is asked for bytes. A failed fetch is logged
        // at info level and returns null.
        ImageMetadata image = getMetaDataForId(id, imageArray);
        if (image == null) {
            return null;
        }

        byte[] imageBytes;
        try {
            imageBytes = dataService.getImageData(id).getFullImage();
        } catch (Exception ex) {
            imageBytes = null;
            log.i(TAG, "image data not in database for id: " + id);
        }
        return imageBytes;
    }
}
