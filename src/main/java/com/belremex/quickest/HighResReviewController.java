/*
 * Uploads a claim's photos in two passes when high-resolution capture is on. First a downsized
 * copy of every photo is built in a separate image collection and uploaded, and then the inherited
 * upload of the main collection runs. photoUpload drives this order: createNormalResCollection,
 * which ends by calling markHighResForUpload, then a concurrent upload of the copy collection
 * whose onFinish starts the parent's photoUpload. The normalResUploading flag and
 * lastNormalResUploadTimestamp carry state from the first pass into progress reporting and
 * videoUpload. The callback wrapper copies the copy collection's upload times back onto the main
 * collection when submission completes.
 */
package com.belremex.quickest;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.belremex.mobile.sdk.android.qephotocapture.utils.QEImageHelper;
import com.belremex.qebase.helper.Utility;
import com.belremex.qebase.review.ReviewController;
import com.belremex.sdk.android.common.legacy.CapturedPhotoInfo;
import com.belremex.sdk.android.common.logging.SDKLogger;
import com.belremex.sdk.android.common.logging.SDKLoggerFactory;
import com.belremex.sdk.android.domain.IMAGE_TYPE;
import com.belremex.sdk.android.domain.ImageCollection;
import com.belremex.sdk.android.domain.ImageData;
import com.belremex.sdk.android.domain.ImageMetadata;
import com.belremex.sdk.android.domain.ImageThumbnail;
import com.belremex.sdk.android.domain.VideoItem;
import com.belremex.sdk.android.services.rest.context.ENVFactory;
import com.belremex.sdk.android.upload.ConcurrentImageUploader;
import com.belremex.sdk.android.upload.MCEPClientService;
import com.belremex.sdk.android.upload.OnUploadPendingImagesCallback;

import java.util.ArrayList;

public class HighResReviewController extends ReviewController
{
    private static final String TAG = "HighResReviewController";
    /**
     * Key for the collection of downsized copies, kept apart from the main collection key, which
     * is read from "quick.estimate.image.collection".
     */
    private static final String NORMAL_RES_COLLECTION_KEY = "NORMAL_RES_COLLECTION_KEY";
    private static SDKLogger log = SDKLoggerFactory.getLogger();

    private boolean totalUploaded;
    /**
     * Set when the copy pass starts and cleared only when onFinish reports every copy uploaded;
     * getPhotoProgress checks it.
     */
    private boolean normalResUploading;
    /**
     * The lastUploaded time of the copy reported when the pending count reaches zero; it stays 0
     * until then and is passed on by videoUpload.
     */
    private long lastNormalResUploadTimestamp;

    public HighResReviewController(Context context)
    {
        super(context);
        log.d(TAG, "HighResReviewController() called with: context = [" + context + "]");

        // The context must be the CccBrandQuickEstimateApplication itself or an Activity whose
        // application is that class; both branches reach it to turn on high-resolution capture.
        if (context instanceof Application)
        {
            ((CccBrandQuickEstimateApplication) context).setHighResPhotoCapture(true);
        }
        else
        {
            ((CccBrandQuickEstimateApplication) ((Activity) context).getApplication()).setHighResPhotoCapture(true);
        }
    }

    /**
     * Creates normal resolution Image Collection from the main Image Collection.
     * This uses a separate ImageCollection Key (NORMAL_RES_COLLECTION_KEY) from the main
     * Image Collection key.
     */
    private void createNormalResCollection()
    {
        log.d(TAG, "createNormalResCollection() called");
        // Get main image collection
        ImageCollection imageCollection = dataService.getImageCollection(dataService.getForType(
                "quick.estimate.image.collection", String.class));

        // Create new image collection
        ImageCollection newImageCollection = new ImageCollection();
        // Init & save the normal res collection
        newImageCollection.setImages(new ArrayList<ImageMetadata>());
        // The empty copy collection is saved under its key before the loop, and each copy is then
        // saved into it by that key.
        dataService.saveImageCollection(NORMAL_RES_COLLECTION_KEY, newImageCollection);

        for (ImageMetadata imageMetadata : imageCollection.getImages())
        {
            // Image bytes are loaded by the id of each entry in the main collection.
            ImageData image = dataService.getImageData(imageMetadata.getId());

            // create compressed normal res image
            byte[] fullImage = QEImageHelper.compressAsJPEG(QEImageHelper.resize(image.getFullImage(),
                    600,
                    800), 100).toByteArray();
            // recreate thumbnails and set image
            byte[] thumbnail = QEImageHelper.compressAsJPEG(QEImageHelper.resize(image.getFullImage(),
                    100,
                    100), 40).toByteArray();
            // Both copies are built from the unchanged original bytes: a 600 by 800 resize at JPEG
            // quality 100 and a 100 by 100 thumbnail at quality 40. The full image is replaced
            // only after both exist.
            image.setFullImage(fullImage);

            ImageThumbnail imageThumbnail = new ImageThumbnail();
            imageThumbnail.setThumbnail(thumbnail);

            // The main collection's metadata object is changed in place and reused for the copy
            // entry, marked not high-res and assigned to the copy collection.
            imageMetadata.setHighRes(false);
            imageMetadata.setCollectionId(NORMAL_RES_COLLECTION_KEY);
            // The copy is kept under its own id in that collection; the photo as taken stays.
            image.setId(imageMetadata.getId());
            // The image, thumbnail and metadata share one id, so the three parts saved together
            // match.
            imageThumbnail.setId(imageMetadata.getId());
            dataService.saveImage(NORMAL_RES_COLLECTION_KEY, imageMetadata, image, imageThumbnail);
        }

        // Runs only after every copy has been saved.
        markHighResForUpload();
    }

