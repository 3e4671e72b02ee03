/*
 * Holds a consent document's version, language and raw bytes next to a UserConsentDocument built
 * from the same response, so that one Serializable object carries both the content to show and an
 * entry of the type QeConsentClientService.saveConsent takes. The response constructor fills every
 * field; the no-argument constructor leaves all of them null for the setters to fill.
 */
package com.belremex.qebase.consent;

import com.belremex.sdk.android.domain.consent.ConsentDocumentResponse;
import com.belremex.sdk.android.domain.consent.UserConsentDocument;

import java.io.Serializable;
import java.util.Arrays;

/**
 * A class to encapsulate the document response so that it can be passed as an intent extra and
 * additionally store the json request object that will be used in the API call to save consent.
 *
 */
public class QeUserConsentDocument implements Serializable {

  private String version;
  private String language;
  private byte[] documentData;
  private UserConsentDocument serverUserConsentDocument;

  public QeUserConsentDocument() {
  }

  /**
   * clientDocument must not be null, since it is read at once.
   */
  public QeUserConsentDocument(final ConsentDocumentResponse clientDocument) {
    this.version = clientDocument.getConsentDocumentVersion();
    this.language = clientDocument.getConsentDocumentLanguage();
    // String.getBytes() encodes with the platform default charset; a null document string leaves
    // documentData null rather than throwing.
    this.documentData = clientDocument.getConsentDocumentData() != null ? clientDocument.getConsentDocumentData().getBytes() : null;

    // The server-side document copies category type, version, language and content type, but never
    // the document data, so save requests stay small.
    this.serverUserConsentDocument = new UserConsentDocument();
    this.serverUserConsentDocument.setConsentCategoryType(clientDocument.getConsentCategoryType());
    this.serverUserConsentDocument.setConsentDocumentVersion(clientDocument.getConsentDocumentVersion());
    this.serverUserConsentDocument.setConsentDocumentLanguage(clientDocument.getConsentDocumentLanguage());
    this.serverUserConsentDocument.setContentType(clientDocument.getContentType());

  }

  public String getVersion() {
    return version;
  }

  public void setVersion(final String version) {
    this.version = version;
  }

  public String getLanguage() {
    return language;
  }

  public void setLanguage(final String language) {
    this.language = language;
  }

  public byte[] getDocumentData() {
    return documentData;
  }

  public void setDocumentData(final byte[] documentData) {
    this.documentData = documentData;
  }

  public UserConsentDocument getServerUserConsentDocument() {
    return serverUserConsentDocument;
  }

  public void setServerUserConsentDocument(final UserConsentDocument serverUserConsentDocument) {
    this.serverUserConsentDocument = serverUserConsentDocument;
  }

  @Override
  public String toString() {
    // Arrays.toString lists every byte, so a large document gives a very long string; a null array
    // prints as null.
    return "QeUserConsentDocument{" +
            "version='" + version + '\'' +
            ", language='" + language + '\'' +
            ", documentData=" + Arrays.toString(documentData) +
            ", serverUserConsentDocument=" + serverUserConsentDocument +
            '}';
  }
}
