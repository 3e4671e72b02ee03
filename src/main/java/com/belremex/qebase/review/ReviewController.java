/*
 * Submits a captured claim in steps and reports progress (0 to 100) and the outcome through
 * ReviewSubmissionCallback. reviewSubmit refreshes the session if needed, then doSubmit saves
 * claim details (skipped in retake mode), uploads unuploaded photos, then pending videos, and,
 * when qv is enabled outside retake mode, polls a status service. The static percentage fields
 * split the progress bar among photos, videos and polling. retakeMode, totalPendingImageUploads
 * and capturedPhotoService are set by earlier steps and read by later ones. Polling runs on its
 * own HandlerThread and stops early when the owning activity is destroyed.
 */
package com.belremex.qebase.review;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.belremex.developer.servicesclaimcontact.ClaimContactService;
import com.belremex.qebase.R;
import com.belremex.qebase.appconfig.AppState;
import com.belremex.qebase.appconfig.ConfigLookup;
import com.belremex.qebase.data.ConfirmedVehicleAddress;
import com.belremex.qebase.helper.RestErrorUtils;
import com.belremex.qebase.helper.Utility;
import com.belremex.qebase.userhistory.QeDataUtil;
import com.belremex.sdk.android.auth.CCCAPIAuthClientService;
import com.belremex.sdk.android.common.callback.OnComplete;
import com.belremex.sdk.android.common.callback.OnSuccess;
import com.belremex.sdk.android.common.config.SDKConfigurator;
import com.belremex.sdk.android.common.legacy.CapturedPhotoInfo;
import com.belremex.sdk.android.common.logging.SDKLogger;
import com.belremex.sdk.android.common.logging.SDKLoggerFactory;
import com.belremex.sdk.android.common.util.AnalyticsUtility;
import com.belremex.sdk.android.domain.ImageCollection;
import com.belremex.sdk.android.domain.ImageMetadata;
import com.belremex.sdk.android.domain.VideoItem;
import com.belremex.sdk.android.domain.claiminfo.VehicleAddress;
import com.belremex.sdk.android.domain.status.StatusResponse;
import com.belremex.sdk.android.photocapturelocalstorage.QELocalStorageCapturedPhotoService;
import com.belremex.sdk.android.rest.RESTErrorResponse;
import com.belremex.sdk.android.services.callback.BaseCCCAPIRequestCallback;
import com.belremex.sdk.android.services.data.DataService;
import com.belremex.sdk.android.services.legacy.CapturedPhotoService;
import com.belremex.sdk.android.services.rest.context.ENVFactory;
import com.belremex.sdk.android.services.rest.request.SaveClaimDetailsRequest;
import com.belremex.sdk.android.services.rest.request.VehicleLocationAddress;
import com.belremex.sdk.android.services.rest.response.GenericCCCApiResponse;
import com.belremex.sdk.android.uiquickvaluation.util.QvDataUtil;
import com.belremex.sdk.android.upload.StatusClientService;
import com.fasterxml.jackson.core.type.TypeReference;

import java.util.List;

public class ReviewController {

  private static final String TAG = "ReviewController";
  /**
   * Static, so the polling callbacks of every instance serialize on the same monitor.
   */
  private static final Object lock = new Object();
  /**
   * Together with POLL_INTERVAL_MILLIS this bounds polling to at most 15 requests, one after each
   * 2000 ms sleep, so about 30 seconds of waiting.
   */
  private static int NUM_POLL_REQUESTS = 15;
  private static int POLL_INTERVAL_MILLIS = 2000;
  /**
   * MEDIA is the progress reached once photos and videos are done; by default VIDEO (70) plus
   * IMAGE (30) make up MEDIA (100). The constructor lowers them when qv is enabled.
   */
  protected static int MEDIA_PERCENTAGE_VALUE = 100;
  protected static int VIDEO_PERCENTAGE_VALUE = 70;
  protected static int IMAGE_PERCENTAGE_VALUE = 30;

