/*
 * Builds the photo capture carousel from parallel Android resource arrays and keeps it in a
 * PhotoCaptureParameters object and an id-keyed map of CarouselItem objects. Instances are cached
 * per key in a static map, and the one-argument getInstance returns whichever instance was
 * obtained last, falling back to an auto-configured "DEFAULT" one. One static vehicle type,
 * persisted in SharedPreferences, picks which thumbnail and overlay image arrays reconfigure
 * reads, and setVehicleType and clearVehicleType rebuild at once. Setters only store resource ids
 * or runtime overrides, which take effect on the next reconfigure, while omitItem, undoOmitItem
 * and reconfigureForStp toggle single items by display position.
 */
package com.belremex.mobile.sdk.android.qephotocapture.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

import com.belremex.sdk.android.common.legacy.CarouselItem;
import com.belremex.sdk.android.common.legacy.OverlayParameters;
import com.belremex.sdk.android.common.legacy.PhotoCaptureParameters;
import com.belremex.sdk.android.domain.IMAGE_TYPE;
import com.belremex.sdk.android.qephotocapture.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.ListIterator;
import java.util.Map;

/**
 * Factory class to read configuration data from resources
 */
public final class QEPhotoCaptureConfigurationFactory {
    /**
     * Vehicle body styles that select the image arrays; each constant's toString returns text
     * equal to its own name, and that text is what is written to and matched against the stored
     * preference.
     */
    public enum VEHICLE_TYPE {
        CLASSIC("CLASSIC"),
        SEDAN("SEDAN"),
        SUV("SUV"),
        COUPE("COUPE"),
        HATCHBACK("HATCHBACK"),
        VAN("VAN"),
        WAGON("WAGON"),
        TRUCK("TRUCK");

        private final String name;

        VEHICLE_TYPE(String s)
        {
            name = s;
        }

        @Override
        public String toString()
        {
            return name;
        }
    }

    public static final String EXTRA_OVERLAY_DESCRIPTION = "com.belremex.mobile.sdk.android.qephotocapture.EXTRA_OVERLAY_DESCRIPTION";
    public static final String EXTRA_OVERLAY_HEADER = "com.belremex.mobile.sdk.android.qephotocapture.EXTRA_OVERLAY_HEADER";
    public static final String EXTRA_OVERLAY_HIGHLIGHT_DIMENSIONS = "com.belremex.mobile.sdk.android.qephotocapture.EXTRA_OVERLAY_HIGHLIGHT_DIMENSIONS";
    public static final String EXTRA_OVERLAY_HIGHLIGHT_POS = "com.belremex.mobile.sdk.android.qephotocapture.EXTRA_OVERLAY_HIGHLIGHT_POS";
    public static final String EXTRA_OVERLAY_IMAGE_ID = "com.belremex.mobile.sdk.android.qephotocapture.EXTRA_OVERLAY_IMAGE_ID";
    public static final String EXTRA_OVERLAY_MULTI_IMAGE_HELP = "com.belremex.mobile.sdk.android.qephotocatpure.EXTRA_OVERLAY_MULTI_IMAGE_HELP";
    public static final String EXTRA_OVERLAY_PREVIEW_DIMENSIONS = "com.belremex.mobile.sdk.android.qephotocapture.EXTRA_OVERLAY_PREVIEW_DIMENSIONS";
    public static final String EXTRA_OVERLAY_TITLE = "com.belremex.mobile.sdk.android.qephotocapture.EXTRA_OVERLAY_TITLE";
    public static final String EXTRA_OVERLAY_TOOLBAR_HEADER_STYLE = "com.belremex.mobile.sdk.android.qephotocapture.EXTRA_OVERLAY_TOOLBAR_HEADER_STYLE";

    /**
     * Set true only when reconfigure finishes building every item; configure() does nothing while
     * it is true, so setter changes on a built instance need an explicit reconfigure.
     */
    private boolean configured;
    /**
     * Per-item resource arrays: each must hold one entry per carousel item name, in resource
     * order. Each multi_image_help entry is itself a reference to another array.
     */
    private int multi_image_help = R.array.multi_image_help;
    private int carouselItemNames = R.array.CarouselItemNames;
    private int autoShowHelpOverlayFlags = R.array.AutoShowHelpOverlayFlags;
    private int retakeEnabledFlags = R.array.RetakeEnabledFlags;
    private int skippableFlags = R.array.SkippableFlags;

    /**
     * Thumbnail arrays per vehicle type; the sedan array also serves CLASSIC and an unset vehicle
     * type, and both setCarouselImages and setCarouselImagesSedan replace it.
     */
    private int carouselImagesCoupe = R.array.CarouselImagesCoupeLandscape;
    private int carouselImagesHatach = R.array.CarouselImagesHatchbackLandscape;
    private int carouselImagesSedan = R.array.CarouselImagesSedanLandscape;
    private int carouselImagesSUV = R.array.CarouselImagesSUVLandscape;
    private int carouselImagesVan = R.array.CarouselImagesVanLandscape;
    private int carouselImagesWagon = R.array.CarouselImagesWagonLandscape;
    private int carouselImagesTruck = R.array.CarouselImagestruckLandscape;

    private int overlayHeaders = R.array.OverlayHeaders;
    private int overlayTitles = R.array.OverlayTitles;
    private int overlayDescriptions = R.array.OverlayDescriptions;

