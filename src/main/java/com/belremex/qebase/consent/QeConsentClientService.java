package com.belremex.qebase.consent;

import android.os.Build;

import com.belremex.qebase.R;
import com.belremex.qebase.appconfig.ConfigLookup;
import com.belremex.qebase.helper.Utility;
import com.belremex.sdk.android.consent.ConsentClientService;
import com.belremex.sdk.android.domain.consent.ConsentAdditionalInfo;
import com.belremex.sdk.android.domain.consent.ConsentDocumentRequest;
import com.belremex.sdk.android.domain.consent.ConsentDocumentResponse;
import com.belremex.sdk.android.domain.consent.SaveConsentRequest;
import com.belremex.sdk.android.domain.consent.UserConsentDocument;
import com.belremex.sdk.android.rest.RESTErrorResponse;
import com.belremex.sdk.android.services.callback.BaseCCCAPIRequestCallback;
import com.belremex.sdk.android.services.rest.context.ENV;
import com.fasterxml.jackson.core.type.TypeReference;

import java.util.List;

/**
 * Public api for working with consent documents
 *
 */
public class QeConsentClientService extends ConsentClientService implements ConsentService {

  private static final String TAG = "QeConsentClientService";

  public QeConsentClientService(ENV environment) {
    super(environment);
  }

  /**
   * Gets the latest terms of use (TOU) document version. This calls the consent document services using the
   * REST API.
   *
   * The callback will return the version and should not have the document data.
   *
   * @param language
   * @param callback provides version on success
   */
  @Override
  public void getLatestTouDocumentVersion(String language, QeConsentDocumentVersionCallback callback) {

    // A null callback throws IllegalArgumentException synchronously instead of being reported
    // through a callback.
    verifyNonNullArgument(callback, "callback");

    final ConsentDocumentRequest request = createBaseRequest();
    request.setConsentCategoryType("TOU");
    // "N" asks the service for the version only, with no document body.
    request.setRetrieveDocument("N");
    // Language is passed through unchecked and may be null.
    request.setConsentDocumentLanguage(language);

    getLatestDocumentVersion(request, callback);
  }

  /**
   * Gets the latest terms of use (TOU) document. This calls the consent document services using the REST
   * API.
   *
   * The callback will return the document data and version.
   *
   * @param language
   * @param callback provides data and version on success
   */
  @Override
  public void getLatestTouDocument(String language, QeConsentDocumentDownloadCallback callback) {

    verifyNonNullArgument(callback, "callback");

    final ConsentDocumentRequest request = createBaseRequest();
    request.setConsentCategoryType("TOU");
    // "Y" asks for the document body along with the version.
    request.setRetrieveDocument("Y");
    request.setConsentDocumentLanguage(language);

    getLatestDocument(request, callback);
  }

  /**
   * Gets the latest privacy policy (PP) document version. This calls the consent document services using the
   * REST API.
   *
   * The callback will return the version and should not have the document data.
   *
   * @param language
   * @param callback provides version on success
   */
  @Override
  public void getLatestPpDocumentVersion(String language,
      QeConsentDocumentVersionCallback callback) {

    verifyNonNullArgument(callback, "callback");

    final ConsentDocumentRequest request = createBaseRequest();
    request.setConsentCategoryType("PP");
    request.setRetrieveDocument("N");
    request.setConsentDocumentLanguage(language);

    getLatestDocumentVersion(request, callback);
  }

  /**
   * Gets the latest privacy policy (PP) document. This calls the consent document services using the REST
   * API.
   *
   * The callback will return the document data and version.
   *
   * @param language
   * @param callback provides data and version on success
   */
  @Override
  public void getLatestPpDocument(String language, QeConsentDocumentDownloadCallback callback) {

    verifyNonNullArgument(callback, "callback");

    final ConsentDocumentRequest request = createBaseRequest();
    request.setConsentCategoryType("PP");
    request.setRetrieveDocument("Y");
    request.setConsentDocumentLanguage(language);

    getLatestDocument(request, callback);
  }

