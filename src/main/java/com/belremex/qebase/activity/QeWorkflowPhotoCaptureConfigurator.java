/*
 * Adjusts the shared photo-capture configuration before capture begins, using stored preferences
 * and feature flags. configureQePhotoCapture reads three boolean preferences, may omit the VIN
 * item, switches the vehicle type to classic when flagged, and then always calls
 * configureAdditionalByPOI. That method finds four carousel items by their metadata. When both the
 * POI and STP flags are on, it omits a subset chosen by the saved POI; otherwise it omits all
 * four. Every change goes through QEPhotoCaptureConfigurationFactory.getInstance(context), and
 * RetakeSTPImageActivity runs this before its superclass onCreate.
 */
package com.belremex.qebase.activity;

import android.content.Context;

import com.belremex.mobile.sdk.android.qephotocapture.utils.QEPhotoCaptureConfigurationFactory;
import com.belremex.qebase.appconfig.AppState;
import com.belremex.qebase.appconfig.ConfigLookup;
import com.belremex.qebase.helper.Utility;
import com.belremex.qebase.userhistory.QeDataUtil;
import com.belremex.sdk.android.common.legacy.CarouselItem;
import com.belremex.sdk.android.common.logging.SDKLogger;
import com.belremex.sdk.android.common.logging.SDKLoggerFactory;
import com.belremex.sdk.android.domain.IMAGE_TYPE;
import com.belremex.sdk.android.services.data.DataService;

public class QeWorkflowPhotoCaptureConfigurator {
    private static final String TAG = "QeWorkflowPhotoCaptureC";
    /**
     * Shared static logger used by both private helpers to record which items get omitted.
     */
    private static SDKLogger log = SDKLoggerFactory.getLogger();


    /**
     * Reads the flags from preferences, so they must already have been stored for this context; a
     * missing key counts as false. With is_vin_scanned_success true and is_QR_vin_scanned_success
     * false, the VIN item is omitted. With IS_CLASSIC_CAR true and the QR flag true, VIN stays but
     * the vehicle type still becomes CLASSIC.
     */
    public static void configureQePhotoCapture(Context context) {

        boolean isVinScanSuccess = Utility.getPreferenceKeyBoolean(context, "is_vin_scanned_success", false);
        boolean isClassicCar = Utility.getPreferenceKeyBoolean(context, "IS_CLASSIC_CAR", false);
        boolean isQrvinSuccess = Utility.getPreferenceKeyBoolean(context, "is_QR_vin_scanned_success", false);
        // A successful QR VIN scan always keeps the VIN item, whichever of the other two flags is
        // set.
        if (isVinScanSuccess || isClassicCar) {
            if (!isQrvinSuccess) skipVin(context);
        }

        // Switch the qe photo captures vehicle type
        if (isClassicCar) {
            QEPhotoCaptureConfigurationFactory.getInstance(context)
                    .setVehicleType(QEPhotoCaptureConfigurationFactory.VEHICLE_TYPE.CLASSIC);
        }

        // The POI step runs whatever the VIN and classic-car flags were.
        configureAdditionalByPOI(context);
    }

    /**
     * Omits the first configured item whose meta type is VIN; if no such item exists, the
     * configuration is left untouched.
     */
    private static void skipVin(Context context) {
        CarouselItem vinItem = null;

        for (CarouselItem item : QEPhotoCaptureConfigurationFactory.getInstance(context).getAllConfiguredCarouselItems()) {
            if (item.getMetaType() == IMAGE_TYPE.VIN) {
                vinItem = item;
                break;
            }
        }


        if (vinItem != null) {
            log.i(TAG, "skipVin: Omitting vin item from photo capture.");
            QEPhotoCaptureConfigurationFactory.getInstance(context).omitItem(vinItem.getId());
        }
    }