  protected Context context;
  protected DataService dataService;
  protected CapturedPhotoService capturedPhotoService;

  /**
   * Denominator of the photo progress formula; it is set in doSubmit before photoUpload runs.
   */
  protected int totalPendingImageUploads;
  protected boolean retakeMode;
  private SDKLogger log = SDKLoggerFactory.getLogger();
  private HandlerThread qvPollingHandlerThread;
  private StatusClientService statusClientService;
  private int displayPercentage;
  /**
   * Volatile because it is written by the lifecycle callback on the main thread and read by the
   * polling thread.
   */
  private volatile boolean pollingCancelled;

  /**
   * Throws RuntimeException when the DataService cannot be obtained, so a constructed controller
   * always has one.
   */
  public ReviewController(Context context) {
    this.context = context;
    try {
      dataService = DataService.getInstance(context);
    } catch (Exception e) {
      log.e(TAG, "ReviewController: ", e);
      throw new RuntimeException("Unable to get dataservice");
    }
    // With qv the media steps share 70 (49 video + 21 image), leaving 30 for status polling. The
    // fields are static, so the new values apply to every instance created afterwards.
    if (ConfigLookup.qvEnabled(context)) {
      MEDIA_PERCENTAGE_VALUE = 70;
      VIDEO_PERCENTAGE_VALUE = 49;
      IMAGE_PERCENTAGE_VALUE = 21;
    }
  }

  /**
   * Entry point. When not authenticated the session is refreshed first, and a failed refresh
   * reports a failure without submitting anything.
   */
  public void reviewSubmit(final boolean retakeMode, final ReviewSubmissionCallback callback) {

    new CCCAPIAuthClientService(ENVFactory.getInstance(context).getSHARED_ENV());
    if (!CCCAPIAuthClientService.isAuthenticated()) {
      RestErrorUtils.refreshSession(context, new OnSuccess() {
        @Override
        public void success(boolean value) {
          if (value) {
            doSubmit(retakeMode, callback);
          } else {
            callback.onFailure(
                context.getResources().getString(R.string.unable_to_complete_request));
          }
        }
      });
    } else {
      doSubmit(retakeMode, callback);
    }
  }

  /**
   * retakeMode is stored on the instance because the video success callback reads it later to
   * decide whether to poll.
   */
  private void doSubmit(boolean retakeMode, final ReviewSubmissionCallback callback) {
    this.retakeMode = retakeMode;
    // Runs after claim details are saved, or straight away in retake mode. It needs the estimate's
    // image collection with a non-null image list. It then sends photos first (which chain into
    // videos), goes straight to videos with no timestamp when no photos are pending, or completes
    // at once when nothing is pending.
    OnComplete onComplete = new OnComplete() {
      @Override
      public void complete() {
        log.d(TAG, "complete() called");
        if (dataService.imageCollectionExists(
            dataService.getForType("quick.estimate.image.collection", String.class))) {
          if (dataService.getImageCollection(
              dataService.getForType("quick.estimate.image.collection", String.class))
              .getImages() != null) {
            totalPendingImageUploads = getTotalNumberPhotoUploads();
            if (totalPendingImageUploads > 0) {
              photoUpload(callback);
            } else {
              if (Utility.isAnyPendingVideoUpload(dataService)) {
                videoUpload(callback, null);
              } else {
                callback.onSubmitComplete();
              }
            }
          } else {
            callback.onFailure("Unable to upload images.");
          }
        } else {
          callback.onFailure("Unable to upload images.");
        }
      }
    };

    if (!this.retakeMode) {
      saveClaimDetailsSubmit(callback, onComplete);
    } else {
      onComplete.complete();
    }
  }