  /**
   * Helper method
   */
  private void getLatestDocumentVersion(ConsentDocumentRequest request, final QeConsentDocumentVersionCallback callback) {

    // Exceptions thrown while issuing the request are reported through onFailure with status -1,
    // wrapped in ConsentException.
    try {

      requestLatestLibrary(request, new BaseCCCAPIRequestCallback<ConsentDocumentResponse>() {
        @Override
        public TypeReference<ConsentDocumentResponse> getSuccessTypeReference() {
          return new TypeReference<ConsentDocumentResponse>() {};
        }

        @Override
        public void onSuccess(final ConsentDocumentResponse result) {
          callback.onSuccess(result);
        }

        @Override
        public void onFailure(final RESTErrorResponse result, final int statusCode, final Throwable t) {
          log.d(TAG, "onFailure() called with: result = [" + result + "], statusCode = [" + statusCode + "], t = [" + t + "]");
          callback.onFailure(result, statusCode, t);
        }

      });
    }
    catch (Exception e) {
      log.e(TAG, "getLatestTouDocumentVersion: ", e);
      callback.onFailure(null, -1, new ConsentException(e));
    }

  }

  /**
   * Helper method
   */
  private void getLatestDocument(ConsentDocumentRequest request, final QeConsentDocumentDownloadCallback callback) {

    try {
      requestLatestLibrary(request, new BaseCCCAPIRequestCallback<ConsentDocumentResponse>() {

        @Override
        public TypeReference<ConsentDocumentResponse> getSuccessTypeReference() {
          return new TypeReference<ConsentDocumentResponse>() {};
        }

        @Override
        public void onSuccess(final ConsentDocumentResponse result) {
          log.d(TAG, "onSuccess() called with: result = [" + result + "]");
          // With retrieveDocument "Y" the data is expected to be present. getBytes uses the
          // platform default charset, which is UTF-8 on Android.
          callback.onSuccess(result.getConsentDocumentData().getBytes(), result.getConsentDocumentVersion());
        }

        @Override
        public void onFailure(final RESTErrorResponse result, final int statusCode, final Throwable t) {
          log.d(TAG, "onFailure() called with: result = [" + result + "], statusCode = [" + statusCode + "], t = [" + t + "]");
          callback.onFailure(result, statusCode, t);
        }

      });
    }
    catch (Exception e) {
      log.e(TAG, "getLatestTouDocument: ", e);
      callback.onFailure(null, -1, new ConsentException(e));
    }

  }

  @Override
  public void saveConsent(final String custRefId, final String lastName, final String companyCode,
      final List<UserConsentDocument> documents, final QeSaveConsentCallback callback) {

    // Only custRefId and lastName must be non-empty. companyCode and callback may be null.
    if (missingParameter(custRefId, lastName)) {
      throw new IllegalArgumentException("cannot have any null or empty parameters");
    }

    // An empty document list is rejected before any request is built.
    if (documents == null || documents.size() < 1) {
      throw new IllegalArgumentException("At least one document is required in order to save.");
    }

    final SaveConsentRequest request = createBaseSaveRequest();
    request.setRefType("CLAIM");
    request.setChannelType("MNA");
    request.setApplicationId("EXPCL");
    request.setCustRefId(custRefId);
    request.setConsentUserLastName(lastName);
    request.setUserConsentDocument(documents);

    // A caller-supplied companyCode replaces the one chosen by createBaseSaveRequest. Null keeps
    // that one.
    if (companyCode != null) {
      request.setCompanyCode(companyCode);
    }

    final ConsentAdditionalInfo info = new ConsentAdditionalInfo();

    info.setClientVersion(context.getString(R.string.sdk_version));
    info.setDevicecMake(Build.PRODUCT);
    info.setDeviceManufacturer(Build.MANUFACTURER);
    info.setDeviceModel(Build.MODEL);
    info.setPlatformName(context.getString(R.string.sdk_platform));
    // API level as text, so 33 becomes "33".
    info.setPlatformVersion(Integer.toString(Build.VERSION.SDK_INT));

    request.setConsentAdditionalInfo(info);

    try {
      // Every callback use is null-checked because the callback is optional here.
      super.saveConsent(request, new BaseCCCAPIRequestCallback<Void>() {

        @Override
        public TypeReference<Void> getSuccessTypeReference() {
          return new TypeReference<Void>() {};
        }

        @Override
        public void onSuccess(final Void result) {
          log.d(TAG, "onSuccess() called with: result = [" + result + "]");
          if (callback != null) {
            callback.onSuccess();
          }
        }

        @Override
        public void onFailure(final RESTErrorResponse result, final int statusCode, final Throwable t) {
          log.d(TAG, "onFailure() called with: result = [" + result + "], statusCode = [" + statusCode + "], t = [" + t + "]");
          if (callback != null) {
            callback.onFailure(result, statusCode, t);
          }
        }
      });
    }
    catch (Exception e) {
      log.e(TAG, "saveConsent: ", e);
      if (callback != null) {
        // The raw exception is passed on here, unlike the document lookups, which wrap it in
        // ConsentException.
        callback.onFailure(null, -1, e);
      }
    }
  }



