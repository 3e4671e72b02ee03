/*
 * Captures or retakes a single photo in landscape, keeps it in local storage and hands the saved
 * details back to the caller as a CapturedPhotoInfo. init takes that info from the launching
 * intent. When none is given, it builds info for a new additional photo whose order follows the
 * highest stored order. saveImage either creates metadata from the info or reloads the stored
 * metadata for its id, then writes image, thumbnail and metadata together, copies the stored
 * values back into info and returns info as the RESULT_OK extra. A comment for a new picture waits
 * in tempComment until saveImage stores it; for an existing photo it goes straight into the stored
 * collection.
 */
package com.belremex.sdk.android.photocapturelocalstorage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.belremex.mobile.sdk.android.qephotocapture.QERetakePhotoCommentLandscapeActivity;
import com.belremex.sdk.android.common.config.SDKConfigurator;
import com.belremex.sdk.android.common.legacy.CapturedPhotoInfo;
import com.belremex.sdk.android.common.legacy.SavePhotoItem;
import com.belremex.sdk.android.common.provider.RunTimeVariableProvider;
import com.belremex.sdk.android.common.util.AnalyticsUtility;
import com.belremex.sdk.android.domain.IMAGE_TYPE;
import com.belremex.sdk.android.domain.ImageCollection;
import com.belremex.sdk.android.domain.ImageData;
import com.belremex.sdk.android.domain.ImageMetadata;
import com.belremex.sdk.android.domain.ImageThumbnail;
import com.belremex.sdk.android.enums.AnalyticsEventType;
import com.belremex.sdk.android.services.data.DataService;

import java.util.ArrayList;
import java.util.List;

public class QELocalStorageRetakePhotoLandscapeActivity extends QERetakePhotoCommentLandscapeActivity{

    /**
     * Extra key used both to receive the info in init and to return the updated info in the result
     * intent.
     */
    public static final String INTENT_DATA = "INTENT_DATA";

    private static final String TAG = "RETAKE";

    /**
     * The photo being worked on. Its id stays null until the first successful save, and saveImage
     * uses that null id to tell a new item from an existing one.
     */
    protected CapturedPhotoInfo info;

    private String IMAGE_COLLECTION_KEY;

    private DataService dataService;

    /**
     * Written by getAdditionalNextOrder and read by saveImage to name the analytics event, so it
     * holds the last count computed in init.
     */
    private int totalAdditonalImages;

    /**
     * Comment entered for a new picture before that picture has stored metadata.
     */
    private String tempComment;

    /**
     * Looks metadata up by stored id, not by order. A missing entry throws instead of returning
     * null, so saveImage stops rather than carrying on without metadata.
     */
    protected ImageMetadata getMetaData(String metaId){

        ImageCollection ic = dataService.getImageCollection(IMAGE_COLLECTION_KEY);
        for(ImageMetadata im: ic.getImages()){
            if(metaId.equals(im.getId()))
                return im;
        }
        throw new RuntimeException("Image data and/or metadata was not found in the database.");

    }

    /**
     * Highest stored order plus one; orders 0, 3 and 5 give 6. A missing collection gives 0, while
     * an existing but empty image list gives 1 because the increment still runs.
     */
    private int getNextOrder(){

        boolean imageCollExists = dataService.imageCollectionExists(IMAGE_COLLECTION_KEY);

        int nextOrder = 0;
        if (imageCollExists){
            ImageCollection imageCollection = dataService.getImageCollection(IMAGE_COLLECTION_KEY);
            if(imageCollection != null && imageCollection.getImages() != null){
                for(ImageMetadata im: imageCollection.getImages()){
                    if(nextOrder < im.getOrder())
                        nextOrder = im.getOrder();
                }

                nextOrder++;
                return nextOrder;
            }
        }
        return nextOrder;
    }

    /**
     * Counts ADDITIONAL entries and adds one, so two stored additional photos give 3. The count
     * restarts at 1 on each call and is also kept in totalAdditonalImages.
     */
    protected int getAdditionalNextOrder(){
        boolean imageCollExists = dataService.imageCollectionExists(IMAGE_COLLECTION_KEY);
        this.totalAdditonalImages = 1;
        if (imageCollExists){
            ImageCollection imageCollection = dataService.getImageCollection(IMAGE_COLLECTION_KEY);
            if(imageCollection != null && imageCollection.getImages() != null){
                for(ImageMetadata im: imageCollection.getImages()){
                    if(im.getType() == IMAGE_TYPE.ADDITIONAL)
                        totalAdditonalImages++;
                }
                return totalAdditonalImages;
            }
        }
        return totalAdditonalImages;
    }

