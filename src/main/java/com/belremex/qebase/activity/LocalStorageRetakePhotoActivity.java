/*
 * Retakes or adds one vehicle photo on top of a landscape local-storage capture activity. init
 * reads the item to retake from AppState.imageItemContext and chooses the image collection key and
 * capture configuration from the item's type. It publishes the key through RunTimeVariableProvider
 * and only then runs the base initialization. After a save, new pictures get the captured id and
 * are registered with ReviewPhotosGridElementManager, and the item's thumbnail is refreshed. A
 * connectivity receiver registered in init is unregistered in onDestroy, and every onResume warns
 * with a dialog when the device is offline.
 */
package com.belremex.qebase.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.belremex.qebase.R;
import com.belremex.qebase.adapter.ReviewPhotosGridElementManager;
import com.belremex.qebase.appconfig.AppState;
import com.belremex.qebase.appconfig.ConfigLookup;
import com.belremex.qebase.helper.NetworkChangeReceiver;
import com.belremex.qebase.helper.Utility;
import com.belremex.sdk.android.common.helper.NetworkStatus;
import com.belremex.sdk.android.common.legacy.ImageItem;
import com.belremex.sdk.android.common.legacy.SavePhotoItem;
import com.belremex.sdk.android.common.provider.RunTimeVariableProvider;
import com.belremex.sdk.android.common.util.AnalyticsUtility;
import com.belremex.sdk.android.domain.IMAGE_TYPE;
import com.belremex.sdk.android.domain.ImageCollection;
import com.belremex.sdk.android.domain.ImageData;
import com.belremex.sdk.android.domain.ImageMetadata;
import com.belremex.sdk.android.domain.ImageThumbnail;
import com.belremex.sdk.android.enums.AnalyticsEventType;
import com.belremex.sdk.android.photocapturelocalstorage.QELocalStorageRetakePhotoLandscapeActivity;
import com.belremex.sdk.android.services.data.DataService;
import com.belremex.sdk.android.uiquickvaluation.util.QuickValPhotoCaptureConfigurator;

import java.util.List;

public class LocalStorageRetakePhotoActivity extends QELocalStorageRetakePhotoLandscapeActivity implements NetworkChangeReceiver.NetworkStateReceiverListener {

    private static final String TAG = "RETAKE";
    public static final String INTENT_DATA = "INTENT_DATA";
    /**
     * Filled by lookUpImageData with the metadata whose id matched the requested one.
     */
    private ImageMetadata imageMetadata;
    /**
     * Holds the AppState.imageItemContext value read in init; it may be null, in which case the
     * default collection key is kept.
     */
    private ImageItem imageItem;
    private DataService dataService = null;
    /**
     * Collection that the lookups read from; it starts at the configured default and is replaced
     * per image type in init.
     */
    String collectionKey = null;

    private NetworkChangeReceiver networkStateReceiver;

    /**
     * Set only when imageItem is non-null, so saveImage never assigns an id to a missing item.
     */
    private boolean isNewPicture;
    /**
     * Last offline dialog, kept so the next check can dismiss it before showing another.
     */
    private AlertDialog mDialog;

