package com.belremex.sdk.android.dto;

import java.util.ArrayList;
import java.util.List;

/**
 * Mutable, setter-based form of the same fields StdVehicle carries. Numeric fields here are boxed
 * Integer, so null marks a value that was never supplied, whereas StdVehicle reports 0 for the
 * same case. Nothing validates or normalizes any value; setters store exactly what they receive,
 * including null and empty strings.
 */
public class StdVehicleDetails {

    /**
     * Kept as a String; no parsing or format check happens here, so any text, empty or null, is
     * stored.
     */
    private String standardVehicleId;
    /**
     * Boxed so absence stays visible. Unboxing a null year, for example by assigning it to an int,
     * throws NullPointerException; check for null first.
     */
    private Integer year;
    private String makeName;
    private String makeCode;
    private String modelName;
    /**
     * modelNumber and regionValue are typed Object, so any value type is held; callers must test
     * the runtime type before casting, or a ClassCastException follows.
     */
    private Object modelNumber;
    private String modelCode;
    private String bodyStyleName;
    private String bodyStyleCode;
    private String engineName;
    private String engineCode;
    private String typeCode;
    private String regionCode;
    /**
     * The three flag fields are boxed; a null flag is not the same as 0 and unboxes with a
     * NullPointerException. No bits are interpreted in this class.
     */
    private Integer partMakeFlags;
    private Integer partModelFlags;
    private Integer partEngineFlags;
    private String optionGroupCode;
    private String motorChapterId;
    private String motorSubId;
    /**
     * Boxed Integer, whereas the motor chapter and sub IDs beside it are Strings; the two kinds of
     * chapter ID are not interchangeable without conversion.
     */
    private Integer cccChapterId;
    private Object regionValue;
    /**
     * Both lists start empty rather than null, and the no-args constructor keeps that, so a fresh
     * instance can be iterated without a null check. A setter can still replace either list with
     * null.
     */
    private List<Object> optionPackageIds = new ArrayList<>();
    /**
     * Element type is FrameSheetListDetails, not the FrameSheetListItem used by StdVehicle, so
     * copying between the two needs per-item conversion.
     */
    private List<FrameSheetListDetails> frameSheetList = new ArrayList<>();

    private String description;

    /**
     * Null until set and never checked against any list of allowed values.
     */
    private String origin;


    /**
     * No args constructor for use in serialization
     */
    public StdVehicleDetails() {
    }

    /**
     * Returns the value of field 'standardVehicleId'. The field 'standardVehicleId' has the following description: The Standard Vehicle ID used by the Assignment API
     *
     * @return Returns the value of field 'standardVehicleId'.
     */
    public String getStandardVehicleId() {
        return standardVehicleId;
    }

    /**
     * Sets the value of field 'standardVehicleId'. The field 'standardVehicleId' has the following description: The Standard Vehicle ID used by the Assignment API
     *
     * @param standardVehicleId the value of field 'standardVehicleId'.
     */
    public void setStandardVehicleId(String standardVehicleId) {
        // Stored without trimming or validation; a null or empty ID is accepted.
        this.standardVehicleId = standardVehicleId;
    }

    /**
     * Returns the value of field 'year'. The field 'year' has the following description: Model Year
     *
     * @return Returns the value of field 'year'.
     */
    public Integer getYear() {
        return year;
    }

    /**
     * Sets the value of field 'year'. The field 'year' has the following description: Model Year
     *
     * @param year the value of field 'year'.
     */
    public void setYear(Integer year) {
        // No range check: any Integer, including null, negative or far-future years, is stored as
        // given.
        this.year = year;
    }

    /**
     * Returns the value of field 'makeName'. The field 'makeName' has the following description: Name of the vehicle manufacturer
     *
     * @return Returns the value of field 'makeName'.
     */
    public String getMakeName() {
        return makeName;
    }

    /**
     * Sets the value of field 'makeName'. The field 'makeName' has the following description: Name of the vehicle manufacturer
     *
     * @param makeName the value of field 'makeName'.
     */
    public void setMakeName(String makeName) {
        // Name and code are set independently; nothing keeps makeName and makeCode consistent with
        // each other.
        this.makeName = makeName;
    }