  /**
   * Builds the request, sends it, and calls onComplete only on success. If the session has expired
   * it refreshes and calls itself again, building a fresh request. Any other failure reports the
   * server's first error detail.
   */
  protected void saveClaimDetailsSubmit(final ReviewSubmissionCallback callback,
      final OnComplete onComplete) {
    log.d(TAG, "saveClaimDetailsSubmit() called with: callback = [" + callback + "], onComplete = ["
        + onComplete + "]");
    final ClaimContactService claimContactService = new ClaimContactService(
        ENVFactory.getInstance(context).getSHARED_ENV());
    try {
      SaveClaimDetailsRequest request = new SaveClaimDetailsRequest();
      populateSaveClaimDetailsRequest(request);
      log.i(TAG, "submit: saveclaimdetailsrequest : " + request);
      claimContactService.saveClaimDetails(request,
          new BaseCCCAPIRequestCallback<GenericCCCApiResponse>() {

            @Override
            public TypeReference<GenericCCCApiResponse> getSuccessTypeReference() {
              return new TypeReference<GenericCCCApiResponse>() {
              };
            }

            @Override
            public void onSuccess(final GenericCCCApiResponse result) {
              log.d(TAG, "saveClaimDetails onSuccess() called with: result = [" + result + "]");
              onComplete.complete();
            }

            @Override
            public void onFailure(final RESTErrorResponse result, int statusCode, Throwable t) {
              log.e(TAG,
                  "saveClaimDetails onFailure() called with: result = [" + result + "], statusCode = ["
                      + statusCode + "], t = [" + t + "]");
              log.e(TAG, "onFailure: point of impact submit failed.", t);
              if (RestErrorUtils.isSessionExpired(result)) {
                RestErrorUtils.refreshSession(context, new OnSuccess() {
                  @Override
                  public void success(boolean value) {
                    if (value) {
                      saveClaimDetailsSubmit(callback, onComplete);
                    } else {
                      callback.onFailure(result.getFirstError().getDetail());
                    }
                  }
                });
              } else {
                callback.onFailure(result.getFirstError().getDetail());
              }
            }
          });
    } catch (final Exception ex) {
      log.e(TAG, ex.getMessage());
      callback.onFailure(
          context.getResources().getString(R.string.unable_to_complete_request_message));
    }

  }

  /**
   * Counts images not yet marked uploaded in the estimate's collection plus every existing qv
   * collection. Example: the main collection has 5 images with 2 uploaded, giving 3, and one qv
   * collection has 4 unuploaded images, giving 7 in total.
   */
  protected int getTotalNumberPhotoUploads() {
    ImageCollection imageCollection = dataService.getImageCollection(
        dataService.getForType("quick.estimate.image.collection", String.class));

    int totalUploads = pendingUploads(imageCollection);
    // The quick-valuation sections' photos are sent with the claim's.
    for (String key : QvDataUtil.COLLECTION_KEYS) {
      if (dataService.imageCollectionExists(key)) {
        totalUploads += pendingUploads(dataService.getImageCollection(key));
      }
    }
    return totalUploads;
  }

  /**
   * A collection whose image list is null counts as 0 pending.
   */
  private static int pendingUploads(ImageCollection imageCollection) {
    int totalUploads = 0;
    List<ImageMetadata> images = imageCollection.getImages();
    if (images != null) {
      for (final ImageMetadata imageMetadata : imageCollection.getImages()) {
        if (!imageMetadata.isUploaded()) {
          totalUploads++;
        }
      }
    }
    return totalUploads;
  }

