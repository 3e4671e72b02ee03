/*
 * Carries the data of one standard vehicle as a mutable bean with a getter and setter per field.
 * The fields cover identifiers, model year, make, model, body style, engine, region and chapter
 * codes, three flag integers, option package ids, frame sheets and an origin string. It has no
 * logic of its own. Every field starts null and keeps whatever its setter is given, with no
 * validation or conversion.
 */
package com.belremex.sdk.android.domain;

import java.util.List;

public class StdVehicleV2 {

private String standardVehicleId;
/**
 * A wrapper type that stays null until set, so unboxing an unset year into an int throws
 * NullPointerException.
 */
private Integer year;
private String makeName;
private String makeCode;
private String modelName;
/**
 * Declared as Object, so callers must check the runtime type before using the value.
 */
private Object modelNumber;
private String modelCode;
private String bodyStyleName;
private String bodyStyleCode;
private String engineName;
private String engineCode;
private String typeCode;
private String regionCode;
private String motorChapterId;
private String motorSubId;
private String description;
/**
 * These three flag fields are Integer wrappers, so each may be null; check before unboxing or
 * doing bit tests.
 */
private Integer partMakeFlags;
private Integer partModelFlags;
private Integer partEngineFlags;
private String optionGroupCode;
/**
 * A numeric id, unlike motorChapterId, which is held as a String.
 */
private Integer cccChapterId;
/**
 * Also untyped Object, so callers must check its runtime type before use.
 */
private Object regionValue;
/**
 * Both lists start null rather than empty, so callers must check for null before iterating.
 */
private List<Object> optionPackageIds = null;
private List<FrameSheet> frameSheetList = null;
private String origin;

public String getStandardVehicleId() {
return standardVehicleId;
}

public void setStandardVehicleId(String standardVehicleId) {
this.standardVehicleId = standardVehicleId;
}

public Integer getYear() {
return year;
}

public void setYear(Integer year) {
this.year = year;
}

public String getMakeName() {
return makeName;
}

public void setMakeName(String makeName) {
this.makeName = makeName;
}

public String getMakeCode() {
return makeCode;
}

public void setMakeCode(String makeCode) {
this.makeCode = makeCode;
}

public String getModelName() {
return modelName;
}

public void setModelName(String modelName) {
this.modelName = modelName;
}

public Object getModelNumber() {
return modelNumber;
}

public void setModelNumber(Object modelNumber) {
this.modelNumber = modelNumber;
}

public String getModelCode() {
return modelCode;
}

public void setModelCode(String modelCode) {
this.modelCode = modelCode;
}

public String getBodyStyleName() {
return bodyStyleName;
}

public void setBodyStyleName(String bodyStyleName) {
this.bodyStyleName = bodyStyleName;
}

public String getBodyStyleCode() {
return bodyStyleCode;
}

public void setBodyStyleCode(String bodyStyleCode) {
this.bodyStyleCode = bodyStyleCode;
}

public String getEngineName() {
return engineName;
}

public void setEngineName(String engineName) {
this.engineName = engineName;
}

public String getEngineCode() {
return engineCode;
}

public void setEngineCode(String engineCode) {
this.engineCode = engineCode;
}

public String getTypeCode() {
return typeCode;
}

public void setTypeCode(String typeCode) {
this.typeCode = typeCode;
}

public String getRegionCode() {
return regionCode;
}

public void setRegionCode(String regionCode) {
this.regionCode = regionCode;
}

public String getMotorChapterId() {
return motorChapterId;
}

public void setMotorChapterId(String motorChapterId) {
this.motorChapterId = motorChapterId;
}

public String getMotorSubId() {
return motorSubId;
}

public void setMotorSubId(String motorSubId) {
this.motorSubId = motorSubId;
}

public String getDescription() {
return description;
}

public void setDescription(String description) {
this.description = description;
}

public Integer getPartMakeFlags() {
return partMakeFlags;
}

public void setPartMakeFlags(Integer partMakeFlags) {
this.partMakeFlags = partMakeFlags;
}

public Integer getPartModelFlags() {
return partModelFlags;
}

public void setPartModelFlags(Integer partModelFlags) {
this.partModelFlags = partModelFlags;
}

public Integer getPartEngineFlags() {
return partEngineFlags;
}

public void setPartEngineFlags(Integer partEngineFlags) {
this.partEngineFlags = partEngineFlags;
}

public String getOptionGroupCode() {
return optionGroupCode;
}

public void setOptionGroupCode(String optionGroupCode) {
this.optionGroupCode = optionGroupCode;
}

public Integer getCccChapterId() {
return cccChapterId;
}

public void setCccChapterId(Integer cccChapterId) {
this.cccChapterId = cccChapterId;
}

public Object getRegionValue() {
return regionValue;
}

public void setRegionValue(Object regionValue) {
this.regionValue = regionValue;
}

public List<Object> getOptionPackageIds() {
return optionPackageIds;
}

public void setOptionPackageIds(List<Object> optionPackageIds) {
this.optionPackageIds = optionPackageIds;
}

/**
 * Returns the stored list itself, so changes made through it are seen by this object.
 */
public List<FrameSheet> getFrameSheetList() {
return frameSheetList;
}

/**
 * Keeps the caller's list without copying; later changes by the caller show up here.
 */
public void setFrameSheetList(List<FrameSheet> frameSheetList) {
this.frameSheetList = frameSheetList;
}

public String getOrigin() {
return origin;
}

public void setOrigin(String origin) {
this.origin = origin;
}

}
