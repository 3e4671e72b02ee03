package com.belremex.qebase.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;

import com.belremex.qebase.Constants;
import com.belremex.qebase.appconfig.AppState;
import com.belremex.qebase.userhistory.UserInfoHistory;
import com.belremex.qebase.userhistory.UserInfoHistoryList;
import com.belremex.sdk.android.common.helper.MessageAndTitle;
import com.belremex.sdk.android.common.helper.MessageHelper;
import com.belremex.sdk.android.common.helper.NetworkStatus;
import com.belremex.sdk.android.domain.VideoCollection;
import com.belremex.sdk.android.domain.VideoItem;
import com.belremex.sdk.android.services.data.DataService;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's helpers: the preferences of the session (file {@code R.string.shared_pref_key}), the
 * login history, network and location checks, the adjuster menu and small image operations. The
 * preference and permission helpers of the video-chat Utility are inherited.
 */
public class Utility extends com.belremex.sdk.android.uivideochat.utility.Utility {

    public static void setPreferenceKeyBoolean(Context context, String key, boolean value) {
        getPreferenceEditor(context).putBoolean(key, value).apply();
    }

    public static void setPreferenceKeyString(Context context, String key, String value) {
        getPreferenceEditor(context).putString(key, value).apply();
    }

    public static void saveVinValue(Context context, String vin) {
        setPreferenceKeyString(context, Constants.SHARED_PREF_SAVE_VIN_IMAGE_VALUE, vin);
    }

    public static String getSavedVINValue(Context context) {
        return getPreferenceKeyString(context, Constants.SHARED_PREF_SAVE_VIN_IMAGE_VALUE, "");
    }

    public static void saveVINImagePath(Context context, String imagePath) {
        setPreferenceKeyString(context, Constants.SHARED_PREF_SAVE_VIN_IMAGE_PATH, imagePath);
    }

    public static void saveBodyType(Context context, String bodyType) {
        setPreferenceKeyString(context, Constants.SHARED_PREF_KEY_BODY_TYPE, bodyType);
    }

    public static String getBodyType(Context context) {
        return getPreferenceKeyString(context, Constants.SHARED_PREF_KEY_BODY_TYPE, null);
    }

    /** Marks the VIN as entered by hand. */
    public static void setVINEnterManualStatus(Context context) {
        setPreferenceKeyString(context, Constants.SHARED_PREF_STATUS_KEY_ENTER_VIN_MANUALLY, Constants.SHARED_PREF_KEY_SET_ENTER_VIN_MANUALLY);
    }

    /** The company code a video-chat deep link brought, or null. */
    public static String getSavedDeepLinkCompanyCode(Context context) {
        return getSavedDeepLinkCompany(context);
    }

    public static void addAdjusterMenu(Context context, Activity activity, View view, boolean isLogoutEnabled) {
        com.belremex.sdk.android.common.Utility.addAdjusterMenu(context, activity, view, isLogoutEnabled);
    }

    // region Login history

    public static UserInfoHistoryList getLoggedUserInfoHistory(Context context) {
        String json = getPreferenceKeyString(context, Constants.LOGGED_IN_USER_HISTORY_SP, null);
        return json == null ? new UserInfoHistoryList() : new Gson().fromJson(json, UserInfoHistoryList.class);
    }

    public static void storeLoggedUserInfoList(Context context, UserInfoHistoryList list) {
        setPreferenceKeyString(context, Constants.LOGGED_IN_USER_HISTORY_SP, new Gson().toJson(list));
    }

    /** Puts the claim's entry in the history, in place of an earlier entry of the same claim. */
    public static void storeLoggedUserInfo(Context context, UserInfoHistory info) {
        UserInfoHistoryList list = getLoggedUserInfoHistory(context);
        List<UserInfoHistory> entries = list.getUserInfoHistoryList();
        for (int i = 0; i < entries.size(); i++) {
            if (entries.get(i).getClaimID().equals(info.getClaimID())) {
                entries.remove(i);
                break;
            }
        }
        entries.add(info);
        storeLoggedUserInfoList(context, list);
    }

    // endregion

    // region Network, location, settings

    public static boolean isInternetConnected(Context context) {
        return new NetworkStatus(context).isOnline();
    }