  /**
   * Populates VIN scan, POI, vehicle address, trim and secondary POI data to SaveClaimDetailsRequest.
   */
  private void populateSaveClaimDetailsRequest(final SaveClaimDetailsRequest saveClaimDetailsRequest) {
    // Stored as "Y" or "N"; the preference defaults to false, so "N" is sent when nothing was
    // recorded.
    saveClaimDetailsRequest
        .setVinscanSuccess(Utility.getPreferenceKeyBoolean(context, "is_vin_scanned_success", false) ? "Y" : "N");

    // A saved POI of 0 is treated as absent and left out of the request.
    if (ConfigLookup.poiEnabled(context) && getSavedPoi() != 0) {
      saveClaimDetailsRequest.setCapturedPOI(getSavedPoi());
    }
    if (ConfigLookup.vehicleLocationAddressEnabled(context)) {
      final VehicleAddress claimAddress = SDKConfigurator.getClaimInfoResponse().getClaimInfo().getVehicleAddress();
      ConfirmedVehicleAddress savedConfirmedAddress = getVehicleAddress();
      // The address is sent only when it differs from the claim's.
      if (savedConfirmedAddress != null && !checkAddressEqual(claimAddress, savedConfirmedAddress)) {
        VehicleLocationAddress vehicleLocationAddress = new VehicleLocationAddress();
        vehicleLocationAddress.setCreatedBy(AppState.LAST_NAME);
        vehicleLocationAddress.setModifiedBy(AppState.LAST_NAME);
        vehicleLocationAddress.setAddressLine1(savedConfirmedAddress.getAddressLine());
        vehicleLocationAddress.setAddressType("D");
        vehicleLocationAddress.setCityName(savedConfirmedAddress.getCity());
        vehicleLocationAddress.setStateCode(savedConfirmedAddress.getState());
        vehicleLocationAddress.setZipCode(savedConfirmedAddress.getPostalCode());
        saveClaimDetailsRequest.setVehicleAddress(vehicleLocationAddress);
      }
    }

    // Sends an empty string when no standard vehicle id was saved.
    if (ConfigLookup.trimSelectionEnabled(context)) {
      saveClaimDetailsRequest.setStandardVehicleId(
          context.getSharedPreferences(context.getString(R.string.shared_pref_key), Context.MODE_PRIVATE)
              .getString("std_vehicle_id_shared_pref", ""));
    }

    // Unlike the primary POI, this is set even when it is 0.
    if (ConfigLookup.secPoiEnabled(context)) {
      saveClaimDetailsRequest.setCapturedSecondaryPOI(getSavedSecondaryPoi());
    }
  }

  private boolean checkAddressEqual(
      final VehicleAddress claimAddress, ConfirmedVehicleAddress savedConfirmedAddress) {
    String claimAddr = getValidString(claimAddress.getAddressLine1()) + " "
        + getValidString(claimAddress.getAddressLine2());
    claimAddr = claimAddr.trim();
    String savedConfimedAddr = getValidString(savedConfirmedAddress.getAddressLine());
    if (!claimAddr.equalsIgnoreCase(savedConfimedAddr)) {
      return false;
    }
    if (!claimAddress.getCity().equalsIgnoreCase(savedConfirmedAddress.getCity())) {
      return false;
    }
    if (!claimAddress.getState().equalsIgnoreCase(savedConfirmedAddress.getState())) {
      return false;
    }
    return claimAddress.getPostalCode().equalsIgnoreCase(savedConfirmedAddress.getPostalCode());
  }

  private String getValidString(String addressLine1) {
    return addressLine1 != null ? addressLine1.trim() : "";
  }

  private ConfirmedVehicleAddress getVehicleAddress() {
    ConfirmedVehicleAddress vehicleAddress = null;
    try {
      // The address is only read when one was saved. Any exception leaves the result null,
      // which callers treat as no confirmed address.
      if (QeDataUtil.savedVehicleAddressExists(dataService)) {
        vehicleAddress = QeDataUtil.getVehicleAddress(dataService);
      }
    } catch (final Exception ex) {
      // vehicle address already null.
    }
    // Returns null when nothing was saved or reading failed.
    return vehicleAddress != null ? vehicleAddress : null;
  }

