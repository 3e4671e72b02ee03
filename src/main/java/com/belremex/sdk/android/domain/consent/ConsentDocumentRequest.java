/*
 * The request body for the consent document endpoint, which
 * ConsentClientService.requestLatestLibrary posts. It is filled through setters, and Jackson
 * writes it out from the private fields, as the annotation allows, with no getters.
 */
package com.belremex.sdk.android.domain.consent;

import com.fasterxml.jackson.annotation.JsonAutoDetect;

/**
 * Request of the consent document service: which document (category, language) of which company,
 * and whether the document itself ("Y") or only its version ("N") is wanted.
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
public class ConsentDocumentRequest {
    /**
     * Each field name becomes a JSON key, so renaming any of these fields changes the request
     * sent.
     */
    private String applicationId;
    private String channelType;
    private String cccBrandedApp;
    private String companyCode;
    private String consentCategoryType;
    /**
     * Kept as a string, so the JSON carries the letter itself rather than a true or false value.
     */
    private String retrieveDocument;
    private String consentDocumentLanguage;

    public void setApplicationId(String applicationId) {
        this.applicationId = applicationId;
    }

    public void setChannelType(String channelType) {
        this.channelType = channelType;
    }

    public void setCccBrandedApp(String cccBrandedApp) {
        this.cccBrandedApp = cccBrandedApp;
    }

    public void setCompanyCode(String companyCode) {
        this.companyCode = companyCode;
    }

    public void setConsentCategoryType(String consentCategoryType) {
        this.consentCategoryType = consentCategoryType;
    }

    public void setRetrieveDocument(String retrieveDocument) {
        this.retrieveDocument = retrieveDocument;
    }

    public void setConsentDocumentLanguage(String consentDocumentLanguage) {
        this.consentDocumentLanguage = consentDocumentLanguage;
    }
}
