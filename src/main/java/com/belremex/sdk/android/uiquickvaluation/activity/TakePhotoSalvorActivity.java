/*
 * Captures one photo for the collection named by the launching intent's TAKE_PHOTO_KEY extra,
 * which may be the odometer, the VIN or another collection, on top of a landscape retake-photo
 * screen from the capture library. onCreate reads that key, sets the thumbnail and label for it,
 * adjusts accessibility and opens the help overlay once. When the base screen hands over a
 * captured photo, saveImage builds metadata, full image and thumbnail records that share one id
 * and stores them through the DataService that init looks up. It then routes by key: the odometer
 * goes on to OdometerActivity, the VIN returns result code 11, and any other key returns the photo
 * info as INTENT_DATA.
 */
package com.belremex.sdk.android.uiquickvaluation.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.belremex.mobile.sdk.android.qephotocapture.QERetakePhotoLandscapeActivity;
import com.belremex.sdk.android.common.legacy.CapturedPhotoInfo;
import com.belremex.sdk.android.common.legacy.SavePhotoItem;
import com.belremex.sdk.android.domain.IMAGE_TYPE;
import com.belremex.sdk.android.domain.ImageData;
import com.belremex.sdk.android.domain.ImageMetadata;
import com.belremex.sdk.android.domain.ImageThumbnail;
import com.belremex.sdk.android.services.data.DataService;
import com.belremex.sdk.android.uiquickvaluation.R;
import com.belremex.sdk.android.uiquickvaluation.util.SalvorDataUtil;

public class TakePhotoSalvorActivity extends QERetakePhotoLandscapeActivity {
    private static final String TAG = "TakePhotoSalvorActivity";
    /**
     * Collection key from the TAKE_PHOTO_KEY extra. It picks the storage collection, the label
     * shown and where saveImage goes next, so every comparison against it assumes onCreate has
     * already set it to a non-null string.
     */
    private String IMAGE_COLLECTION_KEY;
    private DataService dataService;
    private Toolbar tb;
    private ImageView helpOverlayButton;
    /**
     * Photo info for this screen. For keys other than odometer and VIN it is kept across saves and
     * filled back from the saved metadata, then returned to the caller.
     */
    private CapturedPhotoInfo info;
    /**
     * Extra name under which saveImage returns the CapturedPhotoInfo for keys other than odometer
     * and VIN.
     */
    public static final String INTENT_DATA = "INTENT_DATA";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The launching intent must carry this extra. Missing extras make this line throw, and a
        // missing key makes the equals calls below throw.
        IMAGE_COLLECTION_KEY = (String)getIntent().getExtras().get("TAKE_PHOTO_KEY");