  /**
   * Returns 0 when no POI was saved, when the stored value is null, or when reading throws; the
   * exception is logged.
   */
  private int getSavedPoi() {
    int defaultRet = 0;
    Integer poiId = defaultRet;
    try {
      if (QeDataUtil.savedPoiExists(dataService)) {
        poiId = QeDataUtil.getSavedPoi(dataService);
      }
    } catch (final Exception ex) {
      log.e(TAG, ex.getMessage());
    }
    return poiId != null ? poiId : defaultRet;
  }

  /**
   * Same fallback as getSavedPoi: 0 when absent, null or unreadable.
   */
  private int getSavedSecondaryPoi() {
    int defaultRet = 0;
    Integer poiId = defaultRet;
    try {
      if (QeDataUtil.savedSecondaryPoiExists(dataService)) {
        poiId = QeDataUtil.getSavedSecondaryPoi(dataService);
      }
    } catch (final Exception ex) {
      log.e(TAG, ex.getMessage());
    }
    return poiId != null ? poiId : defaultRet;
  }

  protected void photoUpload(final ReviewSubmissionCallback callback) {
    //Upload pictures
    int VIDEO_PERCENTAGE = Utility.isAnyPendingVideoUpload(dataService) ? VIDEO_PERCENTAGE_VALUE : 0;
    final int PHOTO_PERCENTAGE = MEDIA_PERCENTAGE_VALUE - VIDEO_PERCENTAGE;

    // Reset so that a fresh service for the current estimate and collection is fetched;
    // videoUpload later reuses this instance.
    capturedPhotoService = null;
    try {
      capturedPhotoService = QELocalStorageCapturedPhotoService.getInstance(context,
          dataService.getForType("quick.estimate.estimate", String.class),
          dataService.getForType("quick.estimate.image.collection", String.class));
    } catch (Exception e) {
      log.e(TAG, "photoUpload: ", e);
      throw new RuntimeException("Cannot get captured photo service");
    }
    capturedPhotoService.upload(Utility.getSavedVINValue(context),
        new CapturedPhotoService.OnUploadCallback() {
          // Upload time of the last photo, recorded when pending reaches 0 and passed to
          // videoUpload on finish.
          private long lastUploadTimestamp;

          @Override
          public void onSuccess(final CapturedPhotoInfo photoInfo, final int pending) {
            log.d(TAG,
                "photoupload onSuccess() called with: info = [" + photoInfo + "], pending = ["
                    + pending + "]");
            callback.onPhotoUploadSuccess(photoInfo, pending);
            int progress = getPhotoProgress(pending);
            log.d(TAG,
                "onSuccess: progress equation int progress = MEDIA_PERCENTAGE_VALUE - (PHOTO_PERCENTAGE * pending / totalPendingImageUploads);");
            log.d(TAG, "onSuccess: Progress is: " + progress + " = " + MEDIA_PERCENTAGE_VALUE
                + " - (" + PHOTO_PERCENTAGE + " * " + pending + " / " + totalPendingImageUploads
                + ")");
            callback.onSubmissionProgress(progress);
            // Only the final photo's info supplies the timestamp.
            if (pending == 0 && photoInfo != null) {
              lastUploadTimestamp = photoInfo.getLastUploaded();
            }
          }

          @Override
          public void onFinish(final boolean success) {
            // Videos start only after a successful finish; individual photo failures are reported
            // through onFailure below.
            if (success) {
              SharedPreferences sharedPref = context.getSharedPreferences(
                  context.getResources().getString(R.string.shared_pref_key),
                  Context.MODE_PRIVATE);
              // Stores the key with itself as its value, once only. commit writes the change
              // synchronously before the video upload starts.
              if (!sharedPref.contains(
                  context.getResources().getString(R.string.shared_pref_key))) {
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putString(context.getResources().getString(R.string.shared_pref_key),
                    context.getResources().getString(R.string.shared_pref_key));
                editor.commit();
              }
              // The long timestamp is autoboxed to Long; it stays 0 if no success arrived with
              // pending 0.
              videoUpload(callback, lastUploadTimestamp);
            }
          }

          @Override
          public void onFailure(final CapturedPhotoInfo photoInfo, final String message,
              final int pending) {
            String logMessage = "Failed to upload ";
            logMessage += photoInfo != null ? photoInfo.getName() : "";
            logMessage += " - Pending=" + pending + " - Message=" + message;
            log.e("uploadfailure", logMessage);
            // Every photo failure is shown as a missing connection, whatever message the service
            // gave.
            callback
                .onFailure(context.getString(R.string.internet_connection_unavailable));
          }
        });
  }

