package com.belremex.sdk.android.uiquickvaluation.util;

import android.content.Context;

import com.belremex.mobile.sdk.android.qephotocapture.utils.QEPhotoCaptureConfigurationFactory;
import com.belremex.sdk.android.common.provider.RunTimeVariableProvider;
import com.belremex.sdk.android.uiquickvaluation.R;

/**
 * Configures the quick-valuation condition sections (exterior, passenger side, driver side,
 * interior) on their own photo capture configurations and names the local-storage keys their
 * photos, options and odometer reading are kept under. Each configure call also makes the
 * section's collection the one photos are saved to.
 */
public class QuickValPhotoCaptureConfigurator {

    private static final String KEY_COND_EXT = "QV_CONDITION_EXTERIOR";
    private static final String KEY_COND_PASS_SIDE = "QV_CONDITION_PASS_SIDE";
    private static final String KEY_COND_DR_SIDE = "QV_CONDITION_DRIVER_SIDE";
    private static final String KEY_COND_INT = "QV_CONDITION_INTERIOR";
    private static final String KEY_ADDITIONAL = "QV_ADDITIONAL_PHOTOS";
    private static final String KEY_OPTIONS = "QV_EQUIPMENT_OPTIONS";
    private static final String KEY_ODOMETER = "QV_ODOMETER";

    private static boolean odometerNotVisible;

    public static String getCondExtKey(Context context) {
        return KEY_COND_EXT;
    }

    public static String getCondPassSideKey(Context context) {
        return KEY_COND_PASS_SIDE;
    }

    public static String getCondDrSideKey(Context context) {
        return KEY_COND_DR_SIDE;
    }

    public static String getCondIntKey(Context context) {
        return KEY_COND_INT;
    }

    public static String getAdditionalKey(Context context) {
        return KEY_ADDITIONAL;
    }

    public static String getOptionKey(Context context) {
        return KEY_OPTIONS;
    }

    public static String getOdometerKey(Context context) {
        return KEY_ODOMETER;
    }

    public static void configureConditionExterior(Context context) {
        configure(context, "KEY_CONDITION_EXTERIOR_PC_CONFIG", R.array.qv_omit_exterior, R.array.CarouselItemNames, KEY_COND_EXT);
    }

    public static void configureConditionPassengerSide(Context context) {
        configure(context, "KEY_CONDITION_PASS_SIDE_PC_CONFIG", R.array.qv_omit_passenger_side, R.array.CarouselItemNames, KEY_COND_PASS_SIDE);
    }

    public static void configureConditionDriverSide(Context context) {
        configure(context, "KEY_CONDITION_DRIVER_SIDE_PC_CONFIG", R.array.qv_omit_driver_side, R.array.CarouselItemNames, KEY_COND_DR_SIDE);
    }

    public static void configureConditionInterior(Context context) {
        configure(context, "KEY_CONDITION_INTERIOR_PC_CONFIG", R.array.qv_omit_interior, R.array.CarouselItemNames, KEY_COND_INT);
    }

    /**
     * The interior section with one more item for the third row of seats.
     */
    public static void configureConditionInteriorWithThirdRow(Context context) {
        configure(context, "KEY_CONDITION_INTERIOR_PC_CONFIG", R.array.qv_omit_interior_third_row, R.array.qv_item_names_third_row, KEY_COND_INT);
    }

    public static boolean isOdometerNotVisible() {
        return odometerNotVisible;
    }

    public static void setOdometerNotVisible(boolean notVisible) {
        odometerNotVisible = notVisible;
    }

    /**
     * The section's configuration keeps the items its omit array leaves in; it is rebuilt on each
     * call, since the interior's two variants share one configuration key.
     */
    private static void configure(Context context, String configKey, int omitItems, int itemNames, String collectionKey) {
        QEPhotoCaptureConfigurationFactory factory = QEPhotoCaptureConfigurationFactory.getInstance(context, false, configKey);
        factory.setOmitItem(omitItems);
        factory.setCarouselItemNames(itemNames);
        factory.setMetaImageNames(itemNames);
        factory.reconfigure();
        RunTimeVariableProvider.setImageCollectionKey(collectionKey);
    }
}
