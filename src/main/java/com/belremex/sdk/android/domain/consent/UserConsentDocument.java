/*
 * Carries four strings describing one consented document for the save-consent request. It has only
 * setters, so the JsonAutoDetect field visibility lets Jackson read the private fields directly
 * when writing it out.
 */
package com.belremex.sdk.android.domain.consent;

import com.fasterxml.jackson.annotation.JsonAutoDetect;

import java.io.Serializable;

/**
 * One document the user consented to, as the save-consent service takes it.
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
public class UserConsentDocument implements Serializable {
    /**
     * Each field stays null until its setter runs.
     */
    private String consentCategoryType;
    private String consentDocumentVersion;
    private String consentDocumentLanguage;
    private String contentType;

    public void setConsentCategoryType(String consentCategoryType) {
        this.consentCategoryType = consentCategoryType;
    }

    public void setConsentDocumentVersion(String consentDocumentVersion) {
        this.consentDocumentVersion = consentDocumentVersion;
    }

    public void setConsentDocumentLanguage(String consentDocumentLanguage) {
        this.consentDocumentLanguage = consentDocumentLanguage;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }
}