    /**
     * Help overlay image arrays per vehicle type; the generic array is read only for CLASSIC.
     */
    private int overlayImagesCoupe = R.array.OverlayImagesCoupeLandscape;
    private int overlayImagesHatchback = R.array.OverlayImagesHatchbackLandscape;
    private int overlayImagesSedan = R.array.OverlayImagesSedanLandscape;
    private int overlayImagesSUV = R.array.OverlayImagesSUVLandscape;
    private int overlayImagesVan = R.array.OverlayImagesVanLandscape;
    private int overlayImagesWagon = R.array.OverlayImagesWagonLandscape;
    private int overlayImagesTruck = R.array.OverlayImagesTruckLandscape;
    private int overlayImagesGeneric = R.array.OverlayImagesGeneric;

    /**
     * Camera overlay image arrays per vehicle type, chosen by the same switch as the thumbnails.
     */
    private int camOverlayImagesCoupe = R.array.CamOverlayImagesCoupeLandscape;
    private int camOverlayImagesHatchback = R.array.CamOverlayImagesHatchbackLandscape;
    private int camOverlayImagesSedan = R.array.CamOverlayImagesSedanLandscape;
    private int camOverlayImagesSUV = R.array.CamOverlayImagesSUVLandscape;
    private int camOverlayImagesVan = R.array.CamOverlayImagesVanLandscape;
    private int camOverlayImagesWagon = R.array.CamOverlayImagesWagonLandscape;
    private int camOverlayImagesTruck = R.array.CamOverlayImagesTruckLandscape;
    private int camOverlayImagesClassic = R.array.CamOverlayImagesClassicLandscape;

    /**
     * Metadata arrays; the type names are parsed into IMAGE_TYPE, with ADDITIONAL for any entry
     * that matches no constant.
     */
    private int metaImageNames = R.array.meta_image_names;
    private int metaImageAngles = R.array.meta_angles;
    private int metaImageTypes = R.array.meta_image_types;
    /**
     * String resources read as booleans: only the text "true", in any case, turns the option on.
     */
    private int wizardMode = R.string.PhotoCaptureConfiguration_WizardMode;
    private int helpOverlayToolbarTitleStyle = R.string.HelpOverlayToolbarTitleStyle;

    /**
     * Entry r of itemOrder gives the display position of resource entry r, so it must be a
     * permutation of 0 to n-1. Example: {2,0,1} shows resource entry 1 first, entry 2 second and
     * entry 0 third.
     */
    private int itemOrder = R.array.itemOrder;
    private int omitItem = R.array.OmitItem;
    private int imageUploadOrder = R.array.imageUploadOrder;

    /**
     * Filled by reconfigure; its carousel list holds only non-omitted items in display order, and
     * omitItem removes from that same list in place.
     */
    private final PhotoCaptureParameters photoCaptureParameters = new PhotoCaptureParameters();

    private final Context context;

    /**
     * Every built item, omitted or not, keyed by display position; the map is never cleared, so
     * each rebuild overwrites the entries with the same ids.
     */
    private final Map<Integer, CarouselItem> carouselItemMap = new HashMap<>();

    /**
     * Runtime overrides that replace the matching resource arrays on every rebuild while non-null;
     * the flag arrays are read in resource order, like the resources, and runtimeMultiImageHelp
     * counts as unset while it is 0.
     */
    private String[] runtimeProvidedSkippableFlags;
    private String[] runtimeProvidedAutoShowHelpOverlayFlags;
    private int runtimeMultiImageHelp;
    private int[] runtimeProvidedItemOrder;
    /**
     * Omit flags indexed by display position (item id). Null means the next reconfigure builds
     * them from the OmitItem resource; omitItem, undoOmitItem and isOmitted index this array
     * directly, so they need it to exist first.
     */
    private boolean[] omitItemValues;

    /**
     * Shared by every instance regardless of key, so changing it through one instance changes the
     * image set the others use on their next rebuild.
     */
    private static VEHICLE_TYPE vehicleType;
    /**
     * Used both as the SharedPreferences file name and as the key inside that file.
     */
    private static String VEHICLE_TYPE_STRING = "VEHICLE_TYPE_STRING";
    private static String SHOW_VIN_SCAN_STRING = "SHOW_VIN_SCAN_STRING";

    /**
     * One instance per key; an instance keeps the Context it was first created with, and later
     * callers' contexts are ignored.
     */
    private static Map<String, QEPhotoCaptureConfigurationFactory> instances = new HashMap<>();
    /**
     * Set by every keyed getInstance call and returned by the one-argument getInstance before any
     * map lookup.
     */
    private static QEPhotoCaptureConfigurationFactory lastInstance;

    /**
     * Private, so instances come only from the keyed getInstance, which registers them in the map.
     */
    private QEPhotoCaptureConfigurationFactory(Context context) {
        this.context = context;
    }

    /**
     * Returns the last Instance used, or the auto-configured default instance if there is none.
     */
    public static QEPhotoCaptureConfigurationFactory getInstance(Context context) {
        // Loads the stored vehicle type once; a missing or unrecognized stored value leaves it
        // null, which a later reconfigure turns into SEDAN.
        if (vehicleType == null) {
            SharedPreferences sp = context.getSharedPreferences(VEHICLE_TYPE_STRING, Context.MODE_PRIVATE);
            String v = sp.getString(VEHICLE_TYPE_STRING, "");
            VEHICLE_TYPE t = null;
            for (VEHICLE_TYPE vt : VEHICLE_TYPE.values()) {
                if (v.equals(vt.toString())) {
                    t = vt;
                }
            }
            vehicleType = t;
        }
        // Unlike the keyed overload this path is not synchronized, and once any instance was
        // obtained under any key it is returned as is, without the autoConfigure step.
        if (lastInstance != null) {
            return lastInstance;
        }
        return getInstance(context,true);
    }

