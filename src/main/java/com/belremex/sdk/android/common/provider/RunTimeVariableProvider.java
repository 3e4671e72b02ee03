/*
 * Keeps the image, additional-image and video collection keys in static fields, so one value is
 * shared by the whole process. Only the image key is persisted, in private SharedPreferences.
 * saveImageCollectionKey either restores or saves it, depending on whether a key is already in
 * memory. The video key falls back to a name derived from the image key, so setting or restoring
 * the image key first changes what getVideoCollectionKey returns.
 */
package com.belremex.sdk.android.common.provider;

import android.content.Context;
import android.content.SharedPreferences;

public class RunTimeVariableProvider {

    /**
     * Serves as both the SharedPreferences file name and the entry key inside that file.
     */
    private static String IMAGE_COLLECTION_SP_KEY = "IMAGE_COLLECTION_KEY";

    private static String IMAGE_COLLECTION_KEY;
    private static String ADDITIONAL_IMAGE_COLLECTION_KEY;
    private static String VIDEO_COLLECTION_KEY;

    public static String getAdditionalImageCollectionKey() {
        return ADDITIONAL_IMAGE_COLLECTION_KEY;
    }

    public static void setAdditionalImageCollectionKey(String additionalImageCollectionKey) {
        ADDITIONAL_IMAGE_COLLECTION_KEY = additionalImageCollectionKey;
    }

    public static String getImageCollectionKey() {
        return IMAGE_COLLECTION_KEY;
    }

    public static void setImageCollectionKey(String imageCollectionKey) {
        RunTimeVariableProvider.IMAGE_COLLECTION_KEY = imageCollectionKey;
    }

    /**
     * Used for both directions: call it at startup, before any key is set, to restore; call it
     * after setImageCollectionKey to store.
     */
    public static void saveImageCollectionKey(Context context){
        SharedPreferences preferences = context.getSharedPreferences(IMAGE_COLLECTION_SP_KEY,Context.MODE_PRIVATE);
       // With no key in memory this restores the stored key, and a missing entry leaves it null;
       // otherwise it overwrites the stored entry synchronously through commit.
       if(RunTimeVariableProvider.IMAGE_COLLECTION_KEY==null){
           String imageCollection = preferences.getString(IMAGE_COLLECTION_SP_KEY,null);
           if(imageCollection!=null) RunTimeVariableProvider.IMAGE_COLLECTION_KEY = imageCollection;
       }
       else{
           SharedPreferences.Editor editor =  preferences.edit();
           editor.putString(IMAGE_COLLECTION_SP_KEY, IMAGE_COLLECTION_KEY);
           editor.commit();
       }
    }

    public static void setVideoCollectionKey(String videoKey){
        VIDEO_COLLECTION_KEY = videoKey;
    }

    public static String getVideoCollectionKey(){
        // A missing video key is derived on every call and never stored: image key "abc" gives
        // "abc_VIDEOS".
        return VIDEO_COLLECTION_KEY==null ? createVideoCollectionKey(getImageCollectionKey()) : VIDEO_COLLECTION_KEY;
    }

    public static String createVideoCollectionKey(String imageKey){
        // Without an image key the result is the plain "VIDEOS".
        return imageKey != null ? imageKey +"_VIDEOS" : "VIDEOS";
    }

}