  /**
   * Turns the remaining count into progress within the photo share using integer arithmetic.
   * Example: share 30, 10 photos in total, 4 pending: 30 - (30 * 4 / 10) = 18; with 3 pending, 30
   * - 9 = 21; with 0 pending it reaches the full share.
   */
  protected int getPhotoProgress(int pending) {
    int photoPercentage =
        MEDIA_PERCENTAGE_VALUE - (Utility.isAnyPendingVideoUpload(dataService) ? VIDEO_PERCENTAGE_VALUE : 0);
    log.d(TAG,
        "getPhotoProgress: calc: PHOTO_PERCENTAGE - (PHOTO_PERCENTAGE * pending / totalPendingImageUploads)");
    log.d(TAG, "getPhotoProgress: calc: " + photoPercentage + " - (" + photoPercentage + " * "
        + pending + " / " + totalPendingImageUploads + ")");
    return photoPercentage - (photoPercentage * pending / totalPendingImageUploads);
  }

  /**
   * A null timestamp means no photo step preceded this call. The service is created here when
   * doSubmit came straight to videos, because photoUpload never set it.
   */
  protected void videoUpload(final ReviewSubmissionCallback callback,
      final Long lastImageUploadTimestamp) {
    log.d(TAG,
        "videoUpload() called with: callback = [" + callback + "], lastImageUploadTimestamp = ["
            + lastImageUploadTimestamp + "]");
    final Long mLastImageUploadTimestamp;
    if (lastImageUploadTimestamp != null) {
      mLastImageUploadTimestamp = lastImageUploadTimestamp;
    } else {
      mLastImageUploadTimestamp = null;
    }
    if (capturedPhotoService == null) {
      try {
        capturedPhotoService = QELocalStorageCapturedPhotoService.getInstance(context,
            dataService.getForType("quick.estimate.estimate", String.class),
            dataService.getForType("quick.estimate.image.collection", String.class));
      } catch (Exception e) {
        log.e(TAG, "videoUpload: ", e);
        throw new RuntimeException("Cannot start capturedPhotoService");
      }
    }
    // Starts the per-video progress tracker at 0.
    displayPercentage = 0;
    capturedPhotoService.uploadVideos(
        mLastImageUploadTimestamp, new CapturedPhotoService.OnUploadProgressCallback() {
          @Override
          public void onSuccess(VideoItem videoItem, int pending) {
            log.d(TAG, "onSuccess() called with: videoItem = [" + videoItem + "], pending = ["
                + pending + "]");
            callback.onVideoUploadSuccess(videoItem);
            displayPercentage = 0;
            // Each video reports its success; the submission completes once, with the last.
            if (pending > 0) {
              return;
            }
            // Without qv, or in retake mode, the last video ends the submission; otherwise status
            // polling supplies the remaining progress and the completion.
            if (ConfigLookup.qvEnabled(context) && !retakeMode) {
              pollForQvStatus(callback);
            } else {
              callback.onSubmitComplete();
            }
          }

          @Override
          public void onFailure(VideoItem videoItem, String message, int pending) {
            log.e(TAG,
                "onFailure() called with: videoItem = [" + videoItem + "], message = [" + message
                    + "], pending = [" + pending + "]");
            // Passes the service's message through unchanged, unlike photo failures.
            callback.onFailure(message);
          }

          @Override
          public void onProgress(VideoItem videoItem, long bytesSent, long videoSize) {
            int percentage = (int) (((double) bytesSent / (double) videoSize) * 100);
            // displayPercentage only grows within one video and is reset for each video. Reported
            // progress therefore never moves backwards during a video, and it is capped at 100.
            if ((percentage > displayPercentage) && (percentage <= 100)) {
              displayPercentage = percentage;
              log.v(TAG, "onProgress: video " + videoItem.getTitle() + " "
                  + displayPercentage + "% " + "complete.");
              // Video progress sits on top of the image share. Example with defaults: 50% sent
              // gives 30 + 50 * 70 / 100 = 65; with qv it gives 21 + 24 = 45.
              final int progress =
                  IMAGE_PERCENTAGE_VALUE + (displayPercentage * VIDEO_PERCENTAGE_VALUE / 100);
              callback.onSubmissionProgress(progress);
            }
          }
        });
  }

