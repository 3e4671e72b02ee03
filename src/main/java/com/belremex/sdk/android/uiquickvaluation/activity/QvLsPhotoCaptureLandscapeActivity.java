package com.belremex.sdk.android.uiquickvaluation.activity;

import android.util.Log;

import com.belremex.mobile.sdk.android.qephotocapture.utils.QEPhotoCaptureConfigurationFactory;
import com.belremex.sdk.android.common.legacy.CarouselItem;
import com.belremex.sdk.android.common.legacy.PhotoCaptureParameters;
import com.belremex.sdk.android.photocapturelocalstorage.QELocalStoragePhotoCaptureLandscapeActivity;
import com.belremex.sdk.android.uiquickvaluation.R;
import com.belremex.sdk.android.uiquickvaluation.util.QV_MODE;
import com.belremex.sdk.android.uiquickvaluation.util.QuickValPhotoCaptureConfigurator;
import com.belremex.sdk.android.uiquickvaluation.util.SalvorDataUtil;

import java.util.List;

/**
 * This class is enables local storage and driven by the configuration type
 * passed in the intent.
 */

public class QvLsPhotoCaptureLandscapeActivity extends QELocalStoragePhotoCaptureLandscapeActivity {
    /**
     * Callers must pass INTENT_CONFIG_TYPE as one of the QV_PC_CONFIG_TYPE strings.
     * INTENT_THIRD_ROW_FLAG is read only when that type is INTERIOR.
     */
    public static final String INTENT_CONFIG_TYPE = "INTENT_CONFIG_TYPE";
    public static final String INTENT_THIRD_ROW_FLAG = "INTENT_THIRD_ROW_FLAG";

    private String configKey;

    private String passedConfigType;

    private static final String TAG = "QvLsPhotoCaptureLandsca";

    /**
     * Each typeStr is the same as its constant's name. These strings are the only values both
     * methods below accept.
     */
    public enum QV_PC_CONFIG_TYPE{
        CONDITION_EXTERIOR("CONDITION_EXTERIOR"),
        PASSENGER_SIDE("PASSENGER_SIDE"),
        DRIVER_SIDE("DRIVER_SIDE"),
        INTERIOR("INTERIOR");

        String typeStr;

        QV_PC_CONFIG_TYPE(String typeStr) {
            this.typeStr = typeStr;
        }

        public String getTypeStr() {
            return typeStr;
        }
    }

    /**
     * The adjuster menu can be enabled only in DRP mode. In any other mode the resource flag is
     * ignored and this returns false.
     */
    @Override
    protected boolean enableAdjusterClaimMenu() {
        if (QV_MODE.get(this) == QV_MODE.DRP) {
            //noinspection SimplifiableIfStatement
            return getResources().getBoolean(R.bool.enable_adjuster_menu);
        }
        return false;
    }

    @Override
    public PhotoCaptureParameters getPhotoCaptureParameters() {
        passedConfigType = getIntent().getStringExtra(INTENT_CONFIG_TYPE);
        PhotoCaptureParameters photoCaptureParameters;
        // Each type maps to its own configuration key. The key is kept in configKey so that getId
        // can later reload the same parameters.
        if(QV_PC_CONFIG_TYPE.CONDITION_EXTERIOR.getTypeStr().equals(passedConfigType)){
            configKey = "KEY_CONDITION_EXTERIOR_PC_CONFIG";
            photoCaptureParameters = QEPhotoCaptureConfigurationFactory.getInstance(this, false, configKey).getPhotoCaptureParameters();

        } else if(QV_PC_CONFIG_TYPE.PASSENGER_SIDE.getTypeStr().equals(passedConfigType)) {
            configKey = "KEY_CONDITION_PASS_SIDE_PC_CONFIG";
            photoCaptureParameters = QEPhotoCaptureConfigurationFactory.getInstance(this, false, configKey).getPhotoCaptureParameters();

        } else if(QV_PC_CONFIG_TYPE.DRIVER_SIDE.getTypeStr().equals(passedConfigType)){
            configKey = "KEY_CONDITION_DRIVER_SIDE_PC_CONFIG";
            photoCaptureParameters = QEPhotoCaptureConfigurationFactory.getInstance(this, false, configKey).getPhotoCaptureParameters();

        } else if(QV_PC_CONFIG_TYPE.INTERIOR.getTypeStr().equals(passedConfigType)){
            configKey = "KEY_CONDITION_INTERIOR_PC_CONFIG";
            photoCaptureParameters = QEPhotoCaptureConfigurationFactory.getInstance(this, false, configKey).getPhotoCaptureParameters();

        } else {
            // A missing or unknown INTENT_CONFIG_TYPE stops the screen here, just as it does in
            // init. There is no default configuration.
            throw new RuntimeException("Qv Pc not configured");
        }
        // Help overlay flags are applied after loading, so they reflect the user's current
        // preference.
        toggleAutoShowHelpOverlays(photoCaptureParameters);
        return photoCaptureParameters;
    }