    @Override
    protected void init() {
        IMAGE_COLLECTION_KEY = RunTimeVariableProvider.getImageCollectionKey();
        Bundle extras = getIntent().getExtras();

        if (extras != null){
            // A caller that passes no INTENT_DATA extra, or no extras at all, leaves info null and
            // gets a new additional photo.
            info = (CapturedPhotoInfo) extras.get(INTENT_DATA);
        }

        //initialize data service
        try{dataService = DataService.getInstance(this.getApplicationContext());}catch (Exception e){log.e(TAG, e.getMessage(), e);}

        if (info == null) {
            info =  new CapturedPhotoInfo();
            info.setOrder(getNextOrder());
            // Each line calls getAdditionalNextOrder again and nothing is stored in between, so
            // both carry the same number, for example "Photo 3" and "Additional photo 3".
            info.setName("Photo "+getAdditionalNextOrder());
            info.setDescription("Additional photo "+getAdditionalNextOrder());
            info.setAngle("");
            info.setType(IMAGE_TYPE.ADDITIONAL);
        }
    }

    @Override
    public void saveImage(SavePhotoItem photoItem) {

        // A null item is rejected up front; later failures in the save itself are caught and
        // logged.
        if(photoItem == null){
            throw new RuntimeException("Could not save image. Passed byte array was null");
        }
        ImageMetadata imageMetadata;

        if(info.getId() == null){//this is not an existing item
            //new image meta data
            imageMetadata = new ImageMetadata();

            //set metadata properties
            if(isNewPicture()) {
                // For a new picture, the comment entered so far exists only in tempComment.
                imageMetadata.setComment(tempComment);
            }else {
                imageMetadata.setComment(info.getComment());
            }
            imageMetadata.setAngle(info.getAngle());
            imageMetadata.setDescription(info.getDescription());
            imageMetadata.setName(info.getName());
            imageMetadata.setOrder(info.getOrder());
            imageMetadata.setCollectionId(IMAGE_COLLECTION_KEY);
            // A renumbered photo keeps its id, which this order may give again: a new photo takes
            // a free one.
            ImageCollection stored = dataService.getImageCollection(IMAGE_COLLECTION_KEY);
            // Starting one above the order, the id is regenerated from the collection key and the
            // next number until the stored collection has no entry with it. A null collection
            // skips the loop. For example, order 4 with a taken id tries 5, then 6.
            for (int free = info.getOrder() + 1; stored != null && stored.getById(imageMetadata.getId()) != null; free++) {
                imageMetadata.setId(ImageMetadata.generateId(IMAGE_COLLECTION_KEY, free));
            }
            // Upload order is -1 here, whereas carousel captures take theirs from the carousel
            // item.
            imageMetadata.setImageUploadOrder(-1);
            imageMetadata.setType(info.getType());
            imageMetadata.setRetakeEnabledFlag(getString(R.string.additional_photo_retake_enabled_flag));

            //log analytics event
            AnalyticsUtility.postEvent("Additional" + totalAdditonalImages+"_CaptureItem", AnalyticsEventType.NULL.getDesc());

        }else{
            //get metadata of existing photo
            imageMetadata = getMetaData(info.getId());
        }
        //set latitude and longitude
        imageMetadata.setLatitude(photoItem.getLatitude()+"");
        imageMetadata.setLongitude(photoItem.getLongitude()+"");

        // The high-res flag is set whenever a runtime capture resolution is configured and is
        // never cleared here, so an existing entry keeps a true flag.
        if(SDKConfigurator.getRuntimePhotoCaptureImageResolution() != null)
            imageMetadata.setHighRes(true);

        //create image data
        ImageData imageData = new ImageData();
        ImageThumbnail imageThumbnail = new ImageThumbnail();

        //set image properties
        imageData.setFullImage(photoItem.getFullSizeImage());
        imageThumbnail.setThumbnail(photoItem.getThumbnail());


        // Records whether this call assigns the id. If the save fails, info's id is put back to
        // null and the next saveImage treats the photo as new again.
        boolean unsaved = info.getId() == null;
        try{
            if(info.getId() == null){
                //save the id into CapturedPhotoInfo
                info.setId(imageMetadata.getId());
            }
            // The timestamp and shared id are set only inside the try. ImageData and the thumbnail
            // take the metadata id so all three stored records link.
            imageMetadata.setLastModified(System.currentTimeMillis());
            imageData.setId(imageMetadata.getId());
            imageThumbnail.setId(imageMetadata.getId());

            //save image
            dataService.saveImage(IMAGE_COLLECTION_KEY, imageMetadata, imageData, imageThumbnail);

            //copy the saved metadata into the info
            info.setId(imageMetadata.getId());
            // info is overwritten from the saved metadata so the caller receives the stored
            // values; for a new picture the comment again comes from tempComment.
            info.setOrder(imageMetadata.getOrder());
            info.setLastModified(imageMetadata.getLastModified());
            info.setAngle(imageMetadata.getAngle());
            info.setDescription(imageMetadata.getDescription());
            if(isNewPicture()){
                info.setComment(tempComment);
            }else{
                info.setComment(imageMetadata.getComment());
            }
            info.setLastUploaded(imageMetadata.getLastUploaded());
            info.setLatitude(imageMetadata.getLatitude());
            info.setLongitude(imageMetadata.getLongitude());
            info.setType(imageMetadata.getType());
            info.setName(imageMetadata.getName());
            info.setPreviouslyUploaded(imageMetadata.isPreviouslyUploaded());
            info.setRetaken(imageMetadata.isRetaken());
            info.setUploaded(imageMetadata.isUploaded());

            Intent data = new Intent();
            data.putExtra(INTENT_DATA, info);

            // Inside a parent activity the result is set on the parent. This method does not call
            // finish.
            if (getParent() == null) {
                setResult(Activity.RESULT_OK, data);
            } else {
                getParent().setResult(Activity.RESULT_OK, data);
            }

        }catch (Exception e){
            if(unsaved){
                info.setId(null);
            }
            log.e(TAG, e.getMessage(), e);
        }

    }


