/*
 * The answer from the consent document endpoint. Jackson fills the private fields directly, since
 * there are no setters, and callers read them through the getters.
 */
package com.belremex.sdk.android.domain.consent;

import com.fasterxml.jackson.annotation.JsonAutoDetect;

/**
 * Answer of the consent document service; the document data is the Base64 text of the PDF.
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
public class ConsentDocumentResponse {
    private String consentDocumentVersion;
    private String consentDocumentLanguage;
    /**
     * Base64 text that the reader decodes into the document bytes; contentType describes what
     * those bytes are.
     */
    private String consentDocumentData;
    private String consentCategoryType;
    private String contentType;

    public String getConsentDocumentVersion() {
        return consentDocumentVersion;
    }

    public String getConsentDocumentLanguage() {
        return consentDocumentLanguage;
    }

    public String getConsentDocumentData() {
        return consentDocumentData;
    }

    public String getConsentCategoryType() {
        return consentCategoryType;
    }

    public String getContentType() {
        return contentType;
    }
}
