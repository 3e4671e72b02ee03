/*
 * Stores photos and comments for a landscape carousel capture screen in local storage through a
 * shared DataService, keyed by the runtime image collection key. Each carousel position maps to a
 * carousel item id. Stored metadata is found again by matching its order to that id, because
 * createMetaDataForItem sets the order from the item id. Comments are read from and written into
 * the stored image collection, and saving a comment before any photo exists creates a comment-only
 * entry through savePhoto. Finishing returns RESULT_OK with an empty intent.
 */
package com.belremex.sdk.android.photocapturelocalstorage;

import android.app.Activity;
import android.content.Intent;

import com.belremex.mobile.sdk.android.qephotocapture.QEPhotoCaptureCommentLandscapeActivity;
import com.belremex.sdk.android.common.legacy.CarouselItem;
import com.belremex.sdk.android.common.legacy.SavePhotoItem;
import com.belremex.sdk.android.common.provider.RunTimeVariableProvider;
import com.belremex.sdk.android.domain.ImageCollection;
import com.belremex.sdk.android.domain.ImageData;
import com.belremex.sdk.android.domain.ImageMetadata;
import com.belremex.sdk.android.domain.ImageThumbnail;
import com.belremex.sdk.android.services.data.DataService;

import java.util.ArrayList;
import java.util.List;

/**
 * Local storage implementation of photo capture.
 */
public class QELocalStoragePhotoCaptureLandscapeActivity extends QEPhotoCaptureCommentLandscapeActivity {


    /**
     * Set once in init and read by every storage method below, so it stays null if getInstance
     * threw.
     */
    private DataService dataService;

    @Override
    protected void init() {

        try {
            dataService = DataService.getInstance(this.getApplicationContext());
        } catch (Exception e) {
            log.e(LOG_TAG, e.getMessage(), e);
        }
    }

    @Override
    public void goToNextActivity() {
        // The intent carries no extras; RESULT_OK alone reports that capture finished, to the
        // parent activity when there is one.
        Intent data = new Intent();
        if (getParent() == null) {
            setResult(Activity.RESULT_OK, data);
        } else {
            getParent().setResult(Activity.RESULT_OK, data);
        }
        finish();
    }

    @Override
    public void savePhoto(SavePhotoItem photoItem) {

        // The comment already stored for the current position, or "" when none. It is copied into
        // the item only when the item has no comment of its own, so a comment passed in by
        // saveComment is kept.
        String comment = this.retrieveComment();

        if(comment != null &&  !comment.equals(""))
            if(photoItem.getComment() == null){
                photoItem.setComment(comment);
            } else {
                if(!photoItem.getComment().equals(comment))
                    photoItem.setComment(photoItem.getComment());
            }

        try {
            // Metadata is built from the carousel item at the current position, not from
            // photoItem's id, so it describes whichever item the carousel currently shows.
            CarouselItem carouselItem = this.getCarouselItems().get(this.getCurrentPosition());

            //create image metadata for photo item
            ImageMetadata imageMetadata = QEPhotoCaptureHelper.createMetaDataForItem(this.getApplicationContext(), photoItem, carouselItem);

            // create image data
            ImageData imageData = new ImageData();
            imageData.setFullImage(photoItem.getFullSizeImage());
            // ImageData and the thumbnail take the metadata id, which links the three records
            // saveImage writes.
            imageData.setId(imageMetadata.getId());

            // create image thumbnail
            ImageThumbnail imageThumbnail = new ImageThumbnail();
            imageThumbnail.setId(imageMetadata.getId());
            imageThumbnail.setThumbnail(photoItem.getThumbnail());

            // save everything in local storage
            dataService.saveImage(RunTimeVariableProvider.getImageCollectionKey(), imageMetadata, imageData, imageThumbnail);
        } catch (Exception e) {
            log.e(LOG_TAG, e.getMessage(), e);
        }
    }