  /**
   * Registers a lifecycle watcher, then runs a loop on a dedicated HandlerThread so that the
   * sleeps never block the caller's thread. Each iteration sleeps, then fires an asynchronous
   * status request. The loop ends after NUM_POLL_REQUESTS requests, once a response marks done, or
   * on cancellation.
   */
  private void pollForQvStatus(final ReviewSubmissionCallback callback) {
    pollingCancelled = false;
    setupForPolling();
    statusClientService =
        new StatusClientService(ENVFactory.getInstance(context).getSHARED_ENV());
    qvPollingHandlerThread = new HandlerThread("QvPollingHt");
    qvPollingHandlerThread.start();
    Looper looper = qvPollingHandlerThread.getLooper();
    Handler handler = new Handler(looper);
    handler.post(new Runnable() {
      @Override
      public void run() {
        // Locals used by the callbacks must be effectively final, so the counter and the done flag
        // live in mutable holders. The lock guards their updates.
        final MutInt numServiceCalls = new MutInt(0);
        final boolean[] done = {false};
        // Polling's share of the bar; with qv values it is 100 - 70 = 30.
        final int qvPollingPercentage = 100 - MEDIA_PERCENTAGE_VALUE;
        for (int i = 0; i < NUM_POLL_REQUESTS && !done[0] && !pollingCancelled; i++) {
          try {
            Thread.sleep(POLL_INTERVAL_MILLIS);
          } catch (InterruptedException e) {
            log.e(TAG, "run: ", e);
          }
          // Checked again after the sleep so that no request is sent once the activity has been
          // destroyed.
          if (pollingCancelled) {
            break;
          }
          log.i(TAG, "Calling status service.");
          statusClientService
              .getStatus(new BaseCCCAPIRequestCallback<StatusResponse>() {
                @Override
                public TypeReference<StatusResponse> getSuccessTypeReference() {
                  return new TypeReference<StatusResponse>() {
                  };
                }

                @Override
                public void onSuccess(final StatusResponse statusResponse) {
                  log.i(TAG, "Status service callback: " + statusResponse.getStatusCode());
                  log.i(TAG, "Status service tvrCode: " + statusResponse.getTvrCode());
                  AnalyticsUtility.postEvent(
                      "WorkFlowStatus",
                      AnalyticsUtility.getWorkflowStatus(statusResponse).toString());
                  synchronized (lock) {
                    // Responses that arrive after cancellation are ignored and change neither the
                    // count nor the progress.
                    if (pollingCancelled) {
                      return;
                    }
                    numServiceCalls.value++;
                    log.d(TAG, "numServiceCalls: " + String.valueOf(numServiceCalls));
                    // Progress grows with each answered request. Example: after 5 of 15 calls, 5 /
                    // 15 * 30 = 10, plus 70 gives 80.
                    int progress =
                        (int) (((double) numServiceCalls.value / (double) NUM_POLL_REQUESTS)
                            * qvPollingPercentage) + MEDIA_PERCENTAGE_VALUE;

                    // A status other than QV_WAIT_IMG with an empty or missing tvr code means the
                    // result is not ready yet, so completion waits for the final request.
                    // QV_WAIT_IMG or a non-empty tvr code finishes at once.
                    if (statusResponse
                        .getStatusCode() != StatusResponse.QESTATUS_CODE.QV_WAIT_IMG &&
                        (statusResponse.getTvrCode() == null ||
                            "".equals(statusResponse.getTvrCode()))) {
                      if (numServiceCalls.value == NUM_POLL_REQUESTS) {
                        callback.onSubmitComplete();
                      }
                    } else if (!done[0]) {
                      done[0] = true;
                      callback.onSubmitComplete();
                    }
                    // A finished poll jumps straight to 100.
                    progress = done[0] ? 100 : progress;
                    callback.onSubmissionProgress(progress);
                  }
                }

                @Override
                public void onFailure(final RESTErrorResponse result, final int statusCode,
                    Throwable t) {
                  log.e(TAG, "error checking status");
                  synchronized (lock) {
                    if (pollingCancelled) {
                      return;
                    }
                    // Failed requests still count toward the limit, so repeated errors end the
                    // polling with completion after the last request.
                    numServiceCalls.value++;
                    log.d(TAG, "numServiceCalls: " + String.valueOf(numServiceCalls));
                    int progress =
                        (int) (((double) numServiceCalls.value / (double) NUM_POLL_REQUESTS)
                            * qvPollingPercentage) + MEDIA_PERCENTAGE_VALUE;

                    callback.onSubmissionProgress(progress);
                    if (numServiceCalls.value == NUM_POLL_REQUESTS) {
                      callback.onSubmitComplete();
                    }
                  }
                }
              });
        }
        // Runs once the loop has exited; ending the looper lets the thread finish.
        qvPollingHandlerThread.quit();
      }
    });
  }