    /**
     * The instance obtained last under any key, or null when none has been obtained.
     */
    public static QEPhotoCaptureConfigurationFactory getLastInstance() {
        return lastInstance;
    }

    /**
     * Uses the "DEFAULT" key, the same one the one-argument getInstance falls back to.
     */
    public static QEPhotoCaptureConfigurationFactory getInstance(Context context,boolean autoConfigure) {
        return getInstance(context,autoConfigure,"DEFAULT");
    }

    /**
     * Synchronized on the class, so two callers with the same key receive the same instance. With
     * autoConfigure false the instance may come back unbuilt, which lets setters run before the
     * first configure.
     */
    public static synchronized QEPhotoCaptureConfigurationFactory getInstance(Context context,boolean autoConfigure,String key) {
        QEPhotoCaptureConfigurationFactory instance = instances.get(key);

        if(instance == null) {
            instance = new QEPhotoCaptureConfigurationFactory(context);
            instances.put(key, instance);
        }

        if(autoConfigure && !instance.isConfigured()) {
            instance.configure();
        }

        lastInstance = instance;

        return instance;
    }

    public Context getContext() {
        return context;
    }

    public int getOverlayHeaders() {
        return overlayHeaders;
    }

    /**
     * Like the other resource setters, this only stores the id; a configured instance keeps its
     * old items until reconfigure runs.
     */
    public QEPhotoCaptureConfigurationFactory setOverlayHeaders(int overlayHeaders) {
        this.overlayHeaders = overlayHeaders;

        return this;
    }

    public int getOverlayTitles() {
        return overlayTitles;
    }

    public QEPhotoCaptureConfigurationFactory setOverlayTitles(int overlayTitles) {
        this.overlayTitles = overlayTitles;

        return this;
    }

    public int getOverlayDescriptions() {
        return overlayDescriptions;
    }

    public QEPhotoCaptureConfigurationFactory setOverlayDescriptions(int overlayDescriptions) {
        this.overlayDescriptions = overlayDescriptions;

        return this;
    }

    public int getOverlayImagesCoupe() {
        return overlayImagesCoupe;
    }

    public int getWizardMode() {
        return wizardMode;
    }

    public QEPhotoCaptureConfigurationFactory setWizardMode(int wizardMode) {
        this.wizardMode = wizardMode;

        return this;
    }

    public int getHelpOverlayToolbarTitleStyle() {
        return helpOverlayToolbarTitleStyle;
    }

    public void setHelpOverlayToolbarTitleStyle(int helpOverlayToolbarTitleStyle) {
        this.helpOverlayToolbarTitleStyle = helpOverlayToolbarTitleStyle;
    }

    public int getItemOrder() {
        return itemOrder;
    }

    public void setItemOrder(int itemOrder) {
        this.itemOrder = itemOrder;
    }

    public int getOmitItem() {
        return omitItem;
    }

    /**
     * Dropping the cached flags makes the next reconfigure read the new OmitItem array, which also
     * discards flags set by setRuntimeOmitFlags or omitItem.
     */
    public void setOmitItem(int omitItem) {
        this.omitItem = omitItem;
        this.omitItemValues = null;
    }

    /**
     * Entry r is the upload order of resource entry r; its length must equal the item count, or
     * reconfigure fails naming ImageUploadOrder.
     */
    public QEPhotoCaptureConfigurationFactory setImageUploadOrder(int imageUploadOrder) {
        this.imageUploadOrder = imageUploadOrder;
        return this;
    }

    /**
     * You need to set this prior to calling configure. This will override the resource entry.
     */
    public QEPhotoCaptureConfigurationFactory setMultiImageHelpArray(int runtimeMultiImageHelp) {
        // Zero means no override; a nonzero id is read instead of multi_image_help on every
        // rebuild.
        this.runtimeMultiImageHelp = runtimeMultiImageHelp;
        return this;
    }

    public QEPhotoCaptureConfigurationFactory setAutoShowHelpOverlayFlags(int autoShowHelpOverlayFlags) {
        this.autoShowHelpOverlayFlags = autoShowHelpOverlayFlags;

        return this;
    }

    /**
     * Replaces the sedan thumbnail array, the same field setCarouselImagesSedan sets, which also
     * serves CLASSIC and an unset vehicle type.
     */
    public QEPhotoCaptureConfigurationFactory setCarouselImages(int carouselImagesSedan) {
        this.carouselImagesSedan = carouselImagesSedan;

        return this;
    }

    public QEPhotoCaptureConfigurationFactory setCarouselItemNames(int carouselItemNames) {
        this.carouselItemNames = carouselItemNames;
        return this;
    }

    public int getMetaImageNames() {
        return metaImageNames;
    }

    public void setMetaImageNames(int metaImageNames) {
        this.metaImageNames = metaImageNames;
    }

    public int getMetaImageAngles() {
        return metaImageAngles;
    }

    public void setMetaImageAngles(int metaImageAngles) {
        this.metaImageAngles = metaImageAngles;
    }

    public int getMetaImageTypes() {
        return metaImageTypes;
    }

    public void setMetaImageTypes(int metaImageTypes) {
        this.metaImageTypes = metaImageTypes;
    }