    /**
     * Returns the value of field 'makeCode'. The field 'makeCode' has the following description: Code for the vehicle manufacturer
     *
     * @return Returns the value of field 'makeCode'.
     */
    public String getMakeCode() {
        return makeCode;
    }

    /**
     * Sets the value of field 'makeCode'. The field 'makeCode' has the following description: Code for the vehicle manufacturer
     *
     * @param makeCode the value of field 'makeCode'.
     */
    public void setMakeCode(String makeCode) {
        this.makeCode = makeCode;
    }

    /**
     * Returns the value of field 'modelName'. The field 'modelName' has the following description: Name of the vehicle model
     *
     * @return Returns the value of field 'modelName'.
     */
    public String getModelName() {
        return modelName;
    }

    /**
     * Sets the value of field 'modelName'. The field 'modelName' has the following description: Name of the vehicle model
     *
     * @param modelName the value of field 'modelName'.
     */
    public void setModelName(String modelName) {
        this.modelName = modelName;
    }

    /**
     * Returns the value of field 'modelNumber'. The field 'modelNumber' has the following description: Model Number - indicates if the model is an extended cab, double cab, etc.
     *
     * @return Returns the value of field 'modelNumber'.
     */
    public Object getModelNumber() {
        return modelNumber;
    }

    /**
     * Sets the value of field 'modelNumber'. The field 'modelNumber' has the following description: Model Number - indicates if the model is an extended cab, double cab, etc.
     *
     * @param modelNumber the value of field 'modelNumber'.
     */
    public void setModelNumber(Object modelNumber) {
        // The reference is kept as given, so a mutable object passed here can still change
        // afterwards.
        this.modelNumber = modelNumber;
    }

    /**
     * Returns the value of field 'modelCode'. The field 'modelCode' has the following description: Code for the vehicle model
     *
     * @return Returns the value of field 'modelCode'.
     */
    public String getModelCode() {
        return modelCode;
    }

    /**
     * Sets the value of field 'modelCode'. The field 'modelCode' has the following description: Code for the vehicle model
     *
     * @param modelCode the value of field 'modelCode'.
     */
    public void setModelCode(String modelCode) {
        // Nothing links modelCode to modelName, so set both when changing the model.
        this.modelCode = modelCode;
    }

    /**
     * Returns the value of field 'bodyStyleName'. The field 'bodyStyleName' has the following description: Name of the vehicle's body style
     *
     * @return Returns the value of field 'bodyStyleName'.
     */
    public String getBodyStyleName() {
        return bodyStyleName;
    }

    /**
     * Sets the value of field 'bodyStyleName'. The field 'bodyStyleName' has the following description: Name of the vehicle's body style
     *
     * @param bodyStyleName the value of field 'bodyStyleName'.
     */
    public void setBodyStyleName(String bodyStyleName) {
        this.bodyStyleName = bodyStyleName;
    }

    /**
     * Returns the value of field 'bodyStyleCode'. The field 'bodyStyleCode' has the following description: Code for the vehicle's body style
     *
     * @return Returns the value of field 'bodyStyleCode'.
     */
    public String getBodyStyleCode() {
        return bodyStyleCode;
    }

    /**
     * Sets the value of field 'bodyStyleCode'. The field 'bodyStyleCode' has the following description: Code for the vehicle's body style
     *
     * @param bodyStyleCode the value of field 'bodyStyleCode'.
     */
    public void setBodyStyleCode(String bodyStyleCode) {
        this.bodyStyleCode = bodyStyleCode;
    }

    /**
     * Returns the value of field 'engineName'. The field 'engineName' has the following description: Name of the engine
     *
     * @return Returns the value of field 'engineName'.
     */
    public String getEngineName() {
        return engineName;
    }

    /**
     * Sets the value of field 'engineName'. The field 'engineName' has the following description: Name of the engine
     *
     * @param engineName the value of field 'engineName'.
     */
    public void setEngineName(String engineName) {
        this.engineName = engineName;
    }

    /**
     * Returns the value of field 'engineCode'. The field 'engineCode' has the following description: Code for the engine
     *
     * @return Returns the value of field 'engineCode'.
     */
    public String getEngineCode() {
        return engineCode;
    }

    /**
     * Sets the value of field 'engineCode'. The field 'engineCode' has the following description: Code for the engine
     *
     * @param engineCode the value of field 'engineCode'.
     */
    public void setEngineCode(String engineCode) {
        // engineCode is likewise independent of engineName.
        this.engineCode = engineCode;
    }