    @Override
    protected void init()
    {
        // Registered first in init; onDestroy unregisters this same receiver.
        initBroadCastReceiver();
        try {
             dataService = DataService.getInstance(this);
        } catch (Exception ex) {
            log.e("RETAKE", ex.getMessage(), ex);
        }

        // Default key from the data service's configuration, which stays in use when there is no
        // item.
        collectionKey = dataService.getForType("quick.estimate.image.collection", String.class);

        ImageItem imageItem = AppState.imageItemContext;

        this.imageItem = imageItem;
        if (imageItem != null) {

            isNewPicture = imageItem.isAddNewImage();

            // Each of the four condition types gets its own collection key and matching capture
            // configuration. For example, a DRIVER_SIDE item reads from the driver-side condition
            // collection and configures driver-side capture.
            if (imageItem.getType() == IMAGE_TYPE.EXTERIOR) {
                collectionKey = QuickValPhotoCaptureConfigurator.getCondExtKey(LocalStorageRetakePhotoActivity.this);
                QuickValPhotoCaptureConfigurator.configureConditionExterior(LocalStorageRetakePhotoActivity.this);
            } else if (imageItem.getType() == IMAGE_TYPE.PASS_SIDE) {
                collectionKey = QuickValPhotoCaptureConfigurator.getCondPassSideKey(LocalStorageRetakePhotoActivity.this);
                QuickValPhotoCaptureConfigurator.configureConditionPassengerSide(LocalStorageRetakePhotoActivity.this);
            } else if (imageItem.getType() == IMAGE_TYPE.DRIVER_SIDE) {
                collectionKey = QuickValPhotoCaptureConfigurator.getCondDrSideKey(LocalStorageRetakePhotoActivity.this);
                QuickValPhotoCaptureConfigurator.configureConditionDriverSide(LocalStorageRetakePhotoActivity.this);
            } else if (imageItem.getType() == IMAGE_TYPE.INTERIOR) {
                collectionKey = QuickValPhotoCaptureConfigurator.getCondIntKey(LocalStorageRetakePhotoActivity.this);
                QuickValPhotoCaptureConfigurator.configureConditionInteriorWithThirdRow(LocalStorageRetakePhotoActivity.this);
            } else if (imageItem.getType() == IMAGE_TYPE.QV_ADDITIONAL) {
                collectionKey = QuickValPhotoCaptureConfigurator.getAdditionalKey(LocalStorageRetakePhotoActivity.this);

                // Additional photos configure capture from the body type, using
                // ConfirmVehicleActivityNew when the stp flag is on and ConfirmVehicleActivity
                // otherwise.
                if (ConfigLookup.stpEnabled(this)) {
                    ConfirmVehicleActivityNew.configurePcBasedOnBodyType(LocalStorageRetakePhotoActivity.this, Utility.getBodyType(this));
                } else {
                    ConfirmVehicleActivity.configurePcBasedOnBodyType(LocalStorageRetakePhotoActivity.this, Utility.getBodyType(this));
                }

            } else {
                // Any other type falls back to the default collection, with the same body-type
                // configuration as additional photos.
                collectionKey = dataService.getForType("quick.estimate.image.collection", String.class);

                if (ConfigLookup.stpEnabled(this)) {
                    ConfirmVehicleActivityNew.configurePcBasedOnBodyType(LocalStorageRetakePhotoActivity.this, Utility.getBodyType(this));
                } else {
                    ConfirmVehicleActivity.configurePcBasedOnBodyType(LocalStorageRetakePhotoActivity.this, Utility.getBodyType(this));
                }
            }
        }
        // Published before super.init() so the chosen key is already in place when the base
        // initialization runs.
        RunTimeVariableProvider.setImageCollectionKey(collectionKey);
        super.init();

        // Applies to IMAGE_TYPE.ADDITIONAL on the base class's info, not the QV_ADDITIONAL item
        // type checked above. The order is offset from ADDITIONAL_IMAGES_ORDER_START: a next order
        // of 1 gives the start value itself, and 3 gives the start plus 2.
        if (ConfigLookup.stpEnabled(this) && this.info.getType().equals(IMAGE_TYPE.ADDITIONAL)) {
            this.info.setOrder(AppState.ADDITIONAL_IMAGES_ORDER_START + getAdditionalNextOrder() - 1);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Context context = getApplicationContext();
        // Attaches the adjuster menu to the capture toolbar view returned by getViewToolbar.
        Utility.addAdjusterMenu(context, this, getViewToolbar(), false);
    }

    @Override
    public Toolbar getToolbar() {
        // Same view as getViewToolbar, cast to Toolbar for callers that need the typed toolbar.
        return (Toolbar) findViewById(R.id.toolbar_photo_capture);
    }

    public View getViewToolbar() {
        return findViewById(R.id.toolbar_photo_capture);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checks on every resume, so returning to the screen while offline shows the warning
        // again.
        showNetworkUnavailablityDialog(this, getString(R.string.lat_long_accuracy_message_wifi_unavailable));
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in initBroadCastReceiver; a receiver left registered would
        // outlive the activity.
        unregisterReceiver(networkStateReceiver);
        super.onDestroy();
    }

    /**
     * Both listener callbacks do nothing, so connectivity changes while the screen is visible
     * raise no dialog; only onResume checks.
     */
    @Override
    public void networkAvailable() {
    }

    @Override
    public void networkUnavailable() {
    }

    public void initBroadCastReceiver(){
        networkStateReceiver = new NetworkChangeReceiver();
        networkStateReceiver.addListener(this);
        // Listens for the system connectivity-change broadcast and forwards it to this activity as
        // the receiver's listener.
        this.registerReceiver(networkStateReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * Saves the image, then registers new pictures and updates the item's thumbnail.
     * @param savePhotoItem the image that should be saved
     */
    @Override
    public void saveImage(SavePhotoItem savePhotoItem) {
        // The base class saves first. Only new pictures then get the captured id and grid
        // registration, while every save with an item refreshes the thumbnail. Any failure is rethrown
        // unchecked, with the exception class name as a prefix.
        super.saveImage(savePhotoItem);
        ImageThumbnail thumbnail = new ImageThumbnail();
        thumbnail.setThumbnail(savePhotoItem.getThumbnail());
        try {
            if (isNewPicture) {
                imageItem.setId((getCapturedPhotoId()));
                // The id is set first, so the grid entry is registered with the captured photo's
                // id; the second argument is passed as null.
                ReviewPhotosGridElementManager.register(imageItem, null);
            }

            if (imageItem != null) {
                imageItem.updateBitmap(thumbnail.getThumbnail());
            }
        } catch (Exception ex) {
            throw new RuntimeException(ex.getClass().getSimpleName() + ":" + ex.getMessage(), ex);
        }
    }

    /**
     * Finds the metadata whose order equals position, then loads the full image bytes for the id
     * built from collectionKey and that position. It returns null when no metadata matches.
     */
    private byte[] getSavedFullSize(int position, List<ImageMetadata> metadatas, DataService dataService){
        byte[] fullImage = null;

        ImageMetadata metadata = getMetaDataForPosition(position, metadatas);

        if (metadata != null){
            String imageID = ImageMetadata.generateId(collectionKey, position);

            ImageData image = dataService.getImageData(imageID);
            fullImage = image.getFullImage();
        }
        return fullImage;
    }

    /**
     * Linear scan returning the first entry whose order equals position, or null when the list is
     * null or nothing matches. For example, orders 0, 1, 2 with position 1 return the second
     * entry.
     */
    private ImageMetadata getMetaDataForPosition(int position, List<ImageMetadata> metadatas){
        ImageMetadata toReturn = null;
        if (metadatas != null) {
            for (ImageMetadata meta : metadatas) {
                if (meta.getOrder() == position) {
                    toReturn = meta;

                    break;
                }
            }
        }
        return toReturn;
    }

    @Override
    public int getImagePosition() {
        // The item's order is used as its position in the capture sequence; without an item, the
        // captured photo's.
        return imageItem != null ? imageItem.getOrder() : super.getImagePosition();
    }

    @Override
    protected ImageMetadata getMetaData(String imageId) {
        ImageMetadata imageMetadatatofind = null;
        // Searches only the current collection, unlike lookUpImageData, which also merges the
        // condition and additional collections.
        ImageCollection icoll = dataService.getImageCollection(collectionKey);
        List<ImageMetadata> imagemetadatas = icoll.getImages();
        for (ImageMetadata imgmetadata : imagemetadatas) {
            if (imageId.equals(imgmetadata.getId())) {
                imageMetadatatofind = imgmetadata;
                break;
            }
        }
        if (imageMetadatatofind != null) {
            return imageMetadatatofind;
        }

        // A miss is an error rather than a null result, so callers get either metadata or an
        // exception.
        throw new RuntimeException("Image data and/or metadata was not found in the database.");
    }

    /**
     * The next order equals the current image count: a collection holding 4 images yields 4, and a
     * missing collection or null image list yields 0.
     */
    private int getNextOrder(){

        if (dataService.imageCollectionExists(collectionKey)){
            ImageCollection collection = dataService.getImageCollection(collectionKey);

            if (collection != null && collection.getImages() != null){
                return collection.getImages().size();
            }
        }
        return 0;
    }

    private ImageData lookUpImageData(String imageId) {
        ImageData foundImageData;
        try {
            DataService dataService = DataService.getInstance(getApplicationContext());
            foundImageData = dataService.getImageData(imageId);
            // Starts from the current collection's metadata and appends each existing condition
            // collection and the additional collection, so an id from any of them can be matched.
            ImageCollection icoll = dataService.getImageCollection(collectionKey);
            List<ImageMetadata> imagemetadatas = icoll.getImages();
            if (dataService.imageCollectionExists(QuickValPhotoCaptureConfigurator.getCondExtKey(LocalStorageRetakePhotoActivity.this))) {
                imagemetadatas.addAll(dataService.getImageCollection(QuickValPhotoCaptureConfigurator.getCondExtKey(LocalStorageRetakePhotoActivity.this)).getImages());
            }
            if (dataService.imageCollectionExists(QuickValPhotoCaptureConfigurator.getCondIntKey(LocalStorageRetakePhotoActivity.this))) {
                imagemetadatas.addAll(dataService.getImageCollection(QuickValPhotoCaptureConfigurator.getCondIntKey(LocalStorageRetakePhotoActivity.this)).getImages());
            }
            if (dataService.imageCollectionExists(QuickValPhotoCaptureConfigurator.getCondDrSideKey(LocalStorageRetakePhotoActivity.this))) {
                imagemetadatas.addAll(dataService.getImageCollection(QuickValPhotoCaptureConfigurator.getCondDrSideKey(LocalStorageRetakePhotoActivity.this)).getImages());
            }
            if (dataService.imageCollectionExists(QuickValPhotoCaptureConfigurator.getCondPassSideKey(LocalStorageRetakePhotoActivity.this))) {
                imagemetadatas.addAll(dataService.getImageCollection(QuickValPhotoCaptureConfigurator.getCondPassSideKey(LocalStorageRetakePhotoActivity.this)).getImages());
            }
            if (dataService.imageCollectionExists(QuickValPhotoCaptureConfigurator.getAdditionalKey(LocalStorageRetakePhotoActivity.this))) {
                imagemetadatas.addAll(dataService.getImageCollection(QuickValPhotoCaptureConfigurator.getAdditionalKey(LocalStorageRetakePhotoActivity.this)).getImages());
            }
            // The first match wins; when collectionKey is itself one of the appended collections,
            // its entries appear twice, which does not change the result.
            for (ImageMetadata imgmetadata : imagemetadatas) {
                if (imageId.equals(imgmetadata.getId())) {
                    imageMetadata = imgmetadata;
                    break;
                }
            }
        } catch (Exception ex) {
            // Wraps any lookup failure in an unchecked exception, prefixing the exception class
            // name to its message.
            throw new RuntimeException(ex.getClass().getSimpleName() + ":" + ex.getMessage(), ex);
        }

        // Both the image data and its metadata must be found; either one missing is treated as an
        // error.
        if (foundImageData == null || imageMetadata == null) {
            throw new RuntimeException("Image data and/or metadata was not found in the database.");
        }
        return foundImageData;
    }

    private void showNetworkUnavailablityDialog(Context context, String msg) {
        // Dismisses any dialog still showing, so repeated resumes never stack dialogs; when the
        // device is back online this also clears a stale warning.
        if(mDialog != null && mDialog.isShowing())
            mDialog.dismiss();
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // The empty listener still closes the dialog, because AlertDialog buttons dismiss it on
        // click.
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });

        // The dialog is built and shown only when the device is offline.
        if(!new NetworkStatus(context).isOnline()) {
            builder.setMessage(msg);
            mDialog = builder.create();
            mDialog.show();
        }
    }

    @Override
    public void retakePicture(View view) {
        // The event name is the item's title and subtitle joined, passed through
        // removeExtraSymbol, then an underscore and the REVIEWRETAKE description. It is posted
        // before the base retake runs.
        AnalyticsUtility.postEvent((com.belremex.sdk.android.common.Utility.removeExtraSymbol(imageItem.getTitle() + imageItem.getSubtitle())) + "_" +
                AnalyticsEventType.REVIEWRETAKE.getDesc(), AnalyticsEventType.NULL.getDesc());
        super.retakePicture(view);
    }

}