    public int getCamOverlayImagesSedan() {
        return camOverlayImagesSedan;
    }

    public void setCamOverlayImagesSedan(int camOverlayImagesSedan) {
        this.camOverlayImagesSedan = camOverlayImagesSedan;
    }

    public int getOverlayImagesSedan() {
        return overlayImagesSedan;
    }

    public void setOverlayImagesSedan(int overlayImagesSedan) {
        this.overlayImagesSedan = overlayImagesSedan;
    }

    public int getCarouselImagesSedan() {
        return carouselImagesSedan;
    }

    public void setCarouselImagesSedan(int carouselImagesSedan) {
        this.carouselImagesSedan = carouselImagesSedan;
    }

    public int getRetakeEnabledFlags() {
        return retakeEnabledFlags;
    }

    public void setRetakeEnabledFlags(int retakeEnabledFlags) {
        this.retakeEnabledFlags = retakeEnabledFlags;
    }

    public int getSkippableFlags() {
        return skippableFlags;
    }

    public void setSkippableFlags(int skippableFlags) {
        this.skippableFlags = skippableFlags;
    }

    public boolean isConfigured() {
        return configured;
    }

    public void setConfigured(boolean configured) {
        this.configured = configured;
    }

    /**
     * The same object on every call; reconfigure replaces its carousel list rather than the object
     * itself.
     */
    public PhotoCaptureParameters getPhotoCaptureParameters() {
        return photoCaptureParameters;
    }

    public QEPhotoCaptureConfigurationFactory setOverlayImagesCoupe(int overlayImagesCoupe) {
        this.overlayImagesCoupe = overlayImagesCoupe;
        return this;
    }

    /**
     * Looks up by display position, omitted items included; gives null for an id that was never
     * built.
     */
    public CarouselItem getCarouselItemById(int id) {
        return carouselItemMap.get(id);
    }

    /**
     * stepIndex picks which of items 9 to 12 stay visible. Each undoOmitItem that changes a flag
     * rebuilds the whole carousel, so one call can rebuild several times before the omits below
     * run.
     */
    public void reconfigureForStp(int stepIndex) {

        // Items with ids 9, 10, 11 and 12 must all exist, which needs at least 13 items. With
        // fewer items the misconfiguration error below is thrown.
        if(getAllConfiguredCarouselItems().size() > 12) {
            // items 9 to 12 are re-enabled first, then a subset is omitted depending on the step
            CarouselItem ci01 = null;
            CarouselItem ci02 = null;
            CarouselItem ci03 = null;
            CarouselItem ci04 = null;

            // Only getId is used from the four references, so it does not matter that a rebuild
            // started by undoOmitItem replaces the item objects stored in the map.
            for(CarouselItem ci:getAllConfiguredCarouselItems()) {
                if(ci.getId() == 9) {
                    undoOmitItem(ci.getId());
                    ci01 = ci;
                }
                if(ci.getId() == 10) {
                    undoOmitItem(ci.getId());
                    ci02 = ci;
                }
                if(ci.getId() == 11) {
                    undoOmitItem(ci.getId());
                    ci03 = ci;
                }
                if(ci.getId() == 12) {
                    undoOmitItem(ci.getId());
                    ci04 = ci;
                }
            }
            // Items kept visible per step: 1 and 2 keep 10 and 11; 3 keeps 10; 4 and 5 keep 10 and
            // 12; 6 keeps 12; 7 and 8 keep 9 and 12; 9 keeps 9; 10 and 11 keep 9 and 11; 12 keeps
            // 11; any other value, 0 included, hides all four.
            switch(stepIndex) {
                case 1:
                case 2:
                    omitItem(ci01.getId());
                    omitItem(ci04.getId());
                    break;
                case 3:
                    omitItem(ci01.getId());
                    omitItem(ci03.getId());
                    omitItem(ci04.getId());
                    break;
                case 4:
                case 5:
                    omitItem(ci01.getId());
                    omitItem(ci03.getId());
                    break;
                case 6:
                    omitItem(ci01.getId());
                    omitItem(ci02.getId());
                    omitItem(ci03.getId());
                    break;
                case 7:
                case 8:
                    omitItem(ci02.getId());
                    omitItem(ci03.getId());
                    break;
                case 9:
                    omitItem(ci02.getId());
                    omitItem(ci03.getId());
                    omitItem(ci04.getId());
                    break;
                case 10:
                case 11:
                    omitItem(ci02.getId());
                    omitItem(ci04.getId());
                    break;
                case 12:
                    omitItem(ci02.getId());
                    omitItem(ci04.getId());
                    omitItem(ci01.getId());
                    break;
                default:
                    omitItem(ci01.getId());
                    omitItem(ci03.getId());
                    omitItem(ci04.getId());
                    omitItem(ci02.getId());
                    break;
            }
        } else {
            throw new IllegalStateException("QEPhotoCaptureConfigurationFactory->reconfigureForStp mis-configuration!");
        }
    }

    /**
     * A live view of the map's values, so it includes omitted items and reflects later rebuilds;
     * HashMap promises no iteration order.
     */
    public Collection<CarouselItem> getAllConfiguredCarouselItems() {
        return carouselItemMap.values();
    }

    /**
     * Replaces the SkippableFlags resource on later rebuilds; the length must equal the item
     * count, and entries are indexed in resource order, not display order.
     */
    public void setRuntimeProvidedSkippableFlags(String[] runtimeProvidedSkippableFlags) {
        this.runtimeProvidedSkippableFlags = runtimeProvidedSkippableFlags;
    }