    @Override
    public void saveComment(String comment) {
        // Until the picture has metadata the comment cannot be stored, so it waits in tempComment
        // for saveImage.
        if(isNewPicture()) {
            this.tempComment = comment;
        } else{
        //put the comment into the stored image metadata
        try {

            if (DataService.getInstance(this.getApplicationContext()).imageCollectionExists(RunTimeVariableProvider.getImageCollectionKey())) {

                ImageCollection ic = DataService.getInstance(this.getApplicationContext()).getImageCollection(RunTimeVariableProvider.getImageCollectionKey());
                ArrayList<ImageMetadata> meta = (ArrayList<ImageMetadata>) ic.getImages();
                // Matches stored metadata whose order equals info's order, then writes the whole
                // collection back. A missing match throws inside the try and is only logged.
                getMetaDataForId(getImagePosition(), meta).setComment(comment);
                ic.setImages(meta);
                DataService.getInstance(this.getApplicationContext()).saveImageCollection(RunTimeVariableProvider.getImageCollectionKey(), ic);
            }

        } catch (Exception e) {
            log.e(TAG, "saveComment: ", e);
        }
    }
    }

    @Override
    public String retrieveComment() {
        // tempComment is returned only for a new picture that has one. Otherwise the stored
        // comment is read, and "" is returned when the collection, entry or comment is missing or
        // storage throws.
        if(isNewPicture() && tempComment != null) {
            return tempComment;
        }else{
            //get comment from imageMetaData of the CapturedPhotoInfo
            try {
                if (DataService.getInstance(this.getApplicationContext()).imageCollectionExists(RunTimeVariableProvider.getImageCollectionKey())) {

                    ImageCollection ic = DataService.getInstance(this.getApplicationContext()).getImageCollection(RunTimeVariableProvider.getImageCollectionKey());
                    ArrayList<ImageMetadata> meta = (ArrayList<ImageMetadata>) ic.getImages();
                    if (getMetaDataForId(getImagePosition(), meta) != null) {
                        ImageMetadata im = getMetaDataForId(getImagePosition(), meta);
                        if (im.getComment() != null)
                            return im.getComment();
                    }
                }
            } catch (Exception e) {
                log.e(TAG, "retrieveComment: ", e);
            }
        }
        return "";
    }

    @Override
    public Bitmap getImageToRetake() {
        //if imageId is not null, use the imageId to get the image byte[]
        //convert this byte[] to a bitmap
        //else return null
        if(info.getId() != null){
            // Decodes the stored full-size bytes. Returns null when the photo has no id yet, no
            // image data is stored, decoding fails, or storage throws.
            try{
                ImageData imageData = dataService.getImageData(info.getId());
                if(imageData != null){
                    return BitmapFactory.decodeByteArray(imageData.getFullImage(), 0, imageData.getFullImage().length);
                }
            }catch (Exception e){
                log.e(TAG, "getImageToRetake: ", e);
            }
        }
        return null;
    }

    @Override
    public int getImagePosition() {
        // The position is the photo's order, which is also the value getMetaDataForId matches on.
        return info.getOrder();
    }

    /**
     * First entry whose order equals id; null when the list is null or nothing matches.
     */
    protected ImageMetadata getMetaDataForId(int id, List<ImageMetadata> images) {
        if (images != null) {
            for (ImageMetadata data : images) {
                if (data.getOrder() == id)
                    return data;
            }
        }
        return null;
    }

    protected String getCapturedPhotoId(){
        // Returns null before init sets info and while the photo is still unsaved.
        if(info !=null)
            return info.getId();
        return null;
    }
}
