/*
 * Sends the not-yet-uploaded images of one or more image collections to the upload service, firing
 * all but the last image at once and sending the last, with lastimg=y and the VIN, only after the
 * pending count falls to one. A static per-key queue keeps calls sharing a first collection key
 * from overlapping: a call made while one is in flight is parked and rerun when the listener's
 * onFinish ends the first. One-element arrays carry the pending count, success flag and dirty flag
 * across the asynchronous callbacks, and saveIfChanged persists changed collections before
 * onFinish is reported.
 */
package com.belremex.sdk.android.upload;

import com.belremex.sdk.android.common.callback.OnComplete;
import com.belremex.sdk.android.common.logging.SDKLogger;
import com.belremex.sdk.android.common.logging.SDKLoggerFactory;
import com.belremex.sdk.android.domain.IMAGE_TYPE;
import com.belremex.sdk.android.domain.ImageCollection;
import com.belremex.sdk.android.domain.ImageData;
import com.belremex.sdk.android.domain.ImageMetadata;
import com.belremex.sdk.android.rest.RESTErrorResponse;
import com.belremex.sdk.android.services.callback.BaseCCCAPIRequestCallback;
import com.belremex.sdk.android.services.data.DataService;
import com.belremex.sdk.android.services.ext.ImageUploadOrderComparator;
import com.belremex.sdk.android.services.rest.request.FileUpload;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.ByteArrayInputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * Uploads the pending images of one or more image collections in parallel; the last image is uploaded once the others are done.
 */
public class ConcurrentImageUploader {
    private static final String TAG = "ParallelImageUploader";
    private static final String STAFF_QE_IMG_SOURCE = "QESTF";
    private static final SDKLogger log = SDKLoggerFactory.getLogger();
    /**
     * One monitor object per first collection key, created on demand; nothing in this class
     * removes entries.
     */
    private static final HashMap<String, Object> locks = new HashMap<String, Object>();

    /**
     * The second lookup inside synchronized(locks) ensures that two threads asking for a new key
     * at the same moment end up with the same object.
     */
    private static Object getLock( String imageCollectionKey) {
        Object lock = locks.get(imageCollectionKey);
        if ( lock == null) {
            synchronized (locks) {
                lock = locks.get(imageCollectionKey);
                if (lock == null) {
                    lock = new Object();
                    locks.put(imageCollectionKey, lock);
                }
            }
        }
        return lock;
    }

    /**
     * Per first collection key, the calls waiting for the upload in flight; there is no entry while
     * none is.
     */
    private static final HashMap<String, List<Runnable>> waiting = new HashMap<String, List<Runnable>>();

    /** Starts an upload of the key and returns true, or queues the call while one is in flight. */
    private static boolean start(String imageCollectionKey, Runnable call) {
        // The check and the insert share one monitor, so of two simultaneous callers for a key
        // exactly one gets true.
        synchronized (waiting) {
            List<Runnable> queue = waiting.get(imageCollectionKey);
            if (queue != null) {
                queue.add(call);
                return false;
            }
            // The empty list marks the key as in flight; later callers test only whether an entry
            // exists.
            waiting.put(imageCollectionKey, new ArrayList<Runnable>());
            return true;
        }
    }

    /** Ends the key's upload and starts the calls that waited for it. */
    private static void end(String imageCollectionKey) {
        List<Runnable> queue;
        synchronized (waiting) {
            // The entry is removed under the lock but the calls run outside it, because each
            // queued call re-enters uploadAll and start: the first registers the key again and the
            // rest queue behind it, so with A and B waiting, A runs and B waits for A.
            queue = waiting.remove(imageCollectionKey);
        }
        if (queue != null) {
            for (Runnable call : queue) {
                call.run();
            }
        }
    }

    // The injected dependencies
    private final DataService dataService;
    private final MCEPClientService mcepClientService;
    /**
     * The Z is a literal character, so the text is correct only because the constructor sets the
     * zone to UTC.
     */
    private final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");  // ISO 8601
    private final ObjectMapper mapper = new ObjectMapper();

