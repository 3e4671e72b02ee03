/*
 * Static helpers that keep a VIN string in the app's private shared preferences and build
 * ImageMetadata for a carousel capture. The metadata takes labels, angle, type, upload order and
 * retake flag from the carousel item, and comment and location from the photo. The item id becomes
 * the order, which is the value the capture activities later match on. Building metadata for a
 * VIN-type item clears the saved VIN value.
 */
package com.belremex.sdk.android.photocapturelocalstorage;

import android.content.Context;
import android.content.SharedPreferences;

import com.belremex.mobile.sdk.android.qephotocapture.utils.QEPhotoCaptureConfigurationFactory;
import com.belremex.sdk.android.common.config.SDKConfigurator;
import com.belremex.sdk.android.common.legacy.CarouselItem;
import com.belremex.sdk.android.common.legacy.SavePhotoItem;
import com.belremex.sdk.android.common.provider.RunTimeVariableProvider;
import com.belremex.sdk.android.domain.IMAGE_TYPE;
import com.belremex.sdk.android.domain.ImageMetadata;

public class QEPhotoCaptureHelper{

    public static void saveVinValue(Context appContext, String vin) {
        // The preferences file is named by a string resource, and all three VIN helpers use the
        // same key. commit writes synchronously, and its result is ignored.
        SharedPreferences settings = appContext.getSharedPreferences(appContext.getString(R.string.shared_pref_key), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("save_vin_image_value_sp", vin);
        editor.commit();
    }

    public static String getSavedVINValue(Context appContext){
        SharedPreferences settings = appContext.getSharedPreferences(appContext.getString(R.string.shared_pref_key), Context.MODE_PRIVATE);

        // try to get previously saved vin
        return settings.getString("save_vin_image_value_sp", "");
    }

    public static void clearSavedVINValue(Context appContext){
        SharedPreferences settings = appContext.getSharedPreferences(appContext.getString(R.string.shared_pref_key), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // In SharedPreferences, putting null removes the key, so getSavedVINValue then returns "".
        editor.putString("save_vin_image_value_sp", null);
        editor.commit();
    }

    public static ImageMetadata createMetaDataForItem(Context appContext,SavePhotoItem photoItem, CarouselItem carouselItem) {

        //new image meta data
        ImageMetadata imageMetadata = new ImageMetadata();

        //set metadata properties
        imageMetadata.setImageUploadOrder(carouselItem.getUploadOrder());
        imageMetadata.setComment(photoItem.getComment());
        imageMetadata.setLatitude(String.valueOf(photoItem.getLatitude()));
        imageMetadata.setLongitude(String.valueOf(photoItem.getLongitude()));
        imageMetadata.setRetakeEnabledFlag(carouselItem.getRetakeEnabledFlag());
        imageMetadata.setAngle(carouselItem.getMetaAngle());
        imageMetadata.setDescription(carouselItem.getMetaName());
        // Type, meta name and angle are joined by underscores, and the angle part is dropped when
        // the angle is "". A type whose text is VIN with name Plate and angle Left gives
        // VIN_Plate_Left; with angle "" it gives VIN_Plate.
        imageMetadata.setName(carouselItem.getMetaType().toString()+"_"+carouselItem.getMetaName()+("".equals(carouselItem.getMetaAngle())?"":"_"+carouselItem.getMetaAngle()));
        // The order is the carousel item id, so lookups by order find this entry again.
        imageMetadata.setOrder(carouselItem.getId());
        imageMetadata.setCollectionId(RunTimeVariableProvider.getImageCollectionKey());
        imageMetadata.setType(carouselItem.getMetaType());

        if(carouselItem.getMetaType().equals(IMAGE_TYPE.VIN)){
            clearSavedVINValue(appContext);
        }

        if(SDKConfigurator.getRuntimePhotoCaptureImageResolution() != null)
            imageMetadata.setHighRes(true);

        imageMetadata.setLastModified(System.currentTimeMillis());

        return imageMetadata;
    }

    public static ImageMetadata createMetaDataForItem(Context appContext, SavePhotoItem photoItem) {

        // Resolves the carousel item from the photo's id through the configuration factory, then
        // builds metadata as above.
        CarouselItem carouselItem = QEPhotoCaptureConfigurationFactory.getInstance(appContext).getCarouselItemById(photoItem.getId());
        return createMetaDataForItem(appContext, photoItem, carouselItem);
    }
}