    /** True when online; else shows the message and answers false. */
    public static boolean networkIsAvailableOtherwiseShowMessage(Activity activity, String message) {
        if (isInternetConnected(activity)) {
            return true;
        }
        MessageHelper.showPopupError(activity, message);
        return false;
    }

    public static void showErrorMessagesDialog(Activity activity, String title, String message) {
        MessageHelper.showPopupError(activity, new MessageAndTitle(title, message));
    }

    /** The last known position (GPS, else network), or null without the permission or a fix. */
    public static Location getCurrentLocation(Activity activity) {
        if (!isLocationPermissionEnabled(activity)) {
            return null;
        }
        LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        @SuppressWarnings("MissingPermission")
        Location location = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        return location != null ? location : manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
    }

    /** Opens the app's page of the system settings, where permissions are granted. */
    public static void launchSettingsScreen(Activity activity) {
        activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null)));
    }

    // endregion

    // region Photos and videos

    /** A photo's name: the name alone when name and angle are equal, else both without symbols. */
    public static String getMetaNameAngle(String metaName, String metaAngle) {
        if (metaName.equals(metaAngle)) {
            return metaName;
        }
        return com.belremex.sdk.android.common.Utility.removeExtraSymbol(metaName + metaAngle);
    }

    /** Whether a retake request's label names the photo of the given title. */
    public static boolean imagePatternMatch(String label, String title) {
        return label != null && title != null && com.belremex.sdk.android.common.Utility.removeExtraSymbol(label)
                .equalsIgnoreCase(com.belremex.sdk.android.common.Utility.removeExtraSymbol(title));
    }

    public static List<VideoItem> getPendingVideoUploadList(DataService dataService) {
        return getVideoListByTimestamp(dataService, Constants.NOT_UPLOADED);
    }

    public static boolean isAnyPendingVideoUpload(DataService dataService) {
        return !getPendingVideoUploadList(dataService).isEmpty();
    }

    /** The recorded videos last uploaded at the given time (0: not uploaded yet). */
    public static List<VideoItem> getVideoListByTimestamp(DataService dataService, long lastUploaded) {
        List<VideoItem> videos = new ArrayList<>();
        if (dataService != null && dataService.videoCollectionExists(AppState.VIDEO_COLLECTION_KEY)) {
            VideoCollection collection = dataService.getVideoCollection(AppState.VIDEO_COLLECTION_KEY);
            for (VideoItem video : collection.getVideos()) {
                if (video.getVideoPath() != null && video.getLastUploaded() == lastUploaded) {
                    videos.add(video);
                }
            }
        }
        return videos;
    }

    /** The image scaled so that its longer side is at most maxSize. */
    public static Bitmap scaleDown(Bitmap image, float maxSize, boolean filter) {
        float ratio = Math.min(maxSize / image.getWidth(), maxSize / image.getHeight());
        if (ratio >= 1) {
            return image;
        }
        return Bitmap.createScaledBitmap(image, Math.round(ratio * image.getWidth()), Math.round(ratio * image.getHeight()), filter);
    }

    /** The image drawn in one colour, keeping its shape. */
    public static Bitmap tintImage(Bitmap image, int color) {
        Bitmap tinted = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        new Canvas(tinted).drawBitmap(image, 0, 0, paint);
        return tinted;
    }

    /** The centred square of the image. */
    public static Bitmap getSquareImage(Bitmap image) {
        int side = Math.min(image.getWidth(), image.getHeight());
        return Bitmap.createBitmap(image, (image.getWidth() - side) / 2, (image.getHeight() - side) / 2, side, side);
    }

    // endregion
    /**
     * The title and subtitle of the capture item with the given order (its name and angle), or null
     * when the configured carousel holds no such item.
     */
    public static String[] getLoacalizedThumbName(Context context, int order, boolean quickValuation) {
        com.belremex.sdk.android.common.legacy.CarouselItem item =
                com.belremex.mobile.sdk.android.qephotocapture.utils.QEPhotoCaptureConfigurationFactory.getInstance(context).getCarouselItemById(order);
        return item == null ? null : new String[]{item.getMetaName(), item.getMetaAngle()};
    }
}