    /**
     * Returns the value of field 'typeCode'. The field 'typeCode' has the following description: Type Code (i.e. left hand drive/right hand drive
     *
     * @return Returns the value of field 'typeCode'.
     */
    public String getTypeCode() {
        return typeCode;
    }

    /**
     * Sets the value of field 'typeCode'. The field 'typeCode' has the following description: Type Code (i.e. left hand drive/right hand drive
     *
     * @param typeCode the value of field 'typeCode'.
     */
    public void setTypeCode(String typeCode) {
        this.typeCode = typeCode;
    }

    /**
     * Returns the value of field 'regionCode'. The field 'regionCode' has the following description: Governs which chapter to access
     *
     * @return Returns the value of field 'regionCode'.
     */
    public String getRegionCode() {
        return regionCode;
    }

    /**
     * Sets the value of field 'regionCode'. The field 'regionCode' has the following description: Governs which chapter to access
     *
     * @param regionCode the value of field 'regionCode'.
     */
    public void setRegionCode(String regionCode) {
        // regionCode is a String and regionValue an untyped Object; setting one does not update
        // the other.
        this.regionCode = regionCode;
    }

    /**
     * Returns the value of field 'motorChapterId'. The field 'motorChapterId' has the following description: Used to retrieve standard vehicle information from motor chapter data
     *
     * @return Returns the value of field 'motorChapterId'.
     */
    public String getMotorChapterId() {
        return motorChapterId;
    }

    /**
     * Sets the value of field 'motorChapterId'. The field 'motorChapterId' has the following description: Used to retrieve standard vehicle information from motor chapter data
     *
     * @param motorChapterId the value of field 'motorChapterId'.
     */
    public void setMotorChapterId(String motorChapterId) {
        this.motorChapterId = motorChapterId;
    }

    /**
     * Returns the value of field 'motorSubId'. The field 'motorSubId' has the following description: Used to retrieve standard vehicle information from motor chapter data
     *
     * @return Returns the value of field 'motorSubId'.
     */
    public String getMotorSubId() {
        return motorSubId;
    }

    /**
     * Sets the value of field 'motorSubId'. The field 'motorSubId' has the following description: Used to retrieve standard vehicle information from motor chapter data
     *
     * @param motorSubId the value of field 'motorSubId'.
     */
    public void setMotorSubId(String motorSubId) {
        this.motorSubId = motorSubId;
    }

    /**
     * Returns the value of field 'description'.
     *
     * @return the value of field 'description'.
     */
    public String getDescription() {
        // Null until setDescription is called; the other string fields behave the same.
        return description;
    }

    /**
     * Sets the value of field 'description'. The field 'description' has
     * the following description: used to get the Description of the System
     *
     * @param description the value of field 'description'.
     */
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Returns the value of field 'partMakeFlags'. The field 'partMakeFlags' has the following description: Special flags to support Part Based and other modules
     *
     * @return Returns the value of field 'partMakeFlags'.
     */
    public Integer getPartMakeFlags() {
        // Returns null when never set, not 0.
        return partMakeFlags;
    }

    /**
     * Sets the value of field 'partMakeFlags'. The field 'partMakeFlags' has the following description: Special flags to support Part Based and other modules
     *
     * @param partMakeFlags the value of field 'partMakeFlags'.
     */
    public void setPartMakeFlags(Integer partMakeFlags) {
        this.partMakeFlags = partMakeFlags;
    }

    /**
     * Returns the value of field 'partModelFlags'. The field 'partModelFlags' has the following description: Special flags to support Part Based and other modules
     *
     * @return Returns the value of field 'partModelFlags'.
     */
    public Integer getPartModelFlags() {
        return partModelFlags;
    }

    /**
     * Sets the value of field 'partModelFlags'. The field 'partModelFlags' has the following description: Special flags to support Part Based and other modules
     *
     * @param partModelFlags the value of field 'partModelFlags'.
     */
    public void setPartModelFlags(Integer partModelFlags) {
        this.partModelFlags = partModelFlags;
    }