    /** Constructor for Multiple File Upload. */
    public ConcurrentImageUploader(DataService dataService, MCEPClientService mcepClientService) {
        this.dataService = dataService;
        this.mcepClientService = mcepClientService;
        this.sdf.setTimeZone( TimeZone.getTimeZone("UTC") );
    }

    /** Method to upload all images that haven't already been uploaded. */
    public void uploadAll(final String imageCollectionKey, final String vin, final OnUploadPendingImagesCallback callback) {
        // The single-key form passes no image source, claim or company code, so
        // populateUploadParameters omits those fields.
        uploadAll(null, new String[] { imageCollectionKey }, vin, null, null, callback);
    }

    public void uploadAll(final String imgSource, final String[] imageCollectionKeys, final String vin,
                          final String claimRefId, final String companyCode, final OnUploadPendingImagesCallback listener) {
        // One prefix for every file name in this call, formatted by Date.toString in the default
        // time zone.
        final String uploadDate = new Date().toString();
        final Object successLock = new Object();
        // These one-element arrays let the anonymous callbacks below change values shared across
        // the whole call.
        final boolean[] allImagesUploaded = new boolean[] { true };

        if ( imageCollectionKeys == null || imageCollectionKeys.length < 1 ) {
            // Thrown before start, so no in-flight mark is left behind.
            throw new RuntimeException("No imagecollectionkey to upload");
        }

        // Uploads starting with the same collection don't overlap: their images would still be seen
        // as not uploaded and sent twice. A call while one is in flight runs once it has finished,
        // and sends what remains.
        if (!start(imageCollectionKeys[0], new Runnable() {
            @Override
            public void run() {
                // The rerun takes the same arguments; images marked as uploaded in the meantime
                // are skipped by the filter below.
                uploadAll(imgSource, imageCollectionKeys, vin, claimRefId, companyCode, listener);
            }
        })) {
            // This call returns at once and its listener hears nothing until the rerun.
            return;
        }
        // The listener hears every step; its onFinish ends this upload.
        final OnUploadPendingImagesCallback callback = new OnUploadPendingImagesCallback() {
            @Override
            public void onSuccess(ImageMetadata metadata, int pending) {
                if (listener != null) {
                    listener.onSuccess(metadata, pending);
                }
            }

            @Override
            public void onFailure(ImageMetadata metadata, String message, int pending) {
                if (listener != null) {
                    listener.onFailure(metadata, message, pending);
                }
            }

            @Override
            public void onFinish(boolean allImagesUploaded) {
                if (listener != null) {
                    listener.onFinish(allImagesUploaded);
                }
                // Ending after the listener means every path must reach onFinish, or later calls
                // for this key stay queued.
                end(imageCollectionKeys[0]);
            }
        };

        // Synchronize on the first image collection key so that the setup of uploads starting with the same collection doesn't overlap.
        synchronized (getLock(imageCollectionKeys[0])) {

            // Grab the current timestamp
            final long timeStamp = System.currentTimeMillis();

            // Get image collection and images from aggregate of keys (usually all categories)
            List<ImageCollection> allImageCollections = new ArrayList<ImageCollection>();
            // Kept parallel to allImageCollections: both are appended together, and saveIfChanged
            // pairs them by index.
            final List<String> allImageCollectionKeys = new ArrayList<String>();
            final List<ImageMetadata> allCollectionImages = new ArrayList<ImageMetadata>();
            for (int index  = 0; index < imageCollectionKeys.length; index++) {
                // Keys with no stored collection are skipped and are never saved back.
                if (this.dataService.imageCollectionExists(imageCollectionKeys[index]) ) {
                    ImageCollection currentImageCollection = this.dataService.getImageCollection( imageCollectionKeys[index] );
                    allImageCollections.add( currentImageCollection );
                    allImageCollectionKeys.add( imageCollectionKeys[index] );
                    if (currentImageCollection != null && currentImageCollection.getImages() != null) {
                        for ( ImageMetadata image : currentImageCollection.getImages() ) {
                            // Only images not yet uploaded are counted and sent.
                            if ( !image.isUploaded() ) {
                                allCollectionImages.add( image );
                            }
                        }
                    }
                }
            }

            // Determine if we have any to upload
            if ( allCollectionImages.size() > 0) {

                // The sort below fixes the order, and so which image ends up last and is sent as
                // the final one.
                log.d( TAG, "uploadAll: there are images to upload" );

                // Sort the images
                Collections.sort( allCollectionImages, new ImageUploadOrderComparator());

                // Setup for iteration
                final int[] pending = new int[] { allCollectionImages.size() };
                // Set by each successful upload so finish and the failure paths know whether
                // collections need saving.
                final boolean[] hasPendingStateChanges = new boolean[] { false };

                // Define the observer that is called when the last file is uploaded
                final OnComplete lastImageOnComplete = new OnComplete() {
                    // Runs once pending reaches one, or directly when only one image needs
                    // sending; it uploads the last image in sorted order.
                    @Override
                    public void complete() {

                        // Get the last metadata
                        final ImageMetadata lastImageMetadata = allCollectionImages.get( allCollectionImages.size() - 1);

                        // Load the image data
                        ImageData lastImage = dataService.getImageData(lastImageMetadata.getId());

                        // Check if we have a image
                        if ( lastImage == null ) {

                            // We have a problem so report this
                            allImagesUploaded[0] = false;
                            // The listener gets pending[0], the count left when the last image was
                            // due.
                            if (callback != null) {
                                callback.onFailure(lastImageMetadata, asMessage("Image data not found for " + lastImageMetadata.getName(), lastImageMetadata), pending[0]);
                            }

                            // End this
                            finish();
                            if (callback != null) {
                                callback.onFinish(allImagesUploaded[0]);
                            }
                            return;

                        } else {

                            // Populate request parameters
                            HashMap<String, String> parameters = new HashMap<String, String>();

                            // Populate file request parameters
                            FileUpload[] files = populateUploadParameters(parameters,  imgSource,  claimRefId, companyCode,  uploadDate,  vin,  true,  lastImage,  lastImageMetadata);

                            // Attempt the upload
                            try {
                                // The outcome of this request alone ends the run; every branch
                                // below calls finish and then onFinish.
                                mcepClientService.upload(parameters, files, new BaseCCCAPIRequestCallback<Void>() {
                                    @Override
                                    public TypeReference<Void> getSuccessTypeReference() {
                                        return new TypeReference<Void>() {};
                                    }
                                    @Override
                                    public void onSuccess(final Void v) {

                                        // Success. Update metadata
                                        lastImageMetadata.setLastUploaded(timeStamp);
                                        // The timestamp is taken once per call, so every image in
                                        // the run records the same upload time.
                                        lastImageMetadata.addUploadTimeStamp(timeStamp);
                                        hasPendingStateChanges[0] = true;

                                        // End this
                                        finish();

                                        // Notify the observers
                                        if ( callback != null ) {
                                            // Zero pending is reported because the last image was
                                            // the only one left.
                                            callback.onSuccess(lastImageMetadata, 0 );
                                            callback.onFinish(allImagesUploaded[0]);
                                        }
                                    }
                                    @Override
                                    public void onFailure(final RESTErrorResponse errors, final int httpStatusCode, final Throwable error ) {

                                        // Indicate failed upload
                                        allImagesUploaded[0] = false;

                                        // End this
                                        finish();

                                        // Notify the observers
                                        if ( callback != null ) {
                                            // This listener message is an empty string rather than
                                            // JSON from asMessage.
                                            callback.onFailure(lastImageMetadata, "", pending[0]);
                                            callback.onFinish(allImagesUploaded[0]);
                                        }
                                    }
                                } );
                            } catch (final Exception error) {
                                // Catches exceptions thrown while issuing the request; the failure
                                // is reported with null metadata.
                                log.e( TAG, "onSuccess: ", error );
                                allImagesUploaded[0] = false;
                                finish();
                                if ( callback != null ) {
                                    callback.onFailure(null, asMessage(error), pending[0] );
                                    callback.onFinish(allImagesUploaded[0]);
                                }
                            }
                        }
                    }

                    // Called on every last-image outcome; it saves only when some upload in this
                    // run succeeded.
                    public void finish() {

                        log.d( TAG, "finish() called");

                        // Persist the image collections if any upload changed their metadata
                        saveIfChanged(hasPendingStateChanges, allImageCollectionKeys, allImageCollections);
                    }
                };

                // Check if we have only one image
                if ( allCollectionImages.size() == 1 ) {

                    // Upload it directly as the last image
                    lastImageOnComplete.complete();

                } else {

                    // Iterate over all images that are not already uploaded
                    for ( int index  = 0; index < allCollectionImages.size() - 1; index++ ) {

                        // Grab the image metadata
                        final ImageMetadata image = allCollectionImages.get(index);

                        // Load the image data
                        final ImageData imageData = dataService.getImageData(image.getId());

                        // Check if we have a image
                        if (imageData == null) {

                            // We have a problem so report this, and count the image down as a failed upload
                            allImagesUploaded[0] = false;
                            // successLock makes the decrement and the test for one a single step,
                            // the same as in the upload callbacks.
                            synchronized (successLock) {
                                pending[0]--;
                                if (callback != null) {
                                    callback.onFailure(image, asMessage("Image data not found for " + image.getName(), image), pending[0]);
                                    // Reaching one here saves the earlier successes and reports
                                    // onFinish.
                                    if (pending[0] == 1) {
                                        saveIfChanged(hasPendingStateChanges, allImageCollectionKeys, allImageCollections);
                                        callback.onFinish(allImagesUploaded[0]);
                                    }
                                }
                            }

                        } else {
                            // Building the parameters and issuing the request share this try, so a
                            // failure in either counts the image down.
                            try {
                                // Populate request parameters
                                HashMap<String, String> parameters = new HashMap<String, String>();

                                // Populate file request parameters
                                FileUpload[] files = this.populateUploadParameters(parameters, imgSource, claimRefId, companyCode, uploadDate, vin, false, imageData, image);

                                // Attempt the upload
                                BaseCCCAPIRequestCallback<Void> requestCallback = new BaseCCCAPIRequestCallback<Void>() {
                                    @Override
                                    public TypeReference<Void> getSuccessTypeReference() {
                                        return new TypeReference<Void>() {
                                        };
                                    }

                                    @Override
                                    public void onSuccess(final Void v) {

                                        // Success. Update metadata
                                        image.setLastUploaded(timeStamp);
                                        // The image's metadata object changes in memory only;
                                        // saveIfChanged writes it through its collection.
                                        image.addUploadTimeStamp(timeStamp);

                                        // Indicate we need to update the persisted metadata
                                        hasPendingStateChanges[0] = true;

                                        // Two callbacks finishing together cannot both see pending
                                        // at one, so the last image is sent once per success path.
                                        synchronized (successLock) {

                                            // With three images, pending starts at 3; the two
                                            // non-last uploads take it to 2 and then 1, and the
                                            // callback that reaches 1 sends the last image.
                                            pending[0]--;

                                            // Notify the observers
                                            if (callback != null) {
                                                // The reported count includes the last image, so it
                                                // is at least 1 here.
                                                callback.onSuccess(image, pending[0]);
                                            }

                                            // Check if we need to upload the last image
                                            if (pending[0] == 1) {
                                                // Upload the last image
                                                lastImageOnComplete.complete();
                                            }
                                        }
                                    }

                                    @Override
                                    public void onFailure(final RESTErrorResponse errors, final int httpStatusCode, final Throwable error) {

                                        // Indicate failed upload
                                        allImagesUploaded[0] = false;

                                        // Failures count down under the same lock as successes,
                                        // keeping the pending count consistent.
                                        synchronized (successLock) {

                                            pending[0]--;

                                            // Persist the metadata of earlier successes when no other upload is left
                                            if ( pending[0] == 1 ) {
                                                // Saving here keeps metadata from earlier successes
                                                // when this failure leaves only the last image.
                                                saveIfChanged(hasPendingStateChanges, allImageCollectionKeys, allImageCollections);
                                            }

                                            // Notify the observers
                                            if ( callback != null) {
                                                // The message is asMessage JSON built from the REST
                                                // errors, HTTP status and throwable.
                                                callback.onFailure(image, asMessage(errors, httpStatusCode, error, image), pending[0]);

                                                // Check if this was the last image
                                                if ( pending[0] == 1) {
                                                    callback.onFinish(allImagesUploaded[0]);
                                                }
                                            }
                                        }
                                    }
                                };

                                // Completion is reported only through requestCallback; this method
                                // does not wait for it.
                                this.mcepClientService.upload(parameters, files, requestCallback);

                            } catch (final Throwable error) {
                                // Catches Throwable, so errors as well as exceptions from building
                                // or issuing the request count the image down.
                                allImagesUploaded[0] = false;
                                synchronized (successLock) {
                                    pending[0]--;
                                    if (callback != null) {
                                        // Metadata is null in this report; the image is named only
                                        // if the error message names it.
                                        callback.onFailure(null, asMessage(error), pending[0]);
                                    }
                                    if (pending[0] == 1) {
                                        saveIfChanged(hasPendingStateChanges, allImageCollectionKeys, allImageCollections);
                                        if (callback != null) {
                                            callback.onFinish(allImagesUploaded[0]);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            } else {
                // No pending images: success is reported at once.
                log.d( TAG, "uploadAll: no images to upload" );
                if (callback != null) {
                    // onSuccess with null metadata and zero pending, then onFinish(true), which
                    // also clears the in-flight mark.
                    callback.onSuccess(null, 0);
                    callback.onFinish(true);
                }
            }
        }
    }

    public void staffUploadAll(final String[] imageCollectionKey, final String vin,
                               final String claimRefId, final String companyCode, final OnUploadPendingImagesCallback callback) {
        // The staff variants differ only in the fixed image source string sent as imgSource.
        uploadAll("QESTF", imageCollectionKey, vin, claimRefId, companyCode, callback);
    }

    public void staffUploadAllQv(final String[] imageCollectionKey, final String vin,
                                 final String claimRefId, final String companyCode, final OnUploadPendingImagesCallback callback) {
        // Same as staffUploadAll but with a different image source value.
        uploadAll("QVSTF", imageCollectionKey, vin, claimRefId, companyCode, callback);
    }

    /** Populates the upload parameters for one image; each asynchronous upload gets its own parameter map.*/
    protected FileUpload[] populateUploadParameters(final Map<String,String> map, final String imgSource, final String claimRefId, final String companyCode,
                                                final String uploadDate, final String vin, boolean lastImage, ImageData imageData, ImageMetadata image)  {
        // Create the list of files to upload
        String fileName = uploadDate + "_" + getAsTwoDigits( image.getOrder() ) + "_" + image.getName() + ".jpg";

        // Build the position text from description and angle
        String angleText = image.getDescription().equals( image.getAngle() )?image.getDescription(): (image.getDescription() + " " + image.getAngle()).replace("Pass.","Passenger").replace("Damage","Damage -");

        // Guarded because one SimpleDateFormat instance serves every upload of this uploader, and
        // that class is not thread-safe.
        synchronized (this.sdf) {
            // The image's last-modified time, sent in UTC as set in the constructor.
            map.put("imgcreateddate", this.sdf.format(new Date(image.getLastModified()) ) );
        }

        // An empty angle selects a fixed position text instead of angleText.
        if( "".equals(image.getAngle()) ) {
            if(image.getType().equals( IMAGE_TYPE.ADDITIONAL )) {
                // Additional images use their own name as position; all other types without an
                // angle send "N/A".
                map.put("imgposition", image.getName() );
            } else {
                map.put("imgposition", "N/A" );
            }
        } else {
            // With description "Pass. Side" and angle "Front" this is "Passenger Side Front";
            // "Damage" becomes "Damage -".
            map.put("imgposition", angleText );
        }

        map.put("imglatitude", image.getLatitude() );
        map.put("imglongitude", image.getLongitude() );
        map.put("additionaldescription", image.getComment() );
        // The display order is sent only when positive.
        if ( image.getImageUploadOrder() > 0 ) {
            map.put("cfDisplayOrder", "" + image.getImageUploadOrder() );
        }
        map.put("img",  fileName);

        if ( lastImage ) {
            // The server is told this is the final file, and only this request may carry the VIN.
            map.put("lastimg","y");
            if ( vin != null && !"".equals(vin) ) {
                // A null or empty VIN is left out.
                map.put("vin", vin);
            }
        } else {
            map.put("lastimg", "n");
        }

        // Pass the retake flag of the image
        map.put("allowRetake", image.getRetakeEnabledFlag() );

        // Add the image source if one is given
        if ( imgSource != null && !"".equals(imgSource) ) {
            // The single-key uploadAll passes null here, so its requests have no imgSource.
            map.put("imgSource", imgSource );
        }

        // Check if we need to indicate high resolution
        if ( image.isHighRes() ) {
            map.put("isHighResolution", "Y");
        }

        // Check if we need the claimrefid
        if ( claimRefId != null ) {
            // claimRefId and companyCode are left out only when null; empty strings are still
            // sent.
            map.put("claimRefId", claimRefId );
        }

        // Check if we need the company code
        if ( companyCode != null ) {
            map.put("companyCode", companyCode );
        }

        // One multipart file named "file", with the full image bytes under the dated file name
        // built above.
        return new FileUpload[] { new FileUpload( "file",fileName, new ByteArrayInputStream(imageData.getFullImage()))};
    }

    /** Saves the given image collections when an upload changed their metadata. */
    private void saveIfChanged(final boolean[] hasPendingStateChanges, final List<String> keys, final List<ImageCollection> collections) {
        // The flag is cleared before saving, so a later call saves again only after a new success.
        if ( hasPendingStateChanges[0] ) {
            hasPendingStateChanges[0] = false;
            for ( int index = 0; index < collections.size(); index++ ) {
                // keys and collections are paired by index, as built together in uploadAll.
                this.dataService.saveImageCollection(keys.get(index), collections.get(index));
            }
        }
    }

    /** To make sure two digit of number and make single digit into two digit */
    protected String getAsTwoDigits(int number) {
        // 7 gives "07" and 12 gives "12"; any number below 10, negatives included, just gets a
        // leading "0".
        return number < 10 ? "0" + number : "" + number;
    }

    private String asMessage(final Throwable error) {
        return asMessage(null, null, 0, error, null);
    }

    private String asMessage(final String message, final ImageMetadata metadata) {
        return asMessage(message, null, 0, null, metadata);
    }

    private String asMessage(final RESTErrorResponse errors, final int httpStatusCode, final Throwable error, final ImageMetadata metadata) {
        return asMessage(null, errors, httpStatusCode, error, metadata);
    }

    private String asMessage(final String message, final RESTErrorResponse errors, final int httpStatusCode, final Throwable error, final ImageMetadata metadata ) {
        // The listener receives this object serialized as JSON text.
        OnUploadPendingImagesCallback.MessageFormat format = new OnUploadPendingImagesCallback.MessageFormat();
        // The message falls back from the given text to "Error uploading <name>" and then to
        // "Upload error".
        format.setMessage( message != null ? message : ( metadata != null ? "Error uploading " + metadata.getName() : "Upload error" ) );
        format.setException( error != null ? error.getClass().getSimpleName() + ": " + error.getMessage() : null );
        // Zero when no HTTP status applies, as in the throwable-only and message-only overloads.
        format.setStatusCode( httpStatusCode );
        format.setSource( errors );
        try {
            return this.mapper.writeValueAsString( format );
        } catch (final JsonProcessingException e) {
            // If JSON serialization fails, the same fields are joined into plain text instead.
            StringBuilder messageBuilder = new StringBuilder();

            messageBuilder.append( message != null ? message : ( metadata != null ? "Error uploading " + metadata.getName() : "Upload error" ) );
            messageBuilder.append(" / Status Code=");
            messageBuilder.append(httpStatusCode);
            messageBuilder.append(" / Response= ");
            // StringBuilder writes "null" when there is no response object.
            messageBuilder.append( errors );
            messageBuilder.append(" / Exception= ");

            if ( error != null ) {
                messageBuilder.append(error.getClass().getSimpleName());
                messageBuilder.append(": ");
                messageBuilder.append(error.getMessage());

            }
            return messageBuilder.toString();
        }
    }
}