  /**
   * Context must be an Application or an Activity, otherwise the cast throws ClassCastException.
   */
  private void setupForPolling() {
    final Application appRef =
        context instanceof Application ? (Application) context : ((Activity) context).getApplication();

    appRef.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {

      @Override
      public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // not needed
      }

      @Override
      public void onActivityDestroyed(Activity activity) {
        log.d(TAG, "onActivityDestroyed() called with: activity = [" + activity + "]");
        // Polling is cancelled only when the destroyed activity is this controller's own context
        // and the thread is still running.
        if (activity == context && qvPollingHandlerThread != null &&
            qvPollingHandlerThread.isAlive()) {
          log.d(TAG, "onActivityDestroyed: cleaning up polling thread");
          pollingCancelled = true;
          qvPollingHandlerThread.quit();
        }

        // The watcher unregisters itself on the first destroy event it receives, whichever
        // activity that is.
        appRef.unregisterActivityLifecycleCallbacks(this);
      }

      @Override
      public void onActivityPaused(Activity activity) {
        // not needed
      }

      @Override
      public void onActivityResumed(Activity activity) {
        // not needed
      }

      @Override
      public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        // not needed
      }

      @Override
      public void onActivityStarted(Activity activity) {
        // not needed
      }

      @Override
      public void onActivityStopped(Activity activity) {
        // not needed
      }
    });
  }

  /**
   * Progress values passed to onSubmissionProgress lie between 0 and 100; onFailure receives a
   * text meant for display.
   */
  public interface ReviewSubmissionCallback {

    void onPhotoUploadSuccess(CapturedPhotoInfo photoInfo, int pendingImageUploads);

    void onSubmitComplete();

    void onSubmissionProgress(int progress);

    void onFailure(String message);

    void onVideoUploadSuccess(VideoItem videoItem);
  }

  /**
   * Mutable int holder for the polling counter, changed only inside the lock.
   */
  private final class MutInt {

    public int value;

    public MutInt(final int value) {
      this.value = value;
    }
  }

}