    /**
     * if user has turned off auto showing help overlays, get the user flag temp
     * @param parameters loaded carousel items with help image data
     */
    protected void toggleAutoShowHelpOverlays(PhotoCaptureParameters parameters){

        // if the allow photo guidance system permission is false. do nothing
        if(!SalvorDataUtil.getPhotoGuidanceEnabled(this)){return;}

        // safe check on the photo capture parameter object
        if(parameters == null){return;}
        if(parameters.getCarouselItems() == null){return;}
        if(parameters.getCarouselItems().size() <= 0){return;}

        // set auto show status to the correct value
        for(CarouselItem carouselItem : parameters.getCarouselItems()){
            // Every carousel item gets the same user flag, which overwrites the configured value.
            // Nothing is changed when photo guidance is disabled or the carousel is null or empty.
            carouselItem.setAutoShowHelpOverlay(SalvorDataUtil.getUserAutoPhotoGuidanceFlag(this));
        }
    }

    @Override
    protected void init() {

        Log.d(TAG, "init() called");
        String passedConfigType = getIntent().getStringExtra(INTENT_CONFIG_TYPE);
        // Determine which configuration to instantiate
        if(QV_PC_CONFIG_TYPE.CONDITION_EXTERIOR.getTypeStr().equals(passedConfigType)){
            QuickValPhotoCaptureConfigurator.configureConditionExterior(getApplicationContext());
        } else if(QV_PC_CONFIG_TYPE.PASSENGER_SIDE.getTypeStr().equals(passedConfigType)) {
            QuickValPhotoCaptureConfigurator.configureConditionPassengerSide(getApplicationContext());
        } else if(QV_PC_CONFIG_TYPE.DRIVER_SIDE.getTypeStr().equals(passedConfigType)){
            QuickValPhotoCaptureConfigurator.configureConditionDriverSide(getApplicationContext());
        } else if(QV_PC_CONFIG_TYPE.INTERIOR.getTypeStr().equals(passedConfigType)){
            // The third-row variant applies only to INTERIOR. An absent flag counts as false.
            if (getIntent() != null &&
                    getIntent().getBooleanExtra(INTENT_THIRD_ROW_FLAG, false)) {
                QuickValPhotoCaptureConfigurator.configureConditionInteriorWithThirdRow(getApplicationContext());
            } else {
                QuickValPhotoCaptureConfigurator.configureConditionInterior(getApplicationContext());
            }
        } else {
            throw new RuntimeException("QV PC not configured.");
        }

        super.init();
    }

    /**
     * override the getID method from the base class, keep in mind that
     * viewpager index 0 for the first page, and index 1 for the second page. Thus
     * data table and usage is zero-based.
     * @param index position of the page in the carousel
     * @return id of the carousel item at that position
     */
    @Override
    protected int getId(int index) {
        log.i("TEST", "getting id for position " + index);
        // configKey is set only in getPhotoCaptureParameters, so that method must have run before
        // this one. The index is zero-based: page 1 returns the second item's id. An index equal
        // to or greater than the item count throws.
        PhotoCaptureParameters photoCaptureParameters = QEPhotoCaptureConfigurationFactory.getInstance(getApplicationContext(), false, configKey).getPhotoCaptureParameters();
        List<CarouselItem> carouselItems = photoCaptureParameters.getCarouselItems();
        CarouselItem carouselItem = carouselItems.get(index);
        return carouselItem.getId();
    }

}