    @Override
    public void saveComment(String comment) {
        // With no stored full-size photo for this position there is no metadata to update yet. A
        // comment-only item is saved instead, which creates metadata holding this comment.
        byte[] savedPhoto = this.retrieveSavedPhoto(this.getCurrentPosition());
        if (savedPhoto == null) {
            SavePhotoItem photoItem = new SavePhotoItem();
            photoItem.setComment(comment);
            photoItem.setId(this.getId(this.getCurrentPosition()));
            this.savePhoto(photoItem);
        } else {

            try {
                if (dataService.imageCollectionExists(RunTimeVariableProvider.getImageCollectionKey())) {

                    ImageCollection ic = dataService.getImageCollection(RunTimeVariableProvider.getImageCollectionKey());
                    // The whole collection is read, one entry's comment is changed in place and
                    // the full collection is written back; the entry is matched by order, that is
                    // by carousel item id.
                    ArrayList<ImageMetadata> meta = (ArrayList<ImageMetadata>) ic.getImages();
                    getMetaDataForId(getId(this.getCurrentPosition()), meta).setComment(comment);
                    ic.setImages(meta);
                    dataService.saveImageCollection(RunTimeVariableProvider.getImageCollectionKey(), ic);
                }
            } catch (Exception e) {
                log.e(LOG_TAG, e.getMessage(), e);
            }
        }
    }

    @Override
    public String retrieveComment() {

        try {
            if (dataService.imageCollectionExists(RunTimeVariableProvider.getImageCollectionKey())) {

                ImageCollection ic = dataService.getImageCollection(RunTimeVariableProvider.getImageCollectionKey());
                ArrayList<ImageMetadata> meta = (ArrayList<ImageMetadata>) ic.getImages();
                // Returns "" rather than null when the collection is missing, no entry matches the
                // position, its comment is null, or a storage call throws.
                if (getMetaDataForId(getId(this.getCurrentPosition()), meta) != null) {
                    ImageMetadata im = getMetaDataForId(getId(this.getCurrentPosition()), meta);
                    if (im.getComment() != null)
                        return im.getComment();
                }
            }
        } catch (Exception e) {
            log.e(LOG_TAG, e.getMessage(), e);
        }

        return "";
    }

    @Override
    public byte[] retrieveSavedPhoto(int position) {

        try {
            if (dataService.imageCollectionExists(RunTimeVariableProvider.getImageCollectionKey())) {

                ImageCollection ic = dataService.getImageCollection(RunTimeVariableProvider.getImageCollectionKey());
                ArrayList<ImageMetadata> meta = (ArrayList<ImageMetadata>) ic.getImages();
                return getSavedFullSize(getId(position), meta);
            }
        } catch (Exception e) {
            log.e(LOG_TAG, e.getMessage(), e);
        }

        // null means nothing is stored for that position, and it is also returned when storage
        // throws.
        return null;
    }


    /**
     * Linear scan for the first entry whose order equals id; null for a null list or no match.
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

    protected byte[] getSavedThumbnail(int id, List<ImageMetadata> meta) {
        // The thumbnail is fetched by the matched metadata's own id.
        if (getMetaDataForId(id, meta) != null)
            return dataService.getImageThumbnail(getMetaDataForId(id, meta).getId()).getThumbnail();
        return null;
    }

    protected byte[] getSavedFullSize(int id, List<ImageMetadata> meta) {
        // The lookup only checks that metadata with this order exists. The full image is then read
        // by an id generated from the collection key and id.
        if (getMetaDataForId(id, meta) != null)
            return dataService.getImageData(ImageMetadata.generateId(RunTimeVariableProvider.getImageCollectionKey(), id)).getFullImage();
        return null;
    }

    /**
     * Maps a carousel position to its item id; an out-of-range position throws from List.get.
     */
    protected int getId(int position) {
        return this.getPhotoCaptureParameters().getCarouselItems().get(position).getId();
    }
}