    /**
     * Returns the value of field 'partEngineFlags'. The field 'partEngineFlags' has the following description: Special flags to support Part Based and other modules
     *
     * @return Returns the value of field 'partEngineFlags'.
     */
    public Integer getPartEngineFlags() {
        return partEngineFlags;
    }

    /**
     * Sets the value of field 'partEngineFlags'. The field 'partEngineFlags' has the following description: Special flags to support Part Based and other modules
     *
     * @param partEngineFlags the value of field 'partEngineFlags'.
     */
    public void setPartEngineFlags(Integer partEngineFlags) {
        this.partEngineFlags = partEngineFlags;
    }

    /**
     * Returns the value of field 'optionGroupCode'. The field 'optionGroupCode' has the following description: Option Group Code
     *
     * @return Returns the value of field 'optionGroupCode'.
     */
    public String getOptionGroupCode() {
        return optionGroupCode;
    }

    /**
     * Sets the value of field 'optionGroupCode'. The field 'optionGroupCode' has the following description: Option Group Code
     *
     * @param optionGroupCode the value of field 'optionGroupCode'.
     */
    public void setOptionGroupCode(String optionGroupCode) {
        this.optionGroupCode = optionGroupCode;
    }

    /**
     * Returns the value of field 'cccChapterId'. The field 'cccChapterId' has the following description: Used to retrieve standard vehicle information from proprietary chapter data
     *
     * @return Returns the value of field 'cccChapterId'.
     */
    public Integer getCccChapterId() {
        // Null when never set; treat that separately from a chapter ID of 0.
        return cccChapterId;
    }

    /**
     * Sets the value of field 'cccChapterId'. The field 'cccChapterId' has the following description: Used to retrieve standard vehicle information from proprietary chapter data
     *
     * @param cccChapterId the value of field 'cccChapterId'.
     */
    public void setCccChapterId(Integer cccChapterId) {
        this.cccChapterId = cccChapterId;
    }

    /**
     * Returns the value of field 'regionValue'. The field 'regionValue' has the following description: Region is an optional parameter that may be used to help qualify the list of Standard Vehicles when getting and validating vehicles from the assignment API.
     *
     * @return Returns the value of field 'regionValue'.
     */
    public Object getRegionValue() {
        return regionValue;
    }

    /**
     * Sets the value of field 'regionValue'. The field 'regionValue' has the following description: Region is an optional parameter that may be used to help qualify the list of Standard Vehicles when getting and validating vehicles from the assignment API.
     *
     * @param regionValue the value of field 'regionValue'.
     */
    public void setRegionValue(Object regionValue) {
        // Same as modelNumber: stored by reference without a type check; null means the optional
        // region was not given.
        this.regionValue = regionValue;
    }

    /**
     * Returns the value of field 'optionPackageIds'. The field 'optionPackageIds' has the following description: option packages
     *
     * @return Returns the value of field 'optionPackageIds'.
     */
    public List<Object> getOptionPackageIds() {
        // Returns the live list, not a copy; adding to it changes this object's contents.
        return optionPackageIds;
    }

    /**
     * Sets the value of field 'optionPackageIds'. The field 'optionPackageIds' has the following description: option packages
     *
     * @param optionPackageIds the value of field 'optionPackageIds'.
     */
    public void setOptionPackageIds(List<Object> optionPackageIds) {
        // Keeps the caller's list reference. Passing null makes the getter return null, losing the
        // empty-list default.
        this.optionPackageIds = optionPackageIds;
    }

    /**
     * Returns the value of field 'frameSheetList'. The field 'frameSheetList' has the following description: Frame sheet Information
     *
     * @return Returns the value of field 'frameSheetList'.
     */
    public List<FrameSheetListDetails> getFrameSheetList() {
        // Live list as for option packages; empty by default, null if a setter passed null.
        return frameSheetList;
    }

    /**
     * Sets the value of field 'frameSheetList'. The field 'frameSheetList' has the following description: Frame sheet Information
     *
     * @param frameSheetList the value of field 'frameSheetList'.
     */
    public void setFrameSheetList(List<FrameSheetListDetails> frameSheetList) {
        // Same ownership rule: the passed list is shared, not copied.
        this.frameSheetList = frameSheetList;
    }

    public String getOrigin() {
        return origin;
    }

    public void setOrigin(String origin) {
        // origin follows the same rules as description: null until set, stored unvalidated.
        this.origin = origin;
    }

}