    /**
     * Collects the four additional-angle items, then decides which of them to omit from the POI
     * and STP flags and the saved POI value.
     */
    private static void configureAdditionalByPOI(Context context) {
        DataService dataService;
        CarouselItem driverSideCarouselItem = null;
        CarouselItem passengerSideCarouselItem = null;
        CarouselItem frontCarouselItem = null;
        CarouselItem rearCarouselItem = null;

        // Any failure getting the data service is rethrown as an unchecked RuntimeException, so no
        // items are omitted in that case.
        try {
            dataService = DataService.getInstance(context);
        } catch (Exception e) {
            throw new RuntimeException("Error in getting the data service.");
        }

        // The loop does not break, so when several items share a name the last match is kept. The
        // driver item must match on both name and angle, while the other three match on name
        // alone.
        for (CarouselItem item : QEPhotoCaptureConfigurationFactory.getInstance(context).getAllConfiguredCarouselItems()) {
            if (("Driver Side".equals(item.getMetaName()) && "Driver Side".equals(item.getMetaAngle()))) {
                driverSideCarouselItem = item;
            }
            if ("Passenger Side".equals(item.getMetaName())) {
                passengerSideCarouselItem = item;
            }
            if ("Front".equals(item.getMetaName())) {
                frontCarouselItem = item;
            }
            if ("Rear".equals(item.getMetaName())) {
                rearCarouselItem = item;
            }
        }

        // savedPoi stays 0 when POI is disabled or nothing is saved, and 0 falls to the default
        // case below.
        int savedPoi = 0;
        if (ConfigLookup.poiEnabled(context)) {
            // The null check comes before the second call, whose result is unboxed into the int.
            if (QeDataUtil.getSavedPoi(dataService) != null) {
                savedPoi = QeDataUtil.getSavedPoi(dataService);
            }
        }

        //If poi and STP feature flags are ON, delete unnecessary images from carousel
        if (ConfigLookup.poiEnabled(context) && ConfigLookup.stpEnabled(context)) {
            // Sets a shared static in AppState, but only in this branch; the else branch leaves
            // its current value unchanged.
            AppState.ADDITIONAL_IMAGES_ORDER_START = 13;

            // Each case omits the items not kept for that POI. Kept items are: 1 and 2, passenger
            // and front; 3, passenger; 4 and 5, passenger and rear; 6, rear; 7 and 8, driver and
            // rear; 9, driver; 10 and 11, driver and front; 12, front. For example, savedPoi 6
            // omits driver, passenger and front, leaving only rear.
            switch (savedPoi) {
                case 1:
                    log.i(TAG, "POI selected is 1, filtering out additional images.");
                    QEPhotoCaptureConfigurationFactory.getInstance(context).omitItem(driverSideCarouselItem.getId());
                    QEPhotoCaptureConfigurationFactory.getInstance(context).omitItem(rearCarouselItem.getId());
                    break;

                case 2:
                    log.i(TAG, "POI selected is 2, filtering out additional images.");
                    QEPhotoCaptureConfigurationFactory.getInstance(context).omitItem(driverSideCarouselItem.getId());
                    QEPhotoCaptureConfigurationFactory.getInstance(context).omitItem(rearCarouselItem.getId());
                    break;

                case 3:
                    log.i(TAG, "POI selected is 3, filtering out additional images.");
                    QEPhotoCaptureConfigurationFactory.getInstance(context).omitItem(driverSideCarouselItem.getId());
                    QEPhotoCaptureConfigurationFactory.getInstance(context).omitItem(frontCarouselItem.getId());
                    QEPhotoCaptureConfigurationFactory.getInstance(context).omitItem(rearCarouselItem.getId());
                    break;

                case 4:
                    log.i(TAG, "POI selected is 4, filtering out additional images.");
                    QEPhotoCaptureConfigurationFactory.getInstance(context).omitItem(driverSideCarouselItem.getId());
                    QEPhotoCaptureConfigurationFactory.getInstance(context).omitItem(frontCarouselItem.getId());
                    break;

                case 5:
                    log.i(TAG, "POI selected is 5, filtering out additional images.");
                    QEPhotoCaptureConfigurationFactory.getInstance(context).omitItem(driverSideCarouselItem.getId());
                    QEPhotoCaptureConfigurationFactory.getInstance(context).omitItem(frontCarouselItem.getId());
                    break;

                case 6:
                    log.i(TAG, "POI selected is 6, filtering out additional images.");
                    QEPhotoCaptureConfigurationFactory.getInstance(context).omitItem(driverSideCarouselItem.getId());
                    QEPhotoCaptureConfigurationFactory.getInstance(context).omitItem(passengerSideCarouselItem.getId());
                    QEPhotoCaptureConfigurationFactory.getInstance(context).omitItem(frontCarouselItem.getId());
                    break;

                case 7:
                    log.i(TAG, "POI selected is 7, filtering out additional images.");
                    QEPhotoCaptureConfigurationFactory.getInstance(context).omitItem(passengerSideCarouselItem.getId());
                    QEPhotoCaptureConfigurationFactory.getInstance(context).omitItem(frontCarouselItem.getId());
                    break;

                case 8:
                    log.i(TAG, "POI selected is 8, filtering out additional images.");
                    QEPhotoCaptureConfigurationFactory.getInstance(context).omitItem(passengerSideCarouselItem.getId());
                    QEPhotoCaptureConfigurationFactory.getInstance(context).omitItem(frontCarouselItem.getId());
                    break;

                case 9:
                    log.i(TAG, "POI selected is 9, filtering out additional images.");
                    QEPhotoCaptureConfigurationFactory.getInstance(context).omitItem(passengerSideCarouselItem.getId());
                    QEPhotoCaptureConfigurationFactory.getInstance(context).omitItem(frontCarouselItem.getId());
                    QEPhotoCaptureConfigurationFactory.getInstance(context).omitItem(rearCarouselItem.getId());
                    break;

                case 10:
                    log.i(TAG, "POI selected is 10, filtering out additional images.");
                    QEPhotoCaptureConfigurationFactory.getInstance(context).omitItem(passengerSideCarouselItem.getId());
                    QEPhotoCaptureConfigurationFactory.getInstance(context).omitItem(rearCarouselItem.getId());
                    break;

                case 11:
                    log.i(TAG, "POI selected is 11, filtering out additional images.");
                    QEPhotoCaptureConfigurationFactory.getInstance(context).omitItem(passengerSideCarouselItem.getId());
                    QEPhotoCaptureConfigurationFactory.getInstance(context).omitItem(rearCarouselItem.getId());
                    break;

                case 12:
                    log.i(TAG, "POI selected is 12, filtering out additional images.");
                    QEPhotoCaptureConfigurationFactory.getInstance(context).omitItem(passengerSideCarouselItem.getId());
                    QEPhotoCaptureConfigurationFactory.getInstance(context).omitItem(rearCarouselItem.getId());
                    QEPhotoCaptureConfigurationFactory.getInstance(context).omitItem(driverSideCarouselItem.getId());
                    break;

                // Any value outside 1 to 12, including the 0 default, omits all four items.
                default:
                    QEPhotoCaptureConfigurationFactory.getInstance(context).omitItem(driverSideCarouselItem.getId());
                    QEPhotoCaptureConfigurationFactory.getInstance(context).omitItem(frontCarouselItem.getId());
                    QEPhotoCaptureConfigurationFactory.getInstance(context).omitItem(rearCarouselItem.getId());
                    QEPhotoCaptureConfigurationFactory.getInstance(context).omitItem(passengerSideCarouselItem.getId());
                    break;
            }

            //otherwise all four additional images are removed from the carousel
        } else {
            // With either flag off, the result is the same as the default case: all four items are
            // omitted, whatever POI was saved.
            QEPhotoCaptureConfigurationFactory.getInstance(context).omitItem(driverSideCarouselItem.getId());
            QEPhotoCaptureConfigurationFactory.getInstance(context).omitItem(frontCarouselItem.getId());
            QEPhotoCaptureConfigurationFactory.getInstance(context).omitItem(rearCarouselItem.getId());
            QEPhotoCaptureConfigurationFactory.getInstance(context).omitItem(passengerSideCarouselItem.getId());
        }
    }
}
