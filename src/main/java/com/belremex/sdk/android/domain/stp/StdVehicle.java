/*
 * Read-only vehicle record with twenty-five private fields and a getter for each, but no setters
 * or constructor arguments, so values can only arrive through reflection-based binding.
 * Identification strings, int flag and chapter fields, two untyped Object fields and two lists sit
 * side by side. The getters return the fields directly, without copying.
 */
package com.belremex.sdk.android.domain.stp;

import java.util.List;

public class StdVehicle {
    private String standardVehicleId;
    /**
     * year, the three flag fields and cccChapterId are primitive ints, so an absent value reads as
     * 0, unlike the nullable Integers in StdVehicleDetails.
     */
    private int year;
    private String makeName;
    private int partMakeFlags;
    private String makeCode;
    private String modelName;
    private int partModelFlags;
    /**
     * Typed Object so that any JSON shape, such as a string, number or map, can bind here; callers
     * must check the runtime type before casting.
     */
    private Object modelNumber;
    private String modelCode;
    private String bodyStyleName;
    private String bodyStyleCode;
    private String engineName;
    private int partEngineFlags;
    private String engineCode;
    private String typeCode;
    /**
     * Both lists stay null when absent, unlike StdVehicleDetails, which starts them empty, so
     * iterate only after a null check.
     */
    private List<Object> optionPackageIds;
    private String regionCode;
    private Object regionValue;
    private String motorChapterId;
    private String motorSubId;
    private int cccChapterId;
    private String optionGroupCode;
    private List<FrameSheetListItem> frameSheetList;
    private String origin;
    private String description;

    public String getEngineCode() {
        return engineCode;
    }

    public int getYear() {
        return year;
    }

    public String getOrigin() {
        return origin;
    }

    public String getDescription() {
        return description;
    }

    public int getPartMakeFlags() {
        return partMakeFlags;
    }

    public String getRegionCode() {
        return regionCode;
    }

    public String getModelCode() {
        return modelCode;
    }

    public String getMotorSubId() {
        return motorSubId;
    }

    public String getMakeCode() {
        return makeCode;
    }

    public int getCccChapterId() {
        return cccChapterId;
    }

    public String getBodyStyleName() {
        return bodyStyleName;
    }

    public String getStandardVehicleId() {
        return standardVehicleId;
    }

    public int getPartModelFlags() {
        return partModelFlags;
    }

    public String getTypeCode() {
        return typeCode;
    }

    /**
     * Returns the internal list itself, so changes made by the caller alter this object.
     */
    public List<Object> getOptionPackageIds() {
        return optionPackageIds;
    }

    public List<FrameSheetListItem> getFrameSheetList() {
        return frameSheetList;
    }

    public String getModelName() {
        return modelName;
    }

    public String getOptionGroupCode() {
        return optionGroupCode;
    }

    public int getPartEngineFlags() {
        return partEngineFlags;
    }

    public Object getModelNumber() {
        return modelNumber;
    }

    public Object getRegionValue() {
        return regionValue;
    }

    public String getBodyStyleCode() {
        return bodyStyleCode;
    }

    public String getEngineName() {
        return engineName;
    }

    public String getMakeName() {
        return makeName;
    }

    public String getMotorChapterId() {
        return motorChapterId;
    }
}