    @Override
    protected void photoUpload(final ReviewSubmissionCallback callback)
    {
        // The wrapper lets onSubmitComplete fix the main collection's timestamps before the caller
        // hears of completion.
        final ReviewSubmissionCallbackWrapper callbackWrapper = new ReviewSubmissionCallbackWrapper(callback);

        createNormalResCollection();

        // The flag is set before the total is counted and before uploads start, so every progress
        // report in this pass uses the copy-aware calculation.
        normalResUploading = true;
        // Through the override below, the total covers pending images in both collections.
        totalPendingImageUploads = getTotalNumberPhotoUploads();
        MCEPClientService mcepClientService = new MCEPClientService(ENVFactory.getInstance(context).getSHARED_ENV());
        ConcurrentImageUploader uploadManagerService = new ConcurrentImageUploader(dataService, mcepClientService);
        uploadManagerService.uploadAll(
                NORMAL_RES_COLLECTION_KEY,
                Utility.getSavedVINValue(context),
                new OnUploadPendingImagesCallback()
                {
                    @Override
                    public void onSuccess(ImageMetadata image, int pending)
                    {
                        log.d(TAG, "onSuccess() called with: image = [" + image + "], pending = [" + pending + "]");
                        // Pending 0 marks the last copy to finish; its upload time is kept for
                        // videoUpload.
                        if (pending == 0 && image != null)
                        {
                            lastNormalResUploadTimestamp = image.getLastUploaded();
                        }
                        callbackWrapper.onSubmissionProgress(getPhotoProgress(pending));
                    }

                    @Override
                    public void onFinish(boolean allImagesUploaded)
                    {
                        // The main pass starts only once every copy is uploaded, and the flag is
                        // cleared first so that pass uses the parent's progress calculation;
                        // otherwise nothing more happens here.
                        if (allImagesUploaded)
                        {
                            normalResUploading = false;
                            HighResReviewController.super.photoUpload(callbackWrapper);
                        }
                    }

                    @Override
                    public void onFailure(ImageMetadata image, String errorMessage, int pendingCount)
                    {
                        log.e(TAG, "onFailure() called with: image = [" + image + "], message = [" + errorMessage + "], pending = [" + pendingCount + "]");
                        // The failure is passed on, and the main pass is not started from this
                        // callback.
                        callbackWrapper.onFailure(errorMessage);
                    }
                }
        );
    }

    @Override
    protected void videoUpload(ReviewSubmissionCallback callback, Long totalNumPendingPhotos)
    {
        // Only whether the argument is null matters: any non-null count, such as 3L, is replaced
        // by the copy pass's last upload time, while null stays null.
        Long normalResUploadTimestamp = totalNumPendingPhotos != null ? Long.valueOf(lastNormalResUploadTimestamp) : null;
        super.videoUpload(callback, normalResUploadTimestamp);
    }

    @Override
    protected int getTotalNumberPhotoUploads()
    {
        // For example, 4 pending in the parent's count plus 3 unuploaded copies gives 7.
        int total = super.getTotalNumberPhotoUploads() + getTotalNumPendingNormalRes();
        log.d(TAG, "getTotalNumberPhotoUploads() returned: " + total);
        return total;
    }

    protected int getTotalNumPendingNormalRes()
    {
        int total = 0;
        // Gives 0 when the copy collection doesn't exist or its image list is null.
        if(dataService.imageCollectionExists(NORMAL_RES_COLLECTION_KEY))
        {
            ImageCollection collection = dataService.getImageCollection(NORMAL_RES_COLLECTION_KEY);
            if(collection.getImages() != null) {
                for (ImageMetadata metadata : collection.getImages()) {
                    if (!metadata.isUploaded()) {
                        total++;
                    }
                }
            }
        }
        log.d(TAG, "getTotalNumPendingNormalRes() returned: " + total);
        return total;
    }

