/*
 * Base type Jackson binds for each salvage assignment, ignoring JSON properties it does not map;
 * InspectionLocationAssignment inherits all thirteen fields and adds yard and owner data. The
 * numeric fields are boxed, so an omitted value reads as null rather than 0, while the dates stay
 * raw strings with no parsing or zone handling here.
 */
package com.belremex.sdk.android.domain.salvor;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import java.io.Serializable;

/**
 * A salvage-yard inspection assignment as the salvor service lists it.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SalvageAssignment implements Serializable {
    /**
     * Boxed, so an assignment without an id reads as null, not 0; OptionSubmitValueSalvor and
     * SubmitOptionResponse carry the same Long type.
     */
    private Long assignmentId;
    private String custClmRefId;
    private String companyCode;
    private String inscoNm;
    private String vin;
    /**
     * A Long, unlike the string identifiers: Jackson by default accepts a JSON number or numeric
     * string here, and a non-numeric value fails the whole binding.
     */
    private Long slvgVndrLotNum;
    /**
     * Kept as sent; ordering these strings is lexical, which matches time order only if the
     * service uses a sortable format.
     */
    private String sentDate;
    private String slvgAsignConfirmDt;
    private String lastModified;
    /**
     * Jackson by default maps the JSON text to a constant by exact name; a status other than
     * ASSIGNED or SUBMITTED fails binding, because ignoreUnknown covers unknown property names,
     * not unknown enum values.
     */
    private AssgnStatus assgnStatus;
    private Integer vehYear;
    private String vehMake;
    private String vehModel;

    public Long getAssignmentId() {
        return assignmentId;
    }

    public void setAssignmentId(Long assignmentId) {
        this.assignmentId = assignmentId;
    }

    public String getCustClmRefId() {
        return custClmRefId;
    }

    public void setCustClmRefId(String custClmRefId) {
        this.custClmRefId = custClmRefId;
    }

    public String getCompanyCode() {
        return companyCode;
    }

    public void setCompanyCode(String companyCode) {
        this.companyCode = companyCode;
    }

    public String getInscoNm() {
        return inscoNm;
    }

    public void setInscoNm(String inscoNm) {
        this.inscoNm = inscoNm;
    }

    public String getVin() {
        return vin;
    }

    public void setVin(String vin) {
        this.vin = vin;
    }

    public Long getSlvgVndrLotNum() {
        return slvgVndrLotNum;
    }

    public void setSlvgVndrLotNum(Long slvgVndrLotNum) {
        this.slvgVndrLotNum = slvgVndrLotNum;
    }

    public String getSentDate() {
        return sentDate;
    }

    public void setSentDate(String sentDate) {
        this.sentDate = sentDate;
    }

    public String getSlvgAsignConfirmDt() {
        return slvgAsignConfirmDt;
    }

    public void setSlvgAsignConfirmDt(String slvgAsignConfirmDt) {
        this.slvgAsignConfirmDt = slvgAsignConfirmDt;
    }

    public String getLastModified() {
        return lastModified;
    }

    public void setLastModified(String lastModified) {
        this.lastModified = lastModified;
    }

    public AssgnStatus getAssgnStatus() {
        return assgnStatus;
    }

    public void setAssgnStatus(AssgnStatus assgnStatus) {
        this.assgnStatus = assgnStatus;
    }

    public Integer getVehYear() {
        return vehYear;
    }

    public void setVehYear(Integer vehYear) {
        this.vehYear = vehYear;
    }

    public String getVehMake() {
        return vehMake;
    }

    public void setVehMake(String vehMake) {
        this.vehMake = vehMake;
    }

    public String getVehModel() {
        return vehModel;
    }

    public void setVehModel(String vehModel) {
        this.vehModel = vehModel;
    }

    /** Status of an assignment; SUBMITTED once its options are saved. */
    public enum AssgnStatus {
        /**
         * Ordinals follow declaration order, ASSIGNED 0 and SUBMITTED 1, so inserting a constant
         * before SUBMITTED shifts its ordinal().
         */
        ASSIGNED, SUBMITTED
    }

}
