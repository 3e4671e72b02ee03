/*
 * The request body that ConsentClientService.saveConsent posts: the claim reference, the user's
 * last name, the list of documents consented to, and device details in ConsentAdditionalInfo. Like
 * the other consent requests it has only setters, and Jackson serializes the private fields
 * directly under their names.
 */
package com.belremex.sdk.android.domain.consent;

import com.fasterxml.jackson.annotation.JsonAutoDetect;

import java.util.List;

/**
 * Request of the save-consent service: the claim, the user's last name and the documents consented to.
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
public class SaveConsentRequest {
    private String applicationId;
    private String channelType;
    private String cccBrandedApp;
    private String companyCode;
    private String refType;
    private String custRefId;
    private String consentUserLastName;
    /**
     * A singular name for a list, so the JSON key is userConsentDocument and its value is an
     * array.
     */
    private List<UserConsentDocument> userConsentDocument;
    /**
     * Serialized as a nested JSON object under the consentAdditionalInfo key.
     */
    private ConsentAdditionalInfo consentAdditionalInfo;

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

    public void setRefType(String refType) {
        this.refType = refType;
    }

    public void setCustRefId(String custRefId) {
        this.custRefId = custRefId;
    }

    public void setConsentUserLastName(String consentUserLastName) {
        this.consentUserLastName = consentUserLastName;
    }

    public void setUserConsentDocument(List<UserConsentDocument> userConsentDocument) {
        this.userConsentDocument = userConsentDocument;
    }

    public void setConsentAdditionalInfo(ConsentAdditionalInfo consentAdditionalInfo) {
        this.consentAdditionalInfo = consentAdditionalInfo;
    }
}