    /**
     * Sets the VIN, Odometer, and Additional images of the main collection as uploaded,
     * so they are not uploaded again as high res.
     */
    private void markHighResForUpload()
    {
        ImageCollection imageCollection = dataService.getImageCollection(dataService.getForType("quick.estimate.image.collection", String.class));
        // Only VIN/Odom/Additional images are handled
        for (ImageMetadata imageMetadata : imageCollection.getImages())
        {
            // Only VIN, ADDITIONAL and INFORMATION images go on; all other types are left
            // unchanged.
            if (!(imageMetadata.getType() == IMAGE_TYPE.VIN ||
                    imageMetadata.getType() == IMAGE_TYPE.ADDITIONAL ||
                    imageMetadata.getType() == IMAGE_TYPE.INFORMATION))
            {
                continue;
            }

            log.i(TAG, "markHighResForUpload: setting vin, odom, additional image as uploaded: " + imageMetadata);

            // Mark images as uploaded
            if (!imageMetadata.isUploaded())
            {
                // Images that already count as uploaded keep their time, and the rest get the
                // current time.
                imageMetadata.setLastUploaded(System.currentTimeMillis());
            }
        }
        // The collection is written back under the main key so the new times persist.
        dataService.saveImageCollection(dataService.getForType("quick.estimate.image.collection", String.class), imageCollection);
    }

    @Override
    protected int getPhotoProgress(int pendingUploadsCount)
    {
        // Outside the copy pass, the pending count goes to the parent unchanged.
        if (!normalResUploading)
        {
            return super.getPhotoProgress(pendingUploadsCount);
        }

        ImageCollection imageCollection = dataService.getImageCollection(NORMAL_RES_COLLECTION_KEY);
        // During the copy pass, the copy collection's full size is added to the pending count: 5
        // copies with 2 still pending give 7 to the parent.
        return super.getPhotoProgress(pendingUploadsCount + imageCollection.getImages().size());
    }

    /**
     * Updates the UploadTimeStamps for each image from Normal Res Collection to the main collection
     */
    private void fixHighResUploadTimestamps()
    {
        // Get timestamps from normal collection
        ImageCollection imageCollection = dataService.getImageCollection(NORMAL_RES_COLLECTION_KEY);

        // Get Main collection
        ImageCollection mainCollection = dataService.getImageCollection(dataService.getForType("quick.estimate.image.collection", String.class));

        // match up upload timestamps
        for (ImageMetadata metadata : imageCollection.getImages())
        {
            for (ImageMetadata mainMetadata : mainCollection.getImages())
            {
                // Entries are matched on order, and the first main entry with the same order wins;
                // main entries with no matching copy keep their times.
                if (metadata.getOrder() == mainMetadata.getOrder())
                {

                    // The copy's upload timestamps, last-uploaded time and last-modified time all
                    // replace the main entry's values.
                    mainMetadata.setUploadTimeStamps(metadata.getUploadTimeStamps());
                    mainMetadata.setLastUploaded(metadata.getLastUploaded());
                    mainMetadata.setLastModified(metadata.getLastModified());
                    break;
                }
            }
        }

        // The main collection is saved once, after all copies are matched.
        dataService.saveImageCollection(dataService.getForType("quick.estimate.image.collection", String.class), mainCollection);
    }

    /**
     * Passes each callback on to the wrapped callback when it isn't null, and adds the timestamp
     * copy on completion.
     */
    class ReviewSubmissionCallbackWrapper implements ReviewSubmissionCallback
    {
        ReviewSubmissionCallback callback;

        public ReviewSubmissionCallbackWrapper(ReviewSubmissionCallback callback)
        {
            this.callback = callback;
        }

        @Override
        public void onPhotoUploadSuccess(CapturedPhotoInfo image, int total)
        {
            if (callback != null)
            {
                callback.onPhotoUploadSuccess(image, total);
            }
        }

        @Override
        public void onVideoUploadSuccess(VideoItem video)
        {
            if (callback != null)
            {
                callback.onVideoUploadSuccess(video);
            }
        }

        @Override
        public void onSubmissionProgress(int progress)
        {
            if (callback != null)
            {
                callback.onSubmissionProgress(progress);
            }
        }

        @Override
        public void onSubmitComplete()
        {
            log.d(TAG, "onSubmitComplete() called");
            // The timestamps are fixed before the caller is told, so the main collection is
            // already updated when onSubmitComplete reaches it.
            fixHighResUploadTimestamps();
            if (callback != null)
            {
                callback.onSubmitComplete();
            }
        }

        @Override
        public void onFailure(final String message)
        {
            if (callback != null)
            {
                callback.onFailure(message);
            }
        }
    }
}