        LinearLayout add_photo_layout= (LinearLayout)findViewById(R.id.groupVINImage);
        // The thumbnail group is exposed to accessibility as one item. The label inside stays out
        // of focus, and the image becomes focusable only in the placeholder case below.
        add_photo_layout.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);

        ImageView imageView = (ImageView)findViewById(R.id.add_photo_thumbnail_imageView);
        imageView.setFocusable(false);

        TextView textView = (TextView)findViewById(R.id.add_photo_desc_tv);
        textView.setFocusable(false);
        textView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        if (textView != null) {
            textView.setVisibility(View.VISIBLE);
            // Only the odometer and VIN keys replace the thumbnail and label. For any other key
            // the layout's own drawable and text stay, and the placeholder check below then
            // inspects them.
            if (IMAGE_COLLECTION_KEY.equals(SalvorDataUtil.getOdometerPhotoCollectionKey(this))) {
                imageView.setImageResource(R.drawable.carousel_odometer);
                textView.setText(getString(R.string.odometer));
                textView.setContentDescription(getString(R.string.odometer));

            } else if (IMAGE_COLLECTION_KEY.equals(SalvorDataUtil.getVinPhotoCollectionKey(this))){
                imageView.setImageResource(R.drawable.carousel_vin);
                textView.setText(getString(R.string.vin));
                textView.setContentDescription(getString(R.string.vin));
            }

            // The add-photo placeholder stays focusable and clickable; a taken picture is only described
            if (imageView.getDrawable().getConstantState() == getResources().getDrawable(R.drawable.add_photo_blue).getConstantState()) {
                add_photo_layout.setContentDescription("Add Photo Thumbnail");
                imageView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
                imageView.setFocusable(true);
                add_photo_layout.setClickable(true);
            } else {
                // The group is then read aloud as the label text followed by " Thumbnail Image".
                add_photo_layout.setContentDescription(textView.getText().toString() + " Thumbnail Image");
                imageView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                imageView.setFocusable(false);
                add_photo_layout.setClickable(false);
            }

            //Set image of taken picture as not important
            getWindow().getDecorView().findViewById(R.id.taken_picture_preview).setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            getWindow().getDecorView().findViewById(R.id.taken_picture_preview).setFocusable(false);
            getWindow().getDecorView().findViewById(R.id.taken_picture_preview).clearFocus();
        }

        // helpOverlayOpen comes from the base class. Setting it before the launch means the
        // overlay starts only while the flag was still false.
        if (!helpOverlayOpen) {
            helpOverlayOpen = true;
            launchOverlayActivity();
        }
    }

    @Override
    protected void init() {
        try {
            // If this lookup throws, dataService stays null. The save call in saveImage then
            // throws inside its try, so that failure is only logged.
            dataService = DataService.getInstance(this.getApplicationContext());


        } catch (Exception e) {
            log.e(TAG, e.getMessage(), e);
        }
    }

    @Override
    public void saveImage(SavePhotoItem savePhotoItem) {
        // A null item is rejected with an unchecked exception before anything is stored or any
        // navigation happens.
        if (savePhotoItem == null)
            throw new RuntimeException("Could not save image. Passed byte array was null");

        // info is rebuilt only for the odometer and VIN keys. Any other key reuses whatever info
        // already holds, or starts from an empty one.
        if (IMAGE_COLLECTION_KEY.equals(SalvorDataUtil.getOdometerPhotoCollectionKey(this ))) {
            info = new CapturedPhotoInfo();
            info.setOrder(0);
            info.setName("Odometer");
            info.setDescription("Odometer");
            info.setAngle("Odometer");
            info.setType(IMAGE_TYPE.INFORMATION);
        } else if (IMAGE_COLLECTION_KEY.equals(SalvorDataUtil.getVinPhotoCollectionKey(this ))) {
            info = new CapturedPhotoInfo();
            info.setOrder(0);
            info.setName("VIN");
            info.setDescription("VIN");
            info.setAngle("VIN");
            info.setType(IMAGE_TYPE.VIN);
        } else if (info == null) {
            info = new CapturedPhotoInfo();
        }

        ImageMetadata imageMetadata = new ImageMetadata();
        imageMetadata.setAngle(info.getAngle());
        imageMetadata.setDescription(info.getDescription());
        imageMetadata.setName(info.getName());
        imageMetadata.setOrder(info.getOrder());
        imageMetadata.setCollectionId(IMAGE_COLLECTION_KEY);
        // Every photo saved here gets upload order -1 and the retake flag from the photo-capture
        // storage module's string resource.
        imageMetadata.setImageUploadOrder(-1);
        imageMetadata.setType(info.getType());
        imageMetadata.setRetakeEnabledFlag(getString(com.belremex.sdk.android.photocapturelocalstorage.R.string.additional_photo_retake_enabled_flag));
        // String concatenation turns each coordinate into its decimal text, because the metadata
        // holds coordinates as strings.
        imageMetadata.setLatitude(savePhotoItem.getLatitude()+"");
        imageMetadata.setLongitude(savePhotoItem.getLongitude()+"");

        ImageData imageData = new ImageData();
        ImageThumbnail imageThumbnail = new ImageThumbnail();
        imageData.setFullImage(savePhotoItem.getFullSizeImage());
        imageThumbnail.setThumbnail(savePhotoItem.getThumbnail());

        try {
            // info takes the metadata's id only when it has none yet. The id actually stored is
            // the metadata's own, and it is copied back into info after the save.
            if (info.getId() == null) {
                info.setId(imageMetadata.getId());
            }
            imageMetadata.setLastModified(System.currentTimeMillis());

            // The full image and the thumbnail carry the metadata's id, which ties the three saved
            // records together.
            imageData.setId(imageMetadata.getId());
            imageThumbnail.setId(imageMetadata.getId());

            // If this throws, none of the read-back or navigation below runs. The catch only logs,
            // and the screen stays open.
            dataService.saveImage(IMAGE_COLLECTION_KEY, imageMetadata, imageData, imageThumbnail);

            // info is refreshed from the saved metadata, including the timestamp set above, so the
            // copy returned to the caller matches what was stored.
            info.setId(imageMetadata.getId());
            info.setOrder(imageMetadata.getOrder());
            info.setLastModified(imageMetadata.getLastModified());
            info.setAngle(imageMetadata.getAngle());
            info.setDescription(imageMetadata.getDescription());
            info.setLastUploaded(imageMetadata.getLastUploaded());
            info.setLatitude(imageMetadata.getLatitude());
            info.setLongitude(imageMetadata.getLongitude());
            info.setType(imageMetadata.getType());
            info.setPreviouslyUploaded(imageMetadata.isPreviouslyUploaded());
            info.setRetaken(imageMetadata.isRetaken());
            info.setUploaded(imageMetadata.isUploaded());

            if (IMAGE_COLLECTION_KEY.equals(SalvorDataUtil.getOdometerPhotoCollectionKey(this ))) {
                // The odometer photo goes on to OdometerActivity with the same key. This screen
                // finishes, so it leaves the back stack.
                Intent intent = new Intent(this, OdometerActivity.class);
                intent.putExtra("TAKE_PHOTO_KEY", IMAGE_COLLECTION_KEY);
                startActivity(intent);
                finish();
            } else if (IMAGE_COLLECTION_KEY.equals(SalvorDataUtil.getVinPhotoCollectionKey(this ))){
                // A VIN photo returns result code 11, with no data, to the activity that started
                // this one.
                setResult(11);
                finish();
            } else{

                Intent intent = new Intent();
                intent.putExtra(INTENT_DATA, info);

                // When hosted in a parent activity, the result is set on the parent. This branch
                // never calls finish.
                if (this.getParent() == null) {
                    this.setResult(RESULT_OK, intent);
                }
                else {
                    this.getParent().setResult(RESULT_OK, intent);
                }
            }

        } catch (Exception e) {
            log.e(TAG, e.getMessage(), e);
        }
    }

    @Override
    protected void launchOverlayActivity() {
        // The overlay receives the same collection key this screen was started with.
        Intent intent = new Intent(this, HelpOverlayQVActivity.class);
        intent.putExtra("TAKE_PHOTO_KEY", IMAGE_COLLECTION_KEY);
        startActivity(intent);
    }

    @Override
    public Bitmap getImageToRetake() {
        return null;
    }

    @Override
    public int getImagePosition() {
        return 0;
    }

}
