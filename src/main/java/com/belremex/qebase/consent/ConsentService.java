package com.belremex.qebase.consent;

import com.belremex.sdk.android.domain.consent.UserConsentDocument;

import java.util.List;

/**
 * Consent documents: the latest terms of use (TOU) and privacy policy (PP), their versions, and
 * saving the user's consent to them.
 */
public interface ConsentService {

    void getLatestTouDocumentVersion(String language, QeConsentDocumentVersionCallback callback);

    void getLatestTouDocument(String language, QeConsentDocumentDownloadCallback callback);

    void getLatestPpDocumentVersion(String language, QeConsentDocumentVersionCallback callback);

    void getLatestPpDocument(String language, QeConsentDocumentDownloadCallback callback);

    void saveConsent(String custRefId, String lastName, String companyCode, List<UserConsentDocument> documents, QeSaveConsentCallback callback);
}