  /**
   * Throws an exception if the argument passed was null
   *
   * @param value
   * @param displayName
   */
  private void verifyNonNullArgument(Object value, String displayName) {
    if (value == null) {
      throw new IllegalArgumentException(String.format("%s cannot be null", displayName));
    }
  }

  /**
   * Helper method to create base lib request
   *
   * @return
   */
  private ConsentDocumentRequest createBaseRequest() {

    final ConsentDocumentRequest request = new ConsentDocumentRequest();
    request.setApplicationId("EXPCL");
    request.setChannelType("MNA");

    // Company code precedence: the branded app uses "CCCG", then the subsidiary resource, then a
    // saved deep-link code, then the environment's insurance company code. The subsidiary lookup
    // runs twice, once to test and once to set.
    if (ConfigLookup.isCccBrandForConsent(context)) {
      request.setCccBrandedApp("Y");
      request.setCompanyCode("CCCG");
    } else {

      if (ConfigLookup.getSubsidiaryCompanyCode(context) != null) {
        request.setCompanyCode(ConfigLookup.getSubsidiaryCompanyCode(context));
      } else {

        String dlpCode = Utility.getSavedDeepLinkCompanyCode(context);

        if ( dlpCode != null && dlpCode.isEmpty() == false ) {
          request.setCompanyCode(dlpCode);
        } else {
          request.setCompanyCode(this.env.getINSURANCE_COMPANY_CODE());
        }
      }

    }

    return request;

  }

  /**
   * Helper method to create base lib request
   *
   * @return
   */
  private SaveConsentRequest createBaseSaveRequest() {

    final SaveConsentRequest request = new SaveConsentRequest();
    request.setApplicationId("EXPCL");
    request.setChannelType("MNA");

    // A branded save sets no company code here, so saveConsent's companyCode argument is its only
    // source.
    if (ConfigLookup.isCccBrandForConsent(context)) {
      request.setCccBrandedApp("Y");
    } else {

      if (ConfigLookup.getSubsidiaryCompanyCode(context) != null) {
        request.setCompanyCode(ConfigLookup.getSubsidiaryCompanyCode(context));
      } else {

        String dlpCode = Utility.getSavedDeepLinkCompanyCode(context);

        if ( dlpCode != null && dlpCode.isEmpty() == false ) {
          request.setCompanyCode(dlpCode);
        } else {
          request.setCompanyCode(this.env.getINSURANCE_COMPANY_CODE());
        }
      }
    }

    request.setRefType("CLAIM");

    return request;

  }

  /**
   * Returns true if any of the given values is null or empty
   *
   * @param variables
   * @return
   */
  private boolean missingParameter(final String... variables) {
    // With no arguments the loop never runs and the method returns false.
    for (final String variable : variables) {
      if (variable == null || "".equals(variable)) {
        return true;
      }
    }
    return false;
  }

}