    /**
     * Replaces the AutoShowHelpOverlayFlags resource on later rebuilds; entries are in resource
     * order, and only "true", in any case, enables auto-show.
     */
    public void setRuntimeProvidedAutoShowHelpOverlayFlags(String[] runtimeProvidedAutoShowHelpOverlayFlags) {
        this.runtimeProvidedAutoShowHelpOverlayFlags = runtimeProvidedAutoShowHelpOverlayFlags;
    }

    /**
     * Overrides itemOrder; it also decides at which positions the OmitItem flags land whenever the
     * omit flags are rebuilt from resources.
     */
    public void setRuntimeProvidedItemOrder(int[] runtimeProvidedItemOrder) {
        this.runtimeProvidedItemOrder = runtimeProvidedItemOrder;
    }

    /**
     * Indexed by display position, unlike the other runtime arrays, and the length must equal the
     * item count or the rebuild fails naming OmitItem. The array is stored as given, so later
     * omitItem and undoOmitItem calls write into the caller's array.
     */
    public void setRuntimeOmitFlags(boolean[] omit) {
        this.omitItemValues = omit;
    }

    /**
     * Configured if not already configured
     */
    public void configure() {
        if (configured) {
            return;
        }
        reconfigure();
    }
    /**
     * Re-configuration used for example after an OmitItem change or vehicle type change.
     *
     * Some errors are discovered at runtime instead of compile time and you will be able to check the error stack for the details.
     */
    public void reconfigure() {
        // helper objects - we used these to get the array data
        TypedArray multiImageHelpArray = null;
        // Declared outside the try so the finally block can recycle whichever arrays were obtained
        // before a failure.
        TypedArray carouselImages = null;
        TypedArray overlayImages = null;
        TypedArray camOverlayImages = null;

        try {
            if (runtimeMultiImageHelp != 0) {
                multiImageHelpArray = context.getResources().obtainTypedArray(runtimeMultiImageHelp);
            } else {
                multiImageHelpArray = context.getResources().obtainTypedArray(multi_image_help);
            }
            if (getVehicleType() != null) {
                switch (getVehicleType()) {
                    // CLASSIC mixes sources: sedan thumbnails, the generic help overlays and its
                    // own camera overlays.
                    case CLASSIC:
                        carouselImages = context.getResources().obtainTypedArray(carouselImagesSedan);
                        overlayImages = context.getResources().obtainTypedArray(overlayImagesGeneric);
                        camOverlayImages = context.getResources().obtainTypedArray(camOverlayImagesClassic);
                        break;
                    case COUPE:
                        carouselImages = context.getResources().obtainTypedArray(carouselImagesCoupe);
                        overlayImages = context.getResources().obtainTypedArray(overlayImagesCoupe);
                        camOverlayImages = context.getResources().obtainTypedArray(camOverlayImagesCoupe);
                        break;
                    case HATCHBACK:
                        carouselImages = context.getResources().obtainTypedArray(carouselImagesHatach);
                        overlayImages = context.getResources().obtainTypedArray(overlayImagesHatchback);
                        camOverlayImages = context.getResources().obtainTypedArray(camOverlayImagesHatchback);
                        break;
                    case SEDAN:
                        carouselImages = context.getResources().obtainTypedArray(carouselImagesSedan);
                        overlayImages = context.getResources().obtainTypedArray(overlayImagesSedan);
                        camOverlayImages = context.getResources().obtainTypedArray(camOverlayImagesSedan);
                        break;
                    case SUV:
                        carouselImages = context.getResources().obtainTypedArray(carouselImagesSUV);
                        overlayImages = context.getResources().obtainTypedArray(overlayImagesSUV);
                        camOverlayImages = context.getResources().obtainTypedArray(camOverlayImagesSUV);
                        break;
                    case VAN:
                        carouselImages = context.getResources().obtainTypedArray(carouselImagesVan);
                        overlayImages = context.getResources().obtainTypedArray(overlayImagesVan);
                        camOverlayImages = context.getResources().obtainTypedArray(camOverlayImagesVan);
                        break;
                    case WAGON:
                        carouselImages = context.getResources().obtainTypedArray(carouselImagesWagon);
                        overlayImages = context.getResources().obtainTypedArray(overlayImagesWagon);
                        camOverlayImages = context.getResources().obtainTypedArray(camOverlayImagesWagon);
                        break;
                    case TRUCK:
                        carouselImages = context.getResources().obtainTypedArray(carouselImagesTruck);
                        overlayImages = context.getResources().obtainTypedArray(overlayImagesTruck);
                        camOverlayImages = context.getResources().obtainTypedArray(camOverlayImagesTruck);
                        break;
                    default:
                        carouselImages = context.getResources().obtainTypedArray(carouselImagesSedan);
                        overlayImages = context.getResources().obtainTypedArray(overlayImagesSedan);
                        camOverlayImages = context.getResources().obtainTypedArray(camOverlayImagesSedan);
                }
            } else {
                // Reached only when no vehicle type is set or stored. setVehicleType stores SEDAN
                // and itself calls reconfigure, so a complete nested build finishes first and this
                // outer call then builds again from the same sedan arrays.
                carouselImages = context.getResources().obtainTypedArray(carouselImagesSedan);
                overlayImages = context.getResources().obtainTypedArray(overlayImagesSedan);
                camOverlayImages = context.getResources().obtainTypedArray(camOverlayImagesSedan);
                setVehicleType(QEPhotoCaptureConfigurationFactory.VEHICLE_TYPE.SEDAN);
            }
            // The new list is attached before it is filled, so a failed check below leaves the
            // parameters holding an empty carousel.
            ArrayList<CarouselItem> carouselItems = new ArrayList<>();
            // get photo capture parameter values for wizard mode
            photoCaptureParameters.setWizardMode("true".equalsIgnoreCase(context.getString(wizardMode)));
            photoCaptureParameters.setHelpOverlayToolbarTitleStyle("true".equalsIgnoreCase(context.getString(helpOverlayToolbarTitleStyle)));
            photoCaptureParameters.setCarouselItems(carouselItems);

            //////////////////////////////////////////////////////////////////////////////////////
            // populate string arrays with values for each of the elements in the collection array
            //////////////////////////////////////////////////////////////////////////////////////

            int itemOrderIds[] = runtimeProvidedItemOrder != null ? runtimeProvidedItemOrder : context.getResources().getIntArray(itemOrder);
            // Entry r is the upload order of resource entry r; unlike the item order it has no
            // runtime override.
            int imageUploadOrderIds[] = context.getResources().getIntArray(imageUploadOrder);

            // Built only when no flags exist yet: OmitItem entry r is stored at display position
            // itemOrder[r], and Boolean.valueOf gives true only for "true" in any case. Example:
            // itemOrder {2,0,1} with OmitItem {false,true,false} marks position 0 as omitted.
            if (omitItemValues == null) {
                String omitItemIds[] = context.getResources().getStringArray(omitItem);
                this.omitItemValues = new boolean[omitItemIds.length];
                for (int i = 0; i < omitItemIds.length; i++) {
                    this.omitItemValues[itemOrderIds[i]] = Boolean.valueOf(omitItemIds[i]);
                }
            }

            String metaNames[];
            String carouselItemNamesArr[] = context.getResources().getStringArray(carouselItemNames);
            // Runtime arrays win over the resources when non-null and are read in the same
            // resource order.
            String autoShowHelpOverlayFlagsArr[] = runtimeProvidedAutoShowHelpOverlayFlags != null ? runtimeProvidedAutoShowHelpOverlayFlags : context.getResources().getStringArray(autoShowHelpOverlayFlags);
            String retakeEnabledFlagsArr[] = context.getResources().getStringArray(retakeEnabledFlags);
            String skippableFlagsArr[] = runtimeProvidedSkippableFlags != null ? runtimeProvidedSkippableFlags : context.getResources().getStringArray(skippableFlags);

            String overlayDescriptionsArr[] = context.getResources().getStringArray(overlayDescriptions);
            String overlayHeadersArr[] = context.getResources().getStringArray(overlayHeaders);
            String overlayTitlesArr[] = context.getResources().getStringArray(overlayTitles);
            metaNames = context.getResources().getStringArray(metaImageNames);
            String metaAngles[] = context.getResources().getStringArray(metaImageAngles);

            String metaTypes[] = null;
            metaTypes = context.getResources().getStringArray(metaImageTypes);

            //////////////////////////////////////////////////////////////////////////////////////
            // put string and image resource ID values separately into collection items
            // based on each element from the collection array above
            //////////////////////////////////////////////////////////////////////////////////////
            int itemOrderMap[] = null;
            boolean failed = false;
            String why=null;

            // Every later check compares against this length, so the name array defines the item
            // count n.
            if(carouselItemNamesArr == null || carouselItemNamesArr.length == 0) {
                // Throw Exception
                throw new IllegalStateException("QEPhotoCaptureConfigurationFactory->CarouselItemNames not specified!");
            }
            // verify metadata arrays
            failed = (metaNames == null || metaNames.length != carouselItemNamesArr.length);
            // The checks stop at the first array whose length differs from n, and why names only
            // that array in the exception thrown after the chain, so further mismatches surface
            // one at a time.
            if(failed) {
                why="meta_image_names";
            } else {
                failed = (metaAngles == null || metaAngles.length != carouselItemNamesArr.length);
                if(failed) {
                    why="meta_angles";
                } else {
                    failed = (metaTypes == null || metaTypes.length != carouselItemNamesArr.length);
                    if(failed) {
                        why="meta_image_types";
                    } else {
                        failed = (imageUploadOrderIds == null || imageUploadOrderIds.length != carouselItemNamesArr.length);
                        if(failed) {
                            why="ImageUploadOrder";
                        }
                    }
                }
            }
            // The omit flags checked here may come from setRuntimeOmitFlags, from OmitItem, or
            // from an earlier build, since they are rebuilt only while null.
            if(!failed) {
                failed = (omitItemValues == null || omitItemValues.length != carouselItemNamesArr.length);
                if(failed) {
                    why="OmitItem";
                } else {
                    failed = (autoShowHelpOverlayFlagsArr == null || autoShowHelpOverlayFlagsArr.length != carouselItemNamesArr.length);
                    if(failed) {
                        why="AutoShowHelpOverlayFlags";
                    } else {
                        failed = (retakeEnabledFlagsArr == null || retakeEnabledFlagsArr.length != carouselItemNamesArr.length);
                        if (failed) {
                            why="RetakeEnabledFlags";
                        } else {
                            failed = (skippableFlagsArr == null || skippableFlagsArr.length != carouselItemNamesArr.length);
                            if (failed) {
                                why="SkippableFlags";
                            } else {
                                failed = (overlayHeadersArr == null || overlayHeadersArr.length != carouselItemNamesArr.length);
                                if (failed) {
                                    why="OverlayHeaders";
                                } else {
                                    failed = (overlayTitlesArr == null || overlayTitlesArr.length != carouselItemNamesArr.length);
                                    if (failed) {
                                        why="OverlayTitles";
                                    } else {
                                        failed = (overlayDescriptionsArr == null || overlayDescriptionsArr.length != carouselItemNamesArr.length);
                                        if (failed) {
                                            why="OverlayDescriptions";
                                        } else {
                                            // TypedArray length counts the entries of the
                                            // vehicle-specific array chosen above, so every
                                            // vehicle type needs n entries in each of its three
                                            // image arrays.
                                            failed = (carouselImages == null || carouselImages.length() != carouselItemNamesArr.length);
                                            if (failed) {
                                                why="CarouselImages";
                                            } else {
                                                failed = (overlayImages == null || overlayImages.length() != carouselItemNamesArr.length);
                                                if (failed) {
                                                    why="OverlayImages";
                                                } else {
                                                    failed = (camOverlayImages == null || camOverlayImages.length() != carouselItemNamesArr.length);
                                                    if (failed) {
                                                        why="CamOverlayImages";
                                                    } else {
                                                        // Every item needs an entry here even without extra
                                                        // help; an entry that is not a resource reference
                                                        // yields id 0 in the loop and no help drawables.
                                                        failed = (multiImageHelpArray == null || multiImageHelpArray.length() != carouselItemNamesArr.length);
                                                        if (failed) {
                                                            why="multi_image_help";
                                                        } else {
                                                            // Inverts itemOrder so position i can find its
                                                            // resource entry. Example: itemOrder {2,0,1} gives
                                                            // {1,2,0}, so item 0 takes resource entry 1. The
                                                            // length of itemOrder is not among the checks above;
                                                            // a shorter array or a value of n or more ends in an
                                                            // index exception here or in the loop.
                                                            itemOrderMap = createLookup(itemOrderIds);

                                                            for (int i = 0; i < carouselItemNamesArr.length; i++) {
                                                                CarouselItem c = new CarouselItem();

                                                                // The id is the display position, the same index
                                                                // used by the omit flags, the map key and
                                                                // reconfigureForStp.
                                                                c.setId(i);
                                                                c.setMetaName(metaNames[itemOrderMap[i]]);
                                                                c.setMetaAngle(metaAngles[itemOrderMap[i]]);
                                                                c.setMetaType(getImageType(metaTypes[itemOrderMap[i]]));
                                                                c.setImageName(carouselItemNamesArr[itemOrderMap[i]]);
                                                                // ab_help is the fallback when the entry is not a
                                                                // resource reference; both overlay images use the
                                                                // same fallback.
                                                                c.setThumbNailId(carouselImages.getResourceId(itemOrderMap[i], R.drawable.ab_help));
                                                                c.setAutoShowHelpOverlay("true".equalsIgnoreCase(autoShowHelpOverlayFlagsArr[itemOrderMap[i]]));
                                                                c.setUploadOrder(imageUploadOrderIds[itemOrderMap[i]]);
                                                                c.setRetakeEnabledFlag(retakeEnabledFlagsArr[itemOrderMap[i]]);
                                                                c.setSkippableFlag(skippableFlagsArr[itemOrderMap[i]]);

                                                                OverlayParameters overlayParameters = new OverlayParameters();

                                                                // Each entry references another typed array whose
                                                                // entries become this item's help drawables; 0
                                                                // leaves them unset.
                                                                int helpArrayId = multiImageHelpArray.getResourceId(itemOrderMap[i], 0);

                                                                // create an int array from the multiImageHelpArray
                                                                if (helpArrayId != 0) {
                                                                    TypedArray maiArray = context.getResources().obtainTypedArray(helpArrayId);

                                                                    overlayParameters.setMultiImageHelpDrawables(getIntArr(maiArray));

                                                                    if (maiArray != null) {
                                                                        maiArray.recycle();
                                                                    }
                                                                }
                                                                overlayParameters.setHeader(overlayHeadersArr[itemOrderMap[i]]);
                                                                overlayParameters.setTitle(overlayTitlesArr[itemOrderMap[i]]);
                                                                overlayParameters.setDescription(overlayDescriptionsArr[itemOrderMap[i]]);
                                                                overlayParameters.setImageId(overlayImages.getResourceId(itemOrderMap[i], R.drawable.ab_help));
                                                                overlayParameters.setCamOverlayImageId(camOverlayImages.getResourceId(itemOrderMap[i], R.drawable.ab_help));

                                                                c.setOverlayParameters(overlayParameters);
                                                                // Stored for every item, omitted or not, so an
                                                                // omitted item can still be found by id and
                                                                // restored.
                                                                carouselItemMap.put(c.getId(), c);

                                                                // Omit flags are kept by item id (display position).
                                                                if (!omitItemValues[i]) {
                                                                    // Added in position order, so the list keeps display
                                                                    // order with omitted items left out.
                                                                    carouselItems.add(c);
                                                                }
                                                            }// end for
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // failed can only be true here through the length chain; an empty name array has
            // already thrown above.
            if(failed) {
                throw new IllegalStateException("QEPhotoCaptureConfigurationFactory->"+why+" mis-configuration!");
            }

            // Set only after every item is built; an exception leaves the earlier value, so on a
            // first build configure tries again on its next call.
            configured = true;

        } finally {
            // Runs on success and failure alike; each maiArray is recycled separately inside the
            // loop.
            if (carouselImages != null) {
                carouselImages.recycle();
            }

            if (overlayImages != null) {
                overlayImages.recycle();
            }

            if (camOverlayImages != null) {
                camOverlayImages.recycle();
            }

            if (multiImageHelpArray != null) {
                multiImageHelpArray.recycle();
            }
        }
    }

    /**
     * Copies the resource ids of a typed array into an int array, 0 for entries that are not
     * references; null in gives null out.
     */
    private int[] getIntArr(TypedArray multiImageHelpArray) {
        if(multiImageHelpArray != null) {
            int rval[] = new int[multiImageHelpArray.length()];
            for(int id=0;id < multiImageHelpArray.length();id++) {
                rval[id] = multiImageHelpArray.getResourceId(id,0);
            }
            return rval;
        }
        return null;
    }

    /**
     * With resolveRefs true, getValue follows alias chains, so value.resourceId names the final
     * drawable rather than the alias.
     */
    public static Drawable resolveDrawableAlias(Context context, int drawableId) {
        TypedValue value = new TypedValue();
        context.getResources().getValue(drawableId, value, true);
        return context.getResources().getDrawable(value.resourceId);
    }

    /**
     * Same lazy load as the one-argument getInstance; because the field is static, the result is
     * shared by every instance.
     */
    public VEHICLE_TYPE getVehicleType()
    {
        if (vehicleType != null) {
            return vehicleType;
        } else {
            SharedPreferences sp = context.getSharedPreferences(VEHICLE_TYPE_STRING, Context.MODE_PRIVATE);
            String v = sp.getString(VEHICLE_TYPE_STRING, "");
            VEHICLE_TYPE t = null;
            for (VEHICLE_TYPE vt : VEHICLE_TYPE.values())
            {
                if (v.equals(vt.toString())) {
                    t = vt;
                }
            }
            vehicleType = t;
            return vehicleType;
        }
    }

    /**
     * v must not be null, since its toString is stored. commit writes synchronously before the
     * rebuild, and the static field changes the type for every instance, though only this one is
     * rebuilt here.
     */
    public void setVehicleType(VEHICLE_TYPE v) {
        vehicleType = v;
        SharedPreferences sp = context.getSharedPreferences(VEHICLE_TYPE_STRING, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = sp.edit();
        prefsEditor.putString(VEHICLE_TYPE_STRING, v.toString());
        prefsEditor.commit();
        reconfigure();
    }

    /**
     * Putting null removes the key under the SharedPreferences contract. The following reconfigure
     * then finds no type in memory or storage and takes the sedan branch, so clearing ends with
     * SEDAN set and stored again.
     */
    public void clearVehicleType()
    {
        vehicleType = null;
        SharedPreferences sp = context.getSharedPreferences(VEHICLE_TYPE_STRING, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = sp.edit();
        prefsEditor.putString(VEHICLE_TYPE_STRING, null);
        prefsEditor.commit();
        reconfigure();
    }

    /**
     * Only forgets the last-instance pointer; the keyed map keeps every instance, so the next
     * one-argument getInstance returns the cached "DEFAULT" instance.
     */
    public void clearInstance() {
        lastInstance = null;
    }

    /**
     * You can omit configured items here.
     */
    public void omitItem(int id) {
        // id is a display position; the flags must already exist, from a build or
        // setRuntimeOmitFlags, and an id already omitted changes nothing.
        boolean changed = omitItemValues[id] == false;
        omitItemValues[id] = true;
        boolean reconfigured=false;
        if(changed) {
            // Removing the item from the live list avoids a rebuild; a full reconfigure runs only
            // when the item was not found in that list.
            if(photoCaptureParameters.getCarouselItems() != null) {
                ListIterator<CarouselItem> it = photoCaptureParameters.getCarouselItems().listIterator();
                while(it.hasNext()) {
                    CarouselItem c = it.next();
                    if(c.getId() == id) {
                        it.remove();
                        reconfigured=true;
                        break;
                    }
                }
            }
            if(!reconfigured) {
                reconfigure();
            }
        }
    }

    /**
     * Reverses an omit
     */
    public void undoOmitItem(int id) {
        // A re-enabled item is not inserted into the list directly; the full rebuild puts it back
        // at its display position.
        boolean changed = omitItemValues[id] == true;
        omitItemValues[id] = false;
        if(changed) {
            reconfigure();
        }
    }

    /**
     * Reads by display position and needs the flags to exist, as omitItem does.
     */
    public boolean isOmitted(int id) {
        return omitItemValues[id];
    }

    /**
     * The data is ordered for the Collection configuration and so we need to know how to make it more meaningful for this class we create
     * a lookup.
     */
    private int[] createLookup(int[] data) {
        // data must be a permutation of 0 to its length minus 1: a duplicate leaves some slot at
        // 0, pointing that position at resource entry 0, and a value out of range throws.
        int rval[] = new int[data.length];
        for(int a=0;a<data.length;a++) {
            rval[data[a]] = a;
        }
        return rval;
    }

    /**
     * valueOf matches exact constant names, case included; any other text, null included, falls
     * back to ADDITIONAL because every Throwable is caught.
     */
    private static IMAGE_TYPE getImageType(String typeString) {
        try {
            return IMAGE_TYPE.valueOf(typeString);
        } catch(Throwable t) {
            return IMAGE_TYPE.ADDITIONAL;
        }
    }
}
